/*
 * Picks the device's mobile services: Google Play services when they report available, otherwise
 * Huawei's when its package is installed, else none.
 */
package com.renrafen.vending.service

import android.app.Activity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability

/** Tells which mobile services the device has. */
object ServiceIndentificator {
    fun checkInstalledService(activity: Activity): CoreService = when {
        GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS -> CoreService.GMS
        // getPackageInfo throws when the package is absent, and runCatching turns that into
        // failure. Because GMS is checked first, a device with both reports GMS.
        runCatching { activity.packageManager.getPackageInfo("com.huawei.hwid", 0) }.isSuccess -> CoreService.HMS
        else -> CoreService.NONE
    }
}
