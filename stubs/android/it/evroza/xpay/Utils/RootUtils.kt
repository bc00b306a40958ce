/* Stand-in for the XPay SDK (not served): its rooted-device check, by the su binaries. */
package it.evroza.xpay.Utils

import java.io.File

object RootUtils {
    @JvmStatic
    fun isDeviceRooted(): Boolean = listOf("/system/bin/su", "/system/xbin/su", "/sbin/su").any { File(it).exists() }
}
