/*
 * When an animation ends, finishes the fragment's activity with result code 13 and an empty
 * intent, but only if type is "ADDITIONAL_SERVICE"; other types, and start, cancel and repeat
 * events, do nothing.
 */
package com.renrafen.vending.ui.scan_vending_point.scan_qrcode

import android.animation.Animator
import android.content.Intent

class AdditionalServiceAnimatorListener(
    private val type: String,
    private val fragment: ScanQrCodeFragment
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {

        if (type == "ADDITIONAL_SERVICE") {
            val returnIntent = Intent()
            fragment.requireActivity()
                .setResult(13, returnIntent)
            fragment.requireActivity().finish()
        }
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
