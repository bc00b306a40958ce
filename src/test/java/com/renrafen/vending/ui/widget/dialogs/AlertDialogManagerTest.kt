/*
 * Checks that each AlertDialogManager entry point shows a dialog with the expected title, message
 * and button texts, and that pressing its button runs the given action once and closes the dialog.
 * Both tests count presses in the shared clicks field, which the click lambda and the
 * DialogInterface listener both increment. The total at the end of a test therefore counts every
 * press across that test's dialogs. The check helper holds the per-dialog assertions and takes the
 * view ids as arguments, because the Alert kinds, the full-screen dialogs and the communication
 * dialogs use different layouts.
 */
package com.renrafen.vending.ui.widget.dialogs

import android.app.Dialog
import android.content.DialogInterface
import android.webkit.WebView
import android.widget.TextView
import com.renrafen.vending.R
import com.renrafen.vending.ui.activity.MainPageActivity
import com.renrafen.vending.ui.utils.Alert
import com.squareup.picasso.Picasso
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AlertDialogManagerTest {
    /**
     * JUnit builds a new instance of this class for each test, so each test gets its own activity
     * and clicks starts at zero.
     */
    private val activity = Robolectric.buildActivity(MainPageActivity::class.java).setup().get()
    private val title = activity.getString(R.string.notice_dialog_title)
    private val message = activity.getString(R.string.generic_temporary_error_retry)
    private var clicks = 0
    /**
     * The trailing Unit makes this a () -> Unit; without it the lambda would return the Int of
     * clicks++.
     */
    private val click = { clicks++; Unit }
    private val listener = DialogInterface.OnClickListener { _, _ -> clicks++ }

    /**
     * The !! turns a wrong view id into a NullPointerException, so a layout without that id fails
     * the test.
     */
    private fun Dialog.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    /** The dialog shows the title, message and button label; its button runs the action once and closes it. */
    private fun check(dialog: Dialog, titleId: Int, messageId: Int, buttonId: Int, titleText: String = title, messageText: String = message) {
        // Recording the count first lets check run many times in one test and still require
        // exactly one more press per dialog.
        val before = clicks
        assertEquals(titleText, dialog.text(titleId))
        assertEquals(messageText, dialog.text(messageId))
        assertEquals(activity.getString(R.string.retry), dialog.text(buttonId))
        dialog.findViewById<TextView>(buttonId)!!.performClick()
        assertEquals(before + 1, clicks)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun everyAlertKindOpensWithItsTextsAndItsPrimaryButtonRunsTheAction() {
        listOf(
            Alert.Simple(R.string.notice_dialog_title, R.string.generic_temporary_error_retry, R.string.retry, click),
            Alert.SimpleWithMessage(R.string.notice_dialog_title, message, R.string.retry, click),
            Alert.SimpleWithImage(R.string.notice_dialog_title, message, R.drawable.arg_popup_image_placeholder, R.string.retry, click),
            Alert.Animated(R.string.notice_dialog_title, R.string.generic_temporary_error_retry, R.raw.alert_dark, R.string.retry, click),
            Alert.AnimatedWithMessage(R.string.notice_dialog_title, message, R.raw.alert_dark, R.string.retry, click)
        ).forEach {
            // The five Alert kinds are read through the alert_ ids; the !! fails if
            // showNewAlertDialog returns null for any of them.
            check(AlertDialogManager.showNewAlertDialog(activity, it)!!, R.id.alert_title_txt, R.id.alert_message_txt, R.id.alert_primary_btn)
        }
        listOf(
            Alert.Fullscreen(R.string.notice_dialog_title, R.string.generic_temporary_error_retry, R.string.retry, click),
            Alert.FullscreenWithMessage(R.string.notice_dialog_title, message, R.string.retry, click)
        ).forEach {
            // The two full-screen Alert kinds use the unprefixed ids instead.
            check(AlertDialogManager.showNewAlertDialog(activity, it)!!, R.id.title_txt, R.id.message_txt, R.id.primary_btn)
        }
        // Five dialogs from the first list plus two from the second, one press each, gives 7.
        assertEquals(7, clicks)
    }

    @Test
    fun fullScreenCommunicationAdvertisingAndWebDialogsOpenWithTheirTextsAndTheirButtonRunsTheAction() {
        // The errorCode argument is shown in its own view with a fixed prefix, so "1000" is read
        // back as "Error code: 1000".
        val error = AlertDialogManager.showFullScreenErrorDialog(activity, R.string.notice_dialog_title, message, R.string.retry, click, errorCode = "1000")
        assertEquals("Error code: 1000", error.text(R.id.error_code))
        check(error, R.id.title_txt, R.id.message_txt, R.id.primary_btn)
        // This dialog ignores a caller's title and message: it shows the no-gift title and formats
        // the given name into its message, so both expected texts are passed to check.
        check(
            AlertDialogManager.showFullScreenNoGiftDialog(activity, "ACME", R.string.retry, click), R.id.title_txt, R.id.message_txt, R.id.primary_btn,
            activity.getString(R.string.no_gift_banner_title), activity.getString(R.string.no_gift_fullscreen_message, "ACME")
        )
        // The three function references share one parameter list, so one call shape covers them;
        // the last two arguments are passed as null.
        listOf(
            AlertDialogManager::showFullScreenHappyDialog, AlertDialogManager::showFullScreenCheckDialog, AlertDialogManager::showFullCartDialog
        ).forEach {
            check(it(activity, R.string.notice_dialog_title, message, R.string.retry, click, null, null), R.id.title_txt, R.id.message_txt, R.id.primary_btn)
        }

        // This method returns no dialog, so the test reads the most recent dialog from
        // ShadowDialog.
        AlertDialogManager.showCommunicationDialog(activity, R.string.notice_dialog_title, R.string.generic_temporary_error_retry, R.string.retry, listener)
        check(ShadowDialog.getLatestDialog(), R.id.title_txt, R.id.message_txt, R.id.button_txt)
        AlertDialogManager.showNewCommunicationDialog(
            activity, R.string.notice_dialog_title, R.string.generic_temporary_error_retry, R.string.retry, listener, R.string.generic_close, listener
        )
        check(ShadowDialog.getLatestDialog(), R.id.title_txt, R.id.message_txt, R.id.button_action_txt)

        // Set once per sandbox: another test may have set it already.
        runCatching { Picasso.setSingletonInstance(Picasso.Builder(activity).build()) }
        // With the three trailing arguments null, the dialog still uses the alert_ layout checked
        // below.
        AlertDialogManager.showAdvDialog(activity, R.string.notice_dialog_title, R.string.generic_temporary_error_retry, R.string.retry, listener, null, null, null)
        check(ShadowDialog.getLatestDialog(), R.id.alert_title_txt, R.id.alert_message_txt, R.id.alert_primary_btn)

        AlertDialogManager.showWebViewPromoDetailDialog(activity, "<p>Two for one</p>", R.string.retry, listener)
        val web = ShadowDialog.getLatestDialog()
        // The HTML handed to the dialog must reach the WebView through loadDataWithBaseURL, which
        // the shadow records.
        assertTrue(shadowOf(web.findViewById<WebView>(R.id.dialog_web_view)!!).lastLoadDataWithBaseURL.data.contains("Two for one"))
        web.findViewById<TextView>(R.id.dialog_btn)!!.performClick()
        // Error, no-gift, the three full-screen references, the two communication dialogs, the
        // advertising dialog and this one make 9 presses.
        assertEquals(9, clicks)
        assertFalse(web.isShowing)
    }
}
