/*
 * Shows the single-fragment layout with the toolbar hidden. It installs a NavHostFragment for
 * qr_connection_nav as the primary navigation fragment, which then runs the connection screens.
 */
package com.renrafen.vending.ui.vm_qr_connection

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.navigation.fragment.NavHostFragment
import com.renrafen.vending.R
import com.renrafen.vending.databinding.ActivitySingleFragmentBinding

/** Hosts the connection to the machine whose connection code was scanned (qr_connection_nav), then its receipt. */
class QrConnectionActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivitySingleFragmentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.isVisible = false
        // This runs only on a first creation. After a recreation the fragment manager restores the
        // existing host, and adding another host would start the graph again.
        if (savedInstanceState == null) {
            val host = NavHostFragment.create(R.navigation.qr_connection_nav)
            // Making the host the primary navigation fragment lets it receive back presses for its
            // graph.
            supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, host).setPrimaryNavigationFragment(host).commit()
        }
    }
}
