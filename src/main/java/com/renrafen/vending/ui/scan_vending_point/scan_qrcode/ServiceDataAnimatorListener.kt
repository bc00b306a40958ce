/*
 * When an animation ends, finishes the activity with result code 16 and a data intent whose
 * "micromarket" extra holds the bundle MicroMarketActivity.getBundle builds from serviceData.
 */
package com.renrafen.vending.ui.scan_vending_point.scan_qrcode

import android.animation.Animator
import android.content.Intent

import com.renrafen.vending.ui.micro_market.MicroMarketActivity
import com.renrafen.vending.ui.micro_market.new_mk_models.ServiceDataModel

class ServiceDataAnimatorListener(
    private val serviceData: ServiceDataModel?,
    private val fragment: ScanQrCodeFragment
) : Animator.AnimatorListener {
    override fun onAnimationStart(p0: Animator) {
    }

    override fun onAnimationEnd(p0: Animator) {
        val returnIntent = Intent()
        // serviceData is nullable and passed through unchanged, so how a null is bundled depends
        // on getBundle.
        returnIntent.putExtra("micromarket", MicroMarketActivity.getBundle(serviceData))
        fragment.requireActivity().setResult(16, returnIntent)
        fragment.requireActivity().finish()
    }

    override fun onAnimationCancel(p0: Animator) {

    }

    override fun onAnimationRepeat(p0: Animator) {
    }
}
