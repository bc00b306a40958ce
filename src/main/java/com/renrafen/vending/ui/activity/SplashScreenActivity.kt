package com.renrafen.vending.ui.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.renrafen.vending.R

/** The launcher screen. */
class SplashScreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
    }
}
