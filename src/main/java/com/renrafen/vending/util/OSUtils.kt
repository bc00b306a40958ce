package com.renrafen.vending.util

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings

/** Facts about the device. */
object OSUtils {

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
