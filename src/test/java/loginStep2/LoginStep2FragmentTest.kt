package loginStep2

import android.view.View
import com.renrafen.vending.BackendRule
import com.renrafen.vending.databinding.FragmentLoginStep1Binding
import com.renrafen.vending.databinding.FragmentLoginStep2Binding
import com.renrafen.vending.idle
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.shown
import com.renrafen.vending.startLogin
import com.renrafen.vending.startedScreens
import com.renrafen.vending.ui.activity.MainPageActivity
import login_activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginStep2FragmentTest {
    @get:Rule
    val rule = BackendRule()

    private lateinit var login: LoginActivity

    /** From the welcome screen to login: the number on step 1, then the PIN on step 2. */
    private fun logIn(pin: String): FragmentLoginStep2Binding {
        login = startLogin()
        login.onGoToLogin(false)
        idle()
        val step1 = FragmentLoginStep1Binding.bind(login.shown()!!.requireView())
        step1.prefixEdt.setText("+39")
        step1.phoneNumberEdt.setText("3331234567")
        step1.continueBtn.performClick()
        idle()
        val step2 = FragmentLoginStep2Binding.bind((login.shown() as LoginStep2Fragment).requireView())
        step2.pinEdt.setText(pin)
        step2.loginBtn.performClick()
        idle()
        return step2
    }

    @Before
    fun registeredUser() {
        rule.backend.addAccount("+393331234567", "IT", "12345")
    }

    @Test
    fun theRightPinLogsInAndOpensTheMainPage() {
        logIn("12345")
        assertTrue(UserDAO.isUserLoggedIn())
        assertTrue(MainPageActivity::class.java.name in login.startedScreens())
    }

    @Test
    fun aWrongPinShowsTheServersError() {
        val error = logIn("54321").errorTxt
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals("Wrong PIN.", error.text.toString())
        assertFalse(UserDAO.isUserLoggedIn())
        assertFalse(MainPageActivity::class.java.name in login.startedScreens())
    }
}
