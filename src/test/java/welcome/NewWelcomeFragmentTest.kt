/*
 * Checks the welcome screen's start-up and continue behaviour against the rule's backend. Covered
 * cases are number validation, routing new and registered numbers, the device-id and reCAPTCHA
 * checks, going offline, picking a country, biometric login, routing by registration status after
 * the integrity check, app rejection, forced update and the notification permission. Helpers enter
 * a number, press dialog buttons by label, and store an earlier user with biometric login on.
 * Activities started for a result are built by the test, and their results are fed back with
 * receiveResult. tearDown resets the static biometric and integrity settings that tests change, so
 * later tests start from the default verdict.
 */
package welcome

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.provider.Settings
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.SearchView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import biometrics.BiometricSensor
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.renrafen.vending.BackendRule
import com.renrafen.vending.clearRealm
import com.renrafen.vending.R
import com.renrafen.vending.dialogTexts
import com.renrafen.vending.idle
import com.renrafen.vending.latestDialog
import com.renrafen.vending.manager.preferences.SharedPreferenceManager
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.persistence.entity.UserRealmEntity
import com.renrafen.vending.shown
import com.renrafen.vending.startLogin
import com.renrafen.vending.ui.activity.ConfirmEmailActivity
import com.renrafen.vending.ui.activity.MainPageActivity
import com.renrafen.vending.ui.activity.SelectCountryCodeActivity
import com.renrafen.vending.ui.activity.UpdateInfoActivity
import com.renrafen.vending.ui.device_id_check.DeviceIDActivity
import com.renrafen.vending.ui.onboarding.OnboardingActivity
import com.renrafen.vending.ui.update_user_pin_code.UpdateUserPinActivity
import com.renrafen.vending.util.NetworkConnectionMonitor
import com.squareup.picasso.PicassoProvider
import io.realm.Realm
import login_activity.LoginActivity
import loginStep2.LoginStep2Fragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import signUpStep1.SignUpStep1Fragment

@RunWith(RobolectricTestRunner::class)
class NewWelcomeFragmentTest {
    @get:Rule
    val rule = BackendRule()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val phone = "+12015550123"

    @Before
    fun setUp() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // Notification permission is granted by default so its request does not get in the way;
        // only the last test denies it.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @After
    fun tearDown() {
        BiometricSensor.error = null
        IntegrityManagerFactory.errorCode = null
        IntegrityManagerFactory.appRecognitionVerdict = "PLAY_RECOGNIZED"
    }

    private fun LoginActivity.text(id: Int) = requireViewById<TextView>(id).text.toString()

    private fun LoginActivity.continueWith(number: String) {
        requireViewById<EditText>(R.id.phone_number_edt).setText(number)
        requireViewById<Button>(R.id.continue_btn).performClick()
        idle()
    }

    /**
     * Searches the latest dialog's views for a Button whose text equals the label's string; the !!
     * fails if none matches.
     */
    private fun clickDialogButton(label: Int) {
        fun find(view: android.view.View): Button? = when (view) {
            is Button -> view.takeIf { it.text == app.getString(label) }
            is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        find(latestDialog().window!!.decorView)!!.performClick()
        idle()
    }

    /** The user of an earlier login on this phone, with biometric login turned on, and the server's account. */
    private fun storeLastUser(status: String = "REGISTRATION_COMPLETED", storedPin: String = "12345") {
        rule.backend.addAccount(phone, "US", "12345", status, "100")
        rule.backend.addUser("100", "ABC", "7.50")
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                it.copyToRealm(UserRealmEntity().apply {
                    userId = "100"; mobile = phone; isoCode = "US"; pinCode = storedPin; isLastUser = true
                })
            }
        }
        SharedPreferenceManager.get().save("BIOMETRIC_LOGIN_ENABLED_100", true)
    }

    private fun nextStarted(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity

    @Test
    fun anEmptyOrInvalidNumberIsMarkedOnTheField() {
        val login = startLogin()
        // An empty field and a three-digit number each show their own error under the field.
        login.continueWith("")
        assertEquals(app.getString(R.string.empty_number), login.text(R.id.pin_error_text))
        login.continueWith("123")
        assertEquals(app.getString(R.string.cell_error_text_new), login.text(R.id.pin_error_text))
    }

    @Test
    fun aNewNumberGoesToSignUpAndARegisteredOneToLoginStep2() {
        val login = startLogin()
        // An unknown number opens sign-up without creating an account.
        login.continueWith("2015550123")
        assertTrue(login.shown() is SignUpStep1Fragment)
        assertTrue(rule.backend.accounts.isEmpty())

        // A fresh LoginActivity is started so the registered number goes through the check from
        // the beginning.
        rule.backend.addAccount("+12015550124", "US")
        val again = startLogin()
        again.continueWith("2015550124")
        assertTrue(again.shown() is LoginStep2Fragment)
    }

    @Test
    fun aPhoneWithAnotherAccountConfirmsItsDeviceIdBeforeSignUp() {
        val login = startLogin()
        rule.backend.addAccount("+12015550124", "US")
        // This device's id is linked on the backend to a different number.
        rule.backend.devices[com.renrafen.vending.util.OSUtils.getDeviceId(login)] = "+12015550124"
        login.continueWith("2015550123")
        val check = shadowOf(login).nextStartedActivityForResult
        assertEquals(DeviceIDActivity::class.java.name, check.intent.component!!.className)
        // The device check is started for a result with request code 33.
        assertEquals(33, check.requestCode)

        val device = Robolectric.buildActivity(DeviceIDActivity::class.java, check.intent).setup().get()
        device.requireViewById<Button>(R.id.confirm_btn).performClick()
        // Confirming on the device screen returns result code 35 and removes the device's link on
        // the backend.
        assertEquals(35, shadowOf(device).resultCode)
        assertTrue(rule.backend.devices.isEmpty())
        // The result is passed back by hand, and with code 35 the welcome screen goes on to
        // sign-up.
        shadowOf(login).receiveResult(check.intent, 35, null)
        idle()
        assertTrue(login.shown() is SignUpStep1Fragment)
    }

    @Test
    fun withReCaptchaActiveTheTokenComesFirst() {
        rule.backend.recaptchaStatus = "ACTIVE"
        val login = startLogin()
        login.continueWith("2015550123")
        // With reCAPTCHA active, the token step runs first; here it fails and shows the
        // SDK-failure dialog, whose retry leads on to sign-up.
        assertTrue(app.getString(R.string.login_recaptcha_sdk_failure) in dialogTexts())
        clickDialogButton(R.string.retry)
        assertTrue(login.shown() is SignUpStep1Fragment)
    }

    @Test
    fun offlineTheNoConnectionScreenShows() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        // No active network plus a shut-down backend makes both the start-up check and the
        // continue step find no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        NetworkConnectionMonitor(app).startNetworkCallback()
        rule.backend.shutdown()
        val login = startLogin()
        assertTrue(app.getString(R.string.no_connection_alert_desc) in dialogTexts())
        login.continueWith("2015550123")
        // Continuing while offline shows the login-specific text and stays on the welcome screen.
        assertTrue(app.getString(R.string.no_connection_alert_desc_for_login) in dialogTexts())
        assertTrue(login.shown() is NewWelcomeFragment)
    }

    @Test
    fun aPickedCountryGivesThePrefixAndFlag() {
        val login = startLogin()
        login.requireViewById<TextView>(R.id.prefix_txt).performClick()
        val pick = shadowOf(login).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(SelectCountryCodeActivity::class.java, pick.intent).setup().get()
        picker.requireViewById<SearchView>(R.id.search_view).setQuery("Italy", false)
        val list = picker.requireViewById<ListView>(R.id.country_list)
        // The search for Italy leaves it as the first item, which is clicked.
        list.performItemClick(null, 0, 0)
        assertEquals("+39", shadowOf(picker).resultIntent.getStringExtra("TMP_COUNTRY_CODE_SELECTED"))
        // The chosen code is returned in the result intent and also saved in preferences.
        assertEquals("+39", SharedPreferenceManager.get().getString("TMP_COUNTRY_CODE_SELECTED", null))

        // Once the result comes back, the welcome screen shows the prefix and the matching flag
        // text.
        shadowOf(login).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        assertEquals("+39", login.text(R.id.prefix_txt))
        assertEquals("\uD83C\uDDEE\uD83C\uDDF9", login.text(R.id.flag_img))
    }

    @Test
    fun theBiometricPromptLogsInWithTheStoredPin() {
        storeLastUser()
        val login = startLogin()
        // The stored user with biometrics on makes the prompt appear as soon as the activity
        // starts.
        assertEquals(app.getString(R.string.biometric_prompt_title), BiometricSensor.shownTitle)
        idle()
        assertEquals(MainPageActivity::class.java.name, nextStarted(login)!!.component!!.className)
        assertTrue(UserDAO.isUserLoggedIn())
        assertEquals("ABC", UserWalletDAO.getCurrentWalletBrand())
        // Biometric success logs in with the stored PIN, selects wallet ABC and registers the push
        // token.
        assertTrue(UserDAO.getLoggedUserId() in rule.backend.pushTokens)

        // An error pair of code and message makes the prompt fail, so no activity is started.
        BiometricSensor.error = 10 to "Cancelled"
        assertNull(nextStarted(startLogin()))
    }

    @Test
    fun afterTheIntegrityCheckTheRegistrationStatusPicksTheScreen() {
        // Each call clears Realm and the backend accounts first, so each status is tested from the
        // same clean state.
        fun loginAs(status: String): LoginActivity {
            clearRealm()
            rule.backend.accounts.clear()
            storeLastUser(status)
            return startLogin().also { idle() }
        }
        assertEquals(MainPageActivity::class.java.name, nextStarted(loginAs("REGISTRATION_COMPLETED"))!!.component!!.className)
        // The frgToLoad extra carries the onboarding fragment: 0 for creating a wallet, 2 for the
        // legal content.
        assertEquals(0, nextStarted(loginAs("ONBOARDING_CREATE_WALLET"))!!.getIntExtra("frgToLoad", -1))
        assertEquals(2, nextStarted(loginAs("ONBOARDING_LEGAL_CONTENT"))!!.getIntExtra("frgToLoad", -1))
        assertEquals(ConfirmEmailActivity::class.java.name, nextStarted(loginAs("USER_INFO_NOT_CONFIRMED"))!!.component!!.className)

        clearRealm()
        rule.backend.accounts.clear()
        storeLastUser("USER_INFO_NOT_CONFIRMED")
        // With insertCustomPinCode set, the user must first choose a new PIN in
        // UpdateUserPinActivity, started for a result.
        rule.backend.accounts[phone]!!.addProperty("insertCustomPinCode", true)
        val login = startLogin().also { idle() }
        val pin = shadowOf(login).nextStartedActivityForResult
        assertEquals(UpdateUserPinActivity::class.java.name, pin.intent.component!!.className)
        val update = Robolectric.buildActivity(UpdateUserPinActivity::class.java, pin.intent).setup().get()
        update.requireViewById<EditText>(R.id.pin_edt).setText("54321")
        update.requireViewById<Button>(R.id.save_btn).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(update).resultCode)
        // Saving sends the new PIN to the backend account.
        assertEquals("54321", rule.backend.accounts[phone]!!.get("pinCode").asString)
        shadowOf(login).receiveResult(pin.intent, Activity.RESULT_OK, null)
        // After the PIN screen returns RESULT_OK, the user-info status leads to
        // UpdateInfoActivity.
        assertEquals(UpdateInfoActivity::class.java.name, nextStarted(login)!!.component!!.className)
    }

    @Test
    fun anAppThePlayIntegrityCheckRejectsIsClosed() {
        // An integrity verdict other than the default one closes the activity without starting
        // another screen.
        IntegrityManagerFactory.appRecognitionVerdict = "UNRECOGNIZED_VERSION"
        storeLastUser()
        val login = startLogin().also { idle() }
        assertTrue(login.isFinishing)
        assertNull(nextStarted(login))
    }

    @Test
    fun anOutdatedAppGetsTheForcedUpdateScreen() {
        startLogin()
        // A normal start stores the default generic-error interval and shows no dialog.
        assertEquals(app.getString(R.string.generic_error_default_time_interval),
            SharedPreferenceManager.get().getString("GENERIC_ERROR_TIME_INTERVAL", null))
        assertTrue(dialogTexts().isEmpty())

        // A minimum version above the app's own shows the forced-update dialog, and its store
        // button opens the store page for this package.
        rule.backend.minAppVersion = "A_6.0.0"
        val outdated = startLogin()
        assertTrue("This version of the app is no longer supported: update it from the store." in dialogTexts())
        clickDialogButton(R.string.go_to_store)
        assertEquals("market://details?id=${app.packageName}", nextStarted(outdated)!!.dataString)
    }

    @Test
    fun aRefusedNotificationPermissionLeadsToTheAppSettingsOnce() {
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val login = startLogin()
        val request = shadowOf(login).lastRequestedPermission
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions.single())
        // The denial is passed back by hand through onRequestPermissionsResult, as the system
        // would pass it.
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertTrue(app.getString(R.string.post_notification_alert_title) in dialogTexts())
        clickDialogButton(R.string.post_notification_alert_message_negative_button)
        // The negative button opens this app's details settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted(login)!!.action)
        // The POST_NOTIFICATION_ALERT flag is saved once the alert has been handled.
        assertTrue(SharedPreferenceManager.get().getBoolean("POST_NOTIFICATION_ALERT", false))
    }
}
