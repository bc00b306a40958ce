package com.renrafen.vending.ui.activity

import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.renrafen.vending.BackendRule
import com.renrafen.vending.R
import com.renrafen.vending.dialogTexts
import com.renrafen.vending.idle
import com.renrafen.vending.latestDialog
import com.renrafen.vending.model.type.TypeTransaction
import com.renrafen.vending.persistence.dao.LogDAO
import com.renrafen.vending.persistence.entity.LastTransactionRealm
import com.renrafen.vending.persistence.entity.PrivacyAndTermsRealmEntity
import com.renrafen.vending.persistence.entity.WalletRealmEntity
import com.renrafen.vending.persistence.entity.WalletServicePriorityItemsRealmEntity
import com.renrafen.vending.persistence.realm.RealmManager
import com.renrafen.vending.rows
import com.renrafen.vending.storeLoggedUser
import com.renrafen.vending.storedWallet
import com.renrafen.vending.ui.widget.dialogs.XPayNoticeDialog
import com.renrafen.vending.waitUntil
import googlepay.GooglePay
import io.reactivex.android.plugins.RxAndroidPlugins
import io.realm.Realm
import io.realm.RealmList
import it.evroza.xpay.WebApi.Classes.FrontOffice
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import ru.cloudpayments.sdk.configuration.CloudpaymentsSDK
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class CreditRechargeActivityTest {
    @get:Rule
    val rule = BackendRule()

    /**
     * Set by start, which every test calls before anything reads activity.
     */
    private lateinit var screen: ActivityController<CreditRechargeActivity>
    /**
     * A getter, so it returns whichever activity the controller holds at that moment, including
     * after recreate.
     */
    private val activity get() = screen.get()

    /** Answers reach the main thread after what the app has already posted to it, as they do from the network. */
    @Before
    fun answersOnTheMainLooper() = RxAndroidPlugins.reset()

    @After
    fun close() {
        FrontOffice.paidWith = null
        GooglePay.paidWith = null
        CloudpaymentsSDK.paidWith = null
        // Ends the activity's lifecycle so that it does not outlive the test.
        screen.pause().stop().destroy()
    }

    /** A logged user whose wallet (credit €10.00) is recharged by €5 steps, up to 3, €10 by default, with the service given, and offers Satispay. */
    private fun start(service: String) {
        storeLoggedUser()
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction {
                // The wallet settings are changed inside the transaction, because the stored
                // wallet can change only there.
                storedWallet().apply {
                    walletName = "Office"
                    walletCurrencyCode = "EUR"
                    walletOnlineRechargeStep = 5.0
                    walletOnlineRechargeMaxStepNum = 3
                    walletDefaultOnlineRechargeStep = 10.0
                    walletOnlineRechargeService = service
                    // A Satispay service priority item, which the sheet's Satispay button in
                    // showsTheWalletsAmountsAndTheWaysToPay relies on.
                    walletServicePriorityItems = RealmList<WalletServicePriorityItemsRealmEntity>().apply { add(WalletServicePriorityItemsRealmEntity("SATISPAY", null, false)) }
                }
            }
        }
        // The server holds the same user and credit, so server and local credit both start at
        // 10.00.
        rule.backend.addUser("42", "ABC", "10.00")
        // setup takes the activity through create, start and resume. idle then lets the screen's
        // first server answers arrive.
        screen = Robolectric.buildActivity(CreditRechargeActivity::class.java).setup()
        idle()
    }

    private fun text(id: Int) = activity.requireViewById<TextView>(id).text.toString()

    /** Recharges the chosen amount: the sheet of the ways to pay it opens. */
    private fun recharge(): View {
        activity.requireViewById<View>(R.id.recharge_btn).performClick()
        idle()
        // The sheet is the latest dialog; its decor view is searched for the method rows and
        // buttons.
        return latestDialog().window!!.decorView
    }

    private fun View.methods(): List<String> = requireViewById<RecyclerView>(R.id.payments_recycler).run {
        // A RecyclerView creates row views only when it is laid out, and the sheet is never drawn,
        // so it is measured and laid out here by hand. Rows below the 1000-pixel height would not
        // be read.
        measure(0, 0)
        layout(0, 0, 1000, 1000)
        (0 until childCount).map { (getChildAt(it) as TextView).text.toString() }
    }

    private fun credited(type: TypeTransaction): Boolean =
        Realm.getDefaultInstance().use { realm -> realm.where(LastTransactionRealm::class.java).findAll().any { it.type == type } }

    @Test
    fun showsTheWalletsAmountsAndTheWaysToPay() {
        start("XPAY")
        // The contracts reach the server after the screen has started, yet the sheet lists them,
        // so the sheet reads them when it opens.
        rule.backend.xpayContracts["42"] = mutableListOf(JsonObject().apply {
            addProperty("contractNumber", "C1"); addProperty("brand", "VISA"); addProperty("pan", "****1111")
        })
        assertEquals("Office", text(R.id.wallet_name_txt))
        assertEquals("Your credit: €10.00", text(R.id.credit_txt))
        val amounts = activity.requireViewById<RadioGroup>(R.id.amounts_group)
        // The radio buttons are 5 × 1, 5 × 2 and 5 × 3, the last being the maximum step count.
        assertEquals(listOf("€5.00", "€10.00", "€15.00"), (0 until amounts.childCount).map { (amounts.getChildAt(it) as RadioButton).text.toString() })
        assertEquals("€10.00", activity.requireViewById<RadioButton>(amounts.checkedRadioButtonId).text.toString())

        val sheet = recharge()
        assertEquals(listOf("VISA ****1111"), sheet.methods())
        assertEquals(View.VISIBLE, sheet.requireViewById<View>(R.id.satispay).visibility)
        assertEquals(View.VISIBLE, sheet.requireViewById<View>(R.id.fab_addNew).visibility)
        // Google Pay stays hidden because the backend has not listed ABC among its Google Pay
        // brands; see the next test.
        assertEquals(View.GONE, sheet.requireViewById<View>(R.id.gpayButton).visibility)
    }

    @Test
    fun googlePayPaysTheXpayOrderWhenXpayOffersIt() {
        start("XPAY")
        rule.backend.googlePayBrands += "ABC"
        val sheet = recharge()
        assertEquals(View.VISIBLE, sheet.requireViewById<View>(R.id.gpayButton).visibility)
        // GooglePay.paidWith is still null, so this payment fails and the credit stays at 10.00.
        sheet.requireViewById<View>(R.id.gpayButton).performClick()
        idle()
        assertEquals(BigDecimal("10.00"), storedWallet().walletCredit)

        GooglePay.paidWith = GooglePay.Card("MASTERCARD", "5555555555554444")
        recharge().requireViewById<View>(R.id.gpayButton).performClick()
        idle()
        // compareTo is used instead of equals, because BigDecimal equals also compares scale, and
        // 20 would not equal 20.00.
        assertEquals(0, BigDecimal(20).compareTo(storedWallet().walletCredit))
        assertEquals(0, BigDecimal(20).compareTo(serverCredit()))
        assertEquals(activity.getString(R.string.recharge_done), text(R.id.message_txt))
    }

    /** After a paid recharge, a switch to a used wallet whose consents were never accepted: its consents screen, then back here. */
    @Test
    fun aWalletSwitchBehindItsConsentsReachesTheServerAndTheScreenShowsTheNewWallet() {
        start("XPAY")
        rule.backend.googlePayBrands += "ABC"
        GooglePay.paidWith = GooglePay.Card("MASTERCARD", "5555555555554444")
        recharge().requireViewById<View>(R.id.gpayButton).performClick()
        idle()
        // Adds a second wallet, XYZ with credit 3.50, whose legal content is not accepted; the
        // server knows it too.
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.copyToRealm(WalletRealmEntity("XYZ").apply { walletName = "Xyz Vending"; walletCurrencyCode = "EUR"; walletCredit = BigDecimal("3.50"); walletLastUpdate = 1 }) } }
        RealmManager.savePrivacyAndTerms(PrivacyAndTermsRealmEntity().apply { userId = "42"; walletBrand = "XYZ"; legalContentAccepted = false })
        rule.backend.addUser("42", "XYZ", "3.50")

        activity.requireViewById<View>(R.id.change_wallet_btn).performClick()
        // The wallet list is the second child of the bottom sheet's first child, so this lookup
        // follows the sheet's layout.
        val wallets = (latestDialog().requireViewById<ViewGroup>(com.google.android.material.R.id.design_bottom_sheet).getChildAt(0) as ViewGroup).getChildAt(1) as RecyclerView
        wallets.rows().single { it.second == "Xyz Vending" }.first.performClick()
        // The consents screen covers this one. The recharge screen is therefore paused and
        // stopped, as Android would do, before the consents activity is built from the intent it
        // started.
        screen.pause().stop()
        val consents = Robolectric.buildActivity(PrivacyAndTermsActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        idle()
        consents.get().requireViewById<View>(R.id.privacyPolicy_switch).performClick()
        consents.get().requireViewById<View>(R.id.confirmButton).performClick()
        // Confirming the consents shows an alert, and its primary button is pressed to go on.
        latestDialog().requireViewById<View>(R.id.alert_primary_btn).performClick()
        idle()
        consents.pause().stop().destroy()
        // Brings the recharge screen back once the consents screen has closed.
        screen.restart().resume()
        idle()

        assertEquals("XYZ", rule.backend.currentWallets["42"])
        assertTrue(Realm.getDefaultInstance().use { realm -> LogDAO.getLogEntries(realm)!!.any { it.eventType == "SWITCH_WALLET" } })
        // The screen shows the new wallet and its credit, and the earlier recharge_done message is
        // cleared.
        assertEquals(listOf("Xyz Vending", "Your credit: €3.50", ""), listOf(R.id.wallet_name_txt, R.id.credit_txt, R.id.message_txt).map { text(it) })
    }

    /** Deletes the first saved method of the sheet, confirming it; returns the methods the sheet still shows. */
    private fun deleteFirstMethod(sheet: View): List<String> {
        // A long click on a row asks to delete it, and the alert's primary button confirms.
        sheet.requireViewById<RecyclerView>(R.id.payments_recycler).getChildAt(0).performLongClick()
        latestDialog().window!!.decorView.requireViewById<View>(R.id.alert_primary_btn).performClick()
        idle()
        return sheet.methods()
    }

    @Test
    fun aSavedXpayContractIsDeletedOnTheServerAndFromTheSheet() {
        start("XPAY")
        rule.backend.xpayContracts["42"] = listOf("C1" to "****1111", "C2" to "****4444").map { (number, pan) ->
            JsonObject().apply { addProperty("contractNumber", number); addProperty("brand", "VISA"); addProperty("pan", pan) }
        }.toMutableList()
        // Deleting C1 leaves only C2, both on the sheet and on the server.
        assertEquals(listOf("VISA ****4444"), deleteFirstMethod(recharge()))
        assertEquals(listOf("C2"), rule.backend.xpayContracts["42"]!!.map { it.get("contractNumber").asString })
    }

    @Test
    fun aSavedCloudpaymentsCardIsDeletedOnTheServerAndFromTheSheet() {
        start("CLOUDPAYMENTS")
        rule.backend.cloudpaymentsCards["42"] = listOf("tk1" to "4242", "tk2" to "1881").map { (token, last) ->
            JsonObject().apply { addProperty("token", token); addProperty("cardType", "Visa"); addProperty("cardLastFour", last) }
        }.toMutableList()
        // Cloudpayments rows show the card type and last four digits. Deleting tk1 leaves only
        // tk2.
        assertEquals(listOf("Visa •••• 1881"), deleteFirstMethod(recharge()))
        assertEquals(listOf("tk2"), rule.backend.cloudpaymentsCards["42"]!!.map { it.get("token").asString })
    }

    @Test
    fun anUnconfirmedPaymentOffersItsCreditProblemReportFilledIn() {
        start("XPAY")
        // The backend fails the XPay finalization with error "5", so the card payment stays
        // unconfirmed.
        rule.backend.xpayFinalizeError = "5"
        FrontOffice.paidWith = "VISA"
        FrontOffice.paidFrom = "4111111111111111"
        recharge().requireViewById<View>(R.id.fab_addNew).performClick()
        idle()
        // The order the app registered for this payment, read back so the report's text can be
        // checked.
        val order = rule.backend.onlinePayments.keys.single()
        // The alert's primary button starts ReportCreditProblemActivity with the report filled in.
        latestDialog().window!!.decorView.requireViewById<View>(R.id.alert_primary_btn).performClick()
        val report = Robolectric.buildActivity(ReportCreditProblemActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The report comes with the recharge's 10 already in this field.
        assertEquals("10", report.requireViewById<EditText>(R.id.fridge_id_edit).text.toString())
        report.requireViewById<View>(R.id.hostSend).performClick()
        // Waits until the confirmation text appears in a dialog.
        waitUntil { "Your report was sent: we will look into it." in dialogTexts() }

        val ticket = rule.backend.tickets.single()
        // The ticket carries the content code, the amount as 10.0, and the report message followed
        // by the order id.
        assertEquals(
            listOf("CREDIT_OTHER_ONLINE", "10.0", "${report.getString(R.string.xpay_report_message)} $order"),
            listOf("contentCode", "creditAmount", "contentDescription").map { ticket.get(it).asString }
        )
    }

    @Test
    fun xpayPaysOnItsPageAndTheServerCreditsThePaidOrder() {
        start("XPAY")
        recharge().requireViewById<View>(R.id.fab_addNew).performClick()
        idle()
        // Unpaid, the local credit stays at 10.00, yet the server has already registered one
        // online payment.
        assertEquals(BigDecimal("10.00"), storedWallet().walletCredit)
        assertEquals(1, rule.backend.onlinePayments.size)

        FrontOffice.paidWith = "VISA"
        FrontOffice.paidFrom = "4111111111111111"
        recharge().requireViewById<View>(R.id.fab_addNew).performClick()
        idle()
        assertEquals(0, BigDecimal(20).compareTo(storedWallet().walletCredit))
        assertTrue(credited(TypeTransaction.XPAY_CREDIT_CARD_RECHARGE))
        assertEquals("Your credit: €20.00", text(R.id.credit_txt))
        assertEquals(activity.getString(R.string.recharge_done), text(R.id.message_txt))
        // The paid card is saved as a contract, its pan masked except for the last four digits.
        assertEquals(listOf("VISA", "************1111"), listOf("brand", "pan").map { rule.backend.xpayContracts["42"]!!.single().get(it).asString })
    }

    /** Pays a new card on the Cloudpayments screen, which answers as its stand-in does. */
    private fun payOnCloudpaymentsScreen() {
        recharge().requireViewById<View>(R.id.fab_addNew).performClick()
        idle()
        val started = shadowOf(activity).nextStartedActivityForResult
        val screen = shadowOf(Robolectric.buildActivity(CloudpaymentsSDKScreen, started.intent).setup().get())
        shadowOf(activity).receiveResult(started.intent, screen.resultCode, screen.resultIntent)
        idle()
    }

    /**
     * The credit of user 42's ABC wallet as the server holds it.
     */
    private fun serverCredit() = rule.backend.users["42"]!!["ABC"]!!.get("walletCredit").asBigDecimal

    @Test
    fun cloudpaymentsPaysOnItsScreenAndTheServerCreditsThePayment() {
        start("CLOUDPAYMENTS")
        payOnCloudpaymentsScreen()
        assertEquals(BigDecimal("10.00"), storedWallet().walletCredit)
        assertEquals(BigDecimal("10.00"), serverCredit())

        CloudpaymentsSDK.paidWith = "4242424242424242"
        payOnCloudpaymentsScreen()
        assertEquals(0, BigDecimal(20).compareTo(storedWallet().walletCredit))
        assertEquals(0, BigDecimal(20).compareTo(serverCredit()))
        assertTrue(credited(TypeTransaction.CLOUDPAYMETNS_CREDIT_CARD_RECHARGE))
        assertEquals(activity.getString(R.string.recharge_done), text(R.id.message_txt))
    }

    @Test
    fun aSavedCloudpaymentsCardPaysInOneClickWhenItIsTheCardPaidWith() {
        start("CLOUDPAYMENTS")
        rule.backend.cloudpaymentsCards["42"] = mutableListOf(JsonObject().apply {
            addProperty("token", "tk1"); addProperty("cardType", "Visa"); addProperty("cardLastFour", "4242")
        })
        val pay = { recharge().also { assertEquals(listOf("Visa •••• 4242"), it.methods()) }.requireViewById<RecyclerView>(R.id.payments_recycler).getChildAt(0).performClick(); idle() }
        pay()
        // With no card set, the one-click payment is declined and the message says so.
        assertEquals("The payment was declined.", text(R.id.message_txt))
        assertEquals(BigDecimal("10.00"), storedWallet().walletCredit)

        // This number ends in 4242, the saved card's last four digits, so the saved card now pays.
        CloudpaymentsSDK.paidWith = "4000000000004242"
        pay()
        assertEquals(0, BigDecimal(20).compareTo(storedWallet().walletCredit))
        assertEquals(0, BigDecimal(20).compareTo(serverCredit()))
    }

    @Test
    fun satispayCreditsAPaymentOnlyOncePaidInSatispay() {
        start("XPAY")
        recharge().requireViewById<View>(R.id.satispay).performClick()
        idle()
        // The app opens Satispay at a URI whose last path segment is the payment id.
        val id = shadowOf(activity).nextStartedActivity.data!!.lastPathSegment!!
        // Returns from Satispay through the return link, delivered as a new intent to the running
        // screen.
        val back = { screen.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse("https://vending.example/satispay/return?paymentId=$id"))); idle() }
        back()
        // The payment is not yet paid, so a dialog says so and neither credit changes.
        assertTrue("You have not paid this Satispay payment." in dialogTexts())
        assertEquals(BigDecimal("10.00"), storedWallet().walletCredit)
        assertEquals(BigDecimal("10.00"), serverCredit())

        // Marks the payment paid on the server, after which the same return link credits it.
        rule.backend.satispayPaid += id
        back()
        assertEquals(0, BigDecimal(20).compareTo(storedWallet().walletCredit))
        assertEquals(0, BigDecimal(20).compareTo(serverCredit()))
        assertEquals(activity.getString(R.string.recharge_done), text(R.id.message_txt))
    }

    /** An XPay recharge of a wallet credited on XPay's notification, paid by card: the notice shows first. */
    private fun rechargeWithXpaysNotice() {
        start("XPAY")
        // Makes the server describe the ABC wallet as credited on XPay's notification, which
        // brings up the notice dialog.
        rule.backend.users["42"]!!["ABC"]!!.addProperty("walletRechargeServiceWorksWithNotification", true)
        FrontOffice.paidWith = "VISA"
        FrontOffice.paidFrom = "4111111111111111"
        recharge().requireViewById<View>(R.id.fab_addNew).performClick()
        idle()
    }

    @Test
    fun aWalletCreditedOnXpaysNotificationShowsItsNoticeUntilTurnedOff() {
        rechargeWithXpaysNotice()
        val notice = latestDialog() as AlertDialog
        assertTrue(activity.getString(R.string.xpay_notice_message) in dialogTexts())
        // The notice's single checkbox turns it off for later recharges.
        notice.window!!.decorView.touchables.filterIsInstance<CheckBox>().single().performClick()
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // Going on from the notice completes the payment: the server credit is 10 + 10 = 20.
        assertEquals(0, BigDecimal(20).compareTo(serverCredit()))

        recharge().requireViewById<View>(R.id.fab_addNew).performClick()
        idle()
        // Once turned off, the notice does not show again and the payment goes straight through:
        // 20 + 10 = 30.
        assertNull(activity.supportFragmentManager.findFragmentByTag(XPayNoticeDialog.TAG))
        assertEquals(0, BigDecimal(30).compareTo(serverCredit()))
    }

    @Test
    fun theXpayNoticeGoesOnWithItsPaymentAfterTheScreenIsRecreated() {
        rechargeWithXpaysNotice()

        // After the activity is recreated the notice is still shown, and confirming it still
        // completes the pending payment.
        screen.recreate()
        idle()
        (latestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(0, BigDecimal(20).compareTo(serverCredit()))
    }

    @Test
    fun aPaypalFeeIsNoticedBeforePaying() {
        start("XPAY")
        // The backend answers PayPal payments with this fee notice.
        rule.backend.xpayFeeNotices["PAYPAL"] = "PayPal adds a fee of €0.35."
        FrontOffice.paidWith = "PAYPAL"
        FrontOffice.paidFrom = "anna@mail.example"
        recharge().requireViewById<View>(R.id.fab_addNew).performClick()
        idle()
        assertTrue("PayPal adds a fee of €0.35." in dialogTexts())
        // The notice shows with the order already registered; pressing its primary button then
        // pays and credits 10 + 10 = 20.
        assertEquals(1, rule.backend.onlinePayments.size)

        latestDialog().window!!.decorView.requireViewById<View>(R.id.alert_primary_btn).performClick()
        idle()
        assertEquals(0, BigDecimal(20).compareTo(storedWallet().walletCredit))
        assertTrue(credited(TypeTransaction.XPAY_PAYPAL_RECHARGE))
    }

    private companion object {
        val CloudpaymentsSDKScreen = ru.cloudpayments.sdk.configuration.PaymentActivity::class.java
    }
}
