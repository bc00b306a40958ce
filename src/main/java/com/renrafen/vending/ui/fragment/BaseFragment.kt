/*
 * Shared base for the app's fragments: it records a screen view when each is created, turns common
 * failures into dialogs through AlertDialogManager, and ties RxJava work to the fragment's life.
 * Subclasses add subscriptions to disposables, which onDestroy disposes. They call
 * observeViewModel only once their view exists, because it observes with viewLifecycleOwner.
 * handleHttpError applies the shared handling first and returns false so the caller can fall back
 * to its own.
 */
package com.renrafen.vending.ui.fragment

import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.renrafen.vending.R
import com.renrafen.vending.manager.analytics.AnalyticsManager
import com.renrafen.vending.manager.network.http.HttpManager
import com.renrafen.vending.ui.base.BaseViewModel
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager
import com.renrafen.vending.util.ViewUtil
import io.reactivex.disposables.CompositeDisposable
import loginStep2.LoginStep2Fragment
import retrofit2.HttpException
import signUpStep1.SignUpStep1Fragment
import javax.net.ssl.SSLPeerUnverifiedException

abstract class BaseFragment : Fragment() {

    /**
     * Owned by the fragment and disposed once in onDestroy; anything added after that is disposed
     * at once by CompositeDisposable instead of running.
     */
    protected val disposables = CompositeDisposable()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The reported name is the runtime subclass name, so each concrete fragment is tracked
        // under its own class name rather than BaseFragment.
        AnalyticsManager.getInstance(requireContext()).trackScreenView(
            requireActivity(),
            javaClass.simpleName
        )
    }

    protected fun showGenericErrorAlert(onClickListener: DialogInterface.OnClickListener? = null) {
        AlertDialogManager.showAlert(
            requireContext(),
            R.string.notice_dialog_title,
            R.string.generic_temporary_error_retry,
            buttonClick = onClickListener
        )
    }

    /**
     * With no listener the retry label also resolves to null, so the dialog has only the close
     * button; passing a listener adds a retry button that runs it.
     */
    protected fun showNoConnectionAlert(retryClickListener: (() -> Unit)? = null) {
        AlertDialogManager.showNewAlertDialog(
            requireActivity(),
            Alert.FullscreenWithMessage(
                R.string.notice_dialog_title,
                getString(R.string.error_no_internet_connection),
                R.string.generic_close,
                null,
                retryClickListener?.let { R.string.retry },
                retryClickListener
            )
        )
    }

    protected fun showNoConnectionFullScreenForLogin(
        retryClickListener: (() -> Unit)? = null,
        error: String? = null
    ) {
        AlertDialogManager.showFullScreenErrorDialog(
            requireActivity(),
            R.string.no_connection_alert_title,
            getString(R.string.no_connection_alert_desc_for_login),
            R.string.generic_close,
            null,
            retryClickListener?.let { R.string.retry },
            retryClickListener,
            error
        )
    }

    protected fun showFullScreenGenericError(error: String? = null) {
        AlertDialogManager.showFullScreenErrorDialog(
            requireActivity(),
            R.string.server_generic_error_title,
            getString(R.string.server_generic_error_desc),
            errorCode = error
        )
    }

    /**
     * False means the back press was not consumed; subclasses that handle it themselves override
     * this and return true.
     */
    open fun handleBackPress(): Boolean {
        return false
    }

    /** Shows the alerts the view model posts; while it loads, touch is blocked. */
    open fun observeViewModel(viewModel: BaseViewModel) {
        // An alert is shown only when the event hands back non-null content, so an event already
        // consumed is skipped when the observer re-attaches.
        viewModel.alertDialog.observe(viewLifecycleOwner) { it.getContentIfNotHandledOrReturnNull()?.let { alert -> AlertDialogManager.showNewAlertDialog(requireActivity(), alert) } }
        // Touch is turned off while loading is true and back on when it is false, so each true
        // needs a later false to restore input.
        viewModel.showLoading.observe(viewLifecycleOwner) { it.getContentIfNotHandledOrReturnNull()?.let { loading -> ViewUtil.enableDisableTouchInView(requireActivity(), !loading) } }
    }

    /**
     * Returns true when the error was dealt with here; for example a 500 HttpException falls to
     * else and returns false, leaving the message to the caller.
     */
    protected fun handleHttpError(error: Throwable): Boolean {
        return when {
            error is HttpException && error.code() == 503 -> {
                //GENERIC HTTP ERROR 503
                true
            }

            error is HttpException && error.code() == 401 -> {
                //Refresh Token Expired. Go Back To Login
                Toast.makeText(requireContext(), R.string.refresh_expired, Toast.LENGTH_LONG).show()
                HttpManager.getInstance().doRequest().doLogout(false)
                true
            }

            error is SSLPeerUnverifiedException -> {
                //SSL Error. Server Can't Be Trusted. Go Back To Login.
                HttpManager.getInstance().doRequest().doLogoutForServiceUnavailable()
                true
            }

            else -> false
        }
    }

    protected fun showServiceUnavailableFullscreenAlert() {
        AlertDialogManager.showFullScreenErrorDialog(
            requireActivity(),
            R.string.server_generic_error_title,
            if ((this is LoginStep2Fragment) || (this is SignUpStep1Fragment)) {
                getString(R.string.server_generic_error_on_token_login)
            } else {
                getString(R.string.server_internal_error_desc)
            },
            R.string.generic_close,
            errorCode = "1013"
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs in onDestroy rather than onDestroyView, so subscriptions outlive the view
        // until the fragment itself goes away.
        disposables.dispose()
    }
}
