/*
 * A PIN screen that confirms a phone number with the SMS PIN through
 * SmartVendingClient.confirmPinCode. The arguments written by newInstance hold the number, the
 * user id, the NFC flag, the edit-profile flag and whether a Facebook id was given; onAttach,
 * onCreateView and confirm read them. On success the edit-profile flag decides the path: either
 * the listener is told the number is confirmed, or the response goes through
 * checkRecoveryTransactionsAndProceed to handleLoginSuccess. A failure shows the server's message
 * inline or goes to ErrorManager, which can retry.
 */
package signUpStep2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.gson.Gson
import com.renrafen.vending.R
import com.renrafen.vending.databinding.FragmentSignUpStep2Binding
import com.renrafen.vending.manager.error.ErrorManager
import com.renrafen.vending.model.dto.LoginWithOAuth2Response
import com.renrafen.vending.ui.fragment.BaseLoginFragment
import com.renrafen.vending.ui.widget.custom.BaseLoadingListener
import com.renrafen.vending.util.OSUtils
import com.renrafen.vending.util.network.SmartVendingClient
import com.renrafen.vending.util.network.models.BaseResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException

/**
 * Sign-up, second step: the PIN sent by SMS confirms the phone number. A new account (or one
 * signed up through Facebook) is then logged in; a new number of an existing profile goes back
 * to the profile editor.
 */
class SignUpStep2Fragment : BaseLoginFragment() {

    /**
     * The host implements this to show loading and to be told when an edited profile's number is
     * confirmed.
     */
    interface SignUpStep2Listener : BaseLoadingListener {
        fun onPhoneNumberConfirmedToEditProfile()
    }

    private var listener: SignUpStep2Listener? = null
    private var _binding: FragmentSignUpStep2Binding? = null
    /**
     * Valid only between onCreateView and onDestroyView, when _binding is set.
     */
    private val binding get() = _binding!!

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement SignUpStep2Listener leaves listener null; loading is then
        // not shown, and an edit-profile success has no visible effect.
        if (context is SignUpStep2Listener) listener = context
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
        _binding = FragmentSignUpStep2Binding.inflate(inflater, container, false)
        binding.toolbar.setNavigationOnClickListener { activity?.onBackPressed() }
        binding.phoneNumberTxt.text = requireArguments().getString(PHONE)
        binding.confirmBtn.setOnClickListener {
            val pin = binding.pinEdt.text.toString().trim()
            // An empty trimmed PIN shows an error and sends nothing.
            if (pin.isEmpty()) showError(getString(R.string.login_empty_pin)) else confirm(pin)
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    private fun confirm(pin: String) {
        if (!OSUtils.hasInternetConnection(context)) {
            // The lambda runs confirm again with the same PIN.
            showNoConnectionFullScreenForLogin({ confirm(pin) }, "1001")
            return
        }
        val args = requireArguments()
        binding.errorTxt.visibility = View.GONE
        // USER_ID is null when newInstance got no userId, and it is passed on as it is.
        disposables.add(SmartVendingClient.confirmPinCode(requireContext(), args.getString(PHONE)!!, pin, args.getString(USER_ID))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doOnSubscribe { listener?.setLoading(true) }
            .doOnTerminate { listener?.setLoading(false) }
            .subscribe({ response ->
                if (args.getBoolean(EDIT_PROFILE)) listener?.onPhoneNumberConfirmedToEditProfile()
                else checkRecoveryTransactionsAndProceed(response, pin, false, ::handleLoginSuccess)
            }, { throwable ->
                val message = runCatching {
                    (throwable as? HttpException)?.response()?.errorBody()?.string()
                        ?.let { Gson().fromJson(it, BaseResponse::class.java)?.message }
                }.getOrNull()
                // A message from the parsed error body is shown inline; if there is none, or the
                // body cannot be read or parsed, ErrorManager gets the throwable with a retry of
                // confirm.
                if (message != null) showError(message)
                else ErrorManager.checkErrorMessage(throwable, requireActivity(), "CONFIRM_PIN_CODE") { confirm(pin) }
            }))
    }

    private fun showError(message: String) {
        binding.errorTxt.text = message
        binding.errorTxt.visibility = View.VISIBLE
    }

    /** The app's steps after a login, as for every login; a Facebook sign-up tells the main page so. */
    private fun handleLoginSuccess(loginResponse: LoginWithOAuth2Response, pinCode: String, isBiometric: Boolean) =
        handleLoginSuccessForBiometrics(loginResponse, pinCode, requireArguments().getBoolean(FB_LOGIN))

    companion object {
        private const val PHONE = "PHONE"
        private const val EDIT_PROFILE = "EDIT_PROFILE"
        private const val USER_ID = "USER_ID"
        private const val FB_LOGIN = "FB_LOGIN"
        private const val HAS_NFC = "HAS_NFC"

        /** Of the hand-over, the number, NFC, the user id, the edit-profile flag and whether it is a Facebook sign-up are used. */
        @JvmStatic
        fun newInstance(
            prefix: String,
            phoneNumberWithPrefix: String,
            smsGetTimeout: Long?,
            hasNfc: Boolean,
            isRegistration: Boolean,
            isEditProfile: Boolean = false,
            userId: String? = null,
            accessToken: String? = null,
            fbId: String? = null,
            fbAccessToken: String? = null
        ) = SignUpStep2Fragment().apply {
            arguments = Bundle().apply {
                putString(PHONE, phoneNumberWithPrefix)
                putBoolean(EDIT_PROFILE, isEditProfile)
                putString(USER_ID, userId)
                // Only whether fbId is null is kept, so any non-null fbId marks the login as a
                // Facebook sign-up.
                putBoolean(FB_LOGIN, fbId != null)
                putBoolean(HAS_NFC, hasNfc)
            }
        }
    }
}
