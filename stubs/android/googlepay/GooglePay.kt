/*
 * Stand-in for Google Pay (its payment sheet and the Google Play service behind it), which can't
 * run here: it answers each payment, a moment later on the main thread, with the outcome set (by a
 * test): cancelled by the user (unpaid), or paid with the card set.
 */
package googlepay

import android.os.Handler
import android.os.Looper
import java.math.BigDecimal

object GooglePay {
    /** A card of the user's Google account: its network ("VISA", "MASTERCARD"...) and number. */
    class Card(val network: String, val number: String)

    /** A payment made: its amount, the card's network and its number with all but the last four digits hidden. */
    class Payment(val amount: BigDecimal, val network: String, val pan: String)

    /** The card the next payments are paid with, or null: the user closes the sheet unpaid. */
    var paidWith: Card? = null

    /** Shows the sheet paying the amount; onResult gets the payment made, or null when cancelled. */
    fun requestPayment(amount: BigDecimal, onResult: (Payment?) -> Unit) {
        val card = paidWith
        Handler(Looper.getMainLooper()).post {
            onResult(card?.let { Payment(amount, it.network, it.number.takeLast(4).padStart(it.number.length, '*')) })
        }
    }
}
