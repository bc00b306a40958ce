package com.renrafen.vending.util.os

import android.content.Context
import android.provider.Settings

/** The device's system settings. */
object SettingsHelper {

    /** The location mode (Settings.Secure.LOCATION_MODE_OFF when location is off). */
    @JvmStatic
    fun getLocationMode(context: Context?): Int =
        Settings.Secure.getInt(context!!.contentResolver, Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_OFF)
}
