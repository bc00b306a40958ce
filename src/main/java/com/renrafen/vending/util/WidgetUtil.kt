package com.renrafen.vending.util

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.view.View
import android.view.inputmethod.InputMethodManager
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Currency
import java.util.Locale

/** Helpers for what screens show: the device's phone prefix, currencies, densities, the keyboard. */
object WidgetUtil {

    /** The international prefix of the device's region, e.g. "+39" for Italy. */
    @JvmStatic
    fun getCountryCodeFromIsoCode(activity: Activity?): String =
        "+" + PhoneNumberUtil.createInstance(activity).getCountryCodeForRegion(Locale.getDefault().country)

    /** The symbol of an ISO 4217 currency in the device's language, e.g. "€" for "EUR"; "" when unknown. */
    @JvmStatic
    fun getCurrencySymbolAsString(currencyCode: String?): String =
        runCatching { Currency.getInstance(currencyCode).symbol }.getOrDefault("")

    /** An amount with the currency's decimal places and no symbol, e.g. "2.50"; null when there is no amount. */
    @JvmStatic
    fun formatCurrencyNoSymbol(amount: BigDecimal?, currencyCode: String?, decimalPlaces: Int): String? =
        amount?.setScale(decimalPlaces, RoundingMode.HALF_UP)?.toPlainString()

    /** The screen's density bucket, as used in image paths: "mdpi" … "xxxhdpi". */
    @JvmStatic
    fun getMonitorDensity(activity: Activity?): String {
        val dpi = activity?.resources?.displayMetrics?.densityDpi ?: DisplayMetrics.DENSITY_MEDIUM
        return when {
            dpi <= DisplayMetrics.DENSITY_MEDIUM -> "mdpi"
            dpi <= DisplayMetrics.DENSITY_HIGH -> "hdpi"
            dpi <= DisplayMetrics.DENSITY_XHIGH -> "xhdpi"
            dpi <= DisplayMetrics.DENSITY_XXHIGH -> "xxhdpi"
            else -> "xxxhdpi"
        }
    }

    @JvmStatic
    fun hideSoftKeyboard(view: View?, activity: Activity?) {
        val manager = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        manager?.hideSoftInputFromWindow(view?.windowToken, 0)
    }
}
