/*
 * Runs onboarding end to end against the rule's backend. @Before registers two wallets and two
 * sale points: one offers only ABC, the other offers ABC and XYZ. start creates an account, stores
 * its login and opens OnboardingActivity at the step chosen by frgToLoad. The helpers read the
 * current step from the NavHostFragment, click or go back with an idle after each, search sale
 * points and deliver NFC tags as new intents. endsOnTheMainPageWith runs the shared tail of the
 * wallet-creation tests and checks the local and server state it leaves.
 */
package com.renrafen.vending.ui.onboarding

import android.Manifest
import android.content.Intent
import android.nfc.NfcAdapter
import android.nfc.Tag
import android.nfc.tech.TagTechnology
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.renrafen.vending.BackendRule
import com.renrafen.vending.R
import com.renrafen.vending.SmartVendingApplication
import com.renrafen.vending.dialogTexts
import com.renrafen.vending.idle
import com.renrafen.vending.latestDialog
import com.renrafen.vending.model.dto.LoginWithOAuth2Response
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.ui.activity.MainPageActivity
import com.renrafen.vending.ui.onboarding.accept_profiling.first_profiling.FirstProfilingFragment
import com.renrafen.vending.ui.onboarding.connection_method_selection.ConnectionMethodSelectionFragment
import com.renrafen.vending.ui.onboarding.multiwalletDestination.MultiWalletDestinationFragment
import com.renrafen.vending.ui.onboarding.sale_point_privacy_policy.SalePointPrivacyPolicyFragment
import com.renrafen.vending.ui.onboarding.wallet_creation.NewWalletCreationFragment
import com.renrafen.vending.waitUntil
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
import org.robolectric.android.controller.ActivityController
import java.math.BigDecimal

/** The onboarding from the login's routing (frgToLoad) to the main page, by each way of finding the sale point. */
@RunWith(RobolectricTestRunner::class)
class OnboardingActivityTest {

    @get:Rule
    val rule = BackendRule()
    private val app = ApplicationProvider.getApplicationContext<SmartVendingApplication>()
    /**
     * Assigned by start, so every test calls start before using activity.
     */
    private lateinit var controller: ActivityController<OnboardingActivity>
    /**
     * A getter, so activity always follows the controller assigned by the latest start.
     */
    private val activity get() = controller.get()

    @Before
    fun platform() {
        // Each catalogue wallet has zero credit, one service entry and its brand as its local name
        // prefix.
        fun wallet(brand: String, name: String) {
            rule.backend.walletCatalogue[brand] = JsonObject().apply {
                addProperty("walletBrand", brand); addProperty("walletName", name); addProperty("walletLocalNamePrefix", brand)
                addProperty("walletCredit", BigDecimal.ZERO)
                add("walletServices", JsonArray().apply { add(JsonObject().apply { addProperty("walletServiceName", "Coffee"); addProperty("walletServiceIcon", "") }) })
            }
        }
        wallet("ABC", "Abc Vending")
        wallet("XYZ", "Xyz Refresh")
        // Milano lists one wallet's entry and Roma lists two; each sale point also carries an NFC
        // card id.
        rule.backend.addSalePoint("Milano Office", mapOf("ABC1234567" to "SPABC0001"), "04A1B2C3D4E5F6")
        rule.backend.addSalePoint("Roma Office", mapOf("ABC1234568" to "SPABC0002", "XYZ2345678" to "SPXYZ0001"), "04FFEEDDCCBBAA")
    }

    /** Logs the account in as the PIN login stores it, and opens the onboarding as the login routes it. */
    private fun start(status: String, frgToLoad: Int) {
        // The registration status sets where the account stands in onboarding. Later checks on the
        // backend look up user 501.
        val account = rule.backend.addAccount("+12025550147", "US", registrationStatus = status, userId = "501")
        // Parses the backend's login answer into the app's login response type.
        val login = Gson().fromJson(rule.backend.loginAnswer(account), LoginWithOAuth2Response::class.java)
        UserDAO.saveUserFirstLoginData(login.userProfile, "24680", login.accessToken, login.refreshToken, login.expiresIn, login.qrCodeEnabled, login.accountDeletionThreshold)
        UserDAO.updateUserDataAfterLogin(login)
        val intent = Intent(app, OnboardingActivity::class.java).putExtra("frgToLoad", frgToLoad)
        // setup() takes the activity through create, start and resume, so its first step is on
        // screen.
        controller = Robolectric.buildActivity(OnboardingActivity::class.java, intent).setup()
    }

    /**
     * The shown step lives in the navigation host's child fragment manager. first() fails if no
     * step is present.
     */
    private fun step(): Fragment =
        (activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as NavHostFragment).childFragmentManager.fragments.first()

    /**
     * Being reified lets the type check run on each poll.
     */
    private inline fun <reified T : Fragment> waitForStep() = waitUntil { step() is T }

    private fun click(id: Int) {
        // Fails if the id is not in the current layout, and then drains the looper.
        activity.findViewById<View>(id)!!.performClick()
        idle()
    }

    @Suppress("DEPRECATION")
    private fun back() {
        // Goes back the way a system back press does. The suppression covers the deprecated call.
        activity.onBackPressed()
        idle()
    }

    /**
     * Types the name, runs the search, waits until the result row at index pick exists, and taps
     * it.
     */
    private fun search(name: String, pick: Int) {
        activity.findViewById<EditText>(R.id.searchEdt)!!.setText(name)
        click(R.id.searchBtn)
        val list = activity.findViewById<RecyclerView>(R.id.resultsRv)!!
        waitUntil { list.childCount > pick }
        list.getChildAt(pick).performClick()
    }

    private fun tapCard(uid: ByteArray) {
        // Extras for the NFC-A technology entry the mock tag declares.
        val nfcA = Bundle().apply { putShort("sak", 0x08); putByteArray("atqa", byteArrayOf(0x04, 0x00)) }
        val tag = Tag.createMockTag(uid, intArrayOf(TagTechnology.NFC_A), arrayOf(nfcA), 0L)
        // The tag reaches the running activity as a new intent, as for a card tapped while it is
        // in front.
        controller.newIntent(Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag))
    }

    /** Accepts the wallet's privacy, then the profiling step: the main page opens with the wallet current and the registration ended. */
    private fun endsOnTheMainPageWith(brand: String) {
        waitForStep<SalePointPrivacyPolicyFragment>()
        click(R.id.privacyPolicySwitch)
        click(R.id.createWallet)
        waitForStep<FirstProfilingFragment>()
        // Back on the profiling step does not leave it, as the next assert checks.
        back()
        assertTrue(step() is FirstProfilingFragment)
        click(R.id.continueBtn)
        // Continuing finishes the onboarding, and the next started activity must be the main page.
        waitUntil { activity.isFinishing }
        assertEquals(MainPageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(brand, UserWalletDAO.getCurrentWalletBrand())
        // The server must record legal consent on that brand's wallet for user 501 and move the
        // account to REGISTRATION_COMPLETED.
        assertTrue(rule.backend.users["501"]!![brand]!!.getAsJsonObject("walletPrivacy").get("legalContentAccepted").asBoolean)
        assertEquals("REGISTRATION_COMPLETED", rule.backend.accounts["+12025550147"]!!.get("registrationStatus").asString)
    }

    @Test
    fun aQrCodeFindsItsWalletAndAnUnknownOneShowsTheError() {
        // Grants camera permission so the QR step can open the camera.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // Starts at frgToLoad 0. Going back from there lands on NewWalletCreationFragment.
        start("ONBOARDING_CREATE_WALLET", 0)
        back()
        assertTrue(step() is NewWalletCreationFragment)
        click(R.id.createWalletBtn)
        click(R.id.scanQrBtn)
        // An unknown code shows qr_code_not_recognized. Dismissing that dialog lets scanning go on
        // with SPABC0001, which belongs to the Milano sale point.
        ProcessCameraProvider.show("SPZZZ9999")
        waitUntil { dialogTexts().contains(app.getString(R.string.qr_code_not_recognized)) }
        latestDialog().findViewById<Button>(R.id.alert_primary_btn)!!.performClick()
        ProcessCameraProvider.show("SPABC0001")
        endsOnTheMainPageWith("ABC")
    }

    @Test
    fun aSearchWithTwoResultsOpensThePickedSalePoint() {
        start("ONBOARDING_CREATE_WALLET", 0)
        click(R.id.createWalletBtn)
        // This click opens the search step. search() then types the name and taps that step's own
        // search button.
        click(R.id.searchBtn)
        // "office" matches both sale points. Index 0 goes straight to ABC's privacy step, so it is
        // the single-wallet Milano point.
        search("office", 0)
        endsOnTheMainPageWith("ABC")
    }

    @Test
    fun aSalePointWithTwoWalletsLetsTheUserPickOne() {
        start("ONBOARDING_CREATE_WALLET", 0)
        click(R.id.createWalletBtn)
        click(R.id.searchBtn)
        // "roma" matches the two-wallet point, so a wallet choice appears. Going back returns to
        // method selection, and the search is repeated.
        search("roma", 0)
        waitForStep<MultiWalletDestinationFragment>()
        back()
        waitForStep<ConnectionMethodSelectionFragment>()
        click(R.id.searchBtn)
        search("roma", 0)
        waitForStep<MultiWalletDestinationFragment>()
        // Row 1 of the wallet list picks XYZ.
        activity.findViewById<RecyclerView>(R.id.walletsRv)!!.getChildAt(1).performClick()
        endsOnTheMainPageWith("XYZ")
    }

    @Test
    fun theOfficeNfcCardFindsItsSalePointAndAnUnknownCardIsForgotten() {
        start("ONBOARDING_CREATE_WALLET", 0)
        click(R.id.createWalletBtn)
        // An unregistered card shows nfc_card_not_recognised and leaves
        // OnboardingActivity.cardInfo null.
        tapCard(byteArrayOf(0x04, 0x11, 0x22))
        waitUntil { dialogTexts().contains(app.getString(R.string.nfc_card_not_recognised)) }
        assertNull(OnboardingActivity.cardInfo)
        // This card's id is the one registered for the Milano sale point. Onboarding goes on with
        // ABC, and the backend ends up linking the card to user 501.
        tapCard(byteArrayOf(0x04, 0xA1.toByte(), 0xB2.toByte(), 0xC3.toByte(), 0xD4.toByte(), 0xE5.toByte(), 0xF6.toByte()))
        endsOnTheMainPageWith("ABC")
        assertEquals("501", rule.backend.nfcCards["04A1B2C3D4E5F6"])
    }

    @Test
    fun anAccountAtTheLegalContentStepGivesItsConsentsAndEnds() {
        // The legal-content step works on an ABC wallet that already exists for user 501.
        rule.backend.addUser("501", "ABC", "0.00")
        // frgToLoad 2 opens directly on the profiling step.
        start("ONBOARDING_LEGAL_CONTENT", 2)
        assertTrue(step() is FirstProfilingFragment)
        // Turning on profiling makes personalDataElaboration true on the server along with legal
        // consent.
        click(R.id.profilingSwitch)
        click(R.id.continueBtn)
        waitUntil { activity.isFinishing }
        assertEquals(MainPageActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        val privacy = rule.backend.users["501"]!!["ABC"]!!.getAsJsonObject("walletPrivacy")
        assertTrue(privacy.get("legalContentAccepted").asBoolean && privacy.get("personalDataElaboration").asBoolean)
        assertEquals("REGISTRATION_COMPLETED", rule.backend.accounts["+12025550147"]!!.get("registrationStatus").asString)
    }
}
