/*
 * Builds and shows the app's modal popups as AndroidX AlertDialogs, almost all of them wrapped
 * around a view-binding layout. The custom builders follow the same path. Each one inflates its
 * layout, hooks system-bar insets through applyInsets, calls show() with cancelling turned off,
 * and only then fills the texts and wires the buttons. Most buttons dismiss the dialog before
 * running the caller's callback. Card, full-screen error and web variants differ mainly in layout,
 * window style and which parts are optional, and many of them send the shown message text to
 * CrashlyticsManager. The only state kept between calls is clickableAlertDialog, which
 * showClickableAlert and showWarningAlert share so that only one of those two is on screen at a
 * time.
 */
package com.renrafen.vending.ui.widget.dialogs

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.cardview.widget.CardView
import androidx.core.graphics.drawable.toDrawable
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import com.airbnb.lottie.LottieAnimationView
import com.renrafen.vending.R
import com.renrafen.vending.databinding.DialogAlertAdvBinding
import com.renrafen.vending.databinding.DialogAlertAnimationBinding
import com.renrafen.vending.databinding.DialogAlertBinding
import com.renrafen.vending.databinding.DialogAlertNewBinding
import com.renrafen.vending.databinding.DialogAlertWarningBinding
import com.renrafen.vending.databinding.DialogCommunicationBinding
import com.renrafen.vending.databinding.DialogFullscreenCartBinding
import com.renrafen.vending.databinding.DialogFullscreenCheckBinding
import com.renrafen.vending.databinding.DialogFullscreenErrorBinding
import com.renrafen.vending.databinding.DialogFullscreenHappyBinding
import com.renrafen.vending.databinding.DialogFullscreenNogiftBinding
import com.renrafen.vending.databinding.DialogNfcAlertBinding
import com.renrafen.vending.databinding.DialogPromoDetailBinding
import com.renrafen.vending.databinding.DialogWebViewBinding
import com.renrafen.vending.databinding.NewDialogCommunicationBinding
import com.renrafen.vending.manager.CrashlyticsManager
import com.renrafen.vending.ui.utils.Alert
import com.renrafen.vending.ui.utils.ErrorMessage
import com.renrafen.vending.util.adjustWidth
import com.renrafen.vending.util.ViewUtil
import com.squareup.picasso.Picasso

/**
 * A Kotlin object, so one instance per process holds the shared clickableAlertDialog. Every method
 * creates and changes views, so calls belong on the main thread.
 */
object AlertDialogManager {

    /**
     * Base URL given to every loadDataWithBaseURL call in this object, so relative image, style
     * and script paths inside the HTML resolve against the app's assets folder dialog_web.
     */
    const val FILE_ANDROID_ASSET_DIALOG_WEB = "file:///android_asset/dialog_web/"
    /**
     * Encoding and MIME type passed with that HTML, so the WebView reads webContent as UTF-8
     * text/html.
     */
    private const val ENCODING = "utf-8"
    private const val MIME_TYPE = "text/html"
    /**
     * Last dialog opened by showClickableAlert or showWarningAlert. It is null until the first
     * such call and is never set back to null. It is only replaced when a new dialog is built
     * after the previous one stopped showing.
     */
    private var clickableAlertDialog: AlertDialog? = null

    @Deprecated("use method showNewAlertDialog(activity: Activity, alert: Alert)")
    fun showGenericErrorAlert(activity: Activity) {
        showNewAlertDialog(activity, Alert.Simple(R.string.notice_dialog_title, R.string.generic_temporary_error_retry))
    }

    @Deprecated("use method showNewAlertDialog(activity: Activity, alert: Alert)")
    fun showNoConnectionAlert(context: Context, retryClickListener: DialogInterface.OnClickListener? = null) {
        showAlert(
            context,
            R.string.notice_dialog_title,
            R.string.error_no_internet_connection,
            R.string.ok,
            null,
            if (retryClickListener != null) R.string.retry else null,
            retryClickListener
        )
    }

    @Deprecated("use method showNewAlertDialog(activity: Activity, alert: Alert)")
    fun showAlert(
        context: Context,
        titleRes: Int,
        messageRes: Int,
        buttonRes: Int = R.string.ok,
        buttonClick: DialogInterface.OnClickListener? = null,
        secondButtonRes: Int? = null,
        secondButtonClick: DialogInterface.OnClickListener? = null
    ) {
        val dialogBuilder: AlertDialog.Builder = AlertDialog.Builder(context)
            .setCancelable(false)
            .setTitle(titleRes)
            .setMessage(messageRes)
            .setPositiveButton(buttonRes) { dialog, id ->
                dialog.dismiss()
                // The dialog is dismissed before the callback runs, so a callback that opens
                // another dialog finds this one already closing. The other buttons in this object
                // follow the same order unless noted.
                buttonClick?.onClick(dialog, id)
            }
        if (secondButtonRes != null) {
            dialogBuilder.setNegativeButton(secondButtonRes) { dialog, id ->
                dialog.dismiss()
                secondButtonClick?.onClick(dialog, id)
            }
        }
        dialogBuilder.create().show()
    }

    @Deprecated("use method showNewAlertDialog(activity: Activity, alert: Alert)")
    fun showAlert(
        context: Context,
        titleRes: Int,
        messageRes: Int,
        buttonRes: Int,
        buttonClick: DialogInterface.OnClickListener,
        secondButtonRes: Int,
        secondButtonClick: DialogInterface.OnClickListener? = null
    ) {
        AlertDialog.Builder(context)
            .setCancelable(false)
            .setTitle(titleRes)
            .setMessage(messageRes)
            .setPositiveButton(buttonRes) { dialog, id ->
                dialog.dismiss()
                buttonClick.onClick(dialog, id)
            }
            .setNegativeButton(secondButtonRes) { dialog, id ->
                dialog.dismiss()
                secondButtonClick?.onClick(dialog, id)
            }
            .create()
            .show()
    }

    @Deprecated("use method showNewAlertDialog(activity: Activity, alert: Alert)")
    fun showAlert(
        context: Context,
        titleRes: Int,
        message: String,
        buttonRes: Int = R.string.ok,
        buttonClick: DialogInterface.OnClickListener? = null
    ) {
        AlertDialog.Builder(context)
            .setCancelable(false)
            .setTitle(titleRes)
            .setMessage(message)
            .setPositiveButton(buttonRes) { dialog, id ->
                dialog.dismiss()
                buttonClick?.onClick(dialog, id)
            }
            .create()
            .show()
    }

    @Deprecated("use method showNewAlertDialog(activity: Activity, alert: Alert)")
    fun showAlert(
        context: Context,
        titleRes: Int,
        messageRes: Int,
        buttonRes: Int = R.string.ok,
        buttonClick: DialogInterface.OnClickListener? = null
    ) {
        AlertDialog.Builder(context)
            .setCancelable(false)
            .setTitle(titleRes)
            .setMessage(messageRes)
            .setPositiveButton(buttonRes) { dialog, id ->
                dialog.dismiss()
                buttonClick?.onClick(dialog, id)
            }
            .create()
            .show()
    }

    /**
     * Shows message, a CharSequence that may carry clickable spans, in the DialogAlertBinding
     * card. It goes through the shared clickableAlertDialog. While a dialog from this method or
     * from showWarningAlert is still showing, a call inflates a layout but never displays it.
     */
    fun showClickableAlert(
        activity: Activity,
        titleRes: Int,
        message: CharSequence,
        buttonClick: DialogInterface.OnClickListener? = null
    ) {
        val context: Context = activity
        val binding: DialogAlertBinding = DialogAlertBinding.inflate(LayoutInflater.from(context))
        val buttonTxt: TextView = binding.buttonTxt
        val titleTxt: TextView = binding.titleTxt
        val messageTxt: TextView = binding.messageTxt
        val dialogView: LinearLayout = binding.root
        // Insets are hooked before show() so the listener is already in place when the root is
        // attached and the first insets are dispatched.
        applyInsets(dialogView)
        // A new dialog is created only when none exists yet or the previous one is no longer
        // showing. Otherwise every step inside this block is skipped.
        if (clickableAlertDialog == null || !clickableAlertDialog!!.isShowing) {
            clickableAlertDialog = AlertDialog.Builder(context)
                .setCancelable(false)
                .setView(binding.root)
                .show()
            clickableAlertDialog!!.adjustWidth(activity, 0.85f)
            // LinkMovementMethod makes ClickableSpan regions in the message respond to taps.
            // Without it, links are drawn but do nothing. The transparent highlight colour removes
            // the coloured flash over a tapped span.
            messageTxt.setMovementMethod(LinkMovementMethod.getInstance())
            messageTxt.highlightColor = Color.TRANSPARENT
            titleTxt.setText(titleRes)
            messageTxt.text = message
            // The listener reads the shared field when tapped and passes that dialog, together
            // with the view id of buttonTxt, to the callback after dismissing.
            buttonTxt.setOnClickListener { clickableAlertDialog!!.dismiss(); buttonClick?.onClick(clickableAlertDialog, buttonTxt.id) }
        }
        // Sits outside the guard, so a report is sent on every call, including calls that showed
        // nothing.
        CrashlyticsManager.sendFullscreenMessage(ErrorMessage(messageTxt.text.toString()))
    }

    /**
     * Same flow as showClickableAlert, using the warning card. The title is a plain String and the
     * action is a Button rather than a TextView.
     */
    fun showWarningAlert(
        activity: Activity,
        title: String,
        message: String,
        buttonClick: DialogInterface.OnClickListener? = null
    ) {
        val context: Context = activity
        val binding: DialogAlertWarningBinding = DialogAlertWarningBinding.inflate(LayoutInflater.from(context))
        val alertPrimaryBtn: Button = binding.alertPrimaryBtn
        val alertTitleTxt: TextView = binding.alertTitleTxt
        val alertMessageTxt: TextView = binding.alertMessageTxt
        val dialogView: CardView = binding.root
        applyInsets(dialogView)
        // Shares both the guard and the field with showClickableAlert. A warning requested while a
        // clickable alert is on screen is not shown, and the reverse also holds.
        if (clickableAlertDialog == null || !clickableAlertDialog!!.isShowing) {
            clickableAlertDialog = AlertDialog.Builder(context)
                .setCancelable(false)
                .setView(binding.root)
                .show()
            clickableAlertDialog!!.adjustWidth(activity, 0.85f)
            alertMessageTxt.setMovementMethod(LinkMovementMethod.getInstance())
            alertMessageTxt.highlightColor = Color.TRANSPARENT
            alertTitleTxt.text = title
            alertMessageTxt.text = message
            alertPrimaryBtn.setOnClickListener {
                clickableAlertDialog!!.dismiss()
                // The dialog passed to the callback is the one stored in the shared field at tap
                // time.
                buttonClick?.onClick(clickableAlertDialog, alertPrimaryBtn.id)
            }
        }
        // Like the clickable alert, it reports on every call whether or not a dialog was shown.
        CrashlyticsManager.sendFullscreenMessage(ErrorMessage(alertMessageTxt.text.toString()))
    }

    /**
     * Keeps a dialog root clear of the system bars by turning their insets into left, right and
     * bottom margins; the top margin is never touched. The root's layout params must be
     * MarginLayoutParams, or the cast throws when insets arrive. For example, a 48 px navigation
     * bar at the bottom gives the root a 48 px bottom margin.
     */
    private fun applyInsets(dialogView: View) {
        // The listener runs each time insets are dispatched, not when applyInsets is called, so
        // the margins follow later inset changes.
        ViewCompat.setOnApplyWindowInsetsListener(dialogView) { v, windowInsets ->
            val insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars())
            val mlp = v.layoutParams as ViewGroup.MarginLayoutParams
            mlp.leftMargin = insets.left
            mlp.bottomMargin = insets.bottom
            mlp.rightMargin = insets.right
            // Reassigning layoutParams requests a new layout so the changed margins take effect.
            v.layoutParams = mlp
            // Returning CONSUMED stops the insets from reaching child views, so they do not add
            // the same space a second time.
            WindowInsetsCompat.CONSUMED
        }
    }

    /**
     * Card dialog built from resource ids, with an optional image and an optional secondary
     * button. The width factor 0.75f is passed to adjustWidth.
     */
    fun showNewAlertDialog(
        activity: Activity,
        titleRes: Int,
        messageRes: Int,
        imageRes : Int? = null,
        primaryButtonRes: Int,
        primaryButtonClick: DialogInterface.OnClickListener? = null,
        secondaryButtonRes: Int? = null,
        secondaryButtonClick: DialogInterface.OnClickListener? = null,
        errorCode: String? = null,
    ) {
        // Returns without showing or reporting anything when the activity is finishing. The other
        // methods that check isFinishing behave the same way.
        if(activity.isFinishing) return
        val context: Context = activity
        val binding: DialogAlertNewBinding = DialogAlertNewBinding.inflate(LayoutInflater.from(context))
        val alertPrimaryBtn: Button = binding.alertPrimaryBtn
        val alertSecondaryBtn: Button = binding.alertSecondaryBtn
        val alertTitleTxt: TextView = binding.alertTitleTxt
        val alertMessageTxt: TextView = binding.alertMessageTxt
        val alertImg: ImageView = binding.alertImg
        val dialogView: CardView = binding.root
        applyInsets(dialogView)
        // show() returns the created dialog. The texts are set afterwards through the binding,
        // whose views are the ones now inside the dialog.
        val dialog = AlertDialog.Builder(context).setCancelable(false).setView(binding.root).show()
        dialog.adjustWidth(activity, 0.75f)
        // Without imageRes the ImageView keeps whatever the layout gives it.
        imageRes?.let { alertImg.setImageResource(it) }
        alertTitleTxt.setText(titleRes)
        alertMessageTxt.setText(messageRes)
        alertPrimaryBtn.setText(primaryButtonRes)
        alertPrimaryBtn.setOnClickListener {
            dialog.dismiss()
            // These callbacks receive null instead of the dialog, so listeners passed here must
            // not use their first argument.
            primaryButtonClick?.onClick(null,alertPrimaryBtn.id)
        }
        // The secondary button is made visible only when a label is given. With null it keeps the
        // visibility set in the layout.
        secondaryButtonRes?.let {
            alertSecondaryBtn.isVisible = true
            alertSecondaryBtn.setText(it)
            alertSecondaryBtn.setOnClickListener {
                dialog.dismiss()
                secondaryButtonClick?.onClick(null,alertSecondaryBtn.id)
            }
        }
        // The message is read back from the view after setText, so the report holds the resolved
        // text rather than the resource id.
        CrashlyticsManager.sendFullscreenMessage(ErrorMessage(alertMessageTxt.text.toString()))
    }


    /**
     * Dispatches on the Alert subtype. Both full-screen kinds go to showFullScreenErrorDialog, and
     * every other kind uses the animation card with content set by its own branch. Returns the
     * shown dialog, or null when the activity is finishing.
     */
    fun showNewAlertDialog(
        activity: Activity,
        alert: Alert,
        errorCode: String? = null
    ) : AlertDialog? {
        if(activity.isFinishing) return null
        if(alert is Alert.Fullscreen)
            // Fullscreen carries a message resource id, which is resolved to a String here because
            // the full-screen builder takes a CharSequence. errorCode is not forwarded on either
            // full-screen path.
            return showFullScreenErrorDialog(activity,alert.titleRes, activity.getString(alert.messageRes),alert.primaryButtonRes, alert.buttonClick, alert.secondaryButtonRes, alert.secondaryButtonClick)
        else if(alert is Alert.FullscreenWithMessage)
            // FullscreenWithMessage already holds text and may supply customTitle. The full-screen
            // builder uses customTitle instead of titleRes when it is non-empty.
            return showFullScreenErrorDialog(activity,alert.titleRes, alert.message,alert.primaryButtonRes, alert.buttonClick, alert.secondaryButtonRes, alert.secondaryButtonClick, customTitle = alert.customTitle)
        else {
            val context: Context = activity
            val binding: DialogAlertAnimationBinding =
                DialogAlertAnimationBinding.inflate(LayoutInflater.from(context))
            val alertPrimaryBtn: Button = binding.alertPrimaryBtn
            val alertSecondaryBtn: Button = binding.alertSecondaryBtn
            val alertTitleTxt: TextView = binding.alertTitleTxt
            val alertMessageTxt: TextView = binding.alertMessageTxt
            val alertAnim: LottieAnimationView = binding.alertAnim
            val errorCodeNew: TextView = binding.errorCodeNew

            val dialogView: CardView = binding.root
            applyInsets(dialogView)

            // Cancelling is off, so the only ways out are the buttons set up below or a dismiss by
            // the caller through the returned dialog.
            val dialog = AlertDialog.Builder(context).setCancelable(false).setView(binding.root).show()
            dialog.adjustWidth(activity, 0.75f)
            // Title, primary label and primary callback come from fields shared by all the
            // remaining kinds. The branches below set only the message, the media and the
            // secondary button.
            alertTitleTxt.setText(alert.titleRes)
            alertPrimaryBtn.setText(alert.buttonRes)
            alertPrimaryBtn.setOnClickListener {
                dialog.dismiss()
                alert.buttonClick?.invoke()
            }
            // The branches are tested in order and at most one runs. An Alert of any other kind
            // keeps the layout defaults for message, animation, scan image and secondary button.
            if(alert is Alert.Animated) {
                // Animated: the Lottie animation comes from a raw resource and the static scan
                // image is hidden.
                alertAnim.setAnimation(alert.lottieAnimationRes)
                binding.imageViewScan.isVisible = false
                alertMessageTxt.setText(alert.messageRes)
                // Title visibility follows messageRes: when the message is R.string.empty the
                // title is hidden as well. The primary button is hidden when primaryButtonRes is
                // R.string.empty, even though its label was taken from buttonRes above.
                alertTitleTxt.isVisible = alert.messageRes!= R.string.empty
                alertPrimaryBtn.isVisible = (alert.primaryButtonRes != R.string.empty)
                alert.secondaryButtonRes?.let {
                    alertSecondaryBtn.isVisible = true
                    alertSecondaryBtn.setText(it)
                    alertSecondaryBtn.setOnClickListener {
                        dialog.dismiss()
                        alert.secondaryButtonClick?.invoke()
                    }
                } ?: kotlin.run {
                    alertSecondaryBtn.isVisible = false
                }
            }
            else if (alert is Alert.SimpleWithMessage) {
                // customTitle replaces the resource title only when it is non-null and non-empty.
                // An empty string keeps titleRes.
                alert.customTitle?.let {
                    if(it.isNotEmpty()){
                        alertTitleTxt.text = it
                    }
                }
                // Text-only kind: the scan image and the animation are both hidden.
                binding.imageViewScan.isVisible = false
                alertAnim.isVisible = false
                alertMessageTxt.text = alert.message
                alert.secondaryButtonRes?.let {
                    alertSecondaryBtn.isVisible = true
                    alertSecondaryBtn.setText(it)
                    alertSecondaryBtn.setOnClickListener {
                        dialog.dismiss()
                        alert.secondaryButtonClick?.invoke()
                    }
                } ?: kotlin.run {
                    alertSecondaryBtn.isVisible = false
                }
                // Only this kind shows errorCode. The error_code resource is used as a format
                // pattern. With a pattern of "Code %s" and errorCode "E42", the text is "Code
                // E42", underlined from index 0 to its full length. A null errorCode hides the
                // view.
                errorCode?.let {
                    errorCodeNew.isVisible = true
                    val code = SpannableString(String.format(activity.getString(R.string.error_code), errorCode))
                    code.setSpan(UnderlineSpan(), 0, code.length, 0)
                    errorCodeNew.text = code
                } ?: kotlin.run {
                    errorCodeNew.isVisible = false
                }
            }
            else if (alert is Alert.Simple) {
                // Simple: the message is a resource id and no media is shown.
                binding.imageViewScan.isVisible = false
                alertAnim.isVisible = false
                alertMessageTxt.setText(alert.messageRes)
                alert.secondaryButtonRes?.let {
                    alertSecondaryBtn.isVisible = true
                    alertSecondaryBtn.setText(it)
                    alertSecondaryBtn.setOnClickListener {
                        dialog.dismiss()
                        alert.secondaryButtonClick?.invoke()
                    }
                } ?: kotlin.run {
                    alertSecondaryBtn.isVisible = false
                }
            }
            else if (alert is Alert.AnimatedWithMessage) {
                alert.customTitle?.let {
                    if(it.isNotEmpty()){
                        alertTitleTxt.text = it
                    }
                }
                binding.imageViewScan.isVisible = false
                alertAnim.setAnimation(alert.lottieAnimationRes)
                // An animationCount of -1 turns on endless looping. Any other value leaves the
                // repeat behaviour as loaded with the animation.
                if(alert.animationCount == -1) {
                    alertAnim.loop(true)
                }
                alertMessageTxt.text = alert.message
                alert.secondaryButtonRes?.let {
                    alertSecondaryBtn.isVisible = true
                    alertSecondaryBtn.setText(it)
                    alertSecondaryBtn.setOnClickListener {
                        dialog.dismiss()
                        alert.secondaryButtonClick?.invoke()
                    }
                } ?: kotlin.run {
                    alertSecondaryBtn.isVisible = false
                }
            }

            else if (alert is Alert.SimpleWithImage) {
                // SimpleWithImage: a drawable resource fills the scan image view in place of the
                // animation. Resolving it through the activity applies the activity theme.
                alertAnim.isVisible = false
                binding.imageViewScan.isVisible = true
                binding.imageViewScan.setImageDrawable(activity.getDrawable(alert.image))
                alertMessageTxt.text = alert.message
                alert.secondaryButtonRes?.let {
                    alertSecondaryBtn.isVisible = true
                    alertSecondaryBtn.setText(it)
                    alertSecondaryBtn.setOnClickListener {
                        dialog.dismiss()
                        alert.secondaryButtonClick?.invoke()
                    }
                } ?: kotlin.run {
                    alertSecondaryBtn.isVisible = false
                }
            }


            // Reads the message back from the view, so the report holds whatever text the matching
            // branch set, or the layout default when no branch matched.
            CrashlyticsManager.sendFullscreenMessage(ErrorMessage(alertMessageTxt.text.toString()))

            return dialog
        }
    }

    /**
     * Full-screen error in the CustomPopUp window style, with an optional secondary button and an
     * optional underlined error code. Unlike the card builders it has no isFinishing check and no
     * adjustWidth call, and it always returns the dialog it showed.
     */
    fun showFullScreenErrorDialog(
        activity: Activity,
        titleRes: Int,
        message: CharSequence,
        primaryButtonRes: Int = R.string.generic_close,
        primaryButtonClick: (()-> Unit)? = null,
        secondaryButtonRes: Int? = null,
        secondaryButtonClick: (()-> Unit)? = null,
        errorCode: String? = null,
        customTitle : String? = null,
    ) : AlertDialog {
        val context: Context = activity
        val binding: DialogFullscreenErrorBinding =
            DialogFullscreenErrorBinding.inflate(LayoutInflater.from(context))
        val titleTxt: TextView = binding.titleTxt
        val messageTxt: TextView = binding.messageTxt
        val primaryBtn: Button = binding.primaryBtn
        val secondaryBtn: Button = binding.secondaryBtn
        val containerGradient: RelativeLayout = binding.mainContainer
        val errorCodeTxt: TextView = binding.errorCode

        val dialogView: RelativeLayout = binding.root
        applyInsets(dialogView)

        val dialog = AlertDialog.Builder(context, R.style.CustomPopUp).setCancelable(false).setView(binding.root).show()
        // Links inside message are tappable for the same reason as in showClickableAlert.
        messageTxt.setMovementMethod(LinkMovementMethod.getInstance())
        messageTxt.highlightColor = Color.TRANSPARENT
        // isNullOrEmpty makes both null and an empty customTitle fall back to titleRes.
        if(customTitle.isNullOrEmpty()) {
            titleTxt.setText(titleRes)
        } else {
            titleTxt.text = customTitle
        }
        messageTxt.text = message
        primaryBtn.setText(primaryButtonRes)
        primaryBtn.setOnClickListener {
            dialog.dismiss()
            primaryButtonClick?.invoke()
        }
        // The background also depends on the button count. It is solid colorPrimaryDark when a
        // secondary button exists and the vertical gradient when it does not.
        if(secondaryButtonRes != null) {
            secondaryBtn.setText(secondaryButtonRes)
            secondaryBtn.visibility = View.VISIBLE
            containerGradient.setBackgroundResource(R.color.colorPrimaryDark)
        } else {
            secondaryBtn.visibility = View.GONE
            containerGradient.setBackgroundResource(R.drawable.vertical_gradient_bg)
        }
        // This listener is attached even when the button is GONE. A GONE view receives no taps, so
        // it only matters when secondaryButtonRes was given.
        secondaryBtn.setOnClickListener {
            dialog.dismiss()
            secondaryButtonClick?.invoke()
        }

        // Same underlined error-code text as the card branch. A null errorCode hides the view
        // instead of leaving stale layout text.
        errorCode?.let {
            errorCodeTxt.isVisible = true
            val code = SpannableString(String.format(activity.getString(R.string.error_code), errorCode))
            code.setSpan(UnderlineSpan(), 0, code.length, 0)
            errorCodeTxt.text = code
        } ?: kotlin.run {errorCodeTxt.isVisible = false}

        // Reported unconditionally, because nothing above can return early.
        CrashlyticsManager.sendFullscreenMessage(ErrorMessage(messageTxt.text.toString()))

        return dialog
    }

    /**
     * Same layout and behaviour as showFullScreenErrorDialog, but it takes any Context and has no
     * customTitle, so the title always comes from titleRes. A dialog needs a context attached to a
     * window, such as an Activity, for show() to succeed.
     */
    fun showFullScreenErrorDialogWithContext(
        context: Context,
        titleRes: Int,
        message: CharSequence,
        primaryButtonRes: Int = R.string.generic_close,
        primaryButtonClick: (()-> Unit)? = null,
        secondaryButtonRes: Int? = null,
        secondaryButtonClick: (()-> Unit)? = null,
        errorCode: String? = null,
    ) : AlertDialog {
        val binding: DialogFullscreenErrorBinding =
            DialogFullscreenErrorBinding.inflate(LayoutInflater.from(context))
        val titleTxt: TextView = binding.titleTxt
        val messageTxt: TextView = binding.messageTxt
        val primaryBtn: Button = binding.primaryBtn
        val secondaryBtn: Button = binding.secondaryBtn
        val containerGradient: RelativeLayout = binding.mainContainer
        val errorCodeTxt: TextView = binding.errorCode

        val dialogView: RelativeLayout = binding.root
        applyInsets(dialogView)

        val dialog = AlertDialog.Builder(context, R.style.CustomPopUp).setCancelable(false).setView(binding.root).show()
        messageTxt.setMovementMethod(LinkMovementMethod.getInstance())
        messageTxt.highlightColor = Color.TRANSPARENT

        titleTxt.setText(titleRes)

        messageTxt.text = message
        primaryBtn.setText(primaryButtonRes)
        primaryBtn.setOnClickListener {
            dialog.dismiss()
            primaryButtonClick?.invoke()
        }
        if(secondaryButtonRes != null) {
            secondaryBtn.setText(secondaryButtonRes)
            secondaryBtn.visibility = View.VISIBLE
            containerGradient.setBackgroundResource(R.color.colorPrimaryDark)
        } else {
            secondaryBtn.visibility = View.GONE
            containerGradient.setBackgroundResource(R.drawable.vertical_gradient_bg)
        }
        secondaryBtn.setOnClickListener {
            dialog.dismiss()
            secondaryButtonClick?.invoke()
        }

        errorCode?.let {
            errorCodeTxt.isVisible = true
            // The error-code pattern is resolved from the given context, matching the rest of this
            // method's resources.
            val code = SpannableString(String.format(context.getString(R.string.error_code), errorCode))
            code.setSpan(UnderlineSpan(), 0, code.length, 0)
            errorCodeTxt.text = code
        } ?: kotlin.run {errorCodeTxt.isVisible = false}

        CrashlyticsManager.sendFullscreenMessage(ErrorMessage(messageTxt.text.toString()))

        return dialog
    }

    /**
     * Full-screen notice with a fixed title and message taken from resources. The window style is
     * CustomPopUpGift, and no Crashlytics report is sent.
     */
    fun showFullScreenNoGiftDialog(
        activity: Activity,
        currentActiveBrand:String,
        primaryButtonRes: Int = R.string.generic_close,
        primaryButtonClick: (()-> Unit)? = null,
    ): AlertDialog {
        val context: Context = activity
        val binding: DialogFullscreenNogiftBinding =
            DialogFullscreenNogiftBinding.inflate(LayoutInflater.from(context))
        val messageTxt: TextView = binding.messageTxt
        val primaryBtn: Button = binding.primaryBtn
        val containerGradient: RelativeLayout = binding.mainContainer
        val titleTxt = binding.titleTxt

        val dialogView: RelativeLayout = binding.root
        applyInsets(dialogView)

        val dialog = AlertDialog.Builder(context, R.style.CustomPopUpGift).setCancelable(false).setView(binding.root).show()
        messageTxt.setMovementMethod(LinkMovementMethod.getInstance())
        messageTxt.highlightColor = Color.TRANSPARENT
        // String.format inserts currentActiveBrand into the message pattern. With a brand "Acme",
        // a pattern "No gift for %s" becomes "No gift for Acme".
        messageTxt.text = String.format(activity.getString(R.string.no_gift_fullscreen_message),currentActiveBrand )
        titleTxt.text = activity.getString(R.string.no_gift_banner_title)
        primaryBtn.setText(primaryButtonRes)
        primaryBtn.setOnClickListener {
            dialog.dismiss()
            primaryButtonClick?.invoke()
        }

        return dialog
    }

    /**
     * Same as showFullScreenNoGiftDialog, reusing the no-gift layout and gift style, but with the
     * promo title and message resources.
     */
    fun showFullScreenNoPromoDialog(
        activity: Activity,
        currentActiveBrand:String,
        primaryButtonRes: Int = R.string.generic_close,
        primaryButtonClick: (()-> Unit)? = null,
    ): AlertDialog {
        val context: Context = activity
        val binding: DialogFullscreenNogiftBinding =
            DialogFullscreenNogiftBinding.inflate(LayoutInflater.from(context))
        val messageTxt: TextView = binding.messageTxt
        val primaryBtn: Button = binding.primaryBtn
        val containerGradient: RelativeLayout = binding.mainContainer
        val titleTxt = binding.titleTxt

        val dialogView: RelativeLayout = binding.root
        applyInsets(dialogView)

        val dialog = AlertDialog.Builder(context, R.style.CustomPopUpGift).setCancelable(false).setView(binding.root).show()
        messageTxt.setMovementMethod(LinkMovementMethod.getInstance())
        messageTxt.highlightColor = Color.TRANSPARENT
        messageTxt.text = String.format(activity.getString(R.string.no_promo_fullscreen_message),currentActiveBrand )
        titleTxt.text = activity.getString(R.string.no_promo_banner_title)
        primaryBtn.setText(primaryButtonRes)
        primaryBtn.setOnClickListener {
            dialog.dismiss()
            primaryButtonClick?.invoke()
        }

        return dialog
    }

    /**
     * Full-screen popup in the happy layout. It follows the same button and background rules as
     * the error dialog, but has no error code and sends no report.
     */
    fun showFullScreenHappyDialog(
        activity: Activity,
        titleRes: Int,
        message: CharSequence,
        primaryButtonRes: Int = R.string.generic_close,
        primaryButtonClick: (()-> Unit)? = null,
        secondaryButtonRes: Int? = null,
        secondaryButtonClick: (()-> Unit)? = null
    ): AlertDialog {
        val context: Context = activity
        val binding: DialogFullscreenHappyBinding =
            DialogFullscreenHappyBinding.inflate(LayoutInflater.from(context))
        val titleTxt: TextView = binding.titleTxt
        val messageTxt: TextView = binding.messageTxt
        val primaryBtn: Button = binding.primaryBtn
        val secondaryBtn: Button = binding.secondaryBtn
        val containerGradient: RelativeLayout = binding.mainContainer

        val dialogView: RelativeLayout = binding.root
        applyInsets(dialogView)

        val dialog = AlertDialog.Builder(context, R.style.CustomPopUp).setCancelable(false).setView(binding.root).show()
        messageTxt.setMovementMethod(LinkMovementMethod.getInstance())
        messageTxt.highlightColor = Color.TRANSPARENT
        titleTxt.setText(titleRes)
        messageTxt.text = message
        primaryBtn.setText(primaryButtonRes)
        primaryBtn.setOnClickListener {
            dialog.dismiss()
            primaryButtonClick?.invoke()
        }
        if(secondaryButtonRes != null) {
            secondaryBtn.setText(secondaryButtonRes)
            secondaryBtn.visibility = View.VISIBLE
            containerGradient.setBackgroundResource(R.color.colorPrimaryDark)
        } else {
            secondaryBtn.visibility = View.GONE
            containerGradient.setBackgroundResource(R.drawable.vertical_gradient_bg)
        }
        secondaryBtn.setOnClickListener {
            dialog.dismiss()
            secondaryButtonClick?.invoke()
        }

        return dialog
    }

    /**
     * Reuses the no-gift layout, filled with the caller's title and message, and uses the
     * CustomPopUp style instead of CustomPopUpGift. Button and background rules are the same as in
     * the error dialog.
     */
    fun showFullScreenSadDialog(
        activity: Activity,
        titleRes: Int,
        message: CharSequence,
        primaryButtonRes: Int = R.string.generic_close,
        primaryButtonClick: (()-> Unit)? = null,
        secondaryButtonRes: Int? = null,
        secondaryButtonClick: (()-> Unit)? = null
    ): AlertDialog {
        val context: Context = activity
        val binding: DialogFullscreenNogiftBinding =
            DialogFullscreenNogiftBinding.inflate(LayoutInflater.from(context))
        val titleTxt: TextView = binding.titleTxt
        val messageTxt: TextView = binding.messageTxt
        val primaryBtn: Button = binding.primaryBtn
        val secondaryBtn: Button = binding.secondaryBtn
        val containerGradient: RelativeLayout = binding.mainContainer

        val dialogView: RelativeLayout = binding.root
        applyInsets(dialogView)

        val dialog = AlertDialog.Builder(context, R.style.CustomPopUp).setCancelable(false).setView(binding.root).show()
        messageTxt.setMovementMethod(LinkMovementMethod.getInstance())
        messageTxt.highlightColor = Color.TRANSPARENT
        titleTxt.setText(titleRes)
        messageTxt.text = message
        primaryBtn.setText(primaryButtonRes)
        primaryBtn.setOnClickListener {
            dialog.dismiss()
            primaryButtonClick?.invoke()
        }
        if(secondaryButtonRes != null) {
            secondaryBtn.setText(secondaryButtonRes)
            secondaryBtn.visibility = View.VISIBLE
            containerGradient.setBackgroundResource(R.color.colorPrimaryDark)
        } else {
            secondaryBtn.visibility = View.GONE
            containerGradient.setBackgroundResource(R.drawable.vertical_gradient_bg)
        }
        secondaryBtn.setOnClickListener {
            dialog.dismiss()
            secondaryButtonClick?.invoke()
        }

        return dialog
    }

    /**
     * Same flow as the happy and sad dialogs, using the check layout.
     */
    fun showFullScreenCheckDialog(
        activity: Activity,
        titleRes: Int,
        message: CharSequence,
        primaryButtonRes: Int = R.string.generic_close,
        primaryButtonClick: (()-> Unit)? = null,
        secondaryButtonRes: Int? = null,
        secondaryButtonClick: (()-> Unit)? = null
    ): AlertDialog {
        val context: Context = activity
        val binding: DialogFullscreenCheckBinding =
            DialogFullscreenCheckBinding.inflate(LayoutInflater.from(context))
        val titleTxt: TextView = binding.titleTxt
        val messageTxt: TextView = binding.messageTxt
        val primaryBtn: Button = binding.primaryBtn
        val secondaryBtn: Button = binding.secondaryBtn
        val containerGradient: RelativeLayout = binding.mainContainer

        val dialogView: RelativeLayout = binding.root
        applyInsets(dialogView)

        val dialog = AlertDialog.Builder(context, R.style.CustomPopUp).setCancelable(false).setView(binding.root).show()
        messageTxt.setMovementMethod(LinkMovementMethod.getInstance())
        messageTxt.highlightColor = Color.TRANSPARENT
        titleTxt.setText(titleRes)
        messageTxt.text = message
        primaryBtn.setText(primaryButtonRes)
        primaryBtn.setOnClickListener {
            dialog.dismiss()
            primaryButtonClick?.invoke()
        }
        if(secondaryButtonRes != null) {
            secondaryBtn.setText(secondaryButtonRes)
            secondaryBtn.visibility = View.VISIBLE
            containerGradient.setBackgroundResource(R.color.colorPrimaryDark)
        } else {
            secondaryBtn.visibility = View.GONE
            containerGradient.setBackgroundResource(R.drawable.vertical_gradient_bg)
        }
        secondaryBtn.setOnClickListener {
            dialog.dismiss()
            secondaryButtonClick?.invoke()
        }

        return dialog
    }

    /**
     * Same flow again, using the cart layout. Like the other full-screen builders apart from the
     * error ones, it skips the Crashlytics report.
     */
    fun showFullCartDialog(
        activity: Activity,
        titleRes: Int,
        message: CharSequence,
        primaryButtonRes: Int = R.string.generic_close,
        primaryButtonClick: (()-> Unit)? = null,
        secondaryButtonRes: Int? = null,
        secondaryButtonClick: (()-> Unit)? = null
    ): AlertDialog {
        val context: Context = activity
        val binding: DialogFullscreenCartBinding =
            DialogFullscreenCartBinding.inflate(LayoutInflater.from(context))
        val titleTxt: TextView = binding.titleTxt
        val messageTxt: TextView = binding.messageTxt
        val primaryBtn: Button = binding.primaryBtn
        val secondaryBtn: Button = binding.secondaryBtn
        val containerGradient: RelativeLayout = binding.mainContainer

        val dialogView: RelativeLayout = binding.root
        applyInsets(dialogView)

        val dialog = AlertDialog.Builder(context, R.style.CustomPopUp).setCancelable(false).setView(binding.root).show()
        messageTxt.setMovementMethod(LinkMovementMethod.getInstance())
        messageTxt.highlightColor = Color.TRANSPARENT
        titleTxt.setText(titleRes)
        messageTxt.text = message
        primaryBtn.setText(primaryButtonRes)
        primaryBtn.setOnClickListener {
            dialog.dismiss()
            primaryButtonClick?.invoke()
        }
        if(secondaryButtonRes != null) {
            secondaryBtn.setText(secondaryButtonRes)
            secondaryBtn.visibility = View.VISIBLE
            containerGradient.setBackgroundResource(R.color.colorPrimaryDark)
        } else {
            secondaryBtn.visibility = View.GONE
            containerGradient.setBackgroundResource(R.drawable.vertical_gradient_bg)
        }
        secondaryBtn.setOnClickListener {
            dialog.dismiss()
            secondaryButtonClick?.invoke()
        }

        return dialog
    }

    /**
     * Card dialog whose single action is a tappable TextView. After dismissing, the listener
     * receives the dialog and that view's id. Nothing is reported.
     */
    fun showCommunicationDialog(
        activity: Activity,
        titleRes: Int,
        messageRes: Int,
        primaryButtonRes: Int,
        primaryButtonClick: DialogInterface.OnClickListener
    ) {
        if(activity.isFinishing) return
        val context: Context = activity
        val binding: DialogCommunicationBinding =
            DialogCommunicationBinding.inflate(LayoutInflater.from(context))
        val buttonTxt: TextView = binding.buttonTxt
        val titleTxt: TextView = binding.titleTxt
        val messageTxt: TextView = binding.messageTxt

        val dialogView: CardView = binding.root
        applyInsets(dialogView)

        val dialog = AlertDialog.Builder(context).setCancelable(false).setView(binding.root).show()
        // Uses the factor 0.75f, the same value as the other single-action cards.
        dialog.adjustWidth(activity, 0.75f)
        titleTxt.setText(titleRes)
        messageTxt.setText(messageRes)
        buttonTxt.setText(primaryButtonRes)
        buttonTxt.setOnClickListener {
            dialog.dismiss()
            primaryButtonClick.onClick(dialog, buttonTxt.id)
        }
    }

    /**
     * Card with two required actions, both TextViews. Each one dismisses the dialog and then calls
     * its own listener with the dialog and its view id.
     */
    fun showNewCommunicationDialog(
        activity: Activity,
        titleRes: Int,
        messageRes: Int,
        primaryButtonRes: Int,
        primaryButtonClick: DialogInterface.OnClickListener,
        secondaryButtonRes: Int,
        secondaryButtonClick: DialogInterface.OnClickListener
    ) {
        if(activity.isFinishing) return
        val context: Context = activity
        val binding: NewDialogCommunicationBinding =
            NewDialogCommunicationBinding.inflate(LayoutInflater.from(context))
        val buttonActionTxt: TextView = binding.buttonActionTxt
        val buttonCloseTxt: TextView = binding.buttonCloseTxt
        val titleTxt: TextView = binding.titleTxt
        val messageTxt: TextView = binding.messageTxt

        val dialogView: CardView = binding.root
        applyInsets(dialogView)

        val dialog = AlertDialog.Builder(context).setCancelable(false).setView(binding.root).show()
        // Uses the factor 0.85f, like the clickable, warning and advertising cards.
        dialog.adjustWidth(activity, 0.85f)
        titleTxt.setText(titleRes)
        messageTxt.setText(messageRes)
        buttonActionTxt.setText(primaryButtonRes)
        buttonActionTxt.setOnClickListener {
            dialog.dismiss()
            primaryButtonClick.onClick(dialog, buttonActionTxt.id)
        }

        buttonCloseTxt.setText(secondaryButtonRes)
        buttonCloseTxt.setOnClickListener {
            dialog.dismiss()
            secondaryButtonClick.onClick(dialog, buttonCloseTxt.id)
        }

    }

    /**
     * Advertising card with a required primary button, an optional secondary button and a close
     * icon that is hidden by default. The image is loaded from the network after the dialog is
     * already showing.
     */
    fun showAdvDialog(
        activity: Activity,
        titleRes: Int,
        messageRes: Int,
        primaryButtonRes: Int,
        primaryButtonClick: DialogInterface.OnClickListener,
        secondaryButtonRes: Int?,
        secondaryButtonClick: DialogInterface.OnClickListener?,
        onCloseListener: DialogInterface.OnClickListener?,
        showClose: Boolean = false
    ) {
        if(activity.isFinishing) return
        val context: Context = activity
        val binding: DialogAlertAdvBinding = DialogAlertAdvBinding.inflate(LayoutInflater.from(context))
        val alertPrimaryBtn: Button = binding.alertPrimaryBtn
        val alertSecondaryBtn: Button = binding.alertSecondaryBtn
        val alertTitleTxt: TextView = binding.alertTitleTxt
        val alertMessageTxt: TextView = binding.alertMessageTxt
        val alertImg: ImageView = binding.alertImg
        val closeImg: ImageView = binding.closeImg

        val dialogView: FrameLayout = binding.root
        applyInsets(dialogView)

        val dialog = AlertDialog.Builder(context).setCancelable(false).setView(binding.root).show()
        dialog.adjustWidth(activity, 0.85f)
        alertTitleTxt.setText(titleRes)
        alertMessageTxt.setText(messageRes)
        alertPrimaryBtn.setText(primaryButtonRes)
        alertPrimaryBtn.setOnClickListener {
            dialog.dismiss()
            // The primary and secondary listeners receive null as the dialog.
            primaryButtonClick.onClick(null, alertPrimaryBtn.id)
        }
        secondaryButtonRes?.let {
            alertSecondaryBtn.isVisible = true
            alertSecondaryBtn.setText(it)
            alertSecondaryBtn.setOnClickListener {
                dialog.dismiss()
                secondaryButtonClick?.onClick(null, alertSecondaryBtn.id)
            }
        } ?: kotlin.run {
            alertSecondaryBtn.isVisible = false
        }
        // The close icon appears only when showClose is true. Its listener below is set either
        // way.
        closeImg.isVisible = showClose
        closeImg.setOnClickListener {
            // Here the close listener runs before dismiss, the reverse of the buttons, so it sees
            // a dialog that is still showing.
            if (onCloseListener != null) {
                onCloseListener.onClick(dialog, closeImg.id)
            }
            dialog.dismiss()
        }

        // Picasso fetches the image asynchronously into alertImg. The placeholder shows while it
        // loads and stays if the request fails, so the card never has an empty image slot.
        Picasso.get()
            .load("https://images.example:443/smart-vending-webapp/assets/img/brand-600/images/discount_image.png")
            .placeholder(R.drawable.arg_popup_image_placeholder)
            .error(R.drawable.arg_popup_image_placeholder)
            .into(alertImg)
    }

    /**
     * Shows caller-supplied HTML in a WebView sized with the factor 1.0f. The close icon dismisses
     * the dialog, then calls onCloseListener with the dialog and the icon's id.
     */
    fun showAdvPromoDialog(
        activity: Activity,
        webContent: String,
        onCloseListener: DialogInterface.OnClickListener?
    ) {
        if(activity.isFinishing) return
        val context: Context = activity
        val binding: DialogWebViewBinding = DialogWebViewBinding.inflate(LayoutInflater.from(context))
        val closeImg: ImageView = binding.closeImg
        val dialogWebView: WebView = binding.dialogWebView

        val dialogView: RelativeLayout = binding.root
        applyInsets(dialogView)

        val dialog = AlertDialog.Builder(context).setCancelable(false).setView(binding.root).show()
        dialog.adjustWidth(activity, 1.0f)
        dialogWebView.apply {
            // Returning true consumes long presses, which stops the WebView from starting text
            // selection or its context menu.
            setOnLongClickListener {
                true
            }
        }
        closeImg.setOnClickListener {
            dialog.dismiss()
            onCloseListener?.onClick(dialog, closeImg.id)
        }
        // HTML is loaded with the asset base URL so its relative paths resolve under dialog_web.
        // The null history URL makes the WebView record about:blank as the history entry.
        dialogWebView.loadDataWithBaseURL(
            FILE_ANDROID_ASSET_DIALOG_WEB,
            webContent, MIME_TYPE,
            ENCODING,
            null
        )
    }

    /**
     * Same steps as showAdvPromoDialog, line for line.
     */
    fun showNewAdvPromoDialog(
        activity: Activity,
        webContent: String,
        onCloseListener: DialogInterface.OnClickListener?
    ) {
        if(activity.isFinishing) return
        val context: Context = activity
        val binding: DialogWebViewBinding = DialogWebViewBinding.inflate(LayoutInflater.from(context))
        val closeImg: ImageView = binding.closeImg
        val dialogWebView: WebView = binding.dialogWebView

        val dialogView: RelativeLayout = binding.root
        applyInsets(dialogView)

        val dialog = AlertDialog.Builder(context).setCancelable(false).setView(binding.root).show()
        dialog.adjustWidth(activity, 1.0f)
        dialogWebView.apply {
            setOnLongClickListener {
                true
            }
        }
        closeImg.setOnClickListener {
            dialog.dismiss()
            onCloseListener?.onClick(dialog, closeImg.id)
        }
        dialogWebView.loadDataWithBaseURL(
            FILE_ANDROID_ASSET_DIALOG_WEB,
            webContent, MIME_TYPE,
            ENCODING,
            null
        )
    }

    /**
     * Promo detail page with an optional bottom button. When buttonRes is non-null the button is
     * shown and dismisses before calling buttonClick. Otherwise it is GONE. The close icon only
     * dismisses and calls no listener.
     */
    fun showWebViewPromoDetailDialog(
        activity: Activity,
        webContent: String,
        buttonRes: Int?,
        buttonClick: DialogInterface.OnClickListener?
    ) {
        if(activity.isFinishing) return
        val context: Context = activity
        val binding: DialogPromoDetailBinding = DialogPromoDetailBinding.inflate(LayoutInflater.from(context))
        val closeImg: ImageView = binding.closeImg
        val dialogWebView: WebView = binding.dialogWebView
        val dialogBtn: Button = binding.dialogBtn

        val dialogView: RelativeLayout = binding.root
        applyInsets(dialogView)

        val dialog = AlertDialog.Builder(context).setCancelable(false).setView(binding.root).show()
        dialog.adjustWidth(activity, 1.0f)
        // As with the secondary buttons, setOnClickListener returns Unit, so the elvis branch runs
        // only when buttonRes is null.
        buttonRes?.let {
            dialogBtn.setText(it)
            dialogBtn.visibility = View.VISIBLE
            dialogBtn.setOnClickListener {
                dialog.dismiss()
                buttonClick?.onClick(dialog, dialogBtn.id)
            }
        } ?: kotlin.run {
            dialogBtn.visibility = View.GONE
        }
        dialogWebView.apply {
            setOnLongClickListener {
                true
            }
        }
        closeImg.setOnClickListener {
            dialog.dismiss()
        }
        dialogWebView.loadDataWithBaseURL(
            FILE_ANDROID_ASSET_DIALOG_WEB,
            webContent, MIME_TYPE,
            ENCODING,
            null
        )
    }

    /**
     * Plain HTML viewer: the close icon only dismisses, and no callback is taken.
     */
    fun showWebViewContentDialog(activity: Activity, webContent: String) {
        if(activity.isFinishing) return
        val context: Context = activity
        val binding: DialogWebViewBinding = DialogWebViewBinding.inflate(LayoutInflater.from(context))
        val closeImg: ImageView = binding.closeImg
        val dialogWebView: WebView = binding.dialogWebView

        val dialogView: RelativeLayout = binding.root
        applyInsets(dialogView)

        val dialog = AlertDialog.Builder(context).setCancelable(false).setView(binding.root).show()
        dialog.adjustWidth(activity, 1.0f)

        dialogWebView.apply {
            setOnLongClickListener {
                true
            }
        }

        closeImg.setOnClickListener {
            dialog.dismiss()
        }
        dialogWebView.loadDataWithBaseURL(
            FILE_ANDROID_ASSET_DIALOG_WEB,
            webContent, MIME_TYPE,
            ENCODING,
            null
        )
    }

    /**
     * Loads a remote page by URL. The error texts passed in are prepared in a hidden error layout
     * that replaces the WebView if loading fails.
     */
    fun showWebViewUrlDialog(activity: Activity, url: String, errorTitle: String, errorMessage:String) {
        if(activity.isFinishing) return
        val context: Context = activity
        val binding: DialogWebViewBinding = DialogWebViewBinding.inflate(LayoutInflater.from(context))
        val closeImg: ImageView = binding.closeImg
        val dialogWebView: WebView = binding.dialogWebView
        val errorLayout: LinearLayout = binding.errorLayout
        val alertTitleTxt: TextView = binding.alertTitleTxt
        val alertMessageTxt: TextView = binding.alertMessageTxt

        val dialogView: RelativeLayout = binding.root
        applyInsets(dialogView)

        val dialog = AlertDialog.Builder(context).setCancelable(false).setView(binding.root).show()
        dialog.adjustWidth(activity, 1.0f)

        // The error texts are filled before loading, so the error layout is ready the moment a
        // failure is reported.
        alertTitleTxt.text = errorTitle
        alertMessageTxt.text = errorMessage

        closeImg.setOnClickListener {
            dialog.dismiss()
            // Closing also calls ViewUtil.enableDisableTouchInViewOnUIThread for the activity with
            // true. No other dialog in this object makes that call.
            ViewUtil.enableDisableTouchInViewOnUIThread(activity, true)
        }

        dialogWebView.apply {
            setOnLongClickListener {
                true
            }
        }

        // On a loading error the error layout replaces the web page
        dialogWebView.webViewClient = object : WebViewClient() {
            // This overload of onReceivedError is called for a failure of any resource the page
            // requests, such as an image or frame, not only the main document. Once the swap to
            // the error layout happens, nothing here switches back.
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                super.onReceivedError(view, request, error)
                errorLayout.isVisible = true
                dialogWebView.isVisible = false
            }
        }

        // The client is installed before loadUrl, so errors from this load reach it.
        dialogWebView.loadUrl(url)
    }

    /**
     * Full-screen NFC prompt in the CustomPopUp style, with two buttons that are both always
     * shown. Both dismiss the dialog and then call their listener with null as the dialog, so
     * listeners must not rely on that argument.
     */
    fun showNfcFullScreenDialog(
        activity: Activity,
        messageRes: Int,
        positiveButtonRes: Int,
        positiveButtonClick: DialogInterface.OnClickListener,
        negativeButtonRes: Int,
        negativeButtonClick: DialogInterface.OnClickListener? = null
    ): Unit {
        if(activity.isFinishing) return
        val context: Context = activity
        val binding: DialogNfcAlertBinding = DialogNfcAlertBinding.inflate(LayoutInflater.from(context))
        val message: TextView = binding.message
        val positiveBtn: Button = binding.positiveBtn
        val negativeBtn: Button = binding.negativeBtn
        // The message is set before show(), unlike most builders here. Either order works because
        // the binding keeps the same view instances.
        message.setText(messageRes)
        val dialogView: RelativeLayout = binding.root
        applyInsets(dialogView)
        val dialog = AlertDialog.Builder(context,R.style.CustomPopUp).setCancelable(false).setView(binding.root).show()
        positiveBtn.setText(positiveButtonRes)
        positiveBtn.setOnClickListener {
            dialog.dismiss()
            positiveButtonClick.onClick(null, positiveBtn.id)
        }
        negativeBtn.setText(negativeButtonRes)
        negativeBtn.setOnClickListener {
            dialog.dismiss()
            negativeButtonClick?.onClick(null, negativeBtn.id)
        }

        // After show() the window exists, so its background can be replaced with a black
        // ColorDrawable. Alpha 230 of 255, about 90% opaque, almost hides the screen behind. If
        // window is null, the safe call skips this step.
        dialog.window?.setBackgroundDrawable(
            Color.BLACK.toDrawable().apply {
                alpha = 230
            }
        )
    }
}
