/*
 * Runs the phone-number entry screen of the login flow. It shows a country prefix with a flag
 * emoji, fills in a masked copy of the last logged user's number, and on Continue checks the
 * number and posts it to the registration endpoint. Depending on the reply, it sends the host
 * through NewWelcomeListener to sign-up, a device-ID check or the second login step. When a last
 * user exists and has biometric login enabled, it opens the biometric prompt, and a successful
 * prompt logs in again with that user's stored mobile and PIN. The picked country comes back from
 * SelectCountryCodeActivity in onActivityResult, and every onResume re-runs the app-version check.
 */
package welcome

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope

import biometrics.BiometricAuthenticationListener
import biometrics.BiometricUtils

import com.binaryfork.spanny.Spanny
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.safetynet.SafetyNet
import com.google.android.gms.safetynet.SafetyNetApi
import com.google.gson.Gson
import com.renrafen.vending.R
import com.renrafen.vending.SmartVendingApplication
import com.renrafen.vending.databinding.FragmentNewWelcomeBinding
import com.renrafen.vending.manager.CrashlyticsManager
import com.renrafen.vending.manager.NewFullScreenAlertManager
import com.renrafen.vending.manager.accessibility.SmartVendingAccessibilityManager
import com.renrafen.vending.manager.analytics.AnalyticsManager
import com.renrafen.vending.manager.bluetooth.BleConnectionRegex
import com.renrafen.vending.manager.error.ErrorManager
import com.renrafen.vending.manager.facebook.FacebookManager
import com.renrafen.vending.manager.network.http.HttpManager
import com.renrafen.vending.manager.network.http.errors.ErrorCodes
import com.renrafen.vending.manager.network.http.errors.ErrorResponse
import com.renrafen.vending.manager.preferences.SharedPreferenceManager
import com.renrafen.vending.manager.trust.DelegateInitApp
import com.renrafen.vending.model.dto.LoginWithOAuth2Response
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.persistence.entity.clone.UserClone
import com.renrafen.vending.ui.activity.SelectCountryCodeActivity
import com.renrafen.vending.ui.device_id_check.DeviceIDActivity
import com.renrafen.vending.ui.fragment.BaseLoginFragment
import com.renrafen.vending.ui.fragment.NewWelcomeViewModel
import com.renrafen.vending.ui.onboarding.OnboardingActivity
import com.renrafen.vending.ui.update_user_pin_code.UpdateUserPinActivity
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.widget.custom.BaseLoadingListener
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager
import com.renrafen.vending.util.AdditionalDataUtils
import com.renrafen.vending.util.FormatUtil
import com.renrafen.vending.util.NetworkConnectionMonitor
import com.renrafen.vending.util.OSUtils
import com.renrafen.vending.util.Screens
import com.renrafen.vending.util.ViewUtil
import com.renrafen.vending.util.WidgetUtil
import com.renrafen.vending.util.logger.EventsLog
import com.renrafen.vending.util.logger.LoggableEvents
import com.renrafen.vending.util.logger.logdatamodel.AppInitData
import com.renrafen.vending.util.logger.logdatamodel.ReCaptchaData
import com.renrafen.vending.util.network.SmartVendingClient
import com.squareup.picasso.Picasso

import integrity.IntegrityManager
import integrity.IntegrityTokenResponse

import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.exceptions.CompositeException
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

import it.evroza.xpay.R as XpayR

import kotlinx.coroutines.launch

import login_activity.LoginActivity

import notification.PushNotificationManager
import notification.SupportManager

import retrofit2.HttpException

import java.util.Locale

import kotlin.jvm.JvmStatic

/**
 * Implements BiometricAuthenticationListener, so the prompts this fragment opens with listener =
 * this report back to onSuccess and onError below.
 */
class NewWelcomeFragment : BaseLoginFragment(), BiometricAuthenticationListener {
    /**
     * DEVICE_ID_CHECK is the request code used when DeviceIDActivity is started. HAS_NFC_KEY is
     * the arguments key that newInstance writes and onCreate reads back.
     */
    companion object {
        private const val DEVICE_ID_CHECK = 33
        private const val HAS_NFC_KEY = "HAS_NFC_KEY"
        const val TAG = "NewWelcomeFragment"
        @JvmStatic
        fun newInstance(hasNfc: Boolean): NewWelcomeFragment {
            return NewWelcomeFragment().apply {
                arguments = Bundle().apply { putBoolean(HAS_NFC_KEY, hasNfc) }
            }
        }
    }

    /**
     * Navigation callbacks that the host activity implements. onAttach takes the host only if it
     * implements this interface, and every call goes through a nullable listener, so a host
     * without it gets no navigation. setLoading comes from BaseLoadingListener and is switched on
     * and off around each network call.
     */
    interface NewWelcomeListener : BaseLoadingListener {
        fun onGoToConfirmFbPhoneNumber(userId: String, accessToken: String, fbId: String, fbAccessToken: String, birthDate: Long?)
        fun onGoToFaq()
        fun onGoToLogin(showPinCode: Boolean)
        fun onGoToLoginStep2FromUserAlreadyRegistered(prefix: String, phoneNumberWithPrefix: String, showPinCode: Boolean)
        fun onGoToPrivacyPolicy()
        fun onGoToSignUp(smsGetTimeout: Long? = null, prefix: String? = null, phone: String? = null)
        fun onGoToTermsAndConditions()
    }

    private var listener: NewWelcomeListener? = null
    /**
     * Becomes true only after the user picks a country in onActivityResult. From then on,
     * onCreateView reads the prefix from the TMP_COUNTRY_CODE_SELECTED preference and skips the
     * pre-fill, and the number builders stop falling back to the last logged user's mobile. It is
     * a fragment field, so it outlasts a rebuild of the view.
     */
    private var editTextCleared = false
    /**
     * Holds the deferred sign-up step. userRegistration sets it just before starting
     * DeviceIDActivity and clears it on the other success branches and on 412/422, so whoever
     * handles the device-ID result runs the navigation of the latest response.
     */
    var signUpCallback: (() -> Unit)? = null
    private val viewModel: NewWelcomeViewModel by viewModels()
    private var _binding: FragmentNewWelcomeBinding? = null
    /**
     * Non-null view of _binding. It is valid only from onCreateView on; any earlier access throws.
     */
    private val binding get() = _binding!!
    private lateinit var orTxt: ConstraintLayout
    private lateinit var errorText: TextView
    private lateinit var continueButton: Button
    private lateinit var solveAProblemTextView: TextView
    private lateinit var splashImage: ImageView
    private lateinit var splashText: TextView
    private lateinit var biometricButton: Button
    private lateinit var phoneNumberEdit: EditText
    private lateinit var flagImg: TextView
    private lateinit var prefixText: TextView
    /**
     * Prefix and country name returned by the country picker. Both start empty and become null if
     * the result intent lacks the extras.
     */
    private var selectedPrefix: String? = ""
    private var selectedCountryName: String? = ""
    /**
     * Most recent user read from UserDAO. Null means there is no stored account: the biometric
     * controls are hidden and there is no stored-mobile fallback.
     */
    private var lastLoggedUser: UserClone? = null
    /**
     * Loaded from the POST_NOTIFICATION_ALERT preference in onCreateView. The settings alert in
     * observeViewModel sets that preference to true from either of its buttons.
     */
    var postNotificationAlertShown = false
    /**
     * Screen tracker. The click listeners increment its counters, and onStop flushes the elapsed
     * time and every counter.
     */
    private var welcomeTracking = Screens.Welcome
    /**
     * Shadows Fragment.getContext(). It stays null until onViewCreated sets it, so the
     * PhoneNumberUtil and OSUtils calls that read it rely on running after that point.
     */
    private var context: Context? = null
    private lateinit var phoneNumberContainer: ConstraintLayout
    /**
     * Unmasked copy of the typed number, saved in onResume only while the field holds no '*'. When
     * the field later shows the masked form, userRegistration and getPhoneNumberWithPrefix send
     * this copy instead of the asterisks.
     */
    private var phoneNumber = ""
    // Request permission launcher
    private val permissionRequestLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) { res ->
        viewModel.initialize(requireContext())
    }


    /**
     * Restores hasNfc from the arguments written by newInstance. Without arguments, the property
     * keeps the value it already had.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            hasNfc = it.getBoolean(HAS_NFC_KEY)
        }
    }

    /**
     * Runs before onCreate and before the view exists, so the listener and appContext are ready
     * for every later callback. The loading listener passed to the base class is null when the
     * host does not implement NewWelcomeListener.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is NewWelcomeListener){
            listener = context

        }
        appContext = requireActivity().applicationContext
        setLoadingListener(listener)
    }

    /**
     * Drops both references, so a stream that finishes after detach calls setLoading on null and
     * the call is skipped.
     */
    override fun onDetach() {
        super.onDetach()
        this.listener = null
        setLoadingListener(null)
    }

    /**
     * Binds the views and picks the prefix: the device region's code on a first visit, or the
     * stored picked code once editTextCleared is set. setupListeners runs before
     * fillEditTextWithLastUser, so the pre-filled text passes through the TextWatcher and shows
     * the clear button.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentNewWelcomeBinding.inflate(inflater, container, false)
        val view = binding.root
        orTxt = binding.constraintLayout7
        continueButton = binding.continueBtn
        solveAProblemTextView = binding.solveAProblemTv
        splashImage = binding.splashImage
        splashText = binding.splashText
        biometricButton = binding.biometricAccess
        phoneNumberEdit = binding.phoneNumberEdt
        prefixText = binding.prefixTxt
        flagImg = binding.flagImg
        phoneNumberContainer = binding.phoneNumberContainer
        errorText = binding.pinErrorText
        if(!editTextCleared)
            prefixText.text = WidgetUtil.getCountryCodeFromIsoCode(activity)
        else
            prefixText.text =  SharedPreferenceManager.get().getString("TMP_COUNTRY_CODE_SELECTED", "")
        setupListeners()
        if(!editTextCleared)
            fillEditTextWithLastUser()
        onOpen()
        postNotificationAlertShown = SharedPreferenceManager.get().getBoolean("POST_NOTIFICATION_ALERT", false)
        return view
    }

    /**
     * Attaches the observers before initialize is called, so the permission and settings events
     * reach this view's lifecycle owner. The last user is read again here. A stored user starts
     * the biometric path at once; otherwise the biometric button and its divider are removed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        context = requireContext()
        welcomeTracking.track()
        observeViewModel()
        viewModel.initialize(requireContext())
        lastLoggedUser = UserDAO.getLastLoggedUserClone()
        if(lastLoggedUser != null){
            loginWithBiometrics()
        } else {
            biometricButton.visibility = View.GONE
            orTxt.visibility = View.GONE
        }
    }

    /**
     * Flushes the screen's tracking counters each time the fragment stops. The click listeners in
     * setupListeners increment them.
     */
    override fun onStop() {
        super.onStop()
       with(welcomeTracking) {
           trackTimeElapsedOnPage()
           trackFaqButton()
           trackContinueEmptyCounter()
           trackContinueInvalidCounter()
           trackContinueOkCounter()
           trackBiometricCounter()
       }
    }

    /**
     * Fills the field with the last user's number, masked and without its country prefix, and
     * shows that prefix. If getCountryCodeFromRegionIsoCode gives "+39" and the stored mobile is
     * "+393331234567", the field gets the masked form of "3331234567". countryCode must be
     * non-null, because the !! throws on null.
     */
    private fun fillEditTextWithLastUser() {
        lastLoggedUser = UserDAO.getLastLoggedUserClone()
        if(lastLoggedUser != null) {
            val countryCode = FormatUtil.getCountryCodeFromRegionIsoCode(lastLoggedUser?.isoCode, activity)
            val mobileWithoutCountryCode = lastLoggedUser!!.mobile?.replace(countryCode!!, "") ?: ""
            phoneNumberEdit.setText(FormatUtil.hidePhoneNumberNoPrefix(mobileWithoutCountryCode))
            setPrefix(countryCode!!)
        }
    }
    /**
     * Re-masks whatever the field holds; empty text is left alone. onResume calls it after saving
     * any unmasked value into phoneNumber, so the real digits are kept before the field shows only
     * the masked form.
     */
    private fun hideNumber() {
        val hiddenNumber = phoneNumberEdit.text.toString()
        if (hiddenNumber != "") {
            phoneNumberEdit.setText(FormatUtil.hidePhoneNumberNoPrefix(hiddenNumber))
        }
    }

    /**
     * Focuses the number field and turns on select-all-on-focus, so later focus selects the whole
     * pre-filled value and typing replaces it.
     */
    private fun onOpen() {
    phoneNumberEdit.requestFocus()
    phoneNumberEdit.setSelectAllOnFocus(true)
    }
    /**
     * Each event is unwrapped with getContentIfNotHandledOrReturnNull and acted on only when that
     * call returns non-null.
     */
    private fun observeViewModel() {
        viewModel.checkPermission.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandledOrReturnNull()?.let { permission ->
                if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)) {
                    lifecycleScope.launch {
                        permissionRequestLauncher.launch(permission)
                    }
                } else {
                    permissionRequestLauncher.launch(permission)
                }
            }
        }


        viewModel.appSettingsNavigation.observe(viewLifecycleOwner) { event ->
            event.getContentIfNotHandledOrReturnNull()?.let {

                // Notification-settings alert. The primary button opens this app's system settings
                // page and the secondary one just continues; both record POST_NOTIFICATION_ALERT
                // as true. The message is the plain text, a newline, then the bold line formatted
                // with the app name. toString() keeps only the plain characters.
                AlertDialogManager.showNewAlertDialog(requireActivity(),
                    Alert.SimpleWithMessage(
                        titleRes = R.string.post_notification_alert_title,
                        message = Spanny(getString(R.string.post_notification_alert_message)).append("\n").append(
                            String.format(
                                getString(R.string.post_notification_alert_message_bold),
                                getString(XpayR.string.app_name)
                            )
                        ).toString(),
                        buttonRes = R.string.post_notification_alert_message_negative_button,
                        buttonClick = {
                            openAppSettings()
                            SharedPreferenceManager.get().save("POST_NOTIFICATION_ALERT", true)
                        },
                        secondaryButtonRes = R.string.continue_btn, secondaryButtonClick = { SharedPreferenceManager.get().save("POST_NOTIFICATION_ALERT", true)  }
                    )
                )
            }
        }
    }
    /**
     * Opens the system details page for this package. The "package" URI built from packageName
     * selects this app, and FLAG_ACTIVITY_NEW_TASK starts settings in its own task.
     */
    private fun openAppSettings() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.fromParts("package", requireActivity().packageName, null))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
    }


    /**
     * Runs on every return to the screen. It matches the clear button to the field and saves an
     * unmasked number into phoneNumber. It then redraws the flag from the prefix, or from the
     * device locale when the prefix is empty, re-masks the field and re-checks the app version.
     */
    override fun onResume() {
        super.onResume()
            if(phoneNumberEdit.text.toString().isNotEmpty())
                binding.clearBtn.visibility = View.VISIBLE
            else
                binding.clearBtn.visibility = View.GONE

        // A field that contains '*' already shows the masked form, so its text must not overwrite
        // the saved real digits.
        if (phoneNumberEdit.text.toString() != "")
            if (!phoneNumberEdit.text.toString().contains("*"))
                phoneNumber = phoneNumberEdit.text.toString()
        if(prefixText.text.toString().isNotEmpty()) {
            // Removes the '+' and parses the rest as a calling code, so "+39" gives 39 and region
            // "IT". This needs the prefix text to be '+' followed by digits.
            val phoneUtil = PhoneNumberUtil.createInstance(requireContext())
            val iso = phoneUtil.getRegionCodeForCountryCode(
                prefixText.text.toString().replace("+", "").toInt()
            )
            if (iso != null && iso.isNotEmpty()) {
                // Turns the two-letter region into a flag emoji by moving each capital letter from
                // 'A' (0x41) into the Unicode regional-indicator block that starts at 0x1F1E6. For
                // "IT": 'I' is 0x49, giving 0x1F1E6 + 8 = 0x1F1EE, and 'T' is 0x54, giving 0x1F1E6
                // + 19 = 0x1F1F9. The pair renders as one flag. An empty region shows "_" instead.
                val firstLetter = Character.codePointAt(iso, 0) - 0x41 + 0x1F1E6
                val secondLetter = Character.codePointAt(iso, 1) - 0x41 + 0x1F1E6
                val flag = String(Character.toChars(firstLetter)) + String(Character.toChars(secondLetter))
                binding.flagImg.text = flag
            } else
                binding.flagImg.text = "_"
        } else {
            // When the prefix is empty, it falls back to the device locale's country, which is
            // accepted only if it is exactly two letters; anything else shows "_". The flag is
            // built with the same shift as above.
            val currentCountryISO = Locale.getDefault().country
            if (currentCountryISO.isNotEmpty() && currentCountryISO.length == 2 && Character.isLetter(
                    currentCountryISO[0]
                ) && Character.isLetter(currentCountryISO[1])
            ) {
                val firstLetter = Character.codePointAt(currentCountryISO, 0) - 0x41 + 0x1F1E6
                val secondLetter = Character.codePointAt(currentCountryISO, 1) - 0x41 + 0x1F1E6
                val flag = String(Character.toChars(firstLetter)) + String(Character.toChars(secondLetter))
                flagImg.text = flag
            } else
                flagImg.text = "_"
        }
        // Masking happens after the unmasked copy has been saved above. The version check here
        // runs on every resume, not only on first display.
        hideNumber()
        showNewVersion()
    }

    /**
     * Acts only when hasBiometricCapabilities returns 0. Then, if the last user has biometric
     * login enabled, it shows the biometric button and divider, hides the splash text and opens
     * the prompt with this fragment as listener, so onSuccess or onError is called back. Without
     * that setting, it shows the splash text and hides the biometric controls. With any non-zero
     * result the views keep their current visibility. lastLoggedUser must be non-null.
     */
    private fun loginWithBiometrics() {
        //check in case the user has disabled the biometrics
        if (BiometricUtils.hasBiometricCapabilities(requireContext()) == 0) {
            val hasBiometricLoginEnabled = UserDAO.getUserHasBiometricLoginEnabled(lastLoggedUser!!.userId)
            if(hasBiometricLoginEnabled) {
                orTxt.visibility = View.VISIBLE
                splashText.visibility = View.GONE
                biometricButton.visibility = View.VISIBLE
                BiometricUtils.showBiometricPrompt(
                    title = getString(R.string.biometric_prompt_title),
                    subtitle = getString(R.string.biometric_prompt_subtitle),
                    description = getString(R.string.biometric_prompt_description),
                    activity = requireActivity(),
                    fragment = this,
                    listener = this,
                    context = requireContext(),
                    confirmationRequired = true
                )
            } else {
                splashText.visibility = View.VISIBLE
                orTxt.visibility = View.GONE
                biometricButton.visibility = View.GONE
            }
        }
    }
    /**
     * When offline, it shows a full-screen no-connection dialog whose retry calls this method
     * again. When online, it asks the server for a version verdict and toggles the loading
     * listener around the call. On "ok", it stores GENERIC_ERROR_TIME_INTERVAL from the response,
     * or the default string when the value is absent or empty. Any other result, including "ko"
     * without a message, changes nothing.
     */
    private fun showNewVersion(){
        if (!NetworkConnectionMonitor.Network.isConnected()) {
            AlertDialogManager.showFullScreenErrorDialog(
                requireActivity(), R.string.no_connection_alert_title,
                getString(R.string.no_connection_alert_desc), R.string.retry,
                { showNewVersion() }, null, null, "1001"
            )
        } else {
            disposables.add(
                SmartVendingClient.checkAppVersion(requireContext())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe {
                        listener?.setLoading(true)
                    }.doOnTerminate{
                        listener?.setLoading(false)
                    }.doOnError{
                        listener?.setLoading(false)
                    }
                    .subscribe({ response ->
                        if (response.result.equals("ko", ignoreCase = false)) {
                            // The result comparisons are case-sensitive, so only the exact
                            // lowercase "ko" or "ok" is acted on. A "ko" with a non-empty message
                            // logs an analytics event and opens a forced-update screen whose
                            // action starts the store page from SupportManager.
                            if (response.message != null && response.message!!.isNotEmpty()) { // show alert if you must update
                                AnalyticsManager.getInstance(requireContext()).logCheckAppVersionFullScreen(
                                    "A_5.3.2",
                                    android.os.Build.VERSION.RELEASE,
                                    "600",
                                    OSUtils.getDeviceId(requireContext())
                                )
                                NewFullScreenAlertManager().downloadNewAppVersion(
                                    this,
                                    response.message,
                                    {
                                        startActivity(
                                            SupportManager.retrieveStoreAppDetailsIntent(
                                                requireActivity()
                                            )
                                        )
                                    }, response.errorCode ?: ""
                                )
                            }
                        } else if (response.result.equals("ok", ignoreCase = false)) {
                            if (response.message != null) {
                                val responseMessage = response.message?.length
                            }
                            if (response.genericErrorTimeInterval != null && response.genericErrorTimeInterval!!.isNotEmpty()) {
                                SharedPreferenceManager.get().save("GENERIC_ERROR_TIME_INTERVAL", response.genericErrorTimeInterval)
                            } else {
                                SharedPreferenceManager.get()
                                    .save(
                                        "GENERIC_ERROR_TIME_INTERVAL",
                                        getString(R.string.generic_error_default_time_interval)
                                    )
                            }
                        }

                    }, {
                        // On failure, the error text is formatted with the last stored interval
                        // and the support mail address; if no interval was ever stored, the
                        // default string is used. A dialog appears only while
                        // genericErrorFullScreen is null. Its wording depends on whether a
                        // connection exists, and both versions retry this method. The error goes
                        // to CrashlyticsManager.sendLogForGenericError in every case.
                        var genericErrorTimeInterval = SharedPreferenceManager.get().getString("GENERIC_ERROR_TIME_INTERVAL", null)

                        if (genericErrorTimeInterval == null) {
                            genericErrorTimeInterval = getString(R.string.generic_error_default_time_interval)
                        }

                        if (genericErrorFullScreen == null) {
                            if (!OSUtils.hasInternetConnection(context)) {
                                AlertDialogManager.showFullScreenErrorDialog(
                                    requireActivity(),
                                    R.string.no_connection_alert_title,
                                    getString(R.string.no_connection_alert_desc_for_login),
                                    R.string.generic_close,
                                    null,
                                    R.string.retry,
                                    { showNewVersion() },
                                    "1001"
                                )
                            } else {
                                AlertDialogManager.showFullScreenErrorDialog(
                                    requireActivity(),
                                    R.string.server_generic_error_title,
                                    String.format(
                                        getString(R.string.generic_error_message),
                                        genericErrorTimeInterval,
                                        getString(R.string.support_mail)
                                    ), R.string.generic_close,
                                    null,
                                    R.string.retry,
                                    { showNewVersion() },
                                    "1000"
                                )
                            }
                        }

                        CrashlyticsManager.sendLogForGenericError(it, "900", "CAV")
                    })
            )
        }
    }

    /**
     * Wires the screen's controls. Continue checks in order: empty or blank text, then
     * FormatUtil.phoneNumberValidWithPhoneNumLib on the prefixed number. Each failure increments
     * its own counter, shows an inline error and stops. A masked pre-fill passes the empty check,
     * and getPhoneNumberWithPrefix then supplies the saved or stored digits. A valid number goes
     * straight to userRegistration with no reCAPTCHA token and skipCheckDeviceId false.
     */
    private fun setupListeners() {
        solveAProblemTextView.setOnClickListener {
            welcomeTracking.faqCounter++
            listener?.onGoToFaq()
        }
        continueButton.setOnClickListener {
            if (phoneNumberEdit.text.isEmpty() || phoneNumberEdit.text.isBlank()) {
                welcomeTracking.continueEmptyCounter++
                setErrorForPhoneNumber(getString(R.string.empty_number))
                return@setOnClickListener
            }
            val phoneNumber = getPhoneNumberWithPrefix()
            val code = prefixText.text.toString()
            if(!FormatUtil.phoneNumberValidWithPhoneNumLib(phoneNumber, code, activity)){
                welcomeTracking.continueInvalidCounter++
                setErrorForPhoneNumber(getString(R.string.cell_error_text_new))
                return@setOnClickListener
            }
            welcomeTracking.continueOkCounter++
            userRegistration(null, false)
        }

        // Lets the user reopen the biometric prompt after dismissing it. The host must be a
        // LoginActivity, because the cast throws for any other activity.
        biometricButton.setOnClickListener {
            welcomeTracking.biometricCounter++
            BiometricUtils.showBiometricPrompt(
                title = getString(R.string.biometric_prompt_title),
                subtitle = getString(R.string.biometric_prompt_subtitle),
                description = getString(R.string.biometric_prompt_description),
                activity = activity as LoginActivity,
                fragment = this,
                listener = this,
                context = requireContext(),
                confirmationRequired = true
            )
        }

        // Tapping the field restores the primary border and hides any inline error. Focus changes
        // switch between the primary and grey borders.
        phoneNumberEdit.setOnClickListener { _: View? ->
            phoneNumberContainer.setBackgroundResource(R.drawable.bordered_primary_with_white_bg)
            setErrorForPhoneNumber(null)
        }

        phoneNumberEdit.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                phoneNumberContainer.setBackgroundResource(R.drawable.bordered_primary_with_white_bg)
            } else {
                phoneNumberContainer.setBackgroundResource(R.drawable.bordered_grey_with_white_bg)
            }
        }
        // The prefix and the flag both turn off touches with ViewUtil.enableDisableTouchInView and
        // open the country picker with request code 64, which onActivityResult handles.
        prefixText.setOnClickListener { v: View? ->
            ViewUtil.enableDisableTouchInView(requireActivity(), false)
            val selectCountryCode = Intent(activity, SelectCountryCodeActivity::class.java)
            startActivityForResult(selectCountryCode, 64)
        }
        flagImg.setOnClickListener { v: View? ->
            ViewUtil.enableDisableTouchInView(requireActivity(), false)
            val selectCountryCode = Intent(activity, SelectCountryCodeActivity::class.java)
            startActivityForResult(selectCountryCode, 64)
        }
        // Emptying the field passes null to setError and hides the clear button; any text shows
        // the button.
        phoneNumberEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.length == 0) {
                    setError(null)
                }
                if (s?.length!! > 0) {
                    binding.clearBtn.visibility = View.VISIBLE
                } else {
                    binding.clearBtn.visibility = View.GONE
                }
            }
            override fun afterTextChanged(s: Editable) {}
        })
        // Touching a masked field wipes it, so the user types a fresh number instead of editing
        // asterisks.
        phoneNumberEdit.setOnTouchListener { _: View?, _: MotionEvent? ->
            if (phoneNumberEdit.text.toString().contains("*")) {
                phoneNumberEdit.text.clear()
            }
            false // Return false to allow default touch behavior
        }
        // The clear button empties the field, and the TextWatcher then hides the button again.
        binding.clearBtn.setOnClickListener {
            binding.phoneNumberEdt.text.clear()
        }
    }

    /**
     * Asks the server whether reCAPTCHA is active for USER_REGISTRATION. It sends the region
     * resolved from the prefix without its '+' and the prefix joined to the trimmed field text.
     * "ACTIVE" with a site key runs SafetyNet verification; "ACTIVE" without a key does nothing
     * more. Any other status continues with no token. When offline, the no-connection screen
     * retries this method with the same flag.
     */
    private fun checkCaptchaAndProceed(skipCheckDeviceId : Boolean) {
        if (!NetworkConnectionMonitor.Network.isConnected()) {
            showNoConnectionFullScreenForLogin({ checkCaptchaAndProceed(skipCheckDeviceId) }, "1001")
        } else {
            //Init phoneUtil
            val phoneUtil = PhoneNumberUtil.createInstance(context)
            disposables.add(
                SmartVendingClient.getRecaptchaStatus(requireContext(), "USER_REGISTRATION",
                    false, phoneUtil.getRegionCodeForCountryCode(prefixText.text.toString().substring(1).toInt()),
                    "${prefixText.text}" + phoneNumberEdit.text.toString().trim()
                )
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe {
                        listener?.setLoading(true)
                    }
                    .doOnSuccess {
                        listener?.setLoading(false)
                    }.doOnError {
                        listener?.setLoading(false)
                    }
                    .subscribe({ response ->
                        if (response.status == "ACTIVE") {
                            response.recaptchaSiteKey?.let { validateCaptchaAndProceed(it, skipCheckDeviceId) }
                        } else {
                            proceedWithoutValidation(skipCheckDeviceId)
                        }
                    },
                        {
                            // Exceptions go to ErrorManager, whose retry action restarts this
                            // check. A throwable that is not an Exception gets the generic
                            // full-screen error with code "1000".
                            if (it is Exception) {
                                ErrorManager.checkErrorMessage(
                                    it,
                                    requireActivity(),
                                    "USER_REGISTRATION"
                                ) {
                                    checkCaptchaAndProceed(skipCheckDeviceId)
                                }
                            } else {
                                showFullScreenGenericError("1000")
                            }
                        })
            )
        }
    }

    /**
     * Handles a login result. It first disables both buttons so no second login starts meanwhile,
     * and a failed AdditionalDataUtils check closes the whole task. When additionalResult is
     * present, its Base64 text is decoded and the first two characters are read as a number. An
     * even number goes through IntegrityManager before logging in, and an odd one logs in
     * directly. A decoded text starting "14" takes the integrity route; one starting "07" does
     * not. With no additionalResult, it logs in directly.
     */
    private fun handleLoginSuccess(loginResponse: LoginWithOAuth2Response, fbTokenForOAuthToken: String, isFirstFbLogin: Boolean) {
        biometricButton.setEnabled(false)
        continueButton.setEnabled(false)
        //additional data
        if (!AdditionalDataUtils.checkAdditionalData(loginResponse.additionalData, requireContext())) {
            requireActivity().finishAndRemoveTask()
            return
        }
        if (loginResponse.additionalResult != null) {
            Log.i("NewWelcomeFragment", "additionalResult "+loginResponse.additionalResult)
            val value = String(Base64.decode(loginResponse.additionalResult, Base64.DEFAULT),
                Charsets.UTF_8).substring(0, 2)
            if(Integer.parseInt(value).mod(2) == 0) {
                // The integrity step runs only when appContext is set; when it is null, nothing
                // further happens. The callback below handles each response type IntegrityManager
                // reports, and Loading responses only switch the spinner.
                appContext?.let {
                    IntegrityManager(it, loginResponse.additionalResult!!, { response ->
                        when (response) {
                            is IntegrityTokenResponse.Success -> {
                                // With a token, the server checks it together with the access
                                // token and user id. Only a result of exactly "ok" goes on to
                                // performLogin; anything else shows the generic error.
                                disposables.add(
                                    SmartVendingClient.checkAdditionalResult(
                                        it,
                                        response.token, loginResponse.accessToken,
                                        loginResponse.userProfile.userId.toString(),
                                        null
                                    )
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.io())
                                        .doOnSubscribe { listener?.setLoading(true) }
                                        .doOnTerminate {
                                            listener?.setLoading(false)
                                        }
                                        .doOnError { listener?.setLoading(false) }
                                        .subscribe({ responseBase ->
                                            if (responseBase.result != null && responseBase.result == "ok") {
                                                performLogin(loginResponse, fbTokenForOAuthToken, isFirstFbLogin)
                                            } else {
                                                showFullScreenGenericError()
                                            }
                                        }, { error ->
                                            error.printStackTrace()

                                            // HTTP 401, alone or as a CompositeException's first
                                            // cause, closes the task; any other error offers a
                                            // retry of this whole method with the same arguments.
                                            val cause = (error as? CompositeException)?.exceptions?.firstOrNull() ?: error
                                            if (cause is HttpException && cause.code() == 401) {
                                                requireActivity().finishAndRemoveTask()
                                            } else {
                                                AlertDialogManager.showFullScreenErrorDialog(
                                                    requireActivity(),
                                                    R.string.generic_something_went_wrong_error,
                                                    getString(R.string.generic_temporary_error_retry),
                                                    R.string.generic_got_it_button,
                                                    {
                                                        handleLoginSuccess(
                                                            loginResponse,
                                                            fbTokenForOAuthToken,
                                                            isFirstFbLogin
                                                        )
                                                    },
                                                    null, null, null
                                                )
                                            }
                                        })
                                )
                            }
                            is IntegrityTokenResponse.Loading -> {
                                listener?.setLoading(response.isLoading)
                            }
                            is IntegrityTokenResponse.StoreError -> {
                                // The store-error branch calls doLogout(false) right away while
                                // the dialog is showing, and the dialog's button calls
                                // doLogout(true).
                                AlertDialogManager.showFullScreenErrorDialog(requireActivity(), R.string.mandatory_play_store,
                                    getString(R.string.play_store_disabled_error),
                                    R.string.generic_got_it_button,
                                    {
                                        HttpManager.getInstance().doRequest().doLogout(true)
                                    },
                                    null,
                                    {},
                                    response.errorCode
                                )
                                HttpManager.getInstance(requireContext()).doRequest().doLogout(false)
                            }
                            is IntegrityTokenResponse.Attack -> {
                                requireActivity().finishAndRemoveTask()
                            }
                            is IntegrityTokenResponse.TryGetUpdateError -> {
                                // The outdated-store and no-account branches show a blocking
                                // dialog whose button calls doLogout(true). Unlike the store-error
                                // branch, they do not log out at once.
                                AlertDialogManager.showFullScreenErrorDialog(requireActivity(), R.string.mandatory_play_update,
                                    getString(R.string.play_store_outdated_error),
                                    R.string.generic_got_it_button,
                                    {
                                        HttpManager.getInstance().doRequest().doLogout(true)
                                    },
                                    null,
                                    {},
                                    response.errorCode
                                )
                            }
                            is IntegrityTokenResponse.NoPlayAccount -> {
                                AlertDialogManager.showFullScreenErrorDialog(requireActivity(), R.string.mandatory_play_account,
                                    getString(R.string.play_store_no_account_found),
                                    R.string.generic_got_it_button,
                                    {
                                        HttpManager.getInstance().doRequest().doLogout(true)
                                    },
                                    null,
                                    null,
                                    response.errorCode
                                )
                            }
                            is IntegrityTokenResponse.ProceedWithoutValidation -> {
                                // This response logs in as if there were no integrity step. Any
                                // response type not listed here closes the task.
                                Log.i("LoginStep2Fragment", "proceeding with no validation")
                                performLogin(loginResponse, fbTokenForOAuthToken, isFirstFbLogin)
                            }
                            else -> {
                                Log.i("NewWelcomeFragment", "IntegrityTokenResponse is not success")
                                requireActivity().finishAndRemoveTask()
                            }
                        }
                    }, loginResponse.sequence)
                }
            } else {
                Log.i("LoginStep2Fragment", "additionalResult check failed, proceed with flat login procedure")
                performLogin(loginResponse, fbTokenForOAuthToken, isFirstFbLogin)
            }
        } else {
            Log.i("LoginStep2Fragment", "additionalResult is null, proceed with flat login procedure")
            performLogin(loginResponse, fbTokenForOAuthToken, isFirstFbLogin)
        }
    }

    /**
     * Finishes a login. It stores the response in the response property, sets two preference
     * flags, and applies the wallet prefix regex both to BleConnectionRegex and to the
     * LAST_MULTI_WALLET_REGEX preference. It then evicts the profile image URL from Picasso's
     * cache so the next load does not reuse a cached copy. The registration status picks the next
     * screen, and an unknown status shows the generic error.
     */
    private fun performLogin(loginResponse: LoginWithOAuth2Response, fbTokenForOAuthToken: String, isFirstFbLogin: Boolean) {
        this.response = loginResponse
        SharedPreferenceManager.get().save("SHOW_FOOTER_MESSAGE", true)
        SharedPreferenceManager.get().save("LOGOUT_FOR_CHANGE_PASSWORD", false)
        BleConnectionRegex.value = loginResponse.userProfile.walletPrefixesRegex
        SharedPreferenceManager.get().save("LAST_MULTI_WALLET_REGEX", loginResponse.userProfile.walletPrefixesRegex)
        val nexiMediaUrl = "https://vending.example:443/smart-vending-webapp/rest/oauth2/app-service/" + loginResponse.userProfile.profileImgLink
        val url = Uri.parse(nexiMediaUrl)
        Picasso.get().invalidate(url)
        when (loginResponse.userProfile.registrationStatus) {
            "USER_INFO_NOT_CONFIRMED" -> {
                // Profile details are still unconfirmed: the user and tokens are saved, the stored
                // user is updated from the response, and the update-info screen opens.
                UserDAO.saveUserFBFirstLoginData(loginResponse.userProfile, fbTokenForOAuthToken,
                    loginResponse.accessToken, loginResponse.refreshToken,
                    loginResponse.expiresIn, loginResponse.qrCodeEnabled, false,
                    loginResponse.blacklistVMScan, "",
                    loginResponse.accountDeletionThreshold
                )
                UserDAO.updateUserDataAfterLogin(loginResponse)
                goToUpdateInfoActivity(loginResponse.userProfile.userId.toString())
            }
            "PHONE_NUMBER_NOT_CONFIRMED" -> {
                // The phone is still unconfirmed: only the push token is sent and nothing is saved
                // here. The confirm step hands the ids, tokens and birth date to the host
                // listener.
                PushNotificationManager.sendPushTokenToServer(requireContext())
                confirmFbPhoneNumber(loginResponse, fbTokenForOAuthToken) { userId, accessToken, fbId, fbToken, birthDate ->
                    listener?.onGoToConfirmFbPhoneNumber(userId, accessToken, fbId, fbToken, birthDate)
                }
            }
            "REGISTRATION_COMPLETED" -> {
                // A completed registration saves the user in the same way as the
                // unconfirmed-profile branch. It may upload the local database, then logs the
                // app-init event, cleans old transactions, sends the event log and opens the main
                // page with the privacy, new-user and PIN flags.
                UserDAO.saveUserFBFirstLoginData(loginResponse.userProfile, fbTokenForOAuthToken,
                    loginResponse.accessToken, loginResponse.refreshToken,
                    loginResponse.expiresIn, loginResponse.qrCodeEnabled, false,
                    loginResponse.blacklistVMScan, "",
                    loginResponse.accountDeletionThreshold
                )
                UserDAO.updateUserDataAfterLogin(loginResponse)
                // check for forceSendLocalDb server flag

                if (UserDAO.isUserLoggedIn()) {
                    // The database upload needs a logged-in user and a forceSendLocalDb flag that
                    // is present and true; null or false skips it.
                    if (loginResponse.userProfile.forceSendLocalDb != null) {
                        if (loginResponse.userProfile.forceSendLocalDb) {
                            sendDBBackUpToServer(loginResponse.userProfile.userId.toInt(), hasNfc)
                        }
                    }
                }
                EventsLog.logEvent(LoggableEvents.Events.APP_INIT, AppInitData(false,
                    false, null, null, SmartVendingApplication.startCheckEnv))
                cleanOldTransaction()
                sendEventLogOnLogin(hasNfc)
                val userPrivacyModel = loginResponse.userProfile.userPrivacy
                val newUser = loginResponse.userProfile.newUser
                goToMainPageActivity(userPrivacyModel, isFirstFbLogin, newUser, loginResponse.profileCompleteAction, loginResponse.userProfile.hasToInsertCustomPinCode())
            }
            "ONBOARDING_CREATE_WALLET" -> {
                goToOnBoardingCreateWallet()
            }
            "ONBOARDING_LEGAL_CONTENT" -> {
                goToOnBoardingLegalContent()
            }
            else -> {
                Log.w("LoginStep1Fragment", "Registration status not handled.")
                showFullScreenGenericError()
            }
        }
    }

    /**
     * Disables both buttons before the base class handles a biometric login result, so a second
     * prompt or a Continue tap cannot start another login.
     */
    override fun handleLoginSuccessForBiometrics(loginResponse: LoginWithOAuth2Response, pinCode: String, firstLogin: Boolean){
        biometricButton.setEnabled(false)
        continueButton.setEnabled(false)
        super.handleLoginSuccessForBiometrics(loginResponse, pinCode, firstLogin)
    }

    /**
     * Both onboarding helpers choose the screen through the frgToLoad extra. They build the intent
     * from the still-attached activity, finish that activity, then start the new screen.
     */
    fun goToOnBoardingCreateWallet() {
        val intent = Intent(activity, OnboardingActivity::class.java)
        intent.putExtra("frgToLoad", OnboardingActivity.ONBOARDING_CREATE_WALLET)
        activity?.finish()
        startActivity(intent)
    }
    fun goToOnBoardingLegalContent() {
        val intent = Intent(activity, OnboardingActivity::class.java)
        intent.putExtra("frgToLoad", OnboardingActivity.ONBOARDING_LEGAL_CONTENT)
        activity?.finish()
        startActivity(intent)
    }

    /**
     * Shows or clears the inline phone error. A non-empty message sets the error border and text;
     * null or empty restores the primary border and hides the text.
     */
    private fun setErrorForPhoneNumber(error: String?) {
        if (!error.isNullOrEmpty()) {
            phoneNumberContainer.setBackgroundResource(R.drawable.bordered_error_bg)
            errorText.visibility = View.VISIBLE
            errorText.text = error
        } else {
            phoneNumberContainer.setBackgroundResource(R.drawable.bordered_primary_with_white_bg)
            errorText.visibility = View.GONE
            errorText.text = ""
        }
    }

    /**
     * Every result is first forwarded to DelegateInitApp.callbackManager, whatever its request
     * code, and only code 64 from the country picker is handled here. A cancel keeps the prefix,
     * redraws its flag as onResume does and re-masks the field. A result carries the picked prefix
     * and country name. A non-empty prefix is announced and shown, its flag is built through
     * getCountryCode, the field is emptied and editTextCleared is set. A null intent or an empty
     * prefix changes nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        DelegateInitApp.callbackManager.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 64) {
            if (resultCode == Activity.RESULT_CANCELED) {
                if(prefixText.text.toString().isNotEmpty()) {
                    val phoneUtil = PhoneNumberUtil.createInstance(requireContext())
                    val iso = phoneUtil.getRegionCodeForCountryCode(
                        prefixText.text.toString().replace("+", "").toInt()
                    )
                    if(iso != null && iso.isNotEmpty()) {
                        val firstLetter = Character.codePointAt(iso, 0) - 0x41 + 0x1F1E6
                        val secondLetter = Character.codePointAt(iso, 1) - 0x41 + 0x1F1E6
                        val flag = String(Character.toChars(firstLetter)) + String(Character.toChars(secondLetter))
                        binding.flagImg.text = flag
                    } else {
                        binding.flagImg.text = "_"
                    }
                } else {
                    val currentCountryISO = Locale.getDefault().country
                    if (currentCountryISO.isNotEmpty() && currentCountryISO.length == 2 && Character.isLetter(
                            currentCountryISO[0]
                        ) && Character.isLetter(currentCountryISO[1])
                    ) {
                        val firstLetter = Character.codePointAt(currentCountryISO, 0) - 0x41 + 0x1F1E6
                        val secondLetter = Character.codePointAt(currentCountryISO, 1) - 0x41 + 0x1F1E6
                        val flag =
                            String(Character.toChars(firstLetter)) + String(Character.toChars(secondLetter))
                        flagImg.text = flag
                    } else {
                        flagImg.text = "_"
                    }
                }
                hideNumber()
            } else {
                if (data != null) {
                    selectedPrefix = data.getStringExtra("TMP_COUNTRY_CODE_SELECTED")
                    selectedCountryName = data.getStringExtra("TMP_COUNTRY_NAME_SELECTED")

                    if (!selectedPrefix.isNullOrEmpty()) {
                        SmartVendingAccessibilityManager.getInstance().tellAccessibilityText(
                            getString(R.string.accessibility_country_code_selected) + selectedPrefix,
                            activity
                        )
                        prefixText.text = selectedPrefix
                        // The flag comes from the country's display name, not from the prefix. If
                        // getCountryCode finds no match, the previous flag text is kept.
                        val code = selectedCountryName?.let { getCountryCode(it) }
                        if (code != null) {
                            if (code.isNotEmpty() && code.length == 2 && Character.isLetter(code[0]) && Character.isLetter(
                                    code[1]
                                )
                            ) {
                                val firstLetter = Character.codePointAt(code, 0) - 0x41 + 0x1F1E6
                                val secondLetter = Character.codePointAt(code, 1) - 0x41 + 0x1F1E6
                                val flag = String(Character.toChars(firstLetter)) + String(
                                    Character.toChars(secondLetter)
                                )
                                flagImg.text = flag
                            } else {
                                flagImg.text = "_"
                            }
                        }
                        // Emptying the field and setting editTextCleared stop later number
                        // building from falling back to the stored user's mobile.
                        phoneNumberEdit.text.clear()
                        editTextCleared = true
                    }
                }
            }
        }
    }

    /**
     * Called on biometric success from a prompt this fragment opened; it logs in again with the
     * stored credentials.
     */
    override fun onSuccess() {
        loginWithCredentials()
    }

    /**
     * Logs in with the last user's stored mobile, PIN and iso code, all of which must be non-null.
     * isBiometric is the negation of UserDAO.checkLoggedWithPhoneNumb for that mobile. A response
     * passes through checkRecoveryTransactionsAndProceed with handleLoginSuccessForBiometrics as
     * the next step, and errors go to handleLoginExceptionBiometrics. When offline, it shows the
     * no-connection screen with no retry action.
     */
    private fun loginWithCredentials() {
        if (OSUtils.hasInternetConnection(context)) {
            val isBiometric = !UserDAO.checkLoggedWithPhoneNumb(lastLoggedUser!!.mobile!!)
            val isoCode = lastLoggedUser!!.isoCode!!
            disposables.add(SmartVendingClient.loginWithCredentials(requireContext(),
                lastLoggedUser!!.mobile!!, lastLoggedUser!!.pinCode!!, hasNfc, isBiometric, false, isoCode)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { listener?.setLoading(true) }
                .doOnTerminate { listener?.setLoading(false) }
                .doOnError { listener?.setLoading(false) }
                .subscribe({ loginResponse ->
                    checkRecoveryTransactionsAndProceed(loginResponse!!, lastLoggedUser!!.pinCode!!, isBiometric, ::handleLoginSuccessForBiometrics)
                },
                    {throwable ->
                        throwable.printStackTrace()
                        handleLoginExceptionBiometrics(throwable)
                    }))
        } else {
            showNoConnectionFullScreenForLogin(null, "1001")
        }
    }

    /**
     * Called when the biometric prompt reports an error. The code and message are ignored; the
     * button and divider are made visible so the user can reopen the prompt by hand.
     */
    override fun onError(errorCode: Int, errorMessage: String) {
        if (biometricButton.visibility != View.VISIBLE) {
            biometricButton.visibility = View.VISIBLE
            orTxt.visibility = View.VISIBLE
        }
    }

    /**
     * Applies a country choice stored in the TMP_COUNTRY_CODE_SELECTED and
     * TMP_COUNTRY_NAME_SELECTED preferences when both are non-empty. Otherwise, before any pick,
     * it falls back to the device region's prefix and the locale flag; after a pick, it reuses
     * selectedPrefix and selectedCountryName. Flags are built with the same regional-indicator
     * shift as in onResume.
     */
    private fun handlePrefixChosen(){
        val prefix = SharedPreferenceManager.get().getString("TMP_COUNTRY_CODE_SELECTED", "")
        val name = SharedPreferenceManager.get().getString("TMP_COUNTRY_NAME_SELECTED", "")
        if(!prefix.isNullOrEmpty() && !name.isNullOrEmpty()) {
            val prefix = SharedPreferenceManager.get().getString("TMP_COUNTRY_CODE_SELECTED", "")
            val name = SharedPreferenceManager.get().getString("TMP_COUNTRY_NAME_SELECTED", "")
            if (!prefix.isNullOrEmpty()) {
                SmartVendingAccessibilityManager.getInstance().tellAccessibilityText(
                    getString(R.string.accessibility_country_code_selected) + prefix, activity
                )
                prefixText.text = prefix
                val code = name?.let { getCountryCode(it) }
                if (code != null) {
                    if (code.isNotEmpty() && code.length == 2 && Character.isLetter(code[0]) && Character.isLetter(
                            code[1]
                        )
                    ) {
                        val firstLetter = Character.codePointAt(code, 0) - 0x41 + 0x1F1E6
                        val secondLetter = Character.codePointAt(code, 1) - 0x41 + 0x1F1E6
                        val flag =
                            String(Character.toChars(firstLetter)) + String(Character.toChars(secondLetter))
                        flagImg.text = flag
                    } else {
                        flagImg.text = "_"
                    }
                }
            }
        } else if(!editTextCleared){
            prefixText.text = WidgetUtil.getCountryCodeFromIsoCode(activity)
            val currentCountryISO = Locale.getDefault().country
            if (currentCountryISO.isNotEmpty() && currentCountryISO.length == 2 && Character.isLetter(
                    currentCountryISO[0]
                ) && Character.isLetter(currentCountryISO[1])
            ) {
                val firstLetter = Character.codePointAt(currentCountryISO, 0) - 0x41 + 0x1F1E6
                val secondLetter = Character.codePointAt(currentCountryISO, 1) - 0x41 + 0x1F1E6
                val flag =
                    String(Character.toChars(firstLetter)) + String(Character.toChars(secondLetter))
                flagImg.text = flag
            } else {
                flagImg.text = "_"
            }

        } else {
            prefixText.text = selectedPrefix
            val code = selectedCountryName?.let { getCountryCode(it) }
            if (code != null) {
                if (code.isNotEmpty() && code.length == 2 && Character.isLetter(code[0]) && Character.isLetter(
                        code[1]
                    )
                ) {
                    val firstLetter = Character.codePointAt(code, 0) - 0x41 + 0x1F1E6
                    val secondLetter = Character.codePointAt(code, 1) - 0x41 + 0x1F1E6
                    val flag =
                        String(Character.toChars(firstLetter)) + String(Character.toChars(secondLetter))
                    flagImg.text = flag
                } else {
                    flagImg.text = "_"
                }
            }
        }
    }
        /**
         * Finds the ISO code whose display name in the default locale equals the given name, by a
         * linear scan of Locale.getISOCountries(). The name must be in the device's language: with
         * an English locale "Italy" gives "IT", while "Italia" gives null.
         */
        private fun getCountryCode(countryName: String): String? {
            val countryCodes = Locale.getISOCountries()
            for (countryCode in countryCodes) {
                val locale = Locale("", countryCode)
                if (locale.displayCountry == countryName) {
                    return countryCode
                }
            }
            return null
        }

    /**
     * Announces the prefix through the accessibility manager, then shows it in the prefix view.
     */
    private fun setPrefix(prefix: String) {
        SmartVendingAccessibilityManager.getInstance().tellAccessibilityText(
            getString(R.string.accessibility_country_code_selected) + prefix,
            activity
        )
        prefixText.text = prefix
    }

    /**
     * Returns the full number using the same order as userRegistration: typed text without '*',
     * then the saved unmasked copy, then the stored mobile as it is, which already carries its
     * prefix, unless a new country was picked. With none of these, it returns an empty string. It
     * feeds the Continue validity check and the 412/422 route to login step 2.
     */
    private fun getPhoneNumberWithPrefix(): String  {
        if (!phoneNumberEdit.text.isNullOrEmpty() && !phoneNumberEdit.text.toString().contains("*")) {
            return ("${prefixText.text}" + phoneNumberEdit.text.toString().trim()).trim()
        }
        else if (!phoneNumber.isNullOrEmpty() && phoneNumberEdit.text.toString().contains("*")) {
            return ("${prefixText.text}" + phoneNumber.trim()).trim()
        }
        return if (lastLoggedUser?.mobile != null && !editTextCleared) lastLoggedUser!!.mobile!!.trim() else "".trim()

    }

    private fun proceedWithoutValidation(skipCheckDeviceId: Boolean){
        checkConnectionAndProceed(null, skipCheckDeviceId)
    }

    /**
     * Runs SafetyNet reCAPTCHA with the site key from the server. A non-empty token continues to
     * registration, and the success event is logged with the prefixed number in either case. A
     * failure logs the status-code name for an ApiException, or the message otherwise. It then
     * shows an error screen whose retry starts again from the status query in
     * checkCaptchaAndProceed.
     */
    private fun validateCaptchaAndProceed(apiKey: String, skipCheckDeviceId: Boolean)      {
        val recaptchaTasks = SafetyNet.getClient(requireActivity()).verifyWithRecaptcha(apiKey)

        recaptchaTasks.addOnSuccessListener { response: SafetyNetApi.RecaptchaTokenResponse ->
            val recaptchaToken = response.tokenResult
            if (recaptchaToken!!.isNotEmpty()) {
                checkConnectionAndProceed(recaptchaToken, skipCheckDeviceId)
            }

            EventsLog.logEvent(LoggableEvents.Events.RECAPTCHA_SUCCESS, ReCaptchaData(null, "${prefixText.text}" + phoneNumberEdit.text.toString().trim()))
            HttpManager.getInstance().doRequest().sendNoAuthenticatedEvent()

        }.addOnFailureListener { e: Exception ->

            if (e is ApiException) {
                Log.e("SignUpStep1Fragment", ("Error: " + CommonStatusCodes.getStatusCodeString(e.statusCode)))
                EventsLog.logEvent(LoggableEvents.Events.RECAPTCHA_ERROR, ReCaptchaData(CommonStatusCodes.getStatusCodeString(e.statusCode), "${prefixText.text}" + phoneNumberEdit.text.toString().trim()))
                HttpManager.getInstance().doRequest().sendNoAuthenticatedEvent()

            } else {
                Log.e("SignUpStep1Fragment", ("Error: " + e.message))
                EventsLog.logEvent(LoggableEvents.Events.RECAPTCHA_ERROR, ReCaptchaData(e.message, "${prefixText.text}" + phoneNumberEdit.text.toString().trim()))
                HttpManager.getInstance().doRequest().sendNoAuthenticatedEvent()
            }

            AlertDialogManager.showFullScreenErrorDialog(requireActivity(), R.string.server_generic_error_title,
                getString(R.string.server_generic_error_desc),R.string.generic_close,
                null, R.string.retry, {checkCaptchaAndProceed(skipCheckDeviceId)},
                "1017"
            )
        }
    }

    /**
     * Resets the error, then registers while online. When offline, the no-connection screen
     * retries with the same token and flag.
     */
    private fun checkConnectionAndProceed(token: String? = null, skipCheckDeviceId : Boolean){
        setError(null)

        if (NetworkConnectionMonitor.Network.isConnected()) {
            userRegistration(token, skipCheckDeviceId)
        } else {
            showNoConnectionFullScreenForLogin({checkConnectionAndProceed(token, skipCheckDeviceId)}, "1001")
        }
    }

    /**
     * Posts the number to the registration endpoint with the region resolved from the prefix; iso
     * must resolve, because the !! throws on null. The response picks the next step, and errors
     * are sorted by HTTP status.
     */
    private fun userRegistration(recaptchaToken: String?, skipCheckDeviceId : Boolean){
        val phoneUtil = PhoneNumberUtil.createInstance(context)
        val iso = phoneUtil.getRegionCodeForCountryCode(
            prefixText.text.toString().substring(1).toInt()
        )
        val prefix = prefixText.text.toString()
        // The number sent is picked in this order: the visible text if it is not masked; otherwise
        // the unmasked copy saved in onResume; otherwise the last user's mobile with the prefix
        // stripped, unless the user picked a new country. Stripping it lets "$prefix$localNumber"
        // rebuild one full number. With prefix "+39" and a stored mobile of "+393331234567", the
        // result is "3331234567".
        val localNumber = if (!phoneNumberEdit.text.isNullOrEmpty() && !phoneNumberEdit.text.toString().contains("*")) {
            phoneNumberEdit.text.toString().trim()
        } else if (!phoneNumber.isNullOrEmpty() && phoneNumberEdit.text.toString().contains("*")) {
            phoneNumber.trim()
        } else {
            if (lastLoggedUser?.mobile != null && !editTextCleared)
                lastLoggedUser?.mobile?.replace(prefix, "")
            else
                ""
        }
        // This local name shadows the phoneNumber field. Prefix "+39" and local number
        // "3331234567" give "+393331234567".
        val phoneNumber = "$prefix$localNumber".trim()
        disposables.add(SmartVendingClient.userRegistration(requireContext(), phoneNumber, iso!!, null, recaptchaToken, skipCheckDeviceId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { listener?.setLoading(true) }
            .doOnComplete { listener?.setLoading(false) }
            .doOnSuccess { listener?.setLoading(false) }
            .doOnError { listener?.setLoading(false) }
            .subscribe({ responseBase ->
                if (responseBase.result == "ko") {
                    // A "ko" with a message either restarts from the reCAPTCHA status check, when
                    // the message is RECAPTCHA_ERROR, or is passed to setError with its error
                    // code. A "ko" without a message does nothing.
                    if (responseBase.message != null && responseBase.message!!.isNotEmpty()) {
                        if (responseBase.message == "RECAPTCHA_ERROR") {
                            AlertDialogManager.showFullScreenErrorDialog(requireActivity(), R.string.server_generic_error_title,
                                getString(R.string.login_recaptcha_sdk_failure), R.string.generic_close,
                                null, R.string.retry, {checkCaptchaAndProceed(skipCheckDeviceId)},
                                "1019"
                            )
                        } else {
                            setError(responseBase.message + " [" + getString(R.string.error_code_text) + responseBase.errorCode + "]")
                        }
                    }
                } else if (responseBase.newPhoneDetected != null && responseBase.newPhoneDetected == true) {
                    // On a new device, the sign-up navigation is kept in signUpCallback and
                    // DeviceIDActivity is started from the host activity. Its DEVICE_ID_CHECK
                    // result therefore reaches the activity, not this fragment's onActivityResult.
                    signUpCallback = { listener?.onGoToSignUp(responseBase.smsGetTimeout, prefix, localNumber) }

                    val intent = Intent(requireContext(), DeviceIDActivity::class.java)
                    activity?.startActivityForResult(intent, DEVICE_ID_CHECK)
                } else if (responseBase.showConfirmOverlay != null && responseBase.showConfirmOverlay == true) {
                    // With the confirm overlay, sign-up starts only from the dialog's confirm
                    // button; cancel leaves the user on this screen.
                    signUpCallback = null
                    AlertDialogManager.showNewAlertDialog(requireActivity(), Alert.SimpleWithMessage(
                        titleRes = R.string.generic_info_dialog_title,
                        message = getString(R.string.register_device_id_confirm_phone_no),
                        buttonRes = R.string.register_device_id_confirm_title,
                        buttonClick = {
                            listener?.onGoToSignUp(responseBase.smsGetTimeout, prefix, localNumber)
                        },
                        secondaryButtonRes = R.string.generic_cancel,
                        secondaryButtonClick = {}
                    ))
                } else {
                    // A plain success goes straight to sign-up with the server's SMS timeout, the
                    // prefix and the local number.
                    signUpCallback = null
                    listener?.let {
                        listener!!.onGoToSignUp(
                            responseBase.smsGetTimeout,
                            prefix, localNumber
                        )
                    }
                }
            }, {
                // Non-HTTP Exceptions go to ErrorManager with a retry of this call. Throwables
                // that are not Exceptions get the generic screen with code "1000".
                if (it is Exception) {
                    if (it is HttpException) {
                        // The error body is read here, and an OkHttp body can be read only once. A
                        // missing body skips the status switch and goes to ErrorManager with a
                        // retry.
                        val responseString = it.response()?.errorBody()?.string()
                        if (responseString != null) {
                            when (it.code()) {
                                400 -> {
                                    it.printStackTrace()
                                    val errorInformation =
                                        Gson().fromJson(
                                            responseString,
                                            ErrorResponse::class.java
                                        )
                                    // A 400 whose parsed error_description equals
                                    // INVALID_PHONE_NUMBER gets a fixed message with code 1022.
                                    // Other 400s go to ErrorManager with a retry of this call.
                                    if (errorInformation?.error_description == ErrorCodes.INVALID_PHONE_NUMBER.toString()) {
                                        setError(
                                            getString(R.string.fake_num_registration_error) +
                                                    ". [" +
                                                    getString(R.string.error_code_text) +
                                                    " 1022]"
                                        )
                                    } else {
                                        ErrorManager.checkErrorMessage(
                                            it,
                                            requireActivity(),
                                            "USER_REGISTRATION"
                                        ) {
                                            userRegistration(
                                                recaptchaToken,
                                                skipCheckDeviceId
                                            )
                                        }
                                    }
                                }
                                // A 401 gives ErrorManager an action that opens the store page
                                // instead of a retry.
                                401 -> {
                                    val intent =  SupportManager.retrieveStoreAppDetailsIntent(requireActivity())
                                    ErrorManager.checkErrorMessage(
                                        it,
                                        requireActivity(),
                                        "USER_REGISTRATION"
                                    ) { startActivity(intent) }
                                }
                                // 412 and 422 are routed to login step 2 as an already registered
                                // user, with the current prefix, the full number from
                                // getPhoneNumberWithPrefix and showPinCode true.
                                422, 412 -> {
                                    signUpCallback = null
                                    listener?.onGoToLoginStep2FromUserAlreadyRegistered(prefixText.text.toString(), getPhoneNumberWithPrefix(), true)
                                }
                                else -> {
                                    ErrorManager.checkErrorMessage(
                                        it,
                                        requireActivity(),
                                        "USER_REGISTRATION"
                                    ) {
                                        userRegistration(
                                            recaptchaToken,
                                            skipCheckDeviceId
                                        )
                                    }
                                }
                            }
                        } else {
                            ErrorManager.checkErrorMessage(
                                it,
                                requireActivity(),
                                "USER_REGISTRATION"
                            ) {
                                userRegistration(
                                    recaptchaToken,
                                    skipCheckDeviceId
                                )
                            }
                        }
                    } else {
                        ErrorManager.checkErrorMessage(
                            it,
                            requireActivity(),
                            "USER_REGISTRATION"
                        ) {
                            userRegistration(
                                recaptchaToken,
                                skipCheckDeviceId
                            )
                        }
                    }
                } else {
                    showFullScreenGenericError("1000")
                }
            })
        )
    }

    override fun setError(error: String?) {

    }


}
