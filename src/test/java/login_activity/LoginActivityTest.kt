/*
 * Checks how LoginActivity picks its first screen from the intent that starts it. A plain start
 * shows the welcome screen. A phone-confirmation intent with all three extras opens sign-up step
 * 2, and confirming there returns RESULT_OK. A banned-user extra shows a notice unless the intent
 * is an NFC tag discovery. An email link carrying the PIN logs in on step 2.
 */
package login_activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.nfc.NfcAdapter
import androidx.test.core.app.ApplicationProvider
import com.renrafen.vending.BackendRule
import com.renrafen.vending.R
import com.renrafen.vending.databinding.FragmentLoginStep2Binding
import com.renrafen.vending.databinding.FragmentSignUpStep2Binding
import com.renrafen.vending.dialogTexts
import com.renrafen.vending.idle
import com.renrafen.vending.shown
import com.renrafen.vending.startLogin
import com.renrafen.vending.startedScreens
import com.renrafen.vending.ui.activity.MainPageActivity
import com.squareup.picasso.PicassoProvider
import loginStep2.LoginStep2Fragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import signUpStep2.SignUpStep2Fragment
import welcome.NewWelcomeFragment

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @get:Rule
    val rule = BackendRule()

    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    /**
     * A getter, so the string is read from resources each time it is used.
     */
    private val banned get() = app.getString(R.string.user_disabled_error)

    @Test
    fun theWelcomeScreenComesFirst() {
        assertTrue(startLogin().shown() is NewWelcomeFragment)
    }

    @Test
    fun aNewPhoneIsConfirmedOnlyWithAllThreeExtras() {
        // getConfirmPhoneIntent needs a context, so a started LoginActivity is passed.
        val intent = LoginActivity.getConfirmPhoneIntent(startLogin(), "+39", "+393331234567", "42")
        assertTrue(startLogin(intent).shown() is SignUpStep2Fragment)
        // Without the user id the extras are incomplete, and the activity falls back to the
        // welcome screen.
        intent.removeExtra("USER_ID_KEY")
        assertTrue(startLogin(intent).shown() is NewWelcomeFragment)
    }

    @Test
    fun aConfirmedNewPhoneGoesBackToTheProfileEditor() {
        rule.backend.addAccount("+393331234567", "IT", "12345", userId = "42")
        val login = startLogin(LoginActivity.getConfirmPhoneIntent(startLogin(), "+39", "+393331234567", "42"))
        val step2 = FragmentSignUpStep2Binding.bind(login.shown()!!.requireView())
        step2.pinEdt.setText("12345")
        step2.confirmBtn.performClick()
        idle()
        // The right PIN ends with RESULT_OK and finishes the activity, so control returns to the
        // activity that asked for the confirmation.
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertTrue(login.isFinishing)
    }

    @Test
    fun aBannedUserIsToldSo() {
        startLogin(Intent(app, LoginActivity::class.java).putExtra("USER_BANNED", true))
        assertTrue(banned in dialogTexts())
    }

    @Test
    fun anNfcTagIntentSkipsTheNotices() {
        // The banned extra is still present; only the NFC action differs, and it suppresses the
        // notice.
        startLogin(Intent(NfcAdapter.ACTION_TAG_DISCOVERED).setClass(app, LoginActivity::class.java).putExtra("USER_BANNED", true))
        assertFalse(banned in dialogTexts())
    }

    @Test
    fun theEmailPinLinkLogsInOnLoginStep2() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        rule.backend.addAccount("+393331234567", "IT", "12345")
        // The controller is kept rather than calling startLogin, because newIntent must be
        // delivered to an activity that is already running.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup()
        idle()
        // The link's query carries the PIN, the number (with + encoded as %2B) and the country
        // code, and it is delivered as a new intent.
        login.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://vending.example/login?pinCode=12345&phoneNumber=%2B393331234567&countryIsoCode=IT")))
        idle()
        val step2 = login.get().shown() as LoginStep2Fragment
        assertEquals("+393331234567", FragmentLoginStep2Binding.bind(step2.requireView()).phoneNumberTxt.text.toString())
        assertTrue(MainPageActivity::class.java.name in login.get().startedScreens())
    }
}
