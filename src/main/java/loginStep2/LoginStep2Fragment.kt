/*
 * A PIN screen that logs in with the phone number from its arguments and with either the PIN the
 * user types or the one handed over in the arguments. newInstance and newInstanceFromEmail fill
 * the argument Bundle that onAttach, onCreateView and login read later. The e-mail variant also
 * carries the country ISO code and the PIN, and onViewCreated starts the login with that PIN at
 * once. login passes a success to checkRecoveryTransactionsAndProceed; a failure shows the
 * server's message inline or goes to ErrorManager, which can retry.
 */
package loginStep2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.renrafen.vending.R
import com.renrafen.vending.databinding.FragmentLoginStep2Binding
import com.renrafen.vending.manager.error.ErrorManager
import com.renrafen.vending.model.dto.LoginWithOAuth2Response
import com.renrafen.vending.ui.fragment.BaseLoginFragment
import com.renrafen.vending.ui.widget.custom.BaseLoadingListener
import com.renrafen.vending.util.OSUtils
import com.renrafen.vending.util.network.SmartVendingClient
import com.renrafen.vending.util.network.models.BaseResponse
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

/** Login, second step: the PIN for the phone number; from the e-mail link it logs in with the link's PIN. */
class LoginStep2Fragment : BaseLoginFragment() {

    /**
     * The host activity implements this to show loading; it adds nothing to BaseLoadingListener.
     */
    interface NewLoginListener : BaseLoadingListener

    private var listener: NewLoginListener? = null
    private var _binding: FragmentLoginStep2Binding? = null
    /**
     * Throws outside the view's lifetime: _binding is null before onCreateView and after
     * onDestroyView.
     */
    private val binding get() = _binding!!

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement NewLoginListener leaves listener null, so the loading
        // calls through ?. are skipped.
        if (context is NewLoginListener) listener = context
        appContext = context.applicationContext
        hasNfc = requireArguments().getBoolean(HAS_NFC)
        setLoadingListener(listener)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
        setLoadingListener(null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentLoginStep2Binding.inflate(inflater, container, false)
        val args = requireArguments()
        binding.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        binding.phoneNumberTxt.text = args.getString(PHONE)
        // SHOW_PIN_CODE is set only by newInstance; from the e-mail link it is absent, getBoolean
        // gives false and the notice stays hidden.
        binding.pinNoticeTxt.visibility = if (args.getBoolean(SHOW_PIN_CODE)) View.VISIBLE else View.GONE
        binding.loginBtn.setOnClickListener {
            val pin = binding.pinEdt.text.toString().trim()
            // An empty PIN, even after trimming spaces, shows an error and sends no request.
            if (pin.isEmpty()) showError(getString(R.string.login_empty_pin)) else login(pin, false)
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only on a first creation: after a configuration change savedInstanceState is non-null,
        // so the e-mail PIN is not sent a second time.
        if (savedInstanceState == null) requireArguments().getString(PIN_CODE)?.let { login(it, true) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun login(pin: String, fromEmail: Boolean) {
        if (!OSUtils.hasInternetConnection(context)) {
            // The lambda runs login again with the same PIN and the same source.
            showNoConnectionFullScreenForLogin({ login(pin, fromEmail) }, "1001")
            return
        }
        val args = requireArguments()
        // COUNTRY_ISO exists only from the e-mail link. Otherwise the region comes from the prefix
        // minus its first character: "+39" gives 39, and libphonenumber maps that to "IT". A
        // missing or non-numeric prefix throws here.
        val countryIso = args.getString(COUNTRY_ISO) ?: PhoneNumberUtil.createInstance(requireContext())
            .getRegionCodeForCountryCode(args.getString(PREFIX)!!.substring(1).toInt())
        // Hides the error from an earlier attempt before the new request.
        binding.errorTxt.visibility = View.GONE
        disposables.add(SmartVendingClient.loginWithCredentials(requireContext(), args.getString(PHONE)!!, pin,
            args.getBoolean(HAS_NFC), false, false, countryIso)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { listener?.setLoading(true) }
            .doOnTerminate { listener?.setLoading(false) }
            .subscribe({ response ->
                val onSuccess = if (fromEmail) LoginWithCredentialsFromEmailIntentSuccessRef(this) else LoginWithCredentialsSuccessRef(this)
                // fromEmail picks which success handler checkRecoveryTransactionsAndProceed hands
                // the response, the PIN and the flag on to.
                checkRecoveryTransactionsAndProceed(response, pin, false) { r, p, b -> onSuccess.invoke(r, p, b) }
            }, { throwable ->
                val message = runCatching {
                    (throwable as? HttpException)?.response()?.errorBody()?.string()
                        ?.let { Gson().fromJson(it, BaseResponse::class.java)?.message }
                }.getOrNull()
                // An HTTP error body that parses as a BaseResponse with a message is shown inline.
                // Any failure to read or parse the body leaves message null, and ErrorManager then
                // handles the throwable, with a retry of the same login.
                if (message != null) showError(message)
                else ErrorManager.checkErrorMessage(throwable, requireActivity(), "LOGIN") { login(pin, fromEmail) }
            }))
    }

    private fun showError(message: String) {
        binding.errorTxt.text = message
        binding.errorTxt.visibility = View.VISIBLE
    }

    /** The app's steps after a login with the PIN, as for the stored PIN of the biometric access. */
    fun handleLoginSuccess(loginResponse: LoginWithOAuth2Response, pinCode: String, isBiometric: Boolean) =
        handleLoginSuccessForBiometrics(loginResponse, pinCode, isBiometric)

    /**
     * Argument keys; both factories share HAS_NFC and PHONE.
     */
    companion object {
        private const val HAS_NFC = "HAS_NFC"
        private const val PREFIX = "PREFIX"
        private const val PHONE = "PHONE"
        private const val COUNTRY_ISO = "COUNTRY_ISO"
        private const val SHOW_PIN_CODE = "SHOW_PIN_CODE"
        private const val PIN_CODE = "PIN_CODE"

        @JvmStatic
        fun newInstance(hasNfc: Boolean, prefix: String, phoneNumberWithPrefix: String, showPinCode: Boolean) =
            LoginStep2Fragment().apply {
                arguments = Bundle().apply {
                    putBoolean(HAS_NFC, hasNfc)
                    putString(PHONE, phoneNumberWithPrefix)
                    putString(PREFIX, prefix)
                    putBoolean(SHOW_PIN_CODE, showPinCode)
                }
            }

        @JvmStatic
        fun newInstanceFromEmail(hasNfc: Boolean, phoneNumber: String, countryIsoCode: String, pinCode: String) =
            LoginStep2Fragment().apply {
                arguments = Bundle().apply {
                    putBoolean(HAS_NFC, hasNfc)
                    putString(PHONE, phoneNumber)
                    putString(COUNTRY_ISO, countryIsoCode)
                    putString(PIN_CODE, pinCode)
                }
            }
    }
}
