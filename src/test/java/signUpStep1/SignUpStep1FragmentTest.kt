/*
 * Checks sign-up step 1, which the welcome screen opens after handing over a phone number. The
 * helpers open the form, pick a birth date through the material date picker and toggle the two
 * consent switches before confirming. The tests cover the minimum age of sixteen, the mandatory
 * terms and privacy consents, a completed registration going on to the SMS PIN and login, and an
 * already registered number being sent to login. The login and form fields are set by openSignUp,
 * so every test calls it first.
 */
package signUpStep1

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.DatePicker
import androidx.appcompat.app.AlertDialog
import com.renrafen.vending.BackendRule
import com.renrafen.vending.R
import com.renrafen.vending.databinding.FragmentSignUpStep1Binding
import com.renrafen.vending.databinding.FragmentSignUpStep2Binding
import com.renrafen.vending.idle
import com.renrafen.vending.latestDialog
import com.renrafen.vending.persistence.dao.LogDAO
import com.renrafen.vending.shown
import com.renrafen.vending.startLogin
import com.renrafen.vending.ui.fragment.LoginStep1Fragment
import com.renrafen.vending.ui.onboarding.OnboardingActivity
import com.renrafen.vending.ui.widget.dialogs.DatePickerEditProfileDialog
import com.shagi.materialdatepicker.date.DatePickerFragmentDialog
import com.squareup.picasso.PicassoProvider
import io.realm.Realm
import login_activity.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import signUpStep2.SignUpStep2Fragment
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SignUpStep1FragmentTest {
    @get:Rule
    val rule = BackendRule()

    private lateinit var login: LoginActivity
    private lateinit var form: FragmentSignUpStep1Binding

    /** The welcome screen hands the number over to sign-up, as after its registration check. */
    private fun openSignUp() {
        login = startLogin()
        // The prefix and the number are passed separately, as the welcome screen passes them.
        login.onGoToSignUp(60L, "+39", "3331234567")
        idle()
        form = FragmentSignUpStep1Binding.bind((login.shown() as SignUpStep1Fragment).requireView())
    }

    /** Picks the date of birth that is [years] years and [days] days before today. */
    private fun pickBirthDate(years: Int, days: Int = 0) {
        form.birthDateContainer.performClick()
        idle()
        // The picker is found under DatePickerEditProfileDialog's tag even though it is a
        // DatePickerFragmentDialog.
        val picker = login.supportFragmentManager.findFragmentByTag(DatePickerEditProfileDialog.TAG) as DatePickerFragmentDialog
        val dialog = picker.dialog as AlertDialog
        // Subtracting a negative days value moves the date forward: years 16 with days -1 gives a
        // date one day short of a sixteenth birthday.
        val date = Calendar.getInstance().apply { add(Calendar.YEAR, -years); add(Calendar.DAY_OF_MONTH, -days) }
        // The DatePicker is found by walking the dialog's view tree; updateDate takes the 0-based
        // Calendar month as it is.
        datePicker(dialog.window!!.decorView)!!.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * Depth-first search that returns the first DatePicker found, or null if the tree has none.
     */
    private fun datePicker(view: View): DatePicker? = view as? DatePicker
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { datePicker(group.getChildAt(it)) } }

    private fun confirm(terms: Boolean, privacy: Boolean) {
        form.termsSwitch.isChecked = terms
        form.privacySwitch.isChecked = privacy
        form.confirmBtn.performClick()
        idle()
    }

    @Test
    fun sixteenIsTheMinimumAge() {
        openSignUp()
        val error = form.errorTxt
        // One day short of sixteen shows the age error.
        pickBirthDate(16, days = -1)
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(login.getString(R.string.age_error_message), error.text.toString())
        // Exactly sixteen years old hides the error again.
        pickBirthDate(16)
        assertEquals(View.GONE, error.visibility)
    }

    @Test
    fun theTermsAndThePrivacyPolicyAreMandatory() {
        openSignUp()
        pickBirthDate(30)
        // Each confirm leaves one consent off; neither moves past step 1 or creates an account on
        // the backend.
        confirm(terms = false, privacy = true)
        confirm(terms = true, privacy = false)
        assertTrue(login.shown() is SignUpStep1Fragment)
        assertTrue(rule.backend.accounts.isEmpty())
    }

    @Test
    fun theRegistrationGoesOnToTheSmsPinWhichLogsInWithTheAppsLoginSteps() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        openSignUp()
        pickBirthDate(30)
        confirm(terms = true, privacy = true)
        val account = rule.backend.accounts["+393331234567"]!!
        // A new account stays PHONE_NUMBER_NOT_CONFIRMED until the SMS PIN is entered on step 2.
        assertEquals("PHONE_NUMBER_NOT_CONFIRMED", account.get("registrationStatus").asString)
        val step2 = FragmentSignUpStep2Binding.bind((login.shown() as SignUpStep2Fragment).requireView())
        // The PIN is read from the account the backend just created.
        step2.pinEdt.setText(account.get("pinCode").asString)
        step2.confirmBtn.performClick()
        idle()
        assertTrue(account.get("userId").asString in rule.backend.pushTokens)
        // APP_INIT waits in the session log that is sent when the app leaves the screen.
        assertTrue("APP_INIT" in Realm.getDefaultInstance().use { realm -> LogDAO.getLogEntries(realm)!!.map { it.eventType } })
        // A new user goes to OnboardingActivity with its create-wallet fragment selected in the
        // frgToLoad extra.
        assertEquals(OnboardingActivity.ONBOARDING_CREATE_WALLET, shadowOf(login).nextStartedActivity.getIntExtra("frgToLoad", -1))
    }

    @Test
    fun aRegisteredNumberGoesToLogin() {
        rule.backend.addAccount("+393331234567", "IT")
        openSignUp()
        pickBirthDate(30)
        confirm(terms = true, privacy = true)
        // The dialog about the registered number offers a primary button, which leads to login
        // step 1.
        latestDialog().findViewById<Button>(R.id.primary_btn)!!.performClick()
        idle()
        assertTrue(login.shown() is LoginStep1Fragment)
    }
}
