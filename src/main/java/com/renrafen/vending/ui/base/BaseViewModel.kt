/*
 * Gives view models LiveData channels for alerts, loading and lost connection, plus helpers that
 * post ready-made alerts. Each alert or loading value is wrapped in Event so an observer can
 * handle it once. The helpers use postValue, so they can be called off the main thread.
 */
package com.renrafen.vending.ui.base

import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renrafen.vending.R
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.utils.Event
import com.renrafen.vending.util.network.models.ResultWrapper

/** Base of the app's view models: the alerts and the loading state their screens observe. */
abstract class BaseViewModel : ViewModel() {

    val alertDialog = MutableLiveData<Event<Alert>>()
    val showLoading = MutableLiveData<Event<Boolean>>()
    /** No connection: what the alert's close (first) and retry (second) buttons do. */
    val noConnection = MutableLiveData<Pair<() -> Unit, () -> Unit>>()

    /**
     * Runs the call and returns its result unchanged.
     */
    suspend fun <T> wrapApiCall(call: suspend () -> ResultWrapper<T>): ResultWrapper<T> = call()

    fun showGenericErrorFullScreen(onClose: (() -> Unit)? = null) {
        alertDialog.postValue(
            Event(Alert.Fullscreen(R.string.server_generic_error_title, R.string.server_generic_error_desc, R.string.generic_close, onClose))
        )
    }

    fun showSimpleAlert(@StringRes title: Int, @StringRes body: Int, onClick: () -> Unit) {
        alertDialog.postValue(Event(Alert.Simple(title, body, R.string.ok, onClick)))
    }

    /**
     * onClick may be null, in which case the alert's close button has no action attached.
     */
    fun showGenericErrorAlert(onClick: (() -> Unit)? = null) {
        alertDialog.postValue(Event(Alert.Simple(R.string.notice_dialog_title, R.string.generic_temporary_error_retry, R.string.generic_close, onClick)))
    }
}
