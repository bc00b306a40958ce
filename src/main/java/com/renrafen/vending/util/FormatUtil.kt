package com.renrafen.vending.util

import android.app.Activity
import android.content.Context
import android.text.format.DateFormat
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Reads the app's codes. A machine's QR code is a two-letter type prefix ("CN" for a connection)
 * followed by the machine's BLE name.
 */
object FormatUtil {

    @JvmStatic
    fun getBleAddressFromQr(qr: String?): String = qr?.drop(2) ?: ""

    /** A MAC address without its separators, e.g. "AA:BB:CC:DD:EE:FF" gives "AABBCCDDEEFF". */
    @JvmStatic
    fun cleanMacAddress(address: String?): String? = address?.replace(":", "")

    /** The type prefix of a QR code, e.g. "CN" for a connection. */
    @JvmStatic
    fun getPrefixFromBarcode(barcode: String?): String? = barcode?.take(2)

    /** Full years from a birth date (month 0-based, as Calendar's) to today. */
    @JvmStatic
    fun getAge(year: Int, month: Int, day: Int): Int {
        val today = Calendar.getInstance()
        val age = today.get(Calendar.YEAR) - year
        val beforeBirthday = today.get(Calendar.MONTH) < month ||
            (today.get(Calendar.MONTH) == month && today.get(Calendar.DAY_OF_MONTH) < day)
        return if (beforeBirthday) age - 1 else age
    }

    /** A date written dd/MM/yyyy in the device's own date form; "" when it can't be read. */
    @JvmStatic
    fun convertDateDBFormatToDeviceFormat(date: String?, context: Context?): String =
        runCatching { DateFormat.getDateFormat(context).format(SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(date!!)!!) }.getOrDefault("")

    /** A date entered as dd/MM/yyyy in the form the server stores, yyyy-MM-dd; "" when it can't be read. */
    @JvmStatic
    fun convertDateDeviceFormatToDBFormat(date: String?, context: Context?): String = runCatching {
        SimpleDateFormat("yyyy-MM-dd", Locale.US).format(SimpleDateFormat("dd/MM/yyyy", Locale.US).parse(date!!)!!)
    }.getOrDefault("")

    /** The international prefix of a region, e.g. "+39" for "IT"; null for an unknown region. */
    @JvmStatic
    fun getCountryCodeFromRegionIsoCode(isoCode: String?, activity: Activity?): String? =
        PhoneNumberUtil.createInstance(activity).getCountryCodeForRegion(isoCode).takeIf { it != 0 }?.let { "+$it" }

    /** A local number with all but its last three digits masked, e.g. "*******567". */
    @JvmStatic
    fun hidePhoneNumberNoPrefix(number: String): String =
        "*".repeat((number.length - 3).coerceAtLeast(0)) + number.takeLast(3)

    /** Whether a full number ("+39333…") is a valid phone number; the prefix ("+39") gives its region. */
    @JvmStatic
    fun phoneNumberValidWithPhoneNumLib(fullNumber: String, prefix: String, activity: Activity?): Boolean {
        val util = PhoneNumberUtil.createInstance(activity)
        return try {
            val region = util.getRegionCodeForCountryCode(prefix.removePrefix("+").toInt())
            util.isValidNumber(util.parse(fullNumber, region))
        } catch (e: NumberParseException) {
            false
        } catch (e: NumberFormatException) {
            false
        }
    }
}
