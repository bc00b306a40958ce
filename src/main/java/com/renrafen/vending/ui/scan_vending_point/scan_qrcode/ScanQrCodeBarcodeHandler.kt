/*
 * Forwards each detected ML Kit Barcode to the fragment's onBarcodeScanned, so the fragment can be
 * handed over wherever a (Barcode) -> Unit callback is expected.
 */
package com.renrafen.vending.ui.scan_vending_point.scan_qrcode

import com.google.mlkit.vision.barcode.Barcode

internal final class ScanQrCodeBarcodeHandler(private val fragment: ScanQrCodeFragment) : Function1<Barcode, Unit> {
    override fun invoke(barcode: Barcode) {
        this.fragment.onBarcodeScanned(barcode)
    }
}
