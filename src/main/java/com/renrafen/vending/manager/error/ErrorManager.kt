package com.renrafen.vending.manager.error

import android.app.Activity
import com.google.gson.Gson
import com.renrafen.vending.R
import com.renrafen.vending.manager.CrashlyticsManager
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager
import com.renrafen.vending.util.OSUtils
import com.renrafen.vending.util.network.models.BaseResponse
import retrofit2.HttpException
import java.io.IOException

/** Shows the dialog that fits a failed request; the dialog's action button runs the caller's action. */
object ErrorManager {

    /**
     * Offline or a connection failure: no connection, retry. HTTP 503: service unavailable,
     * retry. HTTP 401 (an app version the server refuses): go to the store. HTTP 412/422: the
     * server's message, OK. Anything else: the server's message or a generic one, retry.
     */
    @JvmStatic
    fun checkErrorMessage(error: Throwable, activity: Activity, requestType: String, action: () -> Unit) {
        val code = (error as? HttpException)?.code()
        val message = (error as? HttpException)?.let { serverMessage(it) }
        when {
            code == null && (error is IOException || !OSUtils.hasInternetConnection(activity)) -> AlertDialogManager.showFullScreenErrorDialog(
                activity, R.string.no_connection_alert_title, activity.getString(R.string.no_connection_alert_desc_for_login),
                R.string.generic_close, null, R.string.retry, action, "1001"
            )
            code == 503 -> AlertDialogManager.showFullScreenErrorDialog(
                activity, R.string.courtesy_page_title, activity.getString(R.string.courtesy_page_message),
                R.string.generic_close, null, R.string.retry, action, "1013"
            )
            code == 401 -> AlertDialogManager.showFullScreenErrorDialog(
                activity, R.string.generic_something_went_wrong_error, activity.getString(R.string.update_app_version_no_longer_supported),
                R.string.go_to_store, action, null, null, null
            )
            code == 412 || code == 422 -> AlertDialogManager.showFullScreenErrorDialog(
                activity, R.string.notice_dialog_title, message ?: activity.getString(R.string.server_generic_error_desc),
                R.string.ok, action, null, null, null
            )
            else -> AlertDialogManager.showFullScreenErrorDialog(
                activity, R.string.server_generic_error_title, message ?: activity.getString(R.string.server_generic_error_desc),
                R.string.generic_close, null, R.string.retry, action, "1000"
            )
        }
        CrashlyticsManager.sendLogForGenericError(error, code?.toString() ?: "", requestType)
    }

    private fun serverMessage(error: HttpException): String? = runCatching {
        Gson().fromJson(error.response()?.errorBody()?.string(), BaseResponse::class.java)?.message
    }.getOrNull()?.takeIf { it.isNotBlank() }
}
