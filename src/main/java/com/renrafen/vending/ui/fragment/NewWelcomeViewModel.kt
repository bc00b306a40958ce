package com.renrafen.vending.ui.fragment

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renrafen.vending.manager.preferences.SharedPreferenceManager
import com.renrafen.vending.ui.utils.Event

/**
 * The notification permission on the welcome screen: asked for once; if still refused, the app's
 * settings are offered, until that offer was answered (preference POST_NOTIFICATION_ALERT).
 */
class NewWelcomeViewModel : ViewModel() {
    val checkPermission = MutableLiveData<Event<String>>()
    val appSettingsNavigation = MutableLiveData<Event<Unit>>()
    private var asked = false

    fun initialize(context: Context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
            ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        ) return
        if (!asked) {
            asked = true
            checkPermission.value = Event(Manifest.permission.POST_NOTIFICATIONS)
        } else if (!SharedPreferenceManager.get().getBoolean("POST_NOTIFICATION_ALERT", false)) {
            appSettingsNavigation.value = Event(Unit)
        }
    }
}
