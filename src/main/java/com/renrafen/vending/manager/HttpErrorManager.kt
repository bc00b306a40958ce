package com.renrafen.vending.manager

import android.app.Activity
import android.content.Context
import com.google.gson.Gson
import com.renrafen.vending.R
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.widget.dialogs.AlertDialogManager
import com.renrafen.vending.util.network.models.BaseResponse
import retrofit2.HttpException

/**
 * Shows the message the server sent with an HTTP error. Returns true when it did; false when the
 * error carries no message or there is no activity to show it in, so the caller handles it.
 */
object HttpErrorManager {

    fun handleHttpError(throwable: Throwable, context: Context): Boolean {
        val activity = context as? Activity ?: return false
        val body = (throwable as? HttpException)?.response()?.errorBody()?.string() ?: return false
        val message = runCatching { Gson().fromJson(body, BaseResponse::class.java)?.message }.getOrNull() ?: return false
        AlertDialogManager.showNewAlertDialog(
            activity,
            Alert.FullscreenWithMessage(R.string.notice_dialog_title, message, R.string.generic_close, null, null, null, null),
            null
        )
        return true
    }
}
