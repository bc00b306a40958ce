/*
 * Starts otp_nav with the SERVICE_SELECTED extra as the serviceSelected argument that
 * OtpInsertFragmentArgs puts in the start bundle. Without the extra, the argument is null.
 */
package com.renrafen.vending.ui.otp_foodstamps

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.renrafen.vending.R
import com.renrafen.vending.ui.otp_foodstamps.load_otp.OtpInsertFragmentArgs

/** Meal-voucher codes (otp_nav): the code for the voucher service SERVICE_SELECTED, then its outcome. */
class OtpActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast below requires fragment_container in this layout to hold a NavHostFragment;
        // otherwise it throws.
        setContentView(R.layout.activity_nav_host)
        (supportFragmentManager.findFragmentById(R.id.fragment_container) as NavHostFragment).navController
            .setGraph(R.navigation.otp_nav, OtpInsertFragmentArgs(intent.getStringExtra("SERVICE_SELECTED")).toBundle())
    }
}
