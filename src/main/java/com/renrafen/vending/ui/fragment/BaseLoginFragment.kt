/*
 * Carries a login from the server's answer to the next screen. checkRecoveryTransactionsAndProceed
 * first sends offline transactions, then calls the onSuccess it was given.
 * handleLoginSuccessForBiometrics checks additional data and, depending on additionalResult,
 * validates a Play Integrity token with the server. Then performLoginForBiometrics stores the
 * session and proceedWithNavigation picks the screen from the registration status. The response
 * and isFirstLogin fields keep the last login, so the PIN screen's result can continue in
 * onActivityResult, and goTo finishes the host activity behind each new screen.
 */
package com.renrafen.vending.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import android.util.Log
import androidx.appcompat.app.AlertDialog
import com.renrafen.vending.R
import com.renrafen.vending.SmartVendingApplication
import com.renrafen.vending.manager.analytics.AnalyticsManager
import com.renrafen.vending.manager.bluetooth.BleConnectionRegex
import com.renrafen.vending.manager.facebook.FacebookManager
import com.renrafen.vending.manager.network.http.HttpManager
import com.renrafen.vending.manager.preferences.SharedPreferenceManager
import com.renrafen.vending.manager.transactions.RecoveryTransactionManager
import com.renrafen.vending.model.dto.LoginWithOAuth2Response
import com.renrafen.vending.model.dto.UserPrivacyAndTermsModel
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.persistence.entity.LastTransactionRealm
import com.renrafen.vending.persistence.realm.RealmManager
import com.renrafen.vending.ui.activity.ConfirmEmailActivity
import com.renrafen.vending.ui.activity.MainPageActivity
import com.renrafen.vending.ui.activity.UpdateInfoActivity
import com.renrafen.vending.ui.onboarding.OnboardingActivity
import com.renrafen.vending.ui.update_user_pin_code.UpdateUserPinActivity
import com.renrafen.vending.ui.widget.custom.BaseLoadingListener
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager
import com.renrafen.vending.util.AdditionalDataUtils
import com.renrafen.vending.util.OSUtils
import com.renrafen.vending.util.logger.EventsLog
import com.renrafen.vending.util.logger.LoggableEvents
import com.renrafen.vending.util.logger.logdatamodel.AppInitData
import com.renrafen.vending.util.network.SmartVendingClient
import com.squareup.picasso.Picasso
import integrity.IntegrityManager
import integrity.IntegrityTokenResponse
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.exceptions.CompositeException
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import notification.PushNotificationManager
import retrofit2.HttpException

/**
 * Base of the login screens: what follows a successful login (offline transactions sent, the
 * server's requests at login, the next screen by registration status) and its errors.
 */
abstract class BaseLoginFragment : BaseFragment() {

    /**
     * Optional: every spinner change here goes through a safe call, so with no listener the login
     * simply runs without one.
     */
    private var loadingListener: BaseLoadingListener? = null

    /** The answer of the last login: the custom PIN's result (request 1) goes on with its user. */
    var response: LoginWithOAuth2Response? = null
    /**
     * Set together with response in performLoginForBiometrics.
     */
    var isFirstLogin = false
    /**
     * Passed on to the DB backup and to sendEventLogOnLogin; false until something sets it.
     */
    protected var hasNfc = false
    /** The application context, captured when the screen is attached; the integrity check runs with it. */
    protected var appContext: Context? = null

    /** The generic error screen shown for a failed login, while it is open. */
    protected var genericErrorFullScreen: AlertDialog? = null

    /**
     * The integrity check and the error paths show or hide progress through this listener; null
     * turns that off.
     */
    fun setLoadingListener(listener: BaseLoadingListener?) {
        loadingListener = listener
    }

    /** Shows a message about the login form; null clears it. */
    open fun setError(error: String?) {
        // A null or empty message shows nothing here. Any other message opens a full-screen
        // notice, and subclasses can override this.
        if (!error.isNullOrEmpty()) {
            AlertDialogManager.showFullScreenErrorDialog(requireActivity(), R.string.notice_dialog_title, error)
        }
    }

    /**
     * Sends the logged-in user's transactions made offline (recovery) before going on with the
     * login; with nobody logged in or no current wallet there is nothing to send.
     */
    fun checkRecoveryTransactionsAndProceed(
        response: LoginWithOAuth2Response, pinCode: String, isBiometric: Boolean,
        onSuccess: (LoginWithOAuth2Response, String, Boolean) -> Unit
    ) {
        // Binds the three arguments once, so every path below calls onSuccess with the same
        // values.
        val proceed = { onSuccess(response, pinCode, isBiometric) }
        // && short-circuits, so the Realm is opened only for a logged-in user, and use closes it
        // right after the wallet lookup.
        val hasWallet = UserDAO.isUserLoggedIn() && Realm.getDefaultInstance().use { UserWalletDAO.getCurrentWallet(it) != null }
        // With no user or no wallet, onSuccess runs at once, in this call, and no recovery request
        // is made.
        if (!hasWallet) {
            proceed()
            return
        }
        // All three outcomes of the recovery call (home, success, or no NFC or transaction) go on
        // with the same login; the Activity they pass is not used.
        RecoveryTransactionManager().makeRecoveryCall(false, requireActivity(), object : RecoveryTransactionManager.RecoveryTransactionCallback {
            override fun onMoveToHome() = proceed()
            override fun onRecoverySuccess(activity: Activity) = proceed()
            override fun successWithNoNfcOrTransaction(activity: Activity) = proceed()
        })
    }

    /** A failed login with the stored credentials (biometric access). */
    fun handleLoginExceptionBiometrics(throwable: Throwable) {
        // The spinner is hidden first, whatever branch follows.
        loadingListener?.setLoading(false)
        // Errors that aren't HttpException give a null code, so they skip the 400/401 and 503
        // branches.
        val code = (throwable as? HttpException)?.code()
        // The first matching branch wins, so an HTTP code beats the connection check. For example,
        // a 503 while offline still shows the service-unavailable alert.
        when {
            code == 400 || code == 401 -> AlertDialogManager.showFullScreenErrorDialog(
                requireActivity(), R.string.generic_something_went_wrong_error, getString(R.string.login_biometric_error)
            )
            code == 503 -> showServiceUnavailableFullscreenAlert()
            // Reached only for non-HTTP errors or codes other than 400, 401 and 503 while there is
            // no connection; "1001" is the error code passed to the screen.
            !OSUtils.hasInternetConnection(context) -> showNoConnectionFullScreenForLogin(null, "1001")
            // The dialog is kept in genericErrorFullScreen and cleared on dismiss, so a failure
            // while it is open adds no second dialog. In that case this method shows nothing at
            // all.
            genericErrorFullScreen == null -> genericErrorFullScreen = AlertDialogManager.showFullScreenErrorDialog(
                requireActivity(), R.string.server_generic_error_title, getString(R.string.server_generic_error_desc), errorCode = "1000"
            ).apply { setOnDismissListener { genericErrorFullScreen = null } }
        }
    }

    /**
     * What follows a login with the user's PIN, typed or stored (biometric access): the checks the
     * server's answer asks for (additional data, Play Integrity), then the session (push token,
     * wallet prefixes, the user and consents stored, DB backup, APP_INIT) and the next screen.
     */
    open fun handleLoginSuccessForBiometrics(loginResponse: LoginWithOAuth2Response, pinCode: String, firstLogin: Boolean){
//additional data
        if (!AdditionalDataUtils.checkAdditionalData(loginResponse.additionalData, requireContext())) {
            // A failed additional-data check ends the whole task, not just this screen.
            requireActivity().finishAndRemoveTask()
            return
        }
        // With no additionalResult, the integrity check is skipped entirely.
        if (loginResponse.additionalResult != null) {
            Log.i("NewWelcomeFragment", "additionalResult "+loginResponse.additionalResult)
            // The same parity rule as in handleLoginSuccess: an even leading two-digit value goes
            // through the integrity check, an odd one goes straight to performLoginForBiometrics.
            val value = String(Base64.decode(loginResponse.additionalResult, Base64.DEFAULT),
                Charsets.UTF_8).substring(0, 2)
            // For example, a decoded value starting "42" is even and runs the check, while "37" is
            // odd and skips it.
            if(Integer.parseInt(value).mod(2) == 0) {
                // While appContext is still null this block is skipped, so no check runs and the
                // login does not go on.
                appContext?.let {
                    // The callback gets each IntegrityTokenResponse the manager reports;
                    // loginResponse.sequence is passed as the last argument.
                    IntegrityManager(it, loginResponse.additionalResult!!, { response ->
                        when (response) {
                            is IntegrityTokenResponse.Success -> {
                                // A Success token is sent to the server with the login's access
                                // token and user id, and only a result of exactly "ok" continues
                                // the login. Any other result shows the generic error. The spinner
                                // is on while the call runs and off when it ends, whichever way it
                                // ends.
                                disposables.add(
                                    SmartVendingClient.checkAdditionalResult(
                                        SmartVendingApplication.appContext,
                                        response.token,
                                        loginResponse.accessToken,
                                        loginResponse.userProfile.userId.toString(),
                                        null
                                    )
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.io())
                                        .doOnSubscribe { loadingListener?.setLoading(true) }
                                        .doOnTerminate { loadingListener?.setLoading(false) }
                                        .doOnError { loadingListener?.setLoading(false) }
                                        .subscribe({ responseBase ->
                                            if (responseBase.result != null && responseBase.result == "ok") {
                                                performLoginForBiometrics(loginResponse, firstLogin, pinCode)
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
                                                        // The retry repeats the additional-data check and
                                                        // asks for a new integrity token, not only this
                                                        // server call.
                                                        handleLoginSuccessForBiometrics(
                                                            loginResponse,
                                                            pinCode,
                                                            firstLogin
                                                        )
                                                    },
                                                    null, null, null
                                                )
                                            }
                                        })
                                )
                            }
                            is IntegrityTokenResponse.Loading -> {
                                // Loading only toggles the spinner; it does not move the login
                                // forward.
                                loadingListener?.setLoading(response.isLoading)
                            }
                            is IntegrityTokenResponse.StoreError -> {
                                // When the Play Store can't be used, doLogout(false) runs right
                                // after the dialog is shown, without waiting for the user. The
                                // dialog's button calls doLogout(true).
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
                                // An outdated Play Store shows a dialog with the response's error
                                // code; the login does not go on from here.
                                AlertDialogManager.showFullScreenErrorDialog(requireActivity(), R.string.mandatory_play_update,
                                    getString(R.string.play_store_outdated_error),
                                    R.string.generic_got_it_button,
                                    {

                                    },
                                    null,
                                    {},
                                    response.errorCode
                                )
                            }
                            is IntegrityTokenResponse.NoPlayAccount -> {
                                // With no Play account, a dialog with the response's error code is
                                // shown and the login stops here.
                                AlertDialogManager.showFullScreenErrorDialog(requireActivity(), R.string.mandatory_play_account,
                                    getString(R.string.play_store_no_account_found),
                                    R.string.generic_got_it_button,
                                    null,
                                    null,
                                    null,
                                    response.errorCode
                                )
                            }
                            is IntegrityTokenResponse.ProceedWithoutValidation -> {
                                Log.i("LoginStep2Fragment", "proceeding with no validation")
                                // Goes on with the login as if the check had passed.
                                performLoginForBiometrics(loginResponse, firstLogin, pinCode)
                            }
                            else -> {
                                Log.i("NewWelcomeFragment", "IntegrityTokenResponse is not success")
                                // Any response type not handled above closes the task.
                                requireActivity().finishAndRemoveTask()
                            }
                        }
                    }, loginResponse.sequence)
                }
            } else {
                Log.i("NewWelcomeFragment", "additionalResult check failed, proceed with flat login procedure")
                // An odd value skips the integrity check and goes straight on with the login.
                performLoginForBiometrics(loginResponse, firstLogin, pinCode)
            }
        } else {
            Log.i("NewWelcomeFragment", "additionalResult is null, proceed with flat login procedure")
            performLoginForBiometrics(loginResponse, firstLogin, pinCode)
        }
    }

    private fun performLoginForBiometrics(loginResponse: LoginWithOAuth2Response, isFirstFbLogin: Boolean, pinCode: String){
        // These two fields let onActivityResult continue with this login after the PIN screen.
        this.response = loginResponse
        this.isFirstLogin = isFirstFbLogin
        // Sent only while attached; a detached fragment has a null context and skips the push
        // token.
        context?.let { PushNotificationManager.sendPushTokenToServer(it) }

        // The wallet prefixes regex goes into BleConnectionRegex and is saved under
        // LAST_MULTI_WALLET_REGEX, so both hold the same value.
        BleConnectionRegex.value = loginResponse.userProfile.walletPrefixesRegex
        SharedPreferenceManager.get()
            .save(
                "LAST_MULTI_WALLET_REGEX",
                loginResponse.userProfile.walletPrefixesRegex
            )
        // use closes the Realm instance after the block, including on an exception. Everything
        // below, saves included, runs while it is open.
        Realm.getDefaultInstance().use { realm ->
            with(UserWalletDAO.getCurrentWallet(realm)) {
                // With no current wallet, no analytics properties are set.
                this?.let { walletRealm ->
                    loginResponse.userProfile.wallets.forEach { wallet ->
                        loginResponse.userProfile.wallets.forEach {
                            // Analytics properties are set only for wallets with the same brand as
                            // the current wallet and a non-empty services list. The last flag is
                            // whether any service has type STARS.
                            if (it.walletBrand == walletRealm.walletBrand &&
                                !it.walletServicesList.isNullOrEmpty()
                            ) {
                                AnalyticsManager.getInstance(context).apply {
                                    logFirebaseSetPropertiesAfterToken(
                                        it.walletMainOfficeCod,
                                        loginResponse.userProfile.userPrivacy.isPersonalDataElaboration.toString(),
                                        loginResponse.userProfile.userPrivacy.isPromotionalCommunication.toString(),
                                        (it.walletServicesList.any { it.type?.name == "STARS"}).toString()
                                    )
                                }
                            }
                        }
                    }
                }
            }

            // Every login that reaches this point sets SHOW_FOOTER_MESSAGE to true and
            // LOGOUT_FOR_CHANGE_PASSWORD to false.
            SharedPreferenceManager.get().save("SHOW_FOOTER_MESSAGE", true)
            SharedPreferenceManager.get().save("LOGOUT_FOR_CHANGE_PASSWORD", false)
            // The profile image URL is a fixed base plus profileImgLink. Picasso's cached copy for
            // it is dropped, so the next load fetches the image again.
            val nexiMediaUrl = "https://vending.example:443/smart-vending-webapp/rest/oauth2/app-service/" + loginResponse.userProfile.profileImgLink
            val url = Uri.parse(nexiMediaUrl)
            Picasso.get().invalidate(url)
            val userId = loginResponse.userProfile.userId.toString()
            // Stores the profile with the PIN and both tokens first; updateUserDataAfterLogin then
            // runs with the whole response.
            UserDAO.saveUserFirstLoginData(loginResponse.userProfile, pinCode,
                loginResponse.accessToken, loginResponse.refreshToken,
                loginResponse.expiresIn, loginResponse.qrCodeEnabled,
                loginResponse.accountDeletionThreshold
            )

            UserDAO.updateUserDataAfterLogin(loginResponse)
            // Checked after the saves above. A null or false forceSendLocalDb sends no backup;
            // true sends it with the user id converted to Int.
            if (UserDAO.isUserLoggedIn()) {
                if (loginResponse.userProfile.forceSendLocalDb != null) {
                    if (loginResponse.userProfile.forceSendLocalDb) {
                        sendDBBackUpToServer(loginResponse.userProfile.userId.toInt(), hasNfc)
                    }
                }
            }

            // APP_INIT is logged before navigation, and REGISTRATION_COMPLETED sends the session
            // log right after in sendEventLogOnLogin.
            EventsLog.logEvent(
                LoggableEvents.Events.APP_INIT, AppInitData(
                    false, false,
                    null, null, SmartVendingApplication.startCheckEnv
                )
            )
            // Navigation runs inside the use block, so the Realm instance stays open until it
            // returns.
            proceedWithNavigation(loginResponse, userId, isFirstFbLogin)
        }
    }

    protected open fun proceedWithNavigation(loginResponse: LoginWithOAuth2Response, userId: String, isFirstFbLogin: Boolean) {
        // Open for subclasses. The registration status string picks the screen, and any unknown
        // status shows the generic error.
        when (loginResponse.userProfile.registrationStatus) {
            "USER_INFO_NOT_CONFIRMED" -> {
                // A user who must set a custom PIN goes through UpdateUserPinActivity first. Its
                // OK result (request code 1) continues to the info-update screen in
                // onActivityResult.
                if (loginResponse.userProfile.hasToInsertCustomPinCode()) {
                    // The disableBackNavigation extra is set so the PIN screen starts with back
                    // navigation turned off.
                    val intent = Intent(requireContext(), UpdateUserPinActivity::class.java)
                    intent.putExtra("disableBackNavigation", true)
                    startActivityForResult(intent, 1)
                } else
                    goToConfirmEmailActivity(userId)
            }
            "REGISTRATION_COMPLETED" -> {
                // A completed registration first deletes transactions already credited, then sends
                // the session log, then opens the main page.
                cleanOldTransaction()
                sendEventLogOnLogin(hasNfc)
                val userPrivacyModel = loginResponse.userProfile.userPrivacy
                val newUser = loginResponse.userProfile.newUser
                goToMainPageActivity(userPrivacyModel, isFirstFbLogin, newUser, loginResponse.profileCompleteAction, loginResponse.userProfile.hasToInsertCustomPinCode())
            }
            "ONBOARDING_CREATE_WALLET" -> {
                goToOnBoardingCreateWalletActivity()
            }
            "ONBOARDING_LEGAL_CONTENT" -> {
                goToOnBoardingLegalContentActivity()
            }
            else -> {
                Log.w("LoginStep2Fragment", "Registration status not handled.")
                showFullScreenGenericError()
            }
        }
    }

    /**
     * An account whose phone number isn't confirmed goes on to confirm it, with the Facebook
     * profile's id and birth date when there is one.
     */
    protected fun confirmFbPhoneNumber(
        loginResponse: LoginWithOAuth2Response, fbTokenForOAuthToken: String,
        onGoToConfirmFbPhoneNumber: (String, String, String, String, Long?) -> Unit
    ) {
        // onGoToConfirmFbPhoneNumber is called from getProfileInfo's callback, whose second
        // argument is ignored.
        FacebookManager.getInstance().getProfileInfo { data, _ ->
            if (data != null) {
                // A profile with no "id" key sends an empty fbId; the birth date goes as its time
                // value, or null when none is found.
                val fbId = if (data.has("id")) data["id"] as String else ""
                val profBirthDate = FacebookManager.getInstance().getBirthDayDateFromFBObject(data)
                onGoToConfirmFbPhoneNumber(
                    loginResponse.userProfile.userId.toString(),
                    loginResponse.accessToken, fbId, fbTokenForOAuthToken, profBirthDate?.time
                )
            } else {
                // Without profile data, the token is passed in both the fbId and token
                // slots, and no birth date is sent.
                onGoToConfirmFbPhoneNumber(loginResponse.userProfile.userId.toString(), loginResponse.accessToken, fbTokenForOAuthToken, fbTokenForOAuthToken, null)
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request 1 goes on, and only when a login response is stored; a
        // cancelled PIN screen leaves the user here.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // Result of UpdateUserPinActivity, started with request code 1 from
            // proceedWithNavigation. It continues with the userId of the response stored by the
            // last login.
            if (response != null)
                goToUpdateInfoActivity(response?.userProfile?.userId.toString())
        }
    }

    /** Sends the server the copy of the user's stored transactions it asked for. */
    fun sendDBBackUpToServer(userId: Int, hasNfc: Boolean) {
        // copyFromRealm detaches the results, so they stay usable after use closes the Realm and
        // while the upload runs on the io scheduler.
        val transactions = Realm.getDefaultInstance().use { realm ->
            realm.copyFromRealm(RealmManager.getAllLastTransactionsByUserId(realm, userId.toString()))
        }
        // Success is ignored and errors are only printed; the subscription is kept in disposables.
        disposables.add(
            SmartVendingClient.sendDbBackup(requireContext(), userId.toString(), hasNfc, transactions)
                .subscribeOn(Schedulers.io())
                .subscribe({}, { it.printStackTrace() })
        )
    }

    /** Deletes the stored transactions the server already has. */
    fun cleanOldTransaction() {
        // executeTransaction wraps the delete in one write. Only rows with creditSent equal to 1
        // are removed; the others stay for a later send.
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                it.where(LastTransactionRealm::class.java).equalTo("creditSent", 1).findAll().deleteAllFromRealm()
            }
        }
    }

    /** Sends the events logged until the login (e.g. APP_INIT) with the session log. */
    fun sendEventLogOnLogin(hasNfc: Boolean) {
        EventsLog.sendSessionLogToServer(requireContext())
    }

    /**
     * Like every navigation helper below, it goes through goTo, so the login screen finishes
     * behind MainPageActivity.
     */
    fun goToMainPageActivity(
        userPrivacy: UserPrivacyAndTermsModel?, isFirstFbLogin: Boolean, newUser: Boolean?,
        profileCompleteAction: Any?, hasToInsertCustomPinCode: Boolean
    ) = goTo(Intent(requireContext(), MainPageActivity::class.java))

    /**
     * The user id travels as a string in the USER_ID extra.
     */
    fun goToUpdateInfoActivity(userId: String) =
        goTo(Intent(requireContext(), UpdateInfoActivity::class.java).putExtra("USER_ID", userId))

    fun goToConfirmEmailActivity(userId: String) =
        goTo(Intent(requireContext(), ConfirmEmailActivity::class.java).putExtra("USER_ID", userId))

    /**
     * OnboardingActivity gets the step to show through the frgToLoad extra:
     * ONBOARDING_CREATE_WALLET here, ONBOARDING_LEGAL_CONTENT below.
     */
    fun goToOnBoardingCreateWalletActivity() = goTo(
        Intent(requireContext(), OnboardingActivity::class.java).putExtra("frgToLoad", OnboardingActivity.ONBOARDING_CREATE_WALLET)
    )

    fun goToOnBoardingLegalContentActivity() = goTo(
        Intent(requireContext(), OnboardingActivity::class.java).putExtra("frgToLoad", OnboardingActivity.ONBOARDING_LEGAL_CONTENT)
    )

    /** Opens the screen after the login, closing the login screens. */
    private fun goTo(intent: Intent) {
        // finish() after startActivity closes the host activity, so going back from the new screen
        // does not return to the login.
        startActivity(intent)
        requireActivity().finish()
    }
}
