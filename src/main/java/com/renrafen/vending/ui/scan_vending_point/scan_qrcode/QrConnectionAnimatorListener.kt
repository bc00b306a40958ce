/*
 * When an animation ends, starts QrConnectionActivity and finishes the current activity, so the
 * new screen takes the place of the scanning one.
 */
package com.renrafen.vending.ui.scan_vending_point.scan_qrcode

import android.animation.Animator
import android.content.Intent

import com.renrafen.vending.ui.vm_qr_connection.QrConnectionActivity

class QrConnectionAnimatorListener(private val fragment: ScanQrCodeFragment) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
    }

    override fun onAnimationEnd(animation: Animator) {
        val intent = Intent(fragment.requireContext(), QrConnectionActivity::class.java)
        fragment.startActivity(intent)
        // Finishing right after startActivity still lets the launch proceed, while Back from the
        // new screen no longer returns here.
        fragment.requireActivity().finish()
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationRepeat(animation: Animator) {
    }
}
