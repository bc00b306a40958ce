/*
 * Drives the purchase confirmation dialog over CreditRechargeActivity through three paths: a
 * cancel, a purchase the wallet's credit covers, and a purchase it does not cover. The listener
 * appends the name of each callback to answers, so the test checks both which callbacks ran and in
 * what order. Server-side effects are read from the rule's backend. Local effects are read through
 * storedWallet and the LastTransactionRealm rows in Realm. The local user and the backend user
 * start with the same credit, so the debit can be checked on both sides.
 */
package com.renrafen.vending.ui.widget.dialogs

import android.view.View
import android.widget.TextView
import com.renrafen.vending.BackendRule
import com.renrafen.vending.R
import com.renrafen.vending.idle
import com.renrafen.vending.playShownAnimation
import com.renrafen.vending.storeLoggedUser
import com.renrafen.vending.storedWallet
import com.airbnb.lottie.LottieTask
import com.renrafen.vending.model.type.TypeTransaction
import com.renrafen.vending.persistence.entity.LastTransactionRealm
import io.realm.Realm
import java.util.concurrent.Executor
import com.renrafen.vending.ui.activity.CreditRechargeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.math.BigDecimal

@RunWith(RobolectricTestRunner::class)
class ConfirmPurchaseMatipayShoppingDialogTest {
    @get:Rule
    val rule = BackendRule()

    private val answers = mutableListOf<String>()
    private val listener = object : ConfirmPurchaseMatipayShoppingDialog.OnPurchaseButtonClickedListener {
        override fun onPurchaseButtonClicked(dialog: ConfirmPurchaseMatipayShoppingDialog, dismissAction: ConfirmPurchaseMatipayShoppingDialog.DismissAction) {
            answers += "purchase"
        }

        override fun onCancelButtonClicked(dialog: ConfirmPurchaseMatipayShoppingDialog) {
            answers += "cancel"
        }
    }

    /** Cancel answers cancel; confirm pays the order on the server and stores it when the wallet's credit covers it, else answers cancel with a notice. */
    @Test
    fun confirmPaysTheOrderTheCreditCoversAndCancelCancels() {
        // Lottie's tasks then run on the calling thread, so the animation is loaded before
        // playShownAnimation is called.
        LottieTask.EXECUTOR = Executor { it.run() }
        // The local wallet and the backend user both hold 12.40, so the debit below can be
        // compared on both sides.
        storeLoggedUser(credit = "12.40")
        rule.backend.addUser("42", "ABC", "12.40")
        val screen = Robolectric.buildActivity(CreditRechargeActivity::class.java).setup()
        val activity = screen.get()
        // The helper waits with idle() after show so the dialog exists before .dialog!! reads it;
        // each call adds a new dialog under the same tag.
        fun show(price: String) = ConfirmPurchaseMatipayShoppingDialog.newInstance(listener, "Pay the order?", BigDecimal(price), "ORD1", "EUR")
            .also { it.show(activity.supportFragmentManager, ConfirmPurchaseMatipayShoppingDialog.TAG); idle() }.dialog!!

        val dialog = show("4.00")
        assertEquals("Pay the order?", dialog.requireViewById<TextView>(R.id.message).text.toString())
        dialog.requireViewById<View>(R.id.interactiveCancelButton).performClick()
        assertEquals(listOf("cancel"), answers)

        // The cancel above leaves the dialog in place, so the same instance is now confirmed.
        dialog.requireViewById<View>(R.id.action_finish).performClick()
        // Read before idle(): the in-progress title, the hidden cancel button and the visible
        // loader appear at once on confirm, before the server answers.
        assertEquals(activity.getString(R.string.purchase_in_progress), dialog.requireViewById<TextView>(R.id.textIdeaShoppingTitle).text.toString())
        assertEquals(View.GONE, dialog.requireViewById<View>(R.id.interactiveCancelButton).visibility)
        assertEquals(View.VISIBLE, dialog.requireViewById<View>(R.id.loading).visibility)
        idle()
        // The success title is only checked after the shown animation is played through.
        playShownAnimation(dialog.requireViewById(R.id.animation_view))
        assertEquals(activity.getString(R.string.purchase_success), dialog.requireViewById<TextView>(R.id.textIdeaShoppingTitle).text.toString())
        assertEquals(listOf("cancel", "purchase"), answers)
        val order = rule.backend.ecommerceOrders.single()
        // The order sent to the server carries the code, amount and currency given to newInstance.
        assertEquals(listOf("ORD1", "4.00", "EUR"), listOf("orderCode", "amount", "currency").map { order.get(it).asString })
        // 12.40 minus 4.00 leaves 8.40 in the backend user's wallet.
        assertEquals(BigDecimal("8.40"), rule.backend.users["42"]!!["ABC"]!!.get("walletCredit").asBigDecimal)
        // compareTo ignores scale, so a locally stored 8.4 still matches; BigDecimal equals would
        // not.
        assertEquals(0, BigDecimal("8.40").compareTo(storedWallet().walletCredit))
        val stored = Realm.getDefaultInstance().use { it.where(LastTransactionRealm::class.java).findAll().single() }
        // The stored transaction is typed as an e-commerce purchase, and its paymentId is the
        // orderNumber the server gave the order.
        assertEquals(TypeTransaction.E_COMMERCE_PURCHASE to order.get("orderNumber").asString, stored.type to stored.paymentId)

        // 40.00 is more than the 8.40 left, so confirming answers cancel and adds the fragment
        // tagged NEGATIVE_TRANS_ERROR_TAG instead of paying.
        show("40.00").requireViewById<View>(R.id.action_finish).performClick()
        idle()
        assertEquals(listOf("cancel", "purchase", "cancel"), answers)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("NEGATIVE_TRANS_ERROR_TAG"))
        // The activity is taken through its remaining lifecycle so it ends before the next test.
        screen.pause().stop().destroy()
    }
}
