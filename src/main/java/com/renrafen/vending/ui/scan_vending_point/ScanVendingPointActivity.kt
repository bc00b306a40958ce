package com.renrafen.vending.ui.scan_vending_point

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.navigation.fragment.NavHostFragment
import com.renrafen.vending.R
import com.renrafen.vending.databinding.ActivitySingleFragmentBinding

/**
 * Hosts the QR code scanner (scan_nav). Its caller gets 13 (additional services), 14 (code
 * verified) or 16 (micro-market cart, extra "micromarket") when a scanned code is handled here.
 */
class ScanVendingPointActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivitySingleFragmentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.isVisible = false
        if (savedInstanceState == null) {
            val host = NavHostFragment.create(R.navigation.scan_nav)
            supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, host).setPrimaryNavigationFragment(host).commit()
        }
    }
}
