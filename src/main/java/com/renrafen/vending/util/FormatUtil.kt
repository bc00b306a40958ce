package com.renrafen.vending.util

import android.app.Activity
import android.content.Context
import android.text.format.DateFormat
import com.renrafen.vending.R
import com.renrafen.vending.persistence.dao.UserWalletDAO
import io.realm.Realm
import io.michaelrocks.libphonenumber.android.NumberParseException
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import java.math.BigDecimal
import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Currency
import java.util.Locale
import java.util.Date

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

    /**
     * The brand a code names: "PAGOPA" for a PagoPA code, the wallet prefix of the machine for a
     * connection code, the text between the type prefix and the first "|" for a service code
     * (e.g. "OTABC|7" gives "ABC"); "" for any other code.
     */
    @JvmStatic
    fun getBrandFromServicesBarcode(barcode: String?): String? = when {
        barcode == null -> null
        getPagoPaPrefixFromBarcode(barcode) == "PAGOPA" -> "PAGOPA"
        getPrefixFromBarcode(barcode) == "CN" -> getWalletPrefix(getBleAddressFromQr(barcode))
        barcode.indexOf('|') >= 2 -> barcode.substring(2, barcode.indexOf('|'))
        else -> ""
    }

    /** The wallet prefix of a machine's BLE name (letters, then 7+ digits, "*" when online): "ABC1234567*" gives "ABC". */
    @JvmStatic
    fun getWalletPrefix(bleName: String): String = bleName.replace("*", "").takeWhile { it.isLetter() }

    /** The machine type of a BLE name: the first digit of its number (8 a fridge, 7 a micro market); -1 without one. */
    @JvmStatic
    fun getTypeVM(bleName: String): Int = bleName.replace("*", "").dropWhile { it.isLetter() }.firstOrNull()?.digitToIntOrNull() ?: -1

    /** The BLE address of a machine: its number as 12 hex digits in pairs, e.g. "ABC1234567" gives "00:00:01:23:45:67". */
    @JvmStatic
    fun ble2MACAddress(bleName: String): String =
        bleName.filter { it.isDigit() }.takeLast(12).padStart(12, '0').chunked(2).joinToString(":")

    /** The first field of a PagoPA code ("PAGOPA|002|notice number|fiscal code|amount"). */
    @JvmStatic
    fun getPagoPaPrefixFromBarcode(barcode: String?): String? = barcode?.substringBefore('|')

    @JvmStatic
    fun getPagoPaParametersFromBarcode(barcode: String): List<String> = barcode.split('|')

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

    /** A promotion's expiry (epoch millis) in the device's own date form; "" when there is none. */
    @JvmStatic
    fun formatExpireDateForPromo(expireTime: Long?, activity: Activity?): String =
        expireTime?.let { DateFormat.getDateFormat(activity).format(Date(it)) } ?: ""

    /** A server date (yyyy-MM-dd) in the device's own date form; "" when it can't be read. */
    @JvmStatic
    fun convertDateToFriendlyFormat(date: String?, context: Context?): String =
        runCatching { DateFormat.getDateFormat(context).format(SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date!!)!!) }.getOrDefault("")

    /** The kind of machine a BLE name belongs to, as shown in lists. */
    @JvmStatic
    fun getTypeVmString(deviceName: String?, context: Context): String = context.getString(R.string.vm_type_vending_machine)

    /** The picture of the kind of machine a BLE name belongs to. */
    @JvmStatic
    fun getTypeNewImageVM(deviceName: String?): Int = R.drawable.ic_vending_machine

    /** A machine's number: its BLE name without the wallet prefix, e.g. "ABC1234567" gives "1234567". */
    @JvmStatic
    fun parseInfoVMShort(deviceName: String?, context: Context): String = deviceName?.replace(Regex("^\\D+"), "") ?: ""

    /** The date of an instant (epoch milliseconds) in the device's short date form. */
    @JvmStatic
    fun timeFromEpoch(millis: Long, context: Context): String = DateFormat.getDateFormat(context).format(Date(millis))

    /** The date and time of an instant (epoch milliseconds) in the device's forms. */
    @JvmStatic
    fun smallDateFromTimeInMillis(millis: Long, context: Context): String =
        DateFormat.getMediumDateFormat(context).format(Date(millis)) + " " + DateFormat.getTimeFormat(context).format(Date(millis))
}

/** The amount in the current wallet's currency, in the device's form, e.g. "€2.50". */
fun BigDecimal.toFormattedAmount(): String {
    val currency = Realm.getDefaultInstance().use { UserWalletDAO.getCurrentWallet(it)?.walletCurrencyCode }
    val format = NumberFormat.getCurrencyInstance()
    if (currency != null) format.currency = Currency.getInstance(currency)
    return format.format(this)
}
