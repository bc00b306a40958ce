/*
 * Tests which dialog ErrorManager shows for each kind of failure, and that the dialog's action
 * button runs the action passed in. A MainPageActivity hosts the dialogs. Each case shows a dialog
 * and reads it back as the latest one, so the cases run one after another. The errors are a plain
 * IOException or Retrofit HttpExceptions built from a status code and a JSON body.
 */
package com.renrafen.vending.manager.error

import android.widget.TextView
import com.renrafen.vending.R
import com.renrafen.vending.ui.activity.MainPageActivity
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class ErrorManagerTest {
    private val activity = Robolectric.buildActivity(MainPageActivity::class.java).setup().get()

    /**
     * Builds the HttpException that a failed Retrofit call throws, with the given status and body;
     * the default body is an empty JSON object.
     */
    private fun http(code: Int, body: String = "{}") = HttpException(Response.error<Any>(code, body.toResponseBody()))

    /** Shows the dialog for the error; returns its title and message, and how many times its action button ran the action. */
    private fun dialogFor(error: Throwable, actionButton: Int): Triple<String, String, Int> {
        var actions = 0
        // The action only counts its runs, so the returned number shows whether the button reached
        // it.
        ErrorManager.checkErrorMessage(error, activity, "USER_REGISTRATION") { actions++ }
        // Returns the most recently shown dialog, which here is the one checkErrorMessage just
        // opened.
        val dialog = ShadowDialog.getLatestDialog()
        val texts = dialog.findViewById<TextView>(R.id.title_txt)!!.text.toString() to dialog.findViewById<TextView>(R.id.message_txt)!!.text.toString()
        dialog.findViewById<TextView>(actionButton)!!.performClick()
        return Triple(texts.first, texts.second, actions)
    }

    private fun text(id: Int) = activity.getString(id)

    @Test
    fun eachKindOfErrorGetsItsDialogWhoseButtonRunsTheAction() {
        // An IOException gives the no-connection dialog with its login message, also for the
        // USER_REGISTRATION flow.
        assertEquals(
            Triple(text(R.string.no_connection_alert_title), text(R.string.no_connection_alert_desc_for_login), 1),
            dialogFor(IOException("no route"), R.id.secondary_btn)
        )
        assertEquals(
            Triple(text(R.string.courtesy_page_title), text(R.string.courtesy_page_message), 1),
            dialogFor(http(503), R.id.secondary_btn)
        )
        assertEquals(
            Triple(text(R.string.generic_something_went_wrong_error), text(R.string.update_app_version_no_longer_supported), 1),
            dialogFor(http(401), R.id.primary_btn)
        )
        // For a 422, the dialog shows the message field of the server's body as its text.
        assertEquals(
            Triple(text(R.string.notice_dialog_title), "Already registered", 1),
            dialogFor(http(422, """{"result":"ko","message":"Already registered"}"""), R.id.primary_btn)
        )
        assertEquals(
            Triple(text(R.string.server_generic_error_title), text(R.string.server_generic_error_desc), 1),
            dialogFor(http(500), R.id.secondary_btn)
        )
    }
}
