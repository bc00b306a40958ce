package com.renrafen.vending.ui.additional_services

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

/** The operator's additional services, opened from their service card. */
class AdditionalServicesActivity : AppCompatActivity() {
    companion object {
        @JvmStatic
        fun getNavigationIntent(activity: Activity) = Intent(activity, AdditionalServicesActivity::class.java)
    }
}
