/*
 * Sends an OTP to the server for verification and turns the reply into LiveData events for the
 * screen. sendOtpToServer checks connectivity, starts the loader, runs the repository's
 * transaction recovery, then sends the verify request and branches on the reply's result string.
 * The server message, logo URL and owner name go into mutable fields, which goSuccess and
 * goFailure read when the screen calls them later. In showButtonLoader the first flag means
 * loading, and the second is true for ok, confirmation-required and registered replies and false
 * otherwise.
 */
package com.renrafen.vending.ui.otp_foodstamps.load_otp

import android.app.Activity

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.renrafen.vending.R
import com.renrafen.vending.ui.base.BaseViewModel
import com.renrafen.vending.ui.otp_foodstamps.OtpRepository
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.utils.Event
import com.renrafen.vending.util.NetworkConnectionMonitor
import com.renrafen.vending.util.network.models.ResultWrapper

import javax.inject.Inject

import kotlinx.coroutines.launch

class OtpInsertViewModel @Inject constructor(
    private val repository: OtpRepository,
) : BaseViewModel() {

    /**
     * Triple order is message, logo URL, owner name, as goSuccess builds it from the stored server
     * fields.
     */
    val loadSuccess: MutableLiveData<Event<Triple<String, String, String>>> by lazy { MutableLiveData() }
    val closeNavigation: MutableLiveData<Event<Unit>> by lazy { MutableLiveData() }
    val showButtonLoader: MutableLiveData<Event<Pair<Boolean, Boolean>>> by lazy { MutableLiveData() }
    /**
     * Set to -1 before the request starts and to 0 once a reply arrives.
     */
    val animationRepeat: MutableLiveData<Int> by lazy { MutableLiveData() }
    val confirmBtn: MutableLiveData<Boolean> by lazy { MutableLiveData() }
    val confirmOtpMsg: MutableLiveData<Event<String?>> by lazy { MutableLiveData() }
    val showCancelledMsg: MutableLiveData<Event<String?>> by lazy { MutableLiveData() }

    /**
     * Resource fallback that goFailure uses only when no server message has been stored.
     */
    var messageError: Int = R.string.otp_something_went_wrong_error
    /**
     * Stays empty until a ko or registered reply carries a message; goFailure tests for emptiness
     * to pick its text.
     */
    var messageServerResponse: String = ""
    var logoUrlServerResponse: String = ""
    var logoDescServerResponse: String = ""

    companion object {
        private const val VERIFY_OTP = "VERIFY_OTP"
        private const val CONFIRM_OTP = "CONFIRM_OTP"

        // RESULTS
        private const val RESULT_OK = "ok"
        private const val RESULT_KO = "ko"
        private const val RESULT_TRANSACTION_REGISTERED = "TRANSACTION_REGISTERED"
        private const val CONFIRMATION_REQUIRED = "CONFIRMATION_REQUIRED"

        private const val TAG = "OptInsert"
    }

    fun initialize() {
    }

    fun goSuccess() {
        loadSuccess.postValue(
            Event(
                Triple(
                    messageServerResponse,
                    logoUrlServerResponse,
                    logoDescServerResponse
                )
            )
        )
    }

    fun goFailure(activity: Activity?) {
        // With a stored message such as "Invalid code", that text is shown; otherwise the
        // messageError string is used, and a null activity gives an empty string.
        val message =
            if (messageServerResponse.isNotEmpty()) messageServerResponse else activity?.getString(
                messageError
            ) ?: ""
        alertDialog.postValue(
            Event(
                Alert.FullscreenWithMessage(
                    R.string.generic_something_went_wrong_error, message,
                    R.string.back,
                    {
                        // The back action posts closeNavigation so the screen can leave.
                        closeNavigation.postValue(Event(Unit))
                        Unit
                    },
                    null,
                    {
                        Unit
                    }
                )
            )
        )
    }

    suspend fun sendOtpToServer(
        otpValue: String,
        activity: Activity?,
        service: String? = null,
        action: String
    ) {
        // When offline, retry relaunches the whole call in viewModelScope with the same arguments,
        // close posts confirmBtn true, and the return keeps any request from being sent.
        if (!NetworkConnectionMonitor.Network.isConnected()) {
            alertDialog.postValue(
                Event(
                    Alert.Fullscreen(
                        R.string.generic_something_went_wrong_error,
                        R.string.generic_error_retry_no_connection,
                        R.string.retry,
                        {
                            // Retry the whole request in the view model scope
                            viewModelScope.launch {
                                sendOtpToServer(otpValue, activity, service, action)
                            }
                        },
                        R.string.generic_close
                    ) { confirmBtn.postValue(true) }
                )
            )
            return
        }
        animationRepeat.postValue(-1)
        showButtonLoader.postValue(Event(Pair(true, false)))

        val result = repository.recoveryTransactionsWithNoCheck(activity)
        // A false recovery result shows the failure dialog and skips the verify request.
        if (!result) return goFailure(activity)

        val response =
            wrapApiCall { repository.sendVerifyOtpRequest(otpValue, action, service) }
        animationRepeat.postValue(0)
        when (response) {
            is ResultWrapper.Success -> {
                val verifyResponse = response.response

                // A result string matching none of the four constants posts no event.
                when (verifyResponse.result) {
                    RESULT_OK -> {
                        showButtonLoader.postValue(Event(Pair(false, true)))
                        // An ok reply passes its message through showCancelledMsg, not through
                        // loadSuccess.
                        showCancelledMsg.postValue(Event(verifyResponse.message))
                    }
                    RESULT_KO -> {
                        verifyResponse.message?.let { messageServerResponse = it }
                        showButtonLoader.postValue(Event(Pair(false, false)))
                    }
                    CONFIRMATION_REQUIRED -> {
                        // The confirmation prompt text goes to the screen, and the loader stops
                        // with the second flag set to true.
                        confirmOtpMsg.postValue(Event(verifyResponse.message))
                        showButtonLoader.postValue(Event(Pair(false, true)))
                    }
                    RESULT_TRANSACTION_REGISTERED -> {
                        // The local wallet credit is updated before the fields are stored for a
                        // later goSuccess call.
                        verifyResponse.walletCredit?.let {
                            repository.updateLocalWalletCredit(it)
                        }

                        // Fields are overwritten only when the reply carries a value, so values
                        // stored earlier stay otherwise.
                        verifyResponse.message?.let { messageServerResponse = it }
                        verifyResponse.voucherOwnerLogoUrl?.let { logoUrlServerResponse = it }
                        verifyResponse.voucherOwnerName?.let { logoDescServerResponse = it }

                        showButtonLoader.postValue(Event(Pair(false, true)))
                    }
                }
            }
            is ResultWrapper.Error -> {
                showButtonLoader.postValue(Event(Pair(false, false)))
            }
            else -> {
                showButtonLoader.postValue(Event(Pair(false, false)))
            }
        }
    }
}
