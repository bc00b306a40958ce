/*
 * Runs the login flow from the welcome screen through phone-number step 1 to PIN step 2 against
 * the rule's backend, then checks what each PIN outcome leads to. Before each test, a registered
 * account with PIN 12345 is set up for user 100, with an ABC wallet; the wallet catalogue also
 * lists XYZ. The logIn helper drives the screens, and each test then checks local login state,
 * backend records, dialog texts or started activities. The beforePin hook lets a test change the
 * backend after step 1 has passed but before the PIN is sent.
 */
package loginStep2

import android.view.View
import com.google.gson.JsonObject
import com.renrafen.vending.BackendRule
import com.renrafen.vending.R
import com.renrafen.vending.databinding.FragmentLoginStep1Binding
import com.renrafen.vending.databinding.FragmentLoginStep2Binding
import com.renrafen.vending.dialogTexts
import com.renrafen.vending.idle
import com.renrafen.vending.manager.bluetooth.BleConnectionRegex
import com.renrafen.vending.manager.preferences.SharedPreferenceManager
import com.renrafen.vending.persistence.dao.PrivacyAndTermsDAO
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.shown
import com.renrafen.vending.startLogin
import com.renrafen.vending.startedScreens
import com.renrafen.vending.ui.activity.MainPageActivity
import com.squareup.picasso.PicassoProvider
import io.realm.Realm
import login_activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginStep2FragmentTest {
    @get:Rule
    val rule = BackendRule()

    private lateinit var login: LoginActivity

    /** From the welcome screen to login: the number on step 1, then the PIN on step 2. */
    private fun logIn(pin: String, beforePin: () -> Unit = {}): FragmentLoginStep2Binding {
        // The activity is kept in the login field so the tests can inspect its dialogs and started
        // screens afterwards.
        login = startLogin()
        login.onGoToLogin(false)
        idle()
        val step1 = FragmentLoginStep1Binding.bind(login.shown()!!.requireView())
        step1.prefixEdt.setText("+39")
        step1.phoneNumberEdt.setText("3331234567")
        step1.continueBtn.performClick()
        idle()
        // The cast fails the test if step 1 did not move on to LoginStep2Fragment.
        val step2 = FragmentLoginStep2Binding.bind((login.shown() as LoginStep2Fragment).requireView())
        step2.pinEdt.setText(pin)
        // Runs after the PIN is typed but before the click, so a backend change here affects only
        // the login call.
        beforePin()
        step2.loginBtn.performClick()
        idle()
        return step2
    }

    @Before
    fun registeredUser() {
        // Registers Picasso's content provider so that code using Picasso can start in the test.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        rule.backend.addAccount("+393331234567", "IT", "12345", userId = "100")
        rule.backend.addUser("100", "ABC", "7.50")
        rule.backend.users["100"]!!["ABC"]!!.addProperty("walletLocalNamePrefix", "ABC")
        // XYZ exists only in the catalogue, which lets the test show that the wallet regex joins
        // the user's prefix with the catalogue's.
        rule.backend.walletCatalogue["XYZ"] = JsonObject().apply { addProperty("walletBrand", "XYZ"); addProperty("walletLocalNamePrefix", "XYZ") }
    }

    @Test
    fun theRightPinLogsInWithTheAppsLoginStepsAndOpensTheMainPage() {
        logIn("12345")
        assertTrue(UserDAO.isUserLoggedIn())
        // The regex is built from both prefixes, and the same value is saved in preferences under
        // LAST_MULTI_WALLET_REGEX.
        assertEquals("^(ABC|XYZ)$", BleConnectionRegex.value)
        assertEquals("^(ABC|XYZ)$", SharedPreferenceManager.get().getString("LAST_MULTI_WALLET_REGEX", null))
        assertTrue(Realm.getDefaultInstance().use { PrivacyAndTermsDAO.getPrivacyAndTermsByBrand("ABC", it).legalContentAccepted })
        // A successful login registers a push token for user 100 and sends a session log
        // containing APP_INIT.
        assertTrue("100" in rule.backend.pushTokens)
        val events = rule.backend.sessionLogs.flatMap { it.getAsJsonArray("logEvents") }.map { it.asJsonObject.get("eventType").asString }
        assertTrue("APP_INIT" in events)
        assertTrue(MainPageActivity::class.java.name in login.startedScreens())
    }

    @Test
    fun anUnconfirmedNumberShowsTheGenericError() {
        // The account keeps the right PIN; only its registration status changes.
        rule.backend.accounts["+393331234567"]!!.addProperty("registrationStatus", "PHONE_NUMBER_NOT_CONFIRMED")
        logIn("12345")
        assertTrue(login.getString(R.string.server_generic_error_desc) in dialogTexts())
        // On this error the flow stays on step 2 and starts no activity.
        assertTrue(login.shown() is LoginStep2Fragment)
        assertTrue(login.startedScreens().isEmpty())
    }

    @Test
    fun aGatewayErrorPageInsteadOfTheServersAnswerShowsTheGenericErrorWithRetry() {
        // The gateway is turned off only at the PIN step, so step 1's number check still succeeds.
        logIn("12345") { rule.backend.gatewayDown = true }
        assertTrue(login.getString(R.string.server_generic_error_desc) in dialogTexts())
        assertFalse(UserDAO.isUserLoggedIn())
    }

    @Test
    fun aWrongPinShowsTheServersError() {
        val error = logIn("54321").errorTxt
        assertEquals(View.VISIBLE, error.visibility)
        // The server's message text is shown as it is in errorTxt.
        assertEquals("Wrong PIN.", error.text.toString())
        assertFalse(UserDAO.isUserLoggedIn())
        assertFalse(MainPageActivity::class.java.name in login.startedScreens())
    }
}
