/*
 * Runs the first sign-up step: it shows the phone number passed in, collects a birth date that
 * must give an age of at least 16, and requires the terms and privacy switches, with an optional
 * promotional switch. A tap on confirm runs validateFields first. Then checkCaptchaAndProceed asks
 * the backend whether reCAPTCHA is active, validateCaptchaAndProceed gets a SafetyNet token when
 * it is, and checkConnectionAndProceed sends the request through userRegistration or
 * completeFbRegistration, depending on the isRegistration argument. Results and navigation go back
 * to the host through SignUpStep1Listener. The birth-date fields and the switch states are read
 * when each request is built, and the tracking counters raised along the way are reported in
 * onStop.
 */
package signUpStep1

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.binaryfork.spanny.Spanny
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.safetynet.SafetyNet
import com.google.gson.Gson
import com.renrafen.vending.R
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog
import com.renrafen.vending.databinding.FragmentSignUpStep1Binding
import com.renrafen.vending.manager.analytics.AnalyticsManager
import com.renrafen.vending.manager.error.ErrorManager
import com.renrafen.vending.manager.network.http.HttpManager
import com.renrafen.vending.manager.network.http.errors.ErrorCodes
import com.renrafen.vending.manager.network.http.errors.ErrorResponse
import com.renrafen.vending.manager.preferences.SharedPreferenceManager
import com.renrafen.vending.model.dto.UserPrivacyAndTermsModel
import com.renrafen.vending.ui.fragment.BaseFragment
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.utils.CountryCodeModel
import com.renrafen.vending.ui.widget.custom.BaseLoadingListener
import com.renrafen.vending.ui.widget.custom.CustomTypefaceSpan
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager
import com.renrafen.vending.ui.widget.dialogs.DatePickerEditProfileDialog
import com.renrafen.vending.util.FormatUtil
import com.renrafen.vending.util.OSUtils
import com.renrafen.vending.util.Screens
import com.renrafen.vending.util.ViewUtil
import com.renrafen.vending.util.logger.EventsLog
import com.renrafen.vending.util.logger.LoggableEvents
import com.renrafen.vending.util.logger.logdatamodel.ReCaptchaData
import com.renrafen.vending.util.network.SmartVendingClient
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.jvm.JvmStatic
import notification.SupportManager
import retrofit2.HttpException

/**
 * Must be created through newInstance so that onCreate finds its arguments, and the host context
 * must implement SignUpStep1Listener to receive loading state and navigation; otherwise every
 * listener call is skipped.
 */
class SignUpStep1Fragment : BaseFragment() {

    /**
     * Holds the view binding from onCreateView until onDestroyView, and is null outside that
     * window.
     */
    private var _binding: FragmentSignUpStep1Binding? = null

    /**
     * Non-null accessor over _binding. Because of the !! assertion, reading it before onCreateView
     * or after onDestroyView throws.
     */
    private val binding get() = _binding!!

    /**
     * Stays true when there are no arguments at all. When arguments exist, onCreate overwrites it,
     * and checkConnectionAndProceed uses it to choose between userRegistration (true) and
     * completeFbRegistration (false).
     */
    private var isRegistration = true

    /**
     * The lateinit views below are assigned from the binding in onCreateView, and every listener
     * and validator uses them. Touching them before that throws
     * UninitializedPropertyAccessException, and after onDestroyView they still point at the old
     * views.
     */
    private lateinit var birthDateTitle: TextView
    private lateinit var birthDateContainer: View
    private lateinit var birthDateEdit: EditText
    private lateinit var promotionalTermsContainer: ConstraintLayout
    private lateinit var promoTionalTermsText: TextView
    private lateinit var errorText: TextView
    private lateinit var toolbar: Toolbar
    private lateinit var termsText: TextView
    private lateinit var privacyText: TextView
    private lateinit var promotionalTermsSwitch: SwitchCompat
    private lateinit var termsSwitch: SwitchCompat
    private lateinit var privacySwitch: SwitchCompat
    private lateinit var confirmButton: Button

    /**
     * Set only in onAttach when the context implements the interface, and cleared in onDetach.
     * Every call goes through ?., so a missing host turns link taps, loading updates and
     * completion into no-ops.
     */
    private var listener: SignUpStep1Listener? = null

    /**
     * Captured in onViewCreated. The reCAPTCHA failure dialog is shown only when this is non-null.
     */
    private var loginActivity: Activity? = null

    /**
     * Written only by validateBirthDate. When the birth-date text is non-empty, validateFields
     * trusts this flag alone to decide whether the age is valid.
     */
    private var isSixteenYearsOld = false
    /**
     * Updated only when a picked date passes the age check. After an under-16 pick, the text field
     * shows the new date while this still holds the earlier valid one (or null). openDatePicker
     * starts from this value, and generateUserPrivacyForRequest sends it.
     */
    private var selectedBirthDate: Date? = null
    /**
     * Day/month/year pattern in the default locale, used both to show and to send the birth date
     * through FormatUtil's conversions; a date of 5 March in year 2000 formats as "05/03/2000".
     */
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

    /**
     * Filled from arguments in onCreate, with missing values becoming "". Every request parses
     * prefix.substring(1) as an Int, so prefix must be one leading character followed by the
     * numeric country code: "+39" gives 39.
     */
    private var phone = ""
    private var prefix = ""

    private var selectedCountry: String = ""
    private var selectedName: String = ""
    /**
     * Shared tracking object. validateFields, validateBirthDate and the confirm click raise its
     * counters, and onStop reports them through the track calls.
     */
    private var birthdayAndPermissionTracking: Screens.BirthdayPermission = Screens.BirthdayPermission
    private var editTextCleared: Boolean = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is SignUpStep1Listener) {
            listener = context
        }
        ViewUtil.enableDisableTouchInView(requireActivity(), true)
    }


    /**
     * Clearing listener makes any later listener?. call a no-op, for example setLoading(false)
     * from a subscription that ends after the host is gone.
     */
    override fun onDetach() {
        super.onDetach()
        listener = null
        ViewUtil.enableDisableTouchInView(requireActivity(), true)
    }

    /**
     * If arguments exist but a key is missing, getBoolean returns false, which selects the Fb
     * flow, and a missing prefix or phone becomes "". newInstance always writes the registration
     * flag, so the false default applies only to bundles built elsewhere.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            isRegistration = it.getBoolean(IS_REGISTRATION_KEY)
            prefix = it.getString(PREFIX) ?: ""
            phone = it.getString(PHONE) ?: ""
        }
    }

    /**
     * Shows the joined number, so "+1" and "5550100" display as "+15550100". track() runs each
     * time the view is created, including when the fragment comes back from the back stack.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loginActivity = requireActivity()
        binding.PhoneNumberText.text = prefix.plus(phone)
        birthdayAndPermissionTracking.track()
    }

    /**
     * Runs on every stop, not once per sign-up, so the time on page and each counter are reported
     * again whenever the user leaves and returns.
     */
    override fun onStop() {
        super.onStop()
        birthdayAndPermissionTracking.trackTimeElapsedOnPage()
        birthdayAndPermissionTracking.trackBirthdayBackCounter()
        birthdayAndPermissionTracking.trackBirthdaySetCounter()
        birthdayAndPermissionTracking.trackBirthdayInvalidCounter()
        birthdayAndPermissionTracking.trackBirthdayEmptyCounter()
        birthdayAndPermissionTracking.trackBirthdayNoPpCounter()
        birthdayAndPermissionTracking.trackBirthdayNoTcCounter()
        birthdayAndPermissionTracking.trackBirthdayContinueCounter()
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Only the binding is released. The lateinit view fields keep their references until
     * onCreateView assigns them again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * The views must be cached before setupListeners, retrieveBirthDate and
     * handlePromotionalTermsContainer run, because all three read them. retrieveBirthDate can
     * already call setError, which writes to errorText and the container background.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentSignUpStep1Binding.inflate(inflater, container, false)

        toolbar = binding.toolbar
        errorText = binding.errorTxt
        birthDateContainer = binding.birthDateContainer
        promotionalTermsContainer = binding.promotionalTermsLayout
        birthDateEdit = binding.birthDateEdt
        promoTionalTermsText = binding.promotionalTermsTxt
        termsText = binding.termsTxt
        privacyText = binding.privacyTxt
        promotionalTermsSwitch = binding.promotionalTermsSwitch
        termsSwitch = binding.termsSwitch
        privacySwitch = binding.privacySwitch
        confirmButton = binding.confirmBtn
        birthDateTitle = binding.dateOfBirthTitle

        setupListeners()
        retrieveBirthDate()
        handlePromotionalTermsContainer()

        return binding.root
    }

    /**
     * Shows the promotional container unconditionally on each view creation.
     */
    private fun handlePromotionalTermsContainer() {
        promotionalTermsContainer.visibility = View.VISIBLE
    }

    /**
     * Uses -1 as the marker for no birth date. newInstance writes the key only for a non-null
     * value, and null arguments also skip this. A preset date goes through the full
     * validateBirthDate, so an under-16 value shows the age error at once and raises the invalid
     * counter.
     */
    private fun retrieveBirthDate() {
        val birthDate = arguments?.getLong(BIRTH_DATE_KEY, -1)
        if (birthDate != null && birthDate != -1L) {
            val calendarTmp = Calendar.getInstance()
            calendarTmp.timeInMillis = birthDate
            validateBirthDate(calendarTmp)
        }
    }

    private fun restoreDefaults() {
        SharedPreferenceManager.get().save("TMP_COUNTRY_CODE_SELECTED", "")
        SharedPreferenceManager.get().save("TMP_COUNTRY_NAME_SELECTED", "")
        CountryCodeModel.setCode("")
    }

    /**
     * Wires every interactive element. The birth-date container and edit text share one handler
     * that sets the primary border before opening the picker. The promotional switch has an empty
     * listener, so its state is only read when a request is built.
     */
    private fun setupListeners() {
        toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        val birthDateClick = View.OnClickListener{
            birthDateContainer.setBackgroundResource(R.drawable.bordered_primary_with_white_bg)
            openDatePicker()
        }
        birthDateContainer.setOnClickListener(birthDateClick)
        birthDateEdit.setOnClickListener(birthDateClick)
        promotionalTermsSwitch.setOnCheckedChangeListener { _, _ ->
        }
        promotionalTermsSwitch.movementMethod = LinkMovementMethod.getInstance()

        // The empty updateDrawState keeps ClickableSpan's default link color and underline from
        // being applied. The visible color comes only from the ForegroundColorSpan added in
        // generateTermsSpan.
        val termsSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                listener?.onGoToTermsAndConditions()
            }

            override fun updateDrawState(ds: TextPaint) {
            }
        }

        // Same empty updateDrawState as termsSpan, with a tap leading to the privacy policy.
        val privacySpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                listener?.onGoToPrivacyPolicy()
            }

            override fun updateDrawState(ds: TextPaint) {
            }
        }

        // This Spanny is built once and passed to validateFields on every confirm tap. spanError
        // adds its red and bold spans to this same instance, which is also the one shown in
        // termsText.
        val termsGenerated = generateTermsSpan(termsSpan)
        termsText.text = termsGenerated

        val privacyGenerated = generatePrivacySpan(privacySpan)
        privacyText.text = privacyGenerated

        // Only a fully valid form raises the continue counter and starts the reCAPTCHA check. This
        // path always passes true for skipCheckDeviceId, and later retries carry that value on.
        confirmButton.setOnClickListener {
            if (validateFields(termsGenerated, privacyGenerated)) {
                birthdayAndPermissionTracking.birthdayContinueCount++
                checkCaptchaAndProceed(true)
            }
        }
        // Toggling the switch rebuilds the text from scratch, so the red, bold mandatory label
        // added by spanError disappears as soon as the user changes the switch.
        termsSwitch.setOnCheckedChangeListener { _, _ ->
            termsText.text = generateTermsSpan(termsSpan)
        }
        privacySwitch.setOnCheckedChangeListener { _, _ ->
            privacyText.text = generatePrivacySpan(privacySpan)
        }
        // LinkMovementMethod is needed for the ClickableSpans to receive taps, and a transparent
        // highlightColor removes the tap background on the link text.
        termsText.movementMethod = LinkMovementMethod.getInstance()
        privacyText.movementMethod = LinkMovementMethod.getInstance()
        termsText.highlightColor = Color.TRANSPARENT
        privacyText.highlightColor = Color.TRANSPARENT
    }

    private fun generateTermsSpan(termsSpan: ClickableSpan): Spanny {
        return Spanny(getString(R.string.sign_up_first_terms_and_conditions_text).plus(" ")).append(
            getString(R.string.sign_up_last_terms_and_conditions_text),
            ForegroundColorSpan(resources.getColor(it.evroza.xpay.R.color.colorPrimary)),
            CustomTypefaceSpan(R.font.gilroy_regular, context),
            termsSpan
        )
            .append("\n")
            .append(getString(R.string.mandatory_title), ForegroundColorSpan(resources.getColor(R.color.darkGray)))
    }

    /**
     * Mirrors generateTermsSpan with the privacy strings and span. The same mandatory label on the
     * second line is what spanError highlights.
     */
    private fun generatePrivacySpan(privacySpan: ClickableSpan): Spanny {
        return Spanny(getString(R.string.sign_up_first_privacy_policy_text).plus(" ")).append(
            getString(R.string.sign_up_last_privacy_policy_text),
            ForegroundColorSpan(resources.getColor(it.evroza.xpay.R.color.colorPrimary)),
            CustomTypefaceSpan(R.font.gilroy_regular, context),
            privacySpan
        )
            .append("\n")
            .append(getString(R.string.mandatory_title), ForegroundColorSpan(resources.getColor(R.color.darkGray)))
    }

    /**
     * Checks every field without stopping at the first failure, so one tap can raise several
     * counters and flag each missing item. Birth-date problems go to the single errorText, where
     * an empty field wins over an under-age one. Terms and privacy problems are shown by restyling
     * their own texts instead.
     */
    private fun validateFields(termsSpan: Spanny, privacySpan: Spanny): Boolean {
        var fieldsValid = true

        // control on birth date
        if (birthDateEdit.text.isNullOrEmpty()) {
            birthdayAndPermissionTracking.birthdayEmptyCount++
            setError(getString(R.string.missing_birthday))
            fieldsValid = false
        } else {
            if (!isSixteenYearsOld) {
                birthdayAndPermissionTracking.birthdayInvalidCount++
                setError(getString(R.string.age_error_message))
                fieldsValid = false
            }
        }

        // control on termsSwitch
        if (!termsSwitch.isChecked) {
            birthdayAndPermissionTracking.birthdayNoTcCount++
            termsText.text = termsSpan.spanError()
            fieldsValid = false
        }
        // control on privacySwitch
        if (!privacySwitch.isChecked) {
            birthdayAndPermissionTracking.birthdayNoPpCount++
            privacyText.text = privacySpan.spanError()
            fieldsValid = false
        }
        return fieldsValid
    }

    // Highlights the mandatory label of the given span in place
    private fun Spanny.spanError(): Spanny {
        // The same mandatory label is searched twice: the first pass colors it with red_error and
        // the second sets the semi-bold font.
        return findAndSpan(getString(R.string.mandatory_title)) {
            ForegroundColorSpan(resources.getColor(R.color.red_error))
        }
            .findAndSpan(getString(R.string.mandatory_title)) {
                CustomTypefaceSpan(R.font.gilroy_semi_bold, context)
            }
    }

    /**
     * Asks SafetyNet to show reCAPTCHA with the site key from the backend. A non-empty token
     * continues to checkConnectionAndProceed, while an empty token stops the flow here even though
     * the success event is still logged. Every branch sends sendNoAuthenticatedEvent. After a
     * failure, the retry restarts from checkCaptchaAndProceed, so the backend status is asked
     * again before a new challenge.
     */
    private fun validateCaptchaAndProceed(sdkKey: String, skipCheckDeviceId: Boolean) {
        SafetyNet.getClient(requireActivity()).verifyWithRecaptcha(sdkKey)
            .addOnSuccessListener { response ->
                val userResponseToken = response.tokenResult
                if (userResponseToken.isNotEmpty()) {
                    checkConnectionAndProceed(userResponseToken, skipCheckDeviceId)
                }
                EventsLog.logEvent(LoggableEvents.Events.RECAPTCHA_SUCCESS, ReCaptchaData(null, prefix.plus(phone.trim())))
                HttpManager.getInstance().doRequest().sendNoAuthenticatedEvent()

            }.addOnFailureListener { e ->
                if (e is ApiException) {
                    val statusCode = e.statusCode
                    Log.e(TAG, "Error: " + CommonStatusCodes.getStatusCodeString(statusCode))
                    EventsLog.logEvent(LoggableEvents.Events.RECAPTCHA_ERROR,
                        ReCaptchaData(message = CommonStatusCodes.getStatusCodeString(statusCode),
                            phone = prefix.plus(phone.trim())))
                    HttpManager.getInstance().doRequest().sendNoAuthenticatedEvent()
                } else {
                    Log.e(TAG, "Error: " + e.message)
                    EventsLog.logEvent(LoggableEvents.Events.RECAPTCHA_ERROR,
                        ReCaptchaData(message = e.message,
                            phone = prefix.plus(phone.trim())))
                    HttpManager.getInstance().doRequest().sendNoAuthenticatedEvent()
                }
                if (loginActivity != null) {
                    AlertDialogManager.showFullScreenErrorDialog(loginActivity!!,
                        R.string.server_generic_error_title,
                        getString(R.string.server_generic_error_desc),
                        R.string.generic_close,
                        null,
                        R.string.retry,
                        { checkCaptchaAndProceed(skipCheckDeviceId) },
                        "1017")
                }
            }
    }

    /**
     * Continues with a null token, used when the backend reports reCAPTCHA as not active.
     */
    private fun proceedWithoutValidation(skipCheckDeviceId: Boolean) {
        checkConnectionAndProceed(null, skipCheckDeviceId)
    }

    /**
     * The picker opens on the last valid birth date, or on today when there is none, and
     * setMaxDate blocks future days. The picker result keeps the current time of day and replaces
     * only year, month (0-based) and day before validation. The existing error is cleared as soon
     * as the picker opens, before any date is chosen.
     */
    private fun openDatePicker() {
        val calendar = Calendar.getInstance()

        selectedBirthDate?.let { calendar.time = it }

        val datePickerDialog = DatePickerFragmentDialog.newInstance({ _, year, monthOfYear, dayOfMonth ->
            val calendarPicker = Calendar.getInstance()
            calendarPicker.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            calendarPicker.set(Calendar.YEAR, year)
            calendarPicker.set(Calendar.MONTH, monthOfYear)
            validateBirthDate(calendarPicker)
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        val primaryColor = ContextCompat.getColor(requireContext(), it.evroza.xpay.R.color.colorPrimary)
        datePickerDialog.setMaxDate(System.currentTimeMillis())
        datePickerDialog.setCancelColor(primaryColor)
        datePickerDialog.setOkColor(primaryColor)
        datePickerDialog.setAccentColor(primaryColor)
        datePickerDialog.setTitle(getString(R.string.birthdayDialogTitle))
        datePickerDialog.setCancelText(R.string.generic_cancel)
        datePickerDialog.setOkText(R.string.ok)
        // A double tap would otherwise stack two pickers. The dialog is shown only while no
        // fragment with that tag is present.
        if (parentFragmentManager.findFragmentByTag(DatePickerEditProfileDialog.TAG) == null) {
            datePickerDialog.show(parentFragmentManager, DatePickerEditProfileDialog.TAG)
        }

        setError(null)
    }

    /**
     * FormatUtil.getAge receives the 0-based month exactly as Calendar stores it. Both branches
     * write the formatted date into the field. Only an age of 16 or more sets the flag, stores
     * selectedBirthDate, restores the grey border and raises the set counter. The valid branch
     * never calls setError(null), so the old error text is cleared only by openDatePicker or
     * checkConnectionAndProceed.
     */
    private fun validateBirthDate(calendar: Calendar) {
        val age = FormatUtil.getAge(
            calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
        )
        if (age < 16) {
            isSixteenYearsOld = false
            birthDateEdit.setText(FormatUtil.convertDateDBFormatToDeviceFormat(dateFormat.format(calendar.time), context))
            // The field was just filled, so the missing-birthday message appears only if the date
            // conversion returns an empty string.
            if (birthDateEdit.text.toString().isNotEmpty()) {
                setError(getString(R.string.age_error_message))
            } else {
                setError(getString(R.string.missing_birthday))
            }
            birthdayAndPermissionTracking.birthdayInvalidCount++
        } else {
            birthDateEdit.setText(FormatUtil.convertDateDBFormatToDeviceFormat(dateFormat.format(calendar.time), context))
            isSixteenYearsOld = true
            selectedBirthDate = calendar.time
            birthDateContainer.setBackgroundResource(R.drawable.bordered_grey_with_white_bg)
            birthdayAndPermissionTracking.birthdaySetCount++
        }
    }

    /**
     * Null or empty clears the error: primary border, hidden and emptied text. Any other message
     * is sent to analytics first, then shown with the error border. Server and phone-number errors
     * reuse this birth-date error area.
     */
    private fun setError(error: String?) {
        if (error.isNullOrEmpty()) {
            birthDateContainer.setBackgroundResource(R.drawable.bordered_primary_with_white_bg)
            errorText.visibility = View.GONE
            errorText.text = ""
        } else {
            logOnboardingError(error, INPUT_NAME_VALUE)
            birthDateContainer.setBackgroundResource(R.drawable.bordered_error_bg)
            errorText.visibility = View.VISIBLE
            errorText.text = error
        }
    }

    /**
     * Sends the message and input type to AnalyticsManager with two fixed label strings, whichever
     * error is being shown.
     */
    private fun logOnboardingError(error: String?, inputType: String) {
        AnalyticsManager.getInstance(requireContext())
            .logFirebaseOnBoardingError(error, "onboarding_invite_code", "CallFriendReedeemCodeFragment", inputType)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Scans every ISO country code and compares its display name in the default locale exactly.
     * "Italy" matches "IT" only while the device language names it that way, and a null return
     * means no name matched.
     */
    fun getCountryCode(countryName: String): String? {
        val isoCountries = Locale.getISOCountries()
        for (code in isoCountries) {
            val locale = Locale("", code)
            val name = locale.displayCountry
            if (name == countryName) {
                return code
            }
        }
        return null // not found
    }

    /**
     * Callbacks the host must implement. setLoading comes from BaseLoadingListener and is toggled
     * around each request.
     */
    interface SignUpStep1Listener : BaseLoadingListener {
        fun onRegistrationComplete(prefix: String, phoneNumber: String, smsGetTimeout: Long?)

        fun onGoToConfirmFbPin(
            userId: String,
            accessToken: String,
            prefix: String,
            phoneNumberWithPrefix: String,
            fbId: String,
            fbAccessToken: String,
            smsGetTimeout: Long?,
        )

        fun onGoToTermsAndConditions()

        fun onGoToPrivacyPolicy()

        fun onGoToLoginFromSignUp()
    }

    /**
     * Clears any shown error, then sends the request through the flow chosen by isRegistration.
     * When offline, the full-screen retry with code "1001" calls this again with the same token
     * and flag.
     */
    private fun checkConnectionAndProceed(
        userResponseToken: String?,
        skipCheckDeviceId: Boolean,
    ) {
        setError(null)
        if (OSUtils.hasInternetConnection(context)) {
            if (isRegistration) {
                userRegistration(userResponseToken, skipCheckDeviceId)
            } else {
                completeFbRegistration(userResponseToken, skipCheckDeviceId)
            }
        } else {
            showNoConnectionFullScreenForLogin({
                checkConnectionAndProceed(userResponseToken, skipCheckDeviceId)
            }, "1001")
        }
    }

    /**
     * Asks the backend for the reCAPTCHA status of this number. libphonenumber turns the numeric
     * prefix into a region, so "+39" gives 39 and then "IT". Loading is switched on at subscribe
     * and off on success or error. Status "ACTIVE" with a site key leads to the captcha, "ACTIVE"
     * without a key does nothing further, and any other status proceeds without a token. Offline,
     * the full-screen retry with code "1001" calls this again.
     */
    private fun checkCaptchaAndProceed(skipCheckDeviceId: Boolean) {
        if (OSUtils.hasInternetConnection(context)) {
            val requestType = "USER_REGISTRATION"
            val requestId = false
            val phoneUtil = PhoneNumberUtil.createInstance(context)
            disposables.add(
                SmartVendingClient.getRecaptchaStatus(
                    requireContext(), requestType, requestId, phoneUtil.getRegionCodeForCountryCode(prefix.substring(1).toInt()) , prefix + phone)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doOnSubscribe { listener?.setLoading(true) }
                    .doOnSuccess { listener?.setLoading(false) }
                    .doOnError { listener?.setLoading(false) }
                    .subscribe({ recaptchaResponse ->
                        if (recaptchaResponse.status == "ACTIVE") {
                            recaptchaResponse.recaptchaSiteKey?.let { validateCaptchaAndProceed(it, skipCheckDeviceId) }
                        } else {
                            proceedWithoutValidation(skipCheckDeviceId)
                        }
                    }, { throwable ->
                        if (throwable is java.lang.Exception) {
                            if (throwable is HttpException) {
                                // string() consumes the response body, so it is read once here. A
                                // null body skips the status-specific branches and goes to the
                                // generic retry.
                                val errorBody = throwable.response()?.errorBody()?.string()

                                if (errorBody != null) {

                                    when (throwable.code()) {
                                        // 412 and 422 send the user to login from the dialog
                                        // action, and 401 opens the intent from SupportManager.
                                        412, 422 -> {
                                            ErrorManager.checkErrorMessage(throwable,requireActivity(), "USER_REGISTRATION") {listener?.onGoToLoginFromSignUp()}
                                        }
                                        401 -> {
                                            val storeIntent = SupportManager.retrieveStoreAppDetailsIntent(requireActivity())
                                            ErrorManager.checkErrorMessage(throwable, requireActivity(), "USER_REGISTRATION") {startActivity(storeIntent)}
                                        }
                                        400 -> {
                                            throwable.printStackTrace()
                                            val model: ErrorResponse? = Gson().fromJson(errorBody, ErrorResponse::class.java)
                                            // Only an invalid-phone description gives the inline
                                            // error with code 1022. Any other 400 is handed to
                                            // ErrorManager with a retry of the whole status check.
                                            if (model?.getError_description() == ErrorCodes.INVALID_PHONE_NUMBER.toString()) {
                                                setError(
                                                    getString(R.string.fake_num_registration_error) +
                                                            ". [" +
                                                            getString(R.string.error_code_text) +
                                                            " 1022]"
                                                )
                                            } else {
                                                ErrorManager.checkErrorMessage(throwable, requireActivity(), "USER_REGISTRATION") {checkCaptchaAndProceed(skipCheckDeviceId)}
                                            }
                                        }
                                        else -> {
                                            ErrorManager.checkErrorMessage(throwable, requireActivity(), "USER_REGISTRATION") {checkCaptchaAndProceed(skipCheckDeviceId)}
                                        }
                                    }
                                } else {
                                    ErrorManager.checkErrorMessage(throwable, requireActivity(), "USER_REGISTRATION") {checkCaptchaAndProceed(skipCheckDeviceId)}
                                }
                            } else {
                                ErrorManager.checkErrorMessage(throwable, requireActivity(), "USER_REGISTRATION") {checkCaptchaAndProceed(skipCheckDeviceId)}
                            }
                        } else {
                            showFullScreenGenericError("1000")
                        }
                    }))
        } else {
            showNoConnectionFullScreenForLogin({ checkCaptchaAndProceed(skipCheckDeviceId) }, "1001")
        }
    }

    /**
     * Builds the terms, privacy and birth-date model and registers the number under the region
     * taken from the prefix. A "ko" result with "RECAPTCHA_ERROR" shows a dialog whose retry
     * restarts the status check. Any other non-empty message is shown inline with its error code,
     * and a "ko" without a message shows nothing. Otherwise onRegistrationComplete receives the
     * values captured when the request started.
     */
    private fun userRegistration(userResponseToken: String?, skipCheckDeviceId: Boolean) {
        val userPrivacyAndTermsContent: UserPrivacyAndTermsModel = generateUserPrivacyForRequest()
        userPrivacyAndTermsContent.setLegalContentAccepted(
            termsSwitch.isChecked && privacySwitch.isChecked
        )
        userPrivacyAndTermsContent.setPromotionalCommunication(
            promotionalTermsSwitch.isChecked
        )

        // These values are taken when the request starts and passed to the listener on success.
        // phoneNumberWithPrefix includes the prefix, e.g. "+44" and "7700900000" give "+447700900000".
        val prefixLocal = prefix
        val phoneNumberWithPrefix =  prefix.plus(phone)

        val phoneUtil = PhoneNumberUtil.createInstance(context)
        disposables.add(
            SmartVendingClient.userRegistration(requireContext(), phoneNumberWithPrefix,   phoneUtil.getRegionCodeForCountryCode(prefix.substring(1).toInt()), userPrivacyAndTermsContent, userResponseToken, skipCheckDeviceId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { listener?.setLoading(true) }
                .doOnComplete { listener?.setLoading(false) }
                .doOnSuccess { listener?.setLoading(false) }
                .doOnError { listener?.setLoading(false) }
                .subscribe({
                    if (it.result == "ko") {
                        if (!it.message.isNullOrEmpty()) {
                            if (it.message == "RECAPTCHA_ERROR") {
                                AlertDialogManager.showFullScreenErrorDialog(requireActivity(),
                                    R.string.server_generic_error_title, getString(R.string.login_recaptcha_sdk_failure),
                                    R.string.generic_close, null, R.string.retry,
                                    { checkCaptchaAndProceed(skipCheckDeviceId) }, "1019")
                            } else {
                                setError(it.message + " [" + getString(R.string.error_code_text) + it.errorCode + "]")
                            }
                        }
                    } else {
                        listener?.onRegistrationComplete(prefixLocal, phoneNumberWithPrefix, it.smsGetTimeout)
                    }
                }, { throwable ->
                    if (throwable is java.lang.Exception) {
                        if (throwable is HttpException) {
                            val errorBody = throwable.response()?.errorBody()?.string()

                            if (errorBody != null) {
                                when (throwable.code()) {
                                    400 -> {
                                        throwable.printStackTrace()
                                        val model: ErrorResponse? = Gson().fromJson(errorBody, ErrorResponse::class.java)
                                        // The body is parsed as ErrorResponse JSON. A null model,
                                        // or any other description, falls to the ErrorManager
                                        // retry.
                                        if (model?.getError_description() == ErrorCodes.INVALID_PHONE_NUMBER.toString()) {
                                            setError(
                                                getString(R.string.fake_num_registration_error) +
                                                        ". [" +
                                                        getString(R.string.error_code_text) +
                                                        " 1022]"
                                            )
                                        } else {
                                            ErrorManager.checkErrorMessage(throwable, requireActivity(), "USER_REGISTRATION") {userRegistration(userResponseToken, skipCheckDeviceId)}
                                        }
                                    }
                                    401 -> {
                                        val storeIntent = SupportManager.retrieveStoreAppDetailsIntent(requireActivity())
                                        ErrorManager.checkErrorMessage(throwable, requireActivity(), "USER_REGISTRATION") {startActivity(storeIntent)}
                                    }
                                    412, 422 -> {
                                        ErrorManager.checkErrorMessage(throwable,requireActivity(), "USER_REGISTRATION") {requireActivity().onBackPressed()}
                                    }
                                    else -> {
                                        ErrorManager.checkErrorMessage(throwable,requireActivity(), "USER_REGISTRATION") {userRegistration(userResponseToken, skipCheckDeviceId)}
                                    }
                                }
                            } else {
                                ErrorManager.checkErrorMessage(throwable,requireActivity(), "USER_REGISTRATION") {userRegistration(userResponseToken, skipCheckDeviceId)}
                            }
                        } else {
                            ErrorManager.checkErrorMessage(throwable,requireActivity(), "USER_REGISTRATION") {userRegistration(userResponseToken, skipCheckDeviceId)}
                        }
                    } else {
                        showFullScreenGenericError("1000")
                    }
                }))
    }

    /**
     * The birth date is formatted as "dd/MM/yyyy" and converted by FormatUtil. It is left out
     * entirely when no valid date was stored. Legal content counts as accepted only when both
     * switches are on, so terms on and privacy off gives false. The switches are read again on
     * every call, including retries from dialogs.
     */
    private fun generateUserPrivacyForRequest(): UserPrivacyAndTermsModel {
        val privacyAndTerms = UserPrivacyAndTermsModel()
        selectedBirthDate?.let {
            privacyAndTerms.setDateOfBirth(FormatUtil.convertDateDeviceFormatToDBFormat(dateFormat.format(it), context))
        }
        val legalContentAccepted = termsSwitch.isChecked && privacySwitch.isChecked
        privacyAndTerms.setLegalContentAccepted(legalContentAccepted)
        privacyAndTerms.setPromotionalCommunication(promotionalTermsSwitch.isChecked)

        return privacyAndTerms
    }

    /**
     * Runs the Fb flow. The ids and tokens come from arguments, with missing ones sent as "".
     * setPhoneNumber gets the joined number, its region and the same privacy model. On success the
     * notice dialog is shown and onGoToConfirmFbPin is called straight away, because the dialog's
     * callbacks are empty and do not wait for the button.
     */
    private fun completeFbRegistration(userResponseToken: String?, skipCheckDeviceId: Boolean) {
        val userPrivacyAndTermsContent: UserPrivacyAndTermsModel = generateUserPrivacyForRequest()

        val prefixLocal = prefix
        val phoneNumberWithPrefix =  prefix.plus(phone)
        val fbUserId = arguments?.getString(USER_ID_KEY) ?: ""
        val accessToken = arguments?.getString(ACCESS_TOKEN_KEY) ?: ""
        val fbAccessToken = arguments?.getString(FB_ACCESS_TOKEN_KEY) ?: ""
        val fbId = arguments?.getString(FB_ID_KEY) ?: ""

        val phoneUtil = PhoneNumberUtil.createInstance(context)
        disposables.add(
            SmartVendingClient
                .setPhoneNumber(requireContext(),
                    fbUserId, phoneNumberWithPrefix,   phoneUtil.getRegionCodeForCountryCode(prefix.substring(1).toInt()), userPrivacyAndTermsContent, accessToken, userResponseToken)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe { listener?.setLoading(true) }
                .doOnComplete { listener?.setLoading(false) }
                .doOnTerminate { listener?.setLoading(false) }
                .doOnError { listener?.setLoading(false) }
                .subscribe({
                    if (it.result == "ko") {
                        if (it.message != null) {
                            if (it.message == "RECAPTCHA_ERROR") {
                                AlertDialogManager.showFullScreenErrorDialog(requireActivity(),
                                    R.string.server_generic_error_title, getString(R.string.login_recaptcha_sdk_failure),
                                    R.string.generic_close, null, R.string.retry,
                                    { checkCaptchaAndProceed(skipCheckDeviceId) }, "1019")
                            } else {
                                setError(it.message + " [" + getString(R.string.error_code_text) + it.errorCode + "]")
                            }
                        }
                    } else {
                        // When pinCodeValidityHours is present it is formatted into the message.
                        // Otherwise a fixed message without hours is used.
                        if (it.pinCodeValidityHours != null) {
                            AlertDialogManager.showNewAlertDialog(
                                requireActivity(),
                                Alert.SimpleWithMessage(
                                    R.string.notice_dialog_title,
                                    String.format(getString(R.string.pin_code_with_validity_message), it.pinCodeValidityHours),
                                    R.string.generic_got_it_button,
                                    {},
                                    null,
                                    {}
                                )
                            )
                        } else {
                            AlertDialogManager.showNewAlertDialog(
                                requireActivity(),
                                Alert.SimpleWithMessage(
                                    R.string.notice_dialog_title,
                                    getString(R.string.pin_code_with_no_validity_message),
                                    R.string.generic_got_it_button,
                                    {},
                                    null,
                                    {}
                                )
                            )
                        }
                        listener?.onGoToConfirmFbPin(fbUserId, accessToken, prefixLocal, phoneNumberWithPrefix, fbId, fbAccessToken, smsGetTimeout = it.smsGetTimeout)
                    }
                }, { throwable ->
                    if (throwable is java.lang.Exception) {
                        // Here the 400 check compares the raw error body string with the error
                        // code name, not a parsed ErrorResponse. 401 has no branch of its own, so
                        // it reaches the retry branch.
                        if (throwable is HttpException) {
                            when (throwable.code()) {
                                400 -> {
                                    if (throwable.response()
                                            ?.errorBody()
                                            ?.string() == ErrorCodes.INVALID_PHONE_NUMBER.toString()
                                    ) {
                                        setError(
                                            getString(R.string.fake_num_registration_error) +
                                                    ". [" +
                                                    getString(R.string.error_code_text) +
                                                    " 1022]"
                                        )
                                    } else {
                                        ErrorManager.checkErrorMessage(throwable,requireActivity(), "USER_REGISTRATION") {completeFbRegistration(userResponseToken, skipCheckDeviceId)}
                                    }
                                }
                                // As in the status check, 412 and 422 lead to login from the
                                // dialog action.
                                412, 422 -> {
                                    ErrorManager.checkErrorMessage(throwable,requireActivity(), "USER_REGISTRATION") {listener?.onGoToLoginFromSignUp()}
                                }
                                else -> {
                                    ErrorManager.checkErrorMessage(throwable,requireActivity(), "USER_REGISTRATION") {completeFbRegistration(userResponseToken, skipCheckDeviceId)}
                                }
                            }
                        } else {
                            ErrorManager.checkErrorMessage(throwable,requireActivity(), "USER_REGISTRATION") {completeFbRegistration(userResponseToken, skipCheckDeviceId)}
                        }
                    } else {
                        showFullScreenGenericError("1000")
                    }
                }))
    }

    /**
     * Argument keys shared by newInstance and the readers in onCreate, retrieveBirthDate and
     * completeFbRegistration.
     */
    companion object {
        const val TAG = "SignUpStep1Fragment"

        const val SELECT_PREFIX_RC = 64
        private const val IS_REGISTRATION_KEY = "IS_REGISTRATION_KEY"
        private const val USER_ID_KEY = "USER_ID_KEY"
        private const val ACCESS_TOKEN_KEY = "ACCESS_TOKEN_KEY"
        private const val FB_ACCESS_TOKEN_KEY = "FB_ACCESS_TOKEN_KEY"
        private const val FB_ID_KEY = "FB_ID_KEY"
        private const val BIRTH_DATE_KEY = "BIRTH_DATE_KEY"
        private const val TIMEOUT = "TIMEOUT"
        private const val PREFIX = "PREFIX"
        private const val PHONE = "PHONE"

        /**
         * Null strings are stored as null and read back as "" by the readers. The birth date is
         * written only when present, so retrieveBirthDate's -1 default marks its absence. userId,
         * accessToken, fbAccessToken and fbId are read only by completeFbRegistration.
         */
        @JvmStatic
        fun newInstance(
            isRegistration: Boolean,
            birthDate: Long? = null,
            userId: String? = null,
            accessToken: String? = null,
            fbAccessToken: String? = null,
            fbId: String? = null,
            smsGetTimeout: Long? = null,
            prefix: String? = null,
            phone: String? = null,
        ): SignUpStep1Fragment {
            return SignUpStep1Fragment().apply {
                arguments = Bundle().apply {
                    putBoolean(IS_REGISTRATION_KEY, isRegistration)
                    putString(USER_ID_KEY, userId)
                    putString(ACCESS_TOKEN_KEY, accessToken)
                    putString(FB_ACCESS_TOKEN_KEY, fbAccessToken)
                    putString(FB_ID_KEY, fbId)
                    birthDate?.let { putLong(BIRTH_DATE_KEY, it) }
                    smsGetTimeout?.let { putLong(TIMEOUT, it) }
                    putString(PREFIX, prefix)
                    putString(PHONE, phone)
                }
            }
        }

        /**
         * Input-type label attached by setError to every error it logs, whatever the message is
         * about.
         */
        private const val INPUT_NAME_VALUE = "DATE_TEXT_FIELD"
    }
}
