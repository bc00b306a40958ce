package com.renrafen.vending.util

import android.content.Context
import android.content.pm.PackageManager
import java.io.File
import java.security.MessageDigest
import java.util.zip.CRC32

/** Identifies the running build of the app to the server: its signing certificate and its package file. */
object TamperCheck {

    /** SHA-256 of the app's signing certificate, in hex; "" when the package has none. */
    @JvmStatic
    fun getAppSignature(context: Context): String {
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_SIGNING_CERTIFICATES)
        val certificate = info.signingInfo?.apkContentsSigners?.firstOrNull() ?: return ""
        return MessageDigest.getInstance("SHA-256").digest(certificate.toByteArray()).joinToString("") { "%02x".format(it) }
    }

    /** CRC32 of the app's package file; 0 when the file cannot be read. */
    @JvmStatic
    fun getCrc(context: Context): Long {
        val file = File(context.applicationInfo.sourceDir ?: return 0)
        if (!file.isFile) return 0
        return CRC32().apply { update(file.readBytes()) }.value
    }
}
