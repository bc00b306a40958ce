package com.renrafen.vending.ui.fragment

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AlertDialog
import com.renrafen.vending.R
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
import com.renrafen.vending.ui.widget.custom.BaseLoadingListener
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager
import com.renrafen.vending.util.OSUtils
import com.renrafen.vending.util.logger.EventsLog
import com.renrafen.vending.util.network.SmartVendingClient
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import retrofit2.HttpException

/**
 * Base of the login screens: what follows a successful login (offline transactions sent, the
 * server's requests at login, the next screen by registration status) and its errors.
 */
abstract class BaseLoginFragment : BaseFragment() {

    private var loadingListener: BaseLoadingListener? = null

    /** The generic error screen shown for a failed login, while it is open. */
    protected var genericErrorFullScreen: AlertDialog? = null

    fun setLoadingListener(listener: BaseLoadingListener?) {
        loadingListener = listener
    }

    /** Shows a message about the login form; null clears it. */
    open fun setError(error: String?) {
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
        val proceed = { onSuccess(response, pinCode, isBiometric) }
        val hasWallet = UserDAO.isUserLoggedIn() && Realm.getDefaultInstance().use { UserWalletDAO.getCurrentWallet(it) != null }
        if (!hasWallet) {
            proceed()
            return
        }
        RecoveryTransactionManager().makeRecoveryCall(false, requireActivity(), object : RecoveryTransactionManager.RecoveryTransactionCallback {
            override fun onMoveToHome() = proceed()
            override fun onRecoverySuccess(activity: Activity) = proceed()
            override fun successWithNoNfcOrTransaction(activity: Activity) = proceed()
        })
    }

    /** A failed login with the stored credentials (biometric access). */
    fun handleLoginExceptionBiometrics(throwable: Throwable) {
        loadingListener?.setLoading(false)
        val code = (throwable as? HttpException)?.code()
        when {
            code == 400 || code == 401 -> AlertDialogManager.showFullScreenErrorDialog(
                requireActivity(), R.string.generic_something_went_wrong_error, getString(R.string.login_biometric_error)
            )
            code == 503 -> showServiceUnavailableFullscreenAlert()
            !OSUtils.hasInternetConnection(context) -> showNoConnectionFullScreenForLogin(null, "1001")
            genericErrorFullScreen == null -> genericErrorFullScreen = AlertDialogManager.showFullScreenErrorDialog(
                requireActivity(), R.string.server_generic_error_title, getString(R.string.server_generic_error_desc), errorCode = "1000"
            ).apply { setOnDismissListener { genericErrorFullScreen = null } }
        }
    }

    /** Sends the server the copy of the user's stored transactions it asked for. */
    fun sendDBBackUpToServer(userId: Int, hasNfc: Boolean) {
        val transactions = Realm.getDefaultInstance().use { realm ->
            realm.copyFromRealm(RealmManager.getAllLastTransactionsByUserId(realm, userId.toString()))
        }
        disposables.add(
            SmartVendingClient.sendDbBackup(requireContext(), userId.toString(), hasNfc, transactions)
                .subscribeOn(Schedulers.io())
                .subscribe({}, { it.printStackTrace() })
        )
    }

    /** Deletes the stored transactions the server already has. */
    fun cleanOldTransaction() {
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

    fun goToMainPageActivity(
        userPrivacy: UserPrivacyAndTermsModel?, isFirstFbLogin: Boolean, newUser: Boolean?,
        profileCompleteAction: Any?, hasToInsertCustomPinCode: Boolean
    ) = goTo(Intent(requireContext(), MainPageActivity::class.java))

    fun goToUpdateInfoActivity(userId: String) =
        goTo(Intent(requireContext(), UpdateInfoActivity::class.java).putExtra("USER_ID", userId))

    fun goToConfirmEmailActivity(userId: String) =
        goTo(Intent(requireContext(), ConfirmEmailActivity::class.java).putExtra("USER_ID", userId))

    fun goToOnBoardingCreateWalletActivity() = goTo(
        Intent(requireContext(), OnboardingActivity::class.java).putExtra("frgToLoad", OnboardingActivity.ONBOARDING_CREATE_WALLET)
    )

    fun goToOnBoardingLegalContentActivity() = goTo(
        Intent(requireContext(), OnboardingActivity::class.java).putExtra("frgToLoad", OnboardingActivity.ONBOARDING_LEGAL_CONTENT)
    )

    /** Opens the screen after the login, closing the login screens. */
    private fun goTo(intent: Intent) {
        startActivity(intent)
        requireActivity().finish()
    }
}
