/*
 * Sends screen and button analytics events to Firebase Analytics for the app's screens. Each
 * screen is a singleton data object extending Screens. Screens holds the screen name and class
 * reported with every screen_view, and a start timestamp used to report time spent on the page.
 * Each object also keeps public integer counters, and every counter has a matching method that
 * logs a button_pressed (or, for QR scans, qr_scanned) event with the counter's current value
 * under a fixed key, then resets it to 0. Call track before trackTimeElapsedOnPage, and note that
 * counters and start times are shared process-wide because the objects are singletons.
 */
package com.renrafen.vending.util

import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics
import com.renrafen.vending.SmartVendingApplication
import kotlin.properties.Delegates

/**
 * Base for every screen object below. screenName and className are passed unchanged into each
 * screen_view and time_spent_on_page event this class logs. Both tracking methods are open, but
 * none of the objects in this file overrides them.
 */
open class Screens(private val screenName: String, private val className: String) {

    /**
     * Wall-clock time in milliseconds of the most recent track call on this object.
     * Delegates.notNull makes any read before the first assignment throw IllegalStateException. So
     * trackTimeElapsedOnPage fails on an object whose track was never called. Each later track
     * overwrites the value, so elapsed time is measured from the latest visit only.
     */
    private var startTime by Delegates.notNull<Long>()

    /**
     * Marks the start of a visit and logs Firebase's standard screen_view event with this screen's
     * class and name as parameters.
     */
    open fun track() {
        // This call is what makes startTime readable. Without it, a later trackTimeElapsedOnPage
        // would throw instead of logging.
        startTrackTimeSpentOnPage()
        FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
            FirebaseAnalytics.Event.SCREEN_VIEW,
            bundleOf(
                FirebaseAnalytics.Param.SCREEN_CLASS to className,
                FirebaseAnalytics.Param.SCREEN_NAME to screenName,
            )
        )
    }

    /**
     * Private, so within this file track is the only place that sets startTime. The timer
     * therefore always starts together with a screen_view event.
     */
    private fun startTrackTimeSpentOnPage() {
        startTime = System.currentTimeMillis()
    }

    /**
     * Logs time_spent_on_page with the whole seconds since the last track call, formatted as a
     * string with an s suffix, plus the screen class and name. The millisecond difference is
     * divided by 1000 with Long integer division, which truncates. For example, 12,999 ms becomes
     * "12s", and anything under 1,000 ms becomes "0s". startTime is not reset, so two calls after
     * one track both measure from that same track.
     */
    open fun trackTimeElapsedOnPage() {
        FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
            "time_spent_on_page",
            bundleOf(
                "time_elapsed_in_seconds" to (((System.currentTimeMillis() - startTime) / 1000).toString() + "s"),
                FirebaseAnalytics.Param.SCREEN_CLASS to className,
                FirebaseAnalytics.Param.SCREEN_NAME to screenName
            )
        )
    }

    /**
     * Welcome screen counters. Each method sends a button_pressed event whose bundle holds only
     * its own key and the counter value, with no screen name. So the key alone identifies where
     * the count came from in analytics.
     */
    data object Welcome : Screens("welcome_page", "NewWelcomeFragment") {
        /**
         * Holds whatever value callers have raised it to until trackFaqButton reports it.
         */
        var faqCounter = 0
        /**
         * Logs the current faqCounter, then zeroes it. Logging comes first so the event carries
         * the accumulated count; resetting first would always report 0. Example: if faqCounter is
         * 3, the event holds welcome_access_problems_count = 3 and the counter becomes 0. The next
         * event then reports only presses made after this call.
         */
        fun trackFaqButton() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("welcome_access_problems_count" to faqCounter)
            )
            faqCounter = 0
        }

        /**
         * Reported by trackBiometricCounter under welcome_bioemtric_count. Renaming this field
         * would not change the key the events are grouped by.
         */
        var biometricCounter = 0
        fun trackBiometricCounter() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("welcome_bioemtric_count" to biometricCounter)
            )
            biometricCounter = 0
        }

        /**
         * The three continue counters (ok, invalid, empty) are independent. Calling one of their
         * track methods leaves the other two untouched, so each must be flushed by its own call.
         */
        var continueOkCounter = 0
        fun trackContinueOkCounter() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("welcome_continue_count" to continueOkCounter)
            )
            continueOkCounter = 0
        }

        var continueInvalidCounter = 0
        fun trackContinueInvalidCounter() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("welcome_invalid_phone_no_count" to continueInvalidCounter)
            )
            continueInvalidCounter = 0
        }

        var continueEmptyCounter = 0
        fun trackContinueEmptyCounter() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("welcome_empty_input_field_count" to continueEmptyCounter)
            )
            continueEmptyCounter = 0
        }
    }

    /**
     * Biometric permission alert counters. Confirm and deny are reported as separate
     * button_pressed events under biometric_confirm_count and biometric_deny_count.
     */
    data object BiometricPermissionRequest :
        Screens("biometric_permission_alert", "BiometricPermissionAlert") {

        var confirmCount = 0
        /**
         * Same log-then-reset order as the Welcome methods, so the event carries the count
         * gathered since the previous report.
         */
        fun trackConfirmCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("biometric_confirm_count" to confirmCount)
            )
            confirmCount = 0

        }

        var denyCount = 0
        fun trackDenyCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("biometric_deny_count" to denyCount)
            )
            denyCount = 0
        }

    }

    /**
     * Reported as verify_email_page with class CourtesyEmailFragment. Its four counters cover
     * back, open email, send again and manual insert.
     */
    data object VerifyEmail : Screens("verify_email_page", "CourtesyEmailFragment") {
        var verifyEmailBackCount = 0
        fun trackVerifyEmailBackCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("verify_email_back_count" to verifyEmailBackCount)
            )
            verifyEmailBackCount = 0
        }

        var verifyEmailOpenEmailCount = 0
        fun trackVerifyEmailOpenEmailCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("verify_email_open_email_count" to verifyEmailOpenEmailCount)
            )
            verifyEmailOpenEmailCount = 0
        }

        /**
         * Read by trackVerifyEmailSendAgainCount and reported under verify_email_send_again_count.
         */
        var verifyEmailSendAgaintCount = 0
        fun trackVerifyEmailSendAgainCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("verify_email_send_again_count" to verifyEmailSendAgaintCount)
            )
            verifyEmailSendAgaintCount = 0

        }

        /**
         * Read by trackVerifyEmailManualInserCount and reported under
         * verify_email_manual_insert_count.
         */
        var verifyEmailManualInserCount = 0
        fun trackVerifyEmailManualInserCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("verify_email_manual_insert_count" to verifyEmailManualInserCount)
            )
            verifyEmailManualInserCount = 0
        }
    }

    /**
     * FAQ screen with nine counters, each logged as its own button_pressed event. Several keys
     * differ from their field names, as noted at those counters.
     */
    data object SolveAProblem : Screens("solve_a_problem_page", "FaqFragment") {
        var faqBackCount = 0
        fun trackFaqBackCounter() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("faq_back_count" to faqBackCount)
            )
            faqBackCount = 0
        }

        var faqRegisterCount = 0
        fun trackFaqRegisterCounter() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("faq_register_count" to faqRegisterCount)
            )

            faqRegisterCount = 0
        }

        /**
         * Reported by trackAccessCounter under faq_access_count.
         */
        var faqLoginCount = 0
        fun trackAccessCounter() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("faq_access_count" to faqLoginCount)
            )
            faqLoginCount = 0
        }

        /**
         * Reported under faq_access_social_count.
         */
        var faqSocialCount = 0
        fun trackFaqSocialCounter() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("faq_access_social_count" to faqSocialCount)
            )
            faqSocialCount = 0
        }

        /**
         * Reported by trackOsIssueCounter under the key faq_connect_vm_count.
         */
        var faqOsIssueCount = 0
        fun trackOsIssueCounter() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("faq_connect_vm_count" to faqOsIssueCount)
            )
            faqOsIssueCount = 0
        }

        var faqPinNotReceivedCount = 0
        fun trackPinNotReceivedCounter() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("faq_pin_not_received_count" to faqPinNotReceivedCount)
            )
            faqPinNotReceivedCount = 0
        }

        /**
         * Reported under faq_email_count.
         */
        var faqMailConfirmationCount = 0
        fun trackFaqMailConfirmationCounter() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("faq_email_count" to faqMailConfirmationCount)
            )
            faqMailConfirmationCount = 0
        }

        var faqPinForgottenCount = 0
        fun trackFaqPinForgottenCounter() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("faq_pin_forgotten_count" to faqPinForgottenCount)
            )
            faqPinForgottenCount = 0
        }

        var faqMinOsCount = 0
        fun trackMinOsCounter() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("faq_min_os_count" to faqMinOsCount)
            )
            faqMinOsCount = 0
        }

        var faqHuaweiCount = 0
        fun trackHuaweiCounter() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("faq_huawei_count" to faqHuaweiCount)
            )
            faqHuaweiCount = 0
        }

    }

    /**
     * Screen reported as send_pin_code_page. Its five counters cover back, manual code entry, send
     * again, open email and force SMS, each flushed only by its own method.
     */
    data object CourtesyRenewPincode :
        Screens("send_pin_code_page", "CourtesyRenewPasswordFragment") {
        var sendPincodeBackCount = 0
        fun trackSendPincodeBackCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("send_pincode_back_count" to sendPincodeBackCount)
            )
            sendPincodeBackCount = 0
        }

        /**
         * Read by trackSendPincodeInsertCodeManuallyCount and reported under
         * send_pincode_insert_code_manually_count.
         */
        var sendPincodeInserCodeManuallyCount = 0
        fun trackSendPincodeInsertCodeManuallyCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("send_pincode_insert_code_manually_count" to sendPincodeInserCodeManuallyCount)
            )
            sendPincodeInserCodeManuallyCount = 0
        }

        var sendPincodeSendAgainCount = 0
        fun trackSendPincodeSendAgainCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("send_pincode_send_again_count" to sendPincodeSendAgainCount)
            )
            sendPincodeSendAgainCount = 0
        }

        var sendPincodeOpenEmailCount = 0
        fun trackSendPincodeOpenEmailCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("send_pincode_open_email_count" to sendPincodeOpenEmailCount)
            )
            sendPincodeOpenEmailCount = 0
        }

        /**
         * Read by trackSendPincodeForceSmsCount and reported under send_pincode_force_sms_count.
         */
        var sendPinCodeForceSmsCount = 0
        fun trackSendPincodeForceSmsCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("send_pincode_force_sms_count" to sendPinCodeForceSmsCount)
            )
            sendPinCodeForceSmsCount = 0
        }
    }


    /**
     * Services page banner counters. The keys carry a services part
     * (pago_pa_services_banner_click, ecommerce_services_banner_click). That is what separates
     * these clicks from HomePage's banner events, whose methods have the same names.
     */
    data object ServicesFragment : Screens("services_page", "ServicesFragment") {
        var servicesBanner = 0
        /**
         * Same method name as HomePage.trackPagoPaBannerClick, but this one reads servicesBanner
         * and logs a different key. Callers must therefore use the object for the page the click
         * came from.
         */
        fun trackPagoPaBannerClick() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("pago_pa_services_banner_click" to servicesBanner)
            )
            servicesBanner = 0
        }

        var servicesEcommerceBanner = 0
        fun trackEcommerceBannerClick() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("ecommerce_services_banner_click" to servicesEcommerceBanner)
            )
            servicesEcommerceBanner = 0
        }
    }

    /**
     * Counters for the login safety code screen, reported with class LoginStep2. They cover back,
     * continue, press here, empty continue and wrong entry.
     */
    data object LoginSafetyCodeInsert : Screens("login_safety_code_insert_page", "LoginStep2") {
        var loginSafetyCodeBackCount = 0
        fun trackLoginSafetyCodeBackCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("login_safety_code_back_count" to loginSafetyCodeBackCount)
            )
            loginSafetyCodeBackCount = 0
        }

        var loginSafetyCodeContinueCount = 0
        fun trackLoginSafetyCodeContinueCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("login_safety_code_continue_count" to loginSafetyCodeContinueCount)
            )
            loginSafetyCodeContinueCount = 0
        }

        var loginSafetyCodePressHereCount = 0
        fun trackLoginSafetyCodePressHereCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("login_safety_code_press_here_count" to loginSafetyCodePressHereCount)
            )
            loginSafetyCodePressHereCount = 0
        }

        /**
         * Counts continue presses counted as empty, kept apart from loginSafetyCodeContinueCount
         * so the two are reported as separate events.
         */
        var loginSafetyCodeEmptyContinueCount = 0
        fun trackLoginSafetyCodeEmptyContinueCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("login_safety_code_empty_continue_count" to loginSafetyCodeEmptyContinueCount)
            )
            loginSafetyCodeEmptyContinueCount = 0
        }

        /**
         * Reported under login_safety_code_wrong_typed_count.
         */
        var loginSafetyCodeWrongTypeCount = 0
        fun trackLoginSafetyCodeWrongTypeCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("login_safety_code_wrong_typed_count" to loginSafetyCodeWrongTypeCount)
            )
            loginSafetyCodeWrongTypeCount = 0
        }
    }

    /**
     * Profile completion counters: continue and exit, plus typing-error and empty-field counters
     * for each of name, surname and email. That makes eight in all, each reset only by its own
     * method.
     */
    data object CompleteProfile : Screens("complete_profile_page", "ConfirmUserInfoFragment") {
        var completeProfileContinueCount = 0
        fun trackCompleteProfileContinueCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("complete_profile_continue_count" to completeProfileContinueCount)
            )
            completeProfileContinueCount = 0
        }

        var completeProfileExitCount = 0
        fun trackCompleteProfileExitCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("complete_profile_exit_count" to completeProfileExitCount)
            )
            completeProfileExitCount = 0
        }

        /**
         * Typing errors and empty fields for the same field are separate counters. For example,
         * the name field feeds both completeProfileErrorTypingNameCount and
         * completeProfileEmptyNameCount.
         */
        var completeProfileErrorTypingNameCount = 0
        fun trackCompleteProfileErrorTypingNameCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("complete_profile_error_typing_name_count" to completeProfileErrorTypingNameCount)
            )
            completeProfileErrorTypingNameCount = 0
        }


        var completeProfileErrorTypingSurnameCount = 0
        fun trackCompleteProfileErrorTypingSurnameCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("complete_profile_error_typing_surname_count" to completeProfileErrorTypingSurnameCount)
            )
            completeProfileErrorTypingSurnameCount = 0
        }


        var completeProfileErrorTypingEmailCount = 0
        fun trackCompleteProfileErrorTypingEmailCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("complete_profile_error_typing_email_count" to completeProfileErrorTypingEmailCount)
            )
            completeProfileErrorTypingEmailCount = 0
        }

        var completeProfileEmptyEmailCount = 0
        fun trackCompleteProfileEmptyEmailCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("complete_profile_empty_email_count" to completeProfileEmptyEmailCount)
            )
            completeProfileEmptyEmailCount = 0
        }

        var completeProfileEmptyNameCount = 0
        fun trackCompleteProfileEmptyNameCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("complete_profile_empty_name_count" to completeProfileEmptyNameCount)
            )
            completeProfileEmptyNameCount = 0
        }

        var completeProfileEmptySurnameCount = 0
        /**
         * Reads completeProfileEmptySurnameCount and reports it under
         * complete_profile_empty_surname_count.
         */
        fun trackCompleteProfileEmptySurameCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("complete_profile_empty_surname_count" to completeProfileEmptySurnameCount)
            )
            completeProfileEmptySurnameCount = 0
        }
    }

    /**
     * First safety code step, reported with class UpdateUserPinFragmentStep1. Its keys use a
     * safety_code_insert_ prefix, so they stay apart from ConfirmSafetyCode's safety_code_confirm_
     * keys.
     */
    data object SetSafetyCode : Screens("set_safety_code_page", "UpdateUserPinFragmentStep1") {
        var safetyCodeInsertContinueCount = 0
        fun trackSafetyCodeInsertContinueCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("safety_code_insert_continue_count" to safetyCodeInsertContinueCount)
            )
            safetyCodeInsertContinueCount = 0
        }

        var safetyCodeInsertTypedErrorCount = 0
        fun trackSafetyCodeInsertTypedErrorCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("safety_code_insert_typed_error_count" to safetyCodeInsertTypedErrorCount)
            )
            safetyCodeInsertTypedErrorCount = 0
        }

        var safetyCodeInsertEmptyInputFieldCount = 0
        fun trackSafetyCodeInsertEmptyInputFieldCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("safety_code_insert_empty_input_field_count" to safetyCodeInsertEmptyInputFieldCount)
            )
            safetyCodeInsertEmptyInputFieldCount = 0
        }

        /**
         * Reported under safety_code_insert_too_simple_count. ConfirmSafetyCode has no matching
         * counter, and this object has no back counter.
         */
        var safetyCodeInsertTooSimpleCount = 0
        fun trackSafetyCodeInsertTooSimpleCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("safety_code_insert_too_simple_count" to safetyCodeInsertTooSimpleCount)
            )
            safetyCodeInsertTooSimpleCount = 0
        }
    }

    /**
     * Second safety code step, reported with class UpdateUserPinFragmentStep2. Its counters cover
     * continue, typing error, empty field and back.
     */
    data object ConfirmSafetyCode :
        Screens("confirm_safety_code_page", "UpdateUserPinFragmentStep2") {
        var safetyCodeConfirmContinueCount = 0
        fun trackSafetyCodeConfirmContinueCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("safety_code_confirm_continue_count" to safetyCodeConfirmContinueCount)
            )
            safetyCodeConfirmContinueCount = 0
        }

        var safetyCodeConfirmTypedErrorCount = 0
        fun trackSafetyCodeConfirmTypedErrorCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("safety_code_confirm_typed_error_count" to safetyCodeConfirmTypedErrorCount)
            )
            safetyCodeConfirmTypedErrorCount = 0
        }

        var safetyCodeConfirmEmptyInputFieldCount = 0
        fun trackSafetyCodeConfirmEmptyInputFieldCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("safety_code_confirm_empty_input_field_count" to safetyCodeConfirmEmptyInputFieldCount)
            )
            safetyCodeConfirmEmptyInputFieldCount = 0
        }

        /**
         * Reported under safety_code_confirm_empty_back_count.
         */
        var safetyCodeConfirmBackCount = 0
        fun trackSafetyCodeConfirmBackCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("safety_code_confirm_empty_back_count" to safetyCodeConfirmBackCount)
            )
            safetyCodeConfirmBackCount = 0
        }
    }

    /**
     * Counters for the email confirmation PIN screen, all keyed with the verify_email_confirmpin_
     * prefix.
     */
    data object VerifyConfirmEmail :
        Screens("verify_email_confirm_page", "WaitingEmailConfirmFragment") {
        var verifyEmailConfirmPinBackCount = 0
        fun trackVerifyEmailConfirmPinBackCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("verify_email_confirmpin_back_count" to verifyEmailConfirmPinBackCount)
            )
            verifyEmailConfirmPinBackCount = 0
        }

        var verifyEmailConfirmPinConfirmCount = 0
        fun trackVerifyEmailConfirmPinConfirmCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("verify_email_confirmpin_confirm_count" to verifyEmailConfirmPinConfirmCount)
            )
            verifyEmailConfirmPinConfirmCount = 0
        }

        var verifyEmailConfirmPinSendPincodeAgainCount = 0
        fun trackVerifyEmailConfirmPinSendPincodeAgainCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("verify_email_confirmpin_send_pincode_again_count" to verifyEmailConfirmPinSendPincodeAgainCount)
            )
            verifyEmailConfirmPinSendPincodeAgainCount = 0
        }

        /**
         * Read by trackVerifyEmailConfirmPinErrorTypingOtpCount and reported under
         * verify_email_confirmpin_error_typing_otp_count.
         */
        var verifiyEmailConfirmPinErrorTypingOtpCount = 0
        fun trackVerifyEmailConfirmPinErrorTypingOtpCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("verify_email_confirmpin_error_typing_otp_count" to verifiyEmailConfirmPinErrorTypingOtpCount)
            )
            verifiyEmailConfirmPinErrorTypingOtpCount = 0
        }

        /**
         * Read by trackVerifyEmailConfirmPinEmptyInputFieldCount and reported under
         * verify_email_confirmpin_error_empty_input_field_count.
         */
        var verifyEmailConfirmPinErrorEmptyInputFieldCount = 0
        fun trackVerifyEmailConfirmPinEmptyInputFieldCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("verify_email_confirmpin_error_empty_input_field_count" to verifyEmailConfirmPinErrorEmptyInputFieldCount)
            )
            verifyEmailConfirmPinErrorEmptyInputFieldCount = 0
        }
    }

    /**
     * Sign-up first step, reported with class SignUpStep1Fragment and birthday_ keys. Its seven
     * counters cover back, continue, date set, invalid date, empty field, no_pp and no_tc.
     */
    data object BirthdayPermission : Screens("birthday_permission_page", "SignUpStep1Fragment") {
        var birthdayBackCount = 0
        fun trackBirthdayBackCounter() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("birthday_back_count" to birthdayBackCount)
            )
            birthdayBackCount = 0
        }

        var birthdayContinueCount = 0
        fun trackBirthdayContinueCounter() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("birthday_continue_count" to birthdayContinueCount)
            )
            birthdayContinueCount = 0
        }

        /**
         * Reported under birthday_dateofbirth_set_count. Invalid dates go to birthdayInvalidCount
         * instead, under birthday_invalid_dateofbirth_set_count.
         */
        var birthdaySetCount = 0
        fun trackBirthdaySetCounter() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("birthday_dateofbirth_set_count" to birthdaySetCount)
            )
            birthdaySetCount = 0
        }

        var birthdayInvalidCount = 0
        fun trackBirthdayInvalidCounter() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("birthday_invalid_dateofbirth_set_count" to birthdayInvalidCount)
            )
            birthdayInvalidCount = 0
        }

        var birthdayEmptyCount = 0
        fun trackBirthdayEmptyCounter() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("birthday_empty_input_field_count" to birthdayEmptyCount)
            )
            birthdayEmptyCount = 0
        }

        /**
         * Reported under birthday_no_pp_count. trackBirthdayNoTcCounter below reports its
         * counterpart separately under birthday_no_tc_count.
         */
        var birthdayNoPpCount = 0
        fun trackBirthdayNoPpCounter() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("birthday_no_pp_count" to birthdayNoPpCount)
            )
            birthdayNoPpCount = 0
        }

        var birthdayNoTcCount = 0
        fun trackBirthdayNoTcCounter() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("birthday_no_tc_count" to birthdayNoTcCount)
            )
            birthdayNoTcCount = 0
        }
    }

    /**
     * Sign-up verification code counters, all keyed with validate_otp_. The className string is
     * sent exactly as written here in screen_view and time_spent_on_page events.
     */
    data object VerificationCode : Screens("verification_code_page", "SignUpStep2Fragmnet") {
        var validateOtpBackCount = 0
        fun trackValidateOtpBackCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("validate_otp_back_count" to validateOtpBackCount)
            )
            validateOtpBackCount = 0
        }

        var validateOtpContinueCount = 0
        fun trackValidateOtpContinueCounter() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("validate_otp_continue_count" to validateOtpContinueCount)
            )
            validateOtpContinueCount = 0
        }

        /**
         * Read by trackValidateOtpSendAgainCountCounter and reported under
         * validate_otp_send_otp_again_count.
         */
        var validateOtpSendAgainCount = 0
        fun trackValidateOtpSendAgainCountCounter() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("validate_otp_send_otp_again_count" to validateOtpSendAgainCount)
            )
            validateOtpSendAgainCount = 0
        }

        var validateOtpErrorTypingOtpCount = 0
        fun trackValidateOtpErrorTypingOtpCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("validate_otp_error_typing_otp_count" to validateOtpErrorTypingOtpCount)
            )
            validateOtpErrorTypingOtpCount = 0
        }

        var validateOtpEmptyInputFieldCount = 0
        fun trackValidateOtpEmptyInputFieldCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("validate_otp_empty_input_field_count" to validateOtpEmptyInputFieldCount)
            )
            validateOtpEmptyInputFieldCount = 0
        }
    }

    /**
     * Home page banner counters. Their keys use a home part, so they stay apart from
     * ServicesFragment's banner events even though the method names match.
     */
    data object HomePage : Screens("home_page", "HomePageFragment") {
        var homeBannerClickCounter = 0
        fun trackPagoPaBannerClick() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("pago_pa_home_banner_click" to homeBannerClickCounter)
            )
            homeBannerClickCounter = 0
        }

        var homeBannerEcommerceClickCounter = 0
        fun trackEcommerceBannerClick() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("ecommerce_home_banner_click" to homeBannerEcommerceClickCounter)
            )
            homeBannerEcommerceClickCounter = 0
        }
    }

    /**
     * QR scan outcomes are logged as qr_scanned events rather than button_pressed. Successes go
     * under qr_scanned_ok and failures under qr_scanned_ko, each in its own event. The manual
     * insert counter still goes out as button_pressed.
     */
    data object ScanQrCode : Screens("scan_qr_page", "ScanQrCodeFragment") {
        var qrScanOk = 0
        /**
         * trackQrScanOk and trackQrScanKo share the event name qr_scanned, so only the bundle key
         * separates success from failure.
         */
        fun trackQrScanOk() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "qr_scanned",
                bundleOf("qr_scanned_ok" to qrScanOk)
            )
            qrScanOk = 0
        }

        var qrScanKo = 0
        fun trackQrScanKo() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "qr_scanned",
                bundleOf("qr_scanned_ko" to qrScanKo)
            )
            qrScanKo = 0
        }

        var manualInsertCount = 0
        fun trackManualInsertCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("manual_insert_click" to manualInsertCount)
            )
            manualInsertCount = 0
        }
    }

    /**
     * Manual payment data entry screen, with continue, validation error and close counters.
     */
    data object PagoPaManualInsert :
        Screens("pagopa_manually_insert", "PagoPaManuallyInsertDataFragment") {
        var continueClickCount = 0
        fun trackContinueClickCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("continue_click" to continueClickCount)
            )
            continueClickCount = 0
        }

        /**
         * Reported under validate_fields_error_count.
         */
        var validateFieldErrorsCount = 0
        fun trackValidateFieldErrorsCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("validate_fields_error_count" to validateFieldErrorsCount)
            )
            validateFieldErrorsCount = 0
        }

        /**
         * Each PagoPa object has its own closeCount field, sent under a different key. The keys
         * are close_click here, proceed_close_click in PagoPaSummary, recharge_close_click in
         * PagoPaComplete and terms_close_click in PagoPaTerms.
         */
        var closeCount = 0
        fun trackCloseCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("close_click" to closeCount)
            )
            closeCount = 0
        }
    }

    /**
     * Payment summary counters for proceed and close, reported as pagopa_complete_page with class
     * PagoPaCompletePaymentFragment.
     */
    data object PagoPaSummary : Screens("pagopa_complete_page", "PagoPaCompletePaymentFragment") {
        var proceedClickCount = 0
        fun trackProceedClickCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("proceed_click" to proceedClickCount)
            )
            proceedClickCount = 0
        }

        var closeCount = 0
        fun trackCloseCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("proceed_close_click" to closeCount)
            )
            closeCount = 0
        }

    }

    /**
     * Uses the same screen name and class as PagoPaSummary. The screen_view and time_spent_on_page
     * events of the two objects therefore carry identical parameters, and only their button keys
     * differ.
     */
    data object PagoPaComplete : Screens("pagopa_complete_page", "PagoPaCompletePaymentFragment") {

        var confirmClickCount = 0
        fun trackConfirmClickCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("confirm_click" to confirmClickCount)
            )
            confirmClickCount = 0
        }

        /**
         * Reported under recharge_click. confirmClickCount above goes under confirm_click as a
         * separate event.
         */
        var rechargeClickCount = 0
        fun trackRechargeClickCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("recharge_click" to rechargeClickCount)
            )
            rechargeClickCount = 0
        }

        var closeCount = 0
        fun trackCloseCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("recharge_close_click" to closeCount)
            )
            closeCount = 0
        }

    }

    /**
     * Terms screen with accept and close counters, reported as pagopa_terms_page.
     */
    data object PagoPaTerms : Screens("pagopa_terms_page", "PagoPaTermsAndConditionsFragment") {
        var acceptClickCount = 0
        fun trackAcceptClickCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("accept_click" to acceptClickCount)
            )
            acceptClickCount = 0
        }

        var closeCount = 0
        fun trackCloseCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("terms_close_click" to closeCount)
            )
            closeCount = 0
        }
    }

    /**
     * No counters: this object only uses the inherited track and trackTimeElapsedOnPage.
     */
    data object EcommerceHQSelection :
        Screens("location_choice_page", "EcommerceHQSelectionFragment")

    /**
     * Product detail counters for adding to cart, removing and going to the cart.
     */
    data object EcommerceHQProductDetail :
        Screens("product_detail_page", "EcommerceHQProductDetailFragment") {
        /**
         * Reported by trackAddToCartClickCount under modify_product_count.
         */
        var addToCartClickCount = 0
        fun trackAddToCartClickCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("modify_product_count" to addToCartClickCount)
            )
            addToCartClickCount = 0
        }

        var removeFromCartClickCount = 0
        fun trackRemoveFromCartCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("remove_product_count" to removeFromCartClickCount)
            )
            removeFromCartClickCount = 0
        }

        /**
         * go_to_cart_click_count is also the key EcommerceCatalog uses, so counts from both
         * screens fall under one key.
         */
        var goToCartClickCount = 0
        fun trackGoToCartCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("go_to_cart_click_count" to goToCartClickCount)
            )
            goToCartClickCount = 0
        }

    }

    /**
     * Catalogue screen counters. The edit, my orders, search bar and product card keys carry an
     * ecommerce_ prefix. The refresh, go-to-cart and remove keys are shared with other e-commerce
     * screens.
     */
    data object EcommerceCatalog : Screens("eCommerce_catalogue_page", "EcommerceHQCatalogFragment") {
        var editClickCount = 0
        fun trackEditClickCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("ecommerce_edit_click" to editClickCount)
            )
            editClickCount = 0
        }

        var myOrdersClickCount = 0
        fun trackMyOrdersClickCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("ecommerce_my_orders_click" to myOrdersClickCount)
            )
            myOrdersClickCount = 0
        }

        var searchBarCount = 0
        fun trackSearchBarCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("ecommerce_search_bar_click" to searchBarCount)
            )
            searchBarCount = 0
        }

        var productCardCount = 0
        fun trackProductCardCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("ecommerce_product_card_click" to productCardCount)
            )
            productCardCount = 0
        }

        /**
         * refresh_click_count and remove_click_count are also sent by EcommerceCart, so those
         * counts from the two screens land under the same keys.
         */
        var refreshClickCount = 0
        fun trackRefreshClickCardCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("refresh_click_count" to refreshClickCount)
            )
            refreshClickCount = 0
        }

        var goToCartClickCount = 0
        fun trackGoToCartClickCardCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("go_to_cart_click_count" to goToCartClickCount)
            )
            goToCartClickCount = 0
        }

        var removeClickCount = 0
        fun trackRemoveCartClickCardCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("remove_click_count" to removeClickCount)
            )
            removeClickCount = 0
        }

    }

    /**
     * Cart screen counters for checkout, refresh, delete and back.
     */
    data object EcommerceCart : Screens("shopping_cart_page", "EcommerceHQCartFragment") {
        var goToCheckoutClickCount = 0
        fun trackGoToCheckoutClickCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("go_to_checkout_click_count" to goToCheckoutClickCount)
            )
            goToCheckoutClickCount = 0
        }

        var refreshClickCount = 0
        fun trackRefreshClickCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("refresh_click_count" to refreshClickCount)
            )
            refreshClickCount = 0
        }

        /**
         * Reported by trackDeleteClickCount under remove_click_count.
         */
        var deleteClickCount = 0
        fun trackDeleteClickCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("remove_click_count" to deleteClickCount)
            )
            deleteClickCount = 0
        }

        /**
         * Reported under cart_back_button_pressed.
         */
        var backClickCount = 0
        fun trackBackClickCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("cart_back_button_pressed" to backClickCount)
            )
            backClickCount = 0

        }
    }

    /**
     * Checkout address step. It shares className EcommerceHQCheckoutFragment with
     * EcommercePaymentMethod and EcommercePaymentMethodSuccess, so only the screen name tells
     * these steps apart.
     */
    data object EcommerceCheckoutAddress : Screens("checkout_address", "EcommerceHQCheckoutFragment") {
        var editClickCount = 0
        /**
         * Reported under modify_address_count.
         */
        fun trackEditClickCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("modify_address_count" to editClickCount)
            )
            editClickCount = 0
        }
    }

    /**
     * Payment method choice counters. The keys wallet, credit_card and catering carry no prefix.
     */
    data object EcommercePaymentMethod : Screens("payment_method", "EcommerceHQCheckoutFragment") {
        var walletClickCount = 0
        fun trackWalletClickCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("wallet" to walletClickCount)
            )
            walletClickCount = 0
        }

        var creditCardClickCount = 0
        fun trackCreditCardClickCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("credit_card" to creditCardClickCount)
            )
            creditCardClickCount = 0
        }

        /**
         * Read by trackCateringCount and reported under catering.
         */
        var catheringClickCount = 0
        fun trackCateringCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("catering" to catheringClickCount)
            )
            catheringClickCount = 0
        }
    }


    /**
     * No counters; reported only through the inherited methods as payment_method_success.
     */
    data object EcommercePaymentMethodSuccess : Screens("payment_method_success", "EcommerceHQCheckoutFragment")

    /**
     * Delivery choice counters. className is EcommerceHQProductDetailFragment, the same as
     * EcommerceHQProductDetail, so the screen name delivery_choice_page is what separates them.
     */
    data object EcommerceDeliveryChoice : Screens("delivery_choice_page", "EcommerceHQProductDetailFragment") {
        var customAddressClickCount = 0
        fun trackCustomAddressClickCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("custom_address" to customAddressClickCount)
            )
            customAddressClickCount = 0
        }

        var pickupPointClickCount = 0
        fun trackPickupPointClickCount() {
            FirebaseAnalytics.getInstance(SmartVendingApplication.appContext).logEvent(
                "button_pressed",
                bundleOf("pickup_point" to pickupPointClickCount)
            )
            pickupPointClickCount = 0
        }
    }

    /**
     * No counters; only screen_view and time tracking, as add_custom_address.
     */
    data object EcommerceCustomAddress : Screens("add_custom_address", "EcommerceDeliveryInfoFragment")

    /**
     * EcommerceOrderDetails and EcommerceOrderRequest both report class EcommerceHQReceiptFragment
     * and differ only by screen name.
     */
    data object EcommerceOrderDetails : Screens("order_detail", "EcommerceHQReceiptFragment")

    data object EcommerceOrderRequest : Screens("order_request", "EcommerceHQReceiptFragment")
}
