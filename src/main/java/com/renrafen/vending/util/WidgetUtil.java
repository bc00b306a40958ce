package com.renrafen.vending.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.Locale;

/** Helpers for what screens show: the device's phone prefix, currencies, densities, the keyboard. */
public class WidgetUtil {

    /** The international prefix of the device's region, e.g. "+39" for Italy. */
    public static String getCountryCodeFromIsoCode(Activity activity) {
        return "+" + PhoneNumberUtil.createInstance(activity).getCountryCodeForRegion(Locale.getDefault().getCountry());
    }

    /** The symbol of an ISO 4217 currency in the device's language, e.g. "€" for "EUR"; null when unknown. */
    public static String getCurrencySymbolAsString(String currencyCode) {
        try {
            return Currency.getInstance(currencyCode).getSymbol();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** An amount with the currency's decimal places and no symbol, e.g. "2.50"; null when there is no amount. */
    public static String formatCurrencyNoSymbol(BigDecimal amount, String currencyCode, int decimalPlaces) {
        return amount != null ? amount.setScale(decimalPlaces, RoundingMode.HALF_UP).toPlainString() : null;
    }

    /** The screen's density bucket, as used in image paths: "mdpi" … "xxxhdpi". */
    public static String getMonitorDensity(Activity activity) {
        int dpi = activity != null ? activity.getResources().getDisplayMetrics().densityDpi : DisplayMetrics.DENSITY_MEDIUM;
        if (dpi <= DisplayMetrics.DENSITY_MEDIUM) return "mdpi";
        if (dpi <= DisplayMetrics.DENSITY_HIGH) return "hdpi";
        if (dpi <= DisplayMetrics.DENSITY_XHIGH) return "xhdpi";
        if (dpi <= DisplayMetrics.DENSITY_XXHIGH) return "xxhdpi";
        return "xxxhdpi";
    }

    public static void hideSoftKeyboard(View view, Activity activity) {
        if (activity == null) return;
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null && view != null) manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
