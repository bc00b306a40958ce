/*
 * Static device lookups: the Android ID, "" when none is returned, and whether the active network
 * is connected.
 */
package com.renrafen.vending.util

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager
import android.provider.Settings

/** Facts about the device. */
object OSUtils {

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    /**
     * False for a null context or when there is no active network.
     */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun hasInternetConnection(context: Context?): Boolean =
        context?.getSystemService(ConnectivityManager::class.java)?.activeNetworkInfo?.isConnected == true
}
