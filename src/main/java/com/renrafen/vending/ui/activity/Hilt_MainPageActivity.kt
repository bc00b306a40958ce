package com.renrafen.vending.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.renrafen.vending.SmartVendingApplication

/** Written by hand in place of Hilt's generated base class: sets MainPageActivity's injected fields from the application's graph. */
abstract class Hilt_MainPageActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        (this as MainPageActivity).qrCodeUtils = (application as SmartVendingApplication).scanQrCodeUtils
        super.onCreate(savedInstanceState)
    }
}
