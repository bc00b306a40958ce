package com.renrafen.vending.manager

import android.content.Context
import androidx.core.location.LocationManagerCompat

/** Tells whether the device's location is turned on (needed to find machines over Bluetooth). */
class LocationManager(private val context: Context) {
    fun checkLocationSettingsEnabled(): Boolean =
        LocationManagerCompat.isLocationEnabled(context.getSystemService(android.location.LocationManager::class.java)!!)
}
