package com.renrafen.vending.ui.main_page

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.TooltipCompat
import androidx.core.app.ActivityCompat
import androidx.core.view.iterator
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.renrafen.vending.util.images.CoilUtil
import java.util.regex.Pattern

object HomePageUtil {
    const val NO_WALLET: String = "NO_WALLET"

    /**
     * Anchored to the whole string, so a URL with a query string or fragment after the extension
     * (e.g. "logo.png?v=2") does not match; only the all-lowercase or all-uppercase forms are
     * accepted, not "Png".
     */
    private val PNG_REGEX = "^.*\\.(png|PNG)$".toRegex()
    private val SVG_REGEX = "^.*\\.(svg|SVG)$".toRegex()

    /**
     * Same patterns as the regexes above, compiled for java.util.regex; because of the anchors,
     * find() succeeds only when the whole URL matches.
     */
    private val pngExtension = Pattern.compile(PNG_REGEX.toString())
    private val svgExtension = Pattern.compile(SVG_REGEX.toString())

    const val EDENRED: String = "EDENRED"
    const val MATIPAY_SHOP_ONLINE: String = "MATIPAY_SHOP_ONLINE"
    const val MATIPAY_FRIDGE_RESERVATION_OK: String = "MATIPAY_FRIDGE_RESERVATION_OK"
    const val MATIPAY_OTP_VERIFY: String = "MATIPAY_OTP_VERIFY"
    const val GIFT_CARD: String = "GIFT_CARD"
    const val SURVEY: String = "SURVEY"
    const val OTP_GENERATE: String = "OTP_GENERATE"
    const val FORCE_COMPLETE_PROFILE: String = "FORCE_COMPLETE_PROFILE"
    const val COMPLETE_PROFILE: String = "COMPLETE_PROFILE"
    const val ECOMMERCE: String = "ECOMMERCE"
    const val FRIDGE_CATALOG: String = "FRIDGE_CATALOG"
    const val FRIDGE_OFFICE_RESERVATION: String = "FRIDGE_OFFICE_RESERVATION"
    const val FRIDGE_RESERVATION: String = "FRIDGE_RESERVATION"
    const val ASSIOPAY: String = "ASSIOPAY"
    const val STARS: String = "STARS"
    const val TAKE5: String = "TAKE5"
    const val GASNET: String = "GASNET"
    const val PAGOPA: String = "PAGOPA"
    const val MICRO_MARKET: String = "MICRO_MARKET"
    const val ADDITIONAL_SERVICES: String = "ADDITIONAL_SERVICES"
    const val SMART_FRIDGE: String = "SMART_FRIDGE"


    /**
     * @param logoUrl is the complete url that point to the image
     * @param imageView it the view where to load the image
     * @param context is the context needed by coil
     * @desc check if is possible to load the image throw [imageView] as PNG or as SVG
     */
    fun checkImageExtensionThenLoadImage(logoUrl: String, imageView: ImageView, context: Context) {
        val pngMatcher = pngExtension.matcher(logoUrl)

        // PNG is tested before SVG; when neither matches, nothing is loaded and the imageView
        // keeps whatever it already showed.
        if (pngMatcher.find()) {
            CoilUtil.loadPngImageNoPlaceholder(context, imageView, logoUrl)
        } else {
            val svgMatcher = svgExtension.matcher(logoUrl)

            if (svgMatcher.find()) {
                CoilUtil.loadImageAsSvgNoPlaceHolder(context, imageView, logoUrl);
            }
        }
    }

    /**
     * @param logoUrl is the complete url that point to the image
     * @return a string of 1 type only checking the image extension, between:
     * - PNG
     * - SVG
     * if the url is not valid response will be "" empty string
     * @desc check if the image file is a PNG, a SVG or not, no other type are allowed
     * return the file type
     */
    fun checkImageExtension(logoUrl: String): String {
        val pngMatcher = pngExtension.matcher(logoUrl)

        if (pngMatcher.find()) {
            return PNG
        } else {
            val svgMatcher = svgExtension.matcher(logoUrl)

            if (svgMatcher.find()) {
                return SVG
            }
        }

        // Callers must treat the empty string as "unsupported or unrecognised extension".
        return ""
    }

    /**
     * @param context context of the application
     * @param percent percentage to apply
     * @desc get the percent value of the width
     */
    fun getPercentDisplayWidth(context: Context, percent: Int): Int {
        // Multiplying before dividing keeps integer precision, e.g. 1080 * 50 / 100 = 540;
        // dividing percent by 100 first would give 0 for any percent below 100.
        return context.resources.displayMetrics.widthPixels * percent / 100
    }


    /**
     * Return the visibility value View.VISIBLE or View.GONE depending on the height/width ratio
     * @param context is the context used to read the display metrics
     * @desc get the device screen height/width ratio and check if the value is equal or bigger to 2
     */
    fun getDisplayRatioThenShowImage(context: Context): Int {
        val displayMetrics = context.resources.displayMetrics

        // Float division is needed, or an integer ratio would truncate, e.g. 2340 / 1080 = 2.17
        // instead of 2; a zero width gives Infinity (VISIBLE) unless the height is also zero (NaN,
        // so GONE).
        val ratio = displayMetrics.heightPixels.toFloat() / displayMetrics.widthPixels

        // A 2340x1080 screen (2.17) shows the image; a 1920x1080 screen (1.78) hides it.
        return if (ratio >= 2) {
            View.VISIBLE
        } else {
            View.GONE
        }
    }


    /**
     * @param activity is the activity reference class that include it
     * @param bottomNavigationView is the bnv to be disable
     * @desc disable the tooltip text below the bnv icons
     */
    fun disableAllTooltipText(activity: Activity, bottomNavigationView: BottomNavigationView) {
        val menu = bottomNavigationView.menu

        for (i in 0..<menu.size()) {
            // Looks up each item's view by its menu item id across the whole activity, not only
            // inside the bar.
            val itemView =
                ActivityCompat.requireViewById<View>(activity, menu.getItem(i).itemId)

            TooltipCompat.setTooltipText(
                itemView,
                null
            )
        }
    }

    /**
     * @param activity is the activity reference class that include it
     * @param bottomNavigationView is the bnv to be disable
     * @desc disable the long click listener tooltip text below the bnv icons
     */
    fun disableLongClickListener(activity: Activity, bottomNavigationView: BottomNavigationView) {
        val menu = bottomNavigationView.menu

        for (i in 0..<menu.size()) {
            val itemView =
                ActivityCompat.requireViewById<View>(activity, menu.getItem(i).itemId)

            // Returning true consumes the long click, so the default long-press handling does not
            // run.
            itemView.setOnLongClickListener { v: View ->
                v.isHapticFeedbackEnabled = false
                true
            }
        }
    }

    /**
     * @param activity is the activity reference class that include it
     * @param bottomNavigationView is the bottom navigation view to disable
     * @desc disable the tooltip text below the bnv icons on click
     */
    fun disableTooltipText(activity: Activity, bottomNavigationView: BottomNavigationView): Unit {
        val menu = bottomNavigationView.menu

        for (it in menu) {
            run {
                // Searches only inside the bar and skips items whose view is not found.
                val itemView = bottomNavigationView.findViewById<View>(it.itemId)

                // Sets tooltip text disabled
                itemView?.let {
                    TooltipCompat.setTooltipText(
                        it,
                        null
                    )
                }
            }
        }
    }

    /**
     * @receiver is the bottom navigation view to disable
     * @desc disable the tooltip text below the bnv icons on click
     */
    fun BottomNavigationView.disableTooltipText(): Unit {
        val menu = this.menu

        for (it in menu) {
            run {
                val itemView = this.findViewById<View>(it.itemId)

                // Sets tooltip text disabled
                itemView?.let {
                    TooltipCompat.setTooltipText(
                        it,
                        null
                    )
                }
            }
        }
    }

    const val PNG: String = "PNG"
    const val SVG: String = "SVG"
    const val PAY_WITH_QR: String = "PAY_WITH_QR"

}
