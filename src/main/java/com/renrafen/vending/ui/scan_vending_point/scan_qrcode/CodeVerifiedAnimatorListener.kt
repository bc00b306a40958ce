/*
 * When an animation ends, hides the codeVerified view, resets the view model's scan state, then
 * finishes the activity with result code 14 and no data intent; other animation events do nothing.
 */
package com.renrafen.vending.ui.scan_vending_point.scan_qrcode

import android.animation.Animator
import android.view.View

class CodeVerifiedAnimatorListener(private val fragment: ScanQrCodeFragment, private val viewModel: ScanQrCodeViewModel) :
    Animator.AnimatorListener {
    override fun onAnimationStart(p0: Animator) {
    }

    override fun onAnimationEnd(p0: Animator) {
        val codeVerified = fragment.binding.codeVerified
        codeVerified.visibility = View.GONE
        viewModel.resetViewScan()
        // The result has to be set before finish, or the calling activity would not receive it.
        fragment.requireActivity().setResult(14)
        fragment.requireActivity().finish()
    }

    override fun onAnimationCancel(p0: Animator) {

    }

    override fun onAnimationRepeat(p0: Animator) {
    }
}
