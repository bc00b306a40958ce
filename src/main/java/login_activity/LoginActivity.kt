/*
 * Runs the login and sign-up flow as a series of fragments in one container and relays each step
 * fragment's navigation callback to the next screen. On a fresh creation it first shows an alert
 * for any error flag on the launching intent. It then opens either the phone confirmation step,
 * when all three confirm-phone extras are present, or the welcome screen. Later intents that carry
 * a pinCode query parameter jump straight to the second login step. NFC foreground dispatch
 * follows resume and pause, and hasNfc, computed once in onCreate, is handed to the welcome, login
 * and sign-up step 2 fragments.
 */
package login_activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.nfc.NfcAdapter
import android.os.Bundle
import android.view.View
import com.renrafen.vending.R
import com.renrafen.vending.databinding.ActivityLoginBinding
import com.renrafen.vending.manager.NfcManager
import com.renrafen.vending.manager.preferences.SharedPreferenceManager
import com.renrafen.vending.ui.activity.BaseFragmentActivity
import com.renrafen.vending.ui.activity.PrivacyPolicyActivity
import com.renrafen.vending.ui.activity.TermsConditionsActivity
import com.renrafen.vending.ui.fragment.FaqFragment
import com.renrafen.vending.ui.fragment.LoginStep1Fragment
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager
import com.renrafen.vending.util.Screens
import com.renrafen.vending.util.hideKeyboard
import com.renrafen.vending.util.ViewUtil
import loginStep2.LoginStep2Fragment
import notification.SupportManager
import signUpStep1.SignUpStep1Fragment
import signUpStep2.SignUpStep2Fragment
import welcome.NewWelcomeFragment

class LoginActivity : BaseFragmentActivity(),
    NewWelcomeFragment.NewWelcomeListener,
    SignUpStep1Fragment.SignUpStep1Listener,
    SignUpStep2Fragment.SignUpStep2Listener,
    LoginStep1Fragment.NewLoginListener,
    LoginStep2Fragment.NewLoginListener {

    private lateinit var binding: ActivityLoginBinding
    private lateinit var nfcManager: NfcManager
    /**
     * Set once in onCreate: true whenever nfcStatus is anything other than 0.
     */
    private var hasNfc: Boolean = false
    /**
     * Stays false until onGoToLogin stores its argument here; onGoToLoginStep2 later reads it when
     * building LoginStep2Fragment.
     */
    private var showPinCode: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A transparent status bar combined with the layout-stable and fullscreen flags lets the
        // content draw behind the status bar.
        @Suppress("DEPRECATION")
        window.statusBarColor = Color.TRANSPARENT
        @Suppress("DEPRECATION")
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        nfcManager = NfcManager(this)
        // nfcManager must exist before onResume, which calls enableForegroundDispatch on it.
        hasNfc = nfcManager.nfcStatus != 0

        // Skipped when restoring from saved state, because the fragment manager brings back the
        // earlier fragment; running it again would stack a second start screen and repeat the
        // alerts.
        if (savedInstanceState == null) {
            handleIntentExtraError(intent)
            handleIntentNavigation()
        }
        // Unlike the navigation above, this runs on every creation, recreation included, and
        // resets both version-change flags to false.
        resetFlagUpdateDowngradeDbVersion()
    }

    private fun resetFlagUpdateDowngradeDbVersion(){
        SharedPreferenceManager.get().save("DOWNGRADE_VERSION", false)
        SharedPreferenceManager.get().save("UPGRADE_VERSION", false)
    }

    override fun onNewIntent(newIntent: Intent) {
        super.onNewIntent(newIntent)

        handleIntentExtraError(newIntent)

        // Only a data URI with a pinCode parameter triggers navigation; a missing phoneNumber or
        // countryIsoCode becomes an empty string rather than blocking the jump.
        if (newIntent.data?.getQueryParameter("pinCode") != null) {
            val pinCode = newIntent.data?.getQueryParameter("pinCode") ?: ""
            val phoneNumber = newIntent.data?.getQueryParameter("phoneNumber") ?: ""
            val countryCode = newIntent.data?.getQueryParameter("countryIsoCode") ?: ""
            showFragment(
                LoginStep2Fragment.newInstanceFromEmail(
                    hasNfc,
                    phoneNumber,
                    countryCode,
                    pinCode
                ),
                "SignUpStep2Fragment",
                false,
                false
            )
        }
    }

    /**
     * Reads the activity's launch intent, so the extras must have been put there by
     * getConfirmPhoneIntent.
     */
    private fun handleIntentNavigation() {
        val prefix = intent.getStringExtra(NEW_PREFIX_KEY)
        val phoneNumberWithPrefix = intent.getStringExtra(NEW_PHONE_NUMBER_WITH_PREFIX_KEY)
        val userId = intent.getStringExtra(USER_ID_KEY)

        // If any one of the three extras is missing, the flow falls back to the welcome screen.
        if (prefix != null && phoneNumberWithPrefix != null && userId != null) {
            showFragment(
                SignUpStep2Fragment.newInstance(
                    prefix,
                    phoneNumberWithPrefix,
                    null,
                    hasNfc,
                    false,
                    true,
                    userId
                ),
                "SignUpStep2Fragment",
                false,
                false
            )
        } else {
            showFragment(
                NewWelcomeFragment.newInstance(hasNfc),
                "NewWelcomeFragment",
                false,
                false
            )
        }
    }

    /**
     * Shows at most one dialog, for the first true flag in this order: banned, credit cheat,
     * Google services, sign-up incomplete, service unavailable, SSL. For example, an intent with
     * both USER_BANNED and SERVICE_UNAVAILABLE_EXTRA set shows only the banned alert. A null
     * intent does nothing.
     */
    private fun handleIntentExtraError(intent: Intent?) {
        // Error extras are ignored when the app is opened by an NFC tag intent.
        if (intent != null) {
            // A null action also passes the second test, so ACTION_TAG_DISCOVERED is the only
            // action that is excluded.
            if (intent.action == null || intent.action != NfcAdapter.ACTION_TAG_DISCOVERED) {
                val serviceUnavailable =
                    intent.getBooleanExtra(SERVICE_UNAVAILABLE_EXTRA, false)
                val bannedUser = intent.getBooleanExtra("USER_BANNED", false)
                val creditCheat = intent.getBooleanExtra("CREDIT_CHEAT", false)
                val isMissingGoogleServices =
                    intent.getBooleanExtra("UPDATE_GOOGLE_SERVICES", false)
                val isSignUpUncompleted =
                    intent.getBooleanExtra("SHOULD_SHOW_OPERATION_INCOMPLETE_KEY", false)
                val isSSLCertError = intent.getBooleanExtra(SSL_CERTIFICATE_ERROR, false)

                if (bannedUser) {
                    AlertDialogManager.showAlert(
                        this,
                        R.string.notice_dialog_title,
                        R.string.user_disabled_error,
                        R.string.ok
                    )
                } else if (creditCheat) {
                    AlertDialogManager.showAlert(
                        this,
                        R.string.notice_dialog_title,
                        R.string.is_cheat_dialog_message
                    )
                } else if (isMissingGoogleServices) {
                    AlertDialogManager.showAlert(
                        this,
                        R.string.notice_dialog_title,
                        R.string.update_google_services_message
                    )
                } else if (isSignUpUncompleted) {
                    AlertDialogManager.showAlert(
                        this,
                        R.string.generic_operation_not_completed,
                        R.string.generic_confirm_mail_message,
                        R.string.generic_got_it_button
                    )
                } else if (serviceUnavailable) {
                    // The title goes in as a resource id, while the message is resolved to a
                    // string first.
                    val title = R.string.courtesy_page_title
                    val message = getString(R.string.courtesy_page_message)
                    AlertDialogManager.showFullScreenErrorDialog(
                        this,
                        title,
                        message,
                        R.string.generic_close
                    )
                } else if (isSSLCertError) { // APP UPDATE ERROR
                    // The SSL flag leads to the unsupported-version message; its button starts the
                    // store intent returned by SupportManager.
                    val title = R.string.generic_something_went_wrong_error
                    val message =
                        getString(R.string.update_app_version_no_longer_supported)
                    AlertDialogManager.showFullScreenErrorDialog(
                        this,
                        title,
                        message,
                        R.string.go_to_store,
                        {
                            startActivity(
                                Intent(
                                    SupportManager.retrieveStoreAppDetailsIntent(
                                        this
                                    )
                                )
                            )
                        }
                    )
                }
            }
        }
    }

    override fun onGoToLoginFromSignUp() {
        // When sign-up step 1 is on top it is popped first, so pressing back from login step 1
        // does not return to sign-up.
        if (supportFragmentManager.findFragmentById(R.id.fragment_container) is SignUpStep1Fragment) {
            supportFragmentManager.popBackStackImmediate()
        }
        showFragment(
            LoginStep1Fragment.newInstance(hasNfc),
            "LoginStep1Fragment",
            addToBackStack = true
        )
    }

    /**
     * The parameter shadows the field, which is why the assignment uses this.
     */
    override fun onGoToLogin(showPinCode: Boolean) {
        this.showPinCode = showPinCode
        // SHOW_RATING is saved as true when entering either the login path or the sign-up path.
        SharedPreferenceManager.get().save("SHOW_RATING", true)
        showFragment(
            LoginStep1Fragment.newInstance(hasNfc),
            "LoginStep1Fragment",
            addToBackStack = true
        )
    }

    override fun onGoToSignUp(
        smsGetTimeout: Long?,
        prefix: String?,
        phone: String?
    ) {
        SharedPreferenceManager.get().save("SHOW_RATING", true)
        // The first argument is true here, while onGoToConfirmFbPhoneNumber passes false together
        // with its account ids.
        showFragment(
            SignUpStep1Fragment.newInstance(
                true,
                smsGetTimeout = smsGetTimeout,
                prefix = prefix,
                phone = phone
            ), "SignUpStep1Fragment", true
        )
    }

    override fun onGoToTermsAndConditions() {
        val intent = Intent(this, TermsConditionsActivity::class.java)
        // HAVE_TO_ACCEPT is false, so the terms screen opens as a separate activity for reading
        // only; the privacy policy below works the same way.
        intent.putExtra("HAVE_TO_ACCEPT", false)
        this.startActivity(intent)
    }

    override fun onGoToPrivacyPolicy() {
        val intent = Intent(this, PrivacyPolicyActivity::class.java)
        intent.putExtra("HAVE_TO_ACCEPT", false)
        this.startActivity(intent)
    }

    override fun onGoToFaq() {
        showFragment(FaqFragment.newInstance(), "FaqFragment", true)
    }

    /**
     * Uses the showPinCode field last set by onGoToLogin, which is false if that callback never
     * ran.
     */
    override fun onGoToLoginStep2(prefix: String, phoneNumberWithPrefix: String) {
        showFragment(
            LoginStep2Fragment.newInstance(hasNfc, prefix, phoneNumberWithPrefix, showPinCode),
            "LoginStep2Fragment",
            true
        )
    }

    /**
     * Unlike onGoToLoginStep2, this uses its own showPinCode parameter and ignores the field.
     */
    override fun onGoToLoginStep2FromUserAlreadyRegistered(
        prefix: String,
        phoneNumberWithPrefix: String,
        showPinCode: Boolean
    ) {
        showFragment(
            LoginStep2Fragment.newInstance(hasNfc, prefix, phoneNumberWithPrefix, showPinCode),
            "LoginStep2Fragment",
            true
        )
    }

    override fun onGoToConfirmFbPhoneNumber(
        userId: String,
        accessToken: String,
        fbId: String,
        fbAccessToken: String,
        birthDate: Long?
    ) {
        showFragment(
            SignUpStep1Fragment.newInstance(
                false,
                birthDate,
                userId,
                accessToken,
                fbAccessToken,
                fbId
            ),
            "SignUpStep1Fragment",
            true
        )
    }

    override fun onRegistrationComplete(
        prefix: String,
        phoneNumberWithPrefix: String,
        smsGetTimeout: Long?
    ) {
        // Passes true in the fifth position; onGoToConfirmFbPin passes false, false there,
        // followed by the ids and tokens.
        showFragment(
            SignUpStep2Fragment.newInstance(
                prefix,
                phoneNumberWithPrefix,
                smsGetTimeout,
                hasNfc,
                true
            ), "SignUpStep2Fragment", true
        )
    }

    override fun onGoToConfirmFbPin(
        userId: String,
        accessToken: String,
        prefix: String,
        phoneNumberWithPrefix: String,
        fbId: String,
        fbAccessToken: String,
        smsGetTimeout: Long?
    ) {
        showFragment(
            SignUpStep2Fragment.newInstance(
                prefix,
                phoneNumberWithPrefix,
                smsGetTimeout,
                hasNfc, false, false, userId, accessToken, fbId, fbAccessToken
            ), "SignUpStep2Fragment", true
        )
    }

    /**
     * Ends the flow with RESULT_OK for the activity that started this one, instead of moving to
     * another fragment.
     */
    override fun onPhoneNumberConfirmedToEditProfile() {
        setResult(RESULT_OK)
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Foreground dispatch is active only while resumed and is turned off in onPause before
        // super. Touch in the view is also re-enabled here.
        nfcManager.enableForegroundDispatch(this)
        ViewUtil.enableDisableTouchInView(this, true)
    }

    override fun onPause() {
        nfcManager.disableForegroundDispatch(this)
        super.onPause()
    }

    override fun onBackPressed() {
        // The first entry of the fragment list is treated as the active screen and decides which
        // back counter on Screens is incremented.
        val mActiveFragment = supportFragmentManager.fragments[0]
        if (mActiveFragment is SignUpStep1Fragment) {
            Screens.BirthdayPermission.birthdayBackCount++
        } else if (mActiveFragment is SignUpStep2Fragment) {
            Screens.VerificationCode.validateOtpBackCount++
        } else if (mActiveFragment is FaqFragment) {
            Screens.SolveAProblem.faqBackCount++
        } else if (mActiveFragment is LoginStep2Fragment) {
            Screens.LoginSafetyCodeInsert.loginSafetyCodeBackCount++
        }

        // Leaving login step 1 clears the temporary country code and name; both branches still
        // call super.
        if (mActiveFragment is LoginStep1Fragment) {
            SharedPreferenceManager.get().save("TMP_COUNTRY_CODE_SELECTED", "");
            SharedPreferenceManager.get().save("TMP_COUNTRY_NAME_SELECTED", "");
            super.onBackPressed()
        } else super.onBackPressed()

        // Runs after the back navigation, whichever screen was active.
        this.hideKeyboard()
    }

    override fun setLoading(loading: Boolean) {
        // Wrapped in runOnUiThread so callers on background threads can toggle the spinner; the
        // container and the spinner always change together.
        runOnUiThread {
            super.setLoading(loading)
            if (loading) {
                binding.spinnerContainer.visibility = View.VISIBLE
                binding.spinner.visibility = View.VISIBLE
            } else {
                binding.spinnerContainer.visibility = View.GONE
                binding.spinner.visibility = View.GONE
            }
        }
    }

    /**
     * This is the container that onGoToLoginFromSignUp and onActivityResult inspect for the
     * current fragment.
     */
    override fun getFragmentContainerId(): Int {
        return R.id.fragment_container
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Compares resultCode, not requestCode, with CREATE_ACCOUNT (35). The welcome fragment's
        // signUpCallback runs once and is then cleared, so a repeated result does nothing.
        if (resultCode == CREATE_ACCOUNT) {
            val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
            if (fragment is NewWelcomeFragment) {
                fragment.signUpCallback?.let {
                    it.invoke()
                    fragment.signUpCallback = null
                }
            }
        }
    }

    companion object {
        const val CHANGE_PIN = "CHANGE_PIN"
        const val SERVICE_UNAVAILABLE_EXTRA = "SERVICE_UNAVAILABLE_EXTRA"
        const val SSL_CERTIFICATE_ERROR = "SSL_CERTIFICATE_ERROR"
        const val MANDATORY_UPDATE_APP = "MANDATORY_UPDATE_APP"
        private const val BACK_TO_WELCOME = 34
        private const val CREATE_ACCOUNT = 35
        private const val NEW_PREFIX_KEY = "NEW_PREFIX_KEY"
        private const val NEW_PHONE_NUMBER_WITH_PREFIX_KEY = "NEW_PHONE_NUMBER_KEY"
        private const val USER_ID_KEY = "USER_ID_KEY"

        /**
         * Builds an intent that opens this activity directly on the phone confirmation step;
         * handleIntentNavigation takes that route only when all three extras are present.
         */
        @JvmStatic
        fun getConfirmPhoneIntent(
            act: Activity,
            newPrefix: String,
            newPhoneNumber: String,
            userId: String
        ): Intent {
            val intent = Intent(act, LoginActivity::class.java)
            intent.putExtra(NEW_PREFIX_KEY, newPrefix)
            intent.putExtra(NEW_PHONE_NUMBER_WITH_PREFIX_KEY, newPhoneNumber)
            intent.putExtra(USER_ID_KEY, userId)
            return intent
        }
    }

}
