/*
 * When an animation ends, opens PaymentConfirmationActivity for a result under request code 4,
 * passing the fragment's toPay amount and the scanned barcode's raw value as extras; other
 * animation events do nothing.
 */
package com.renrafen.vending.ui.scan_vending_point.scan_qrcode

import android.animation.Animator
import android.content.Intent

import com.renrafen.vending.ui.qrcode_payment_confirmation.PaymentConfirmationActivity

import java.io.Serializable

class PaymentAnimatorListener(private val fragment: ScanQrCodeFragment) : Animator.AnimatorListener {
    override fun onAnimationStart(p0: Animator) {
    }

    override fun onAnimationEnd(p0: Animator) {
        val paymentConfirmationActivityIntent =
            Intent(fragment.requireContext(), PaymentConfirmationActivity::class.java)
        paymentConfirmationActivityIntent.putExtra(
            "PAYMENT_AMOUNT",
            fragment.toPay as Serializable
        )
        paymentConfirmationActivityIntent.putExtra(
            "QRCODE_SCANNED",
            fragment.barcodeScanned.rawValue
        )
        // The outcome returns to the fragment's onActivityResult with request code 4.
        fragment.startActivityForResult(
            paymentConfirmationActivityIntent,
            4
        )
    }

    override fun onAnimationCancel(p0: Animator) {
    }

    override fun onAnimationRepeat(p0: Animator) {
    }
}
