package com.renrafen.vending.ui.widget.dialogs

import android.view.View
import android.widget.TextView
import com.renrafen.vending.BackendRule
import com.renrafen.vending.R
import com.renrafen.vending.idle
import com.renrafen.vending.storeLoggedUser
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

    /** Cancel answers cancel; confirm starts the purchase when the wallet's credit covers it, else answers cancel with a notice. */
    @Test
    fun confirmStartsThePurchaseTheCreditCoversAndCancelCancels() {
        storeLoggedUser(credit = "10.00")
        val screen = Robolectric.buildActivity(CreditRechargeActivity::class.java).setup()
        val activity = screen.get()
        fun show(price: String) = ConfirmPurchaseMatipayShoppingDialog.newInstance(listener, "Pay the order?", BigDecimal(price), "ORD1", "EUR")
            .also { it.show(activity.supportFragmentManager, ConfirmPurchaseMatipayShoppingDialog.TAG); idle() }.dialog!!

        val dialog = show("4.00")
        assertEquals("Pay the order?", dialog.requireViewById<TextView>(R.id.message).text.toString())
        dialog.requireViewById<View>(R.id.interactiveCancelButton).performClick()
        assertEquals(listOf("cancel"), answers)

        dialog.requireViewById<View>(R.id.action_finish).performClick()
        assertEquals(activity.getString(R.string.purchase_in_progress), dialog.requireViewById<TextView>(R.id.textIdeaShoppingTitle).text.toString())
        assertEquals(View.GONE, dialog.requireViewById<View>(R.id.interactiveCancelButton).visibility)
        assertEquals(View.VISIBLE, dialog.requireViewById<View>(R.id.loading).visibility)

        show("40.00").requireViewById<View>(R.id.action_finish).performClick()
        idle()
        assertEquals(listOf("cancel", "cancel"), answers)
        assertNotNull(activity.supportFragmentManager.findFragmentByTag("NEGATIVE_TRANS_ERROR_TAG"))
        screen.pause().stop().destroy()
    }
}
