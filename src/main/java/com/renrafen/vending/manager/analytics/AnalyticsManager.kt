/*
 * Sends analytics events through one Firebase Analytics instance. Every public method goes through
 * log, which packs name-value pairs into a Bundle and logs them under one event name. Two methods
 * log standard screen views; the rest log custom events with snake_case names. getInstance creates
 * the single manager on its first call and returns that manager afterwards.
 */
package com.renrafen.vending.manager.analytics

import android.app.Activity
import android.content.Context
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Logs the app's own Firebase Analytics events: each method logs one event named after it, with its
 * arguments as parameters.
 */
class AnalyticsManager private constructor(private val firebaseAnalytics: FirebaseAnalytics) {

    /**
     * bundleOf turns each pair into a Bundle entry; a null value is stored as a null entry.
     */
    private fun log(name: String, vararg params: Pair<String, Any?>) {
        firebaseAnalytics.logEvent(name, bundleOf(*params))
    }

    fun trackScreenView(activity: Activity, screenName: String) = log(
        FirebaseAnalytics.Event.SCREEN_VIEW,
        FirebaseAnalytics.Param.SCREEN_CLASS to activity.javaClass.simpleName,
        FirebaseAnalytics.Param.SCREEN_NAME to screenName
    )

    /**
     * The same screen view event as trackScreenView, with a fixed screen name; a null activity
     * leaves SCREEN_CLASS null.
     */
    fun trackOnBoardingWalletCreation(activity: Activity?) = log(
        FirebaseAnalytics.Event.SCREEN_VIEW,
        FirebaseAnalytics.Param.SCREEN_CLASS to activity?.javaClass?.simpleName,
        FirebaseAnalytics.Param.SCREEN_NAME to "onboarding_wallet_creation"
    )

    fun logFirebaseOnBoardingStatus(status: String) = log("onboarding_status", "status" to status)

    fun logFirebaseOnBoardingWalletEnabled(walletBrand: String) =
        log("onboarding_wallet_enabled", "wallet_brand" to walletBrand)

    fun logFirebaseOnBoardingWalletSelect(walletBrand: String) =
        log("onboarding_wallet_select", "wallet_brand" to walletBrand)

    /**
     * error may be null and is then logged as a null parameter.
     */
    fun logFirebaseOnBoardingError(error: String?, eventName: String, screenName: String, inputType: String) = log(
        "onboarding_error",
        "error" to error,
        "event_name" to eventName,
        FirebaseAnalytics.Param.SCREEN_NAME to screenName,
        "input_type" to inputType
    )

    fun logCheckAppVersionFullScreen(appVersion: String, osVersion: String, versionCode: String, deviceId: String) = log(
        "check_app_version_full_screen",
        "app_version" to appVersion,
        "os_version" to osVersion,
        "version_code" to versionCode,
        "device_id" to deviceId
    )

    fun logFirebaseSetPropertiesAfterToken(
        mainOfficeCod: String?,
        personalDataElaboration: String,
        promotionalCommunication: String,
        hasStars: String
    ) = log(
        "set_properties_after_token",
        "main_office_cod" to mainOfficeCod,
        "personal_data_elaboration" to personalDataElaboration,
        "promotional_communication" to promotionalCommunication,
        "has_stars" to hasStars
    )

    companion object {
        private var instance: AnalyticsManager? = null

        // The context is used only on the first call; a null context then throws from !!. Later
        // calls return the stored manager and ignore their context.
        @JvmStatic
        fun getInstance(context: Context?): AnalyticsManager =
            instance ?: AnalyticsManager(FirebaseAnalytics.getInstance(context!!)).also { instance = it }
    }
}
