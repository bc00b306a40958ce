package com.renrafen.vending.ui.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.renrafen.vending.R
import com.renrafen.vending.persistence.dao.UserDAO
import login_activity.LoginActivity

/** The launcher screen: a logged-in user goes to the main page, anyone else to login. */
class SplashScreenActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        val next = if (UserDAO.isUserLoggedIn()) MainPageActivity::class.java else LoginActivity::class.java
        startActivity(Intent(this, next))
        finish()
    }
}
