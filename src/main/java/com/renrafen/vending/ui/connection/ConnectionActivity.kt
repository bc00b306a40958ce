package com.renrafen.vending.ui.connection

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.navigation.fragment.NavHostFragment
import com.renrafen.vending.R
import com.renrafen.vending.databinding.ActivitySingleFragmentBinding
import com.renrafen.vending.manager.NfcManager
import com.renrafen.vending.model.VendingMachine
import com.renrafen.vending.model.VmMode
import com.renrafen.vending.ui.base.ConnectionUtils
import com.renrafen.vending.ui.connection.select_vm.SelectVmFragment

/**
 * Hosts the connection to a machine (connection_nav): the machines around, the chosen machine's
 * connection, its receipt. Its caller gets 12 (a fridge, extra "fridge"), 8 (a micro market,
 * extra "micromarket") or 4 (the user is banned).
 */
class ConnectionActivity : AppCompatActivity() {
    private val nfcManager by lazy { NfcManager(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivitySingleFragmentBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.toolbar.isVisible = false
        if (savedInstanceState == null) {
            @Suppress("DEPRECATION")
            ConnectionUtils.setParsedVm(intent.getSerializableExtra(VM) as VendingMachine?)
            @Suppress("DEPRECATION")
            ConnectionUtils.setVendModeSelected(intent.getSerializableExtra(MODE) as VmMode?)
            val host = NavHostFragment.create(R.navigation.connection_nav)
            supportFragmentManager.beginTransaction().replace(R.id.fragmentContainer, host).setPrimaryNavigationFragment(host).commitNow()
            if (intent.getBooleanExtra(PERMISSION_REQUEST, false)) host.navController.navigate(R.id.action_selectVmDestination_to_permissionsFragment)
        }
    }

    override fun onResume() {
        super.onResume()
        if (intent.getBooleanExtra(TAP_NFC, false)) nfcManager.enableForegroundDispatch(this)
    }

    override fun onPause() {
        nfcManager.disableForegroundDispatch(this)
        super.onPause()
    }

    /** A machine's NFC tag read while the machines are listed. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        (supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.primaryNavigationFragment as? SelectVmFragment)?.manageNfcIntent(intent)
    }

    companion object {
        private const val VM = "VM"
        private const val MODE = "MODE"
        private const val PERMISSION_REQUEST = "PERMISSION_REQUEST"
        private const val TAP_NFC = "TAP_NFC"

        /**
         * The connection to [vm] (a scanned machine; null to list the machines around) in [mode]
         * (null to choose it), starting from the permissions step, waiting for a tag's tap.
         */
        fun getConnectionNavigationIntent(
            activity: Activity, vm: VendingMachine?, mode: VmMode?, startWithPermissionRequest: Boolean?, isFromTapNfc: Boolean
        ): Intent = Intent(activity, ConnectionActivity::class.java)
            .putExtra(VM, vm).putExtra(MODE, mode)
            .putExtra(PERMISSION_REQUEST, startWithPermissionRequest == true).putExtra(TAP_NFC, isFromTapNfc)
    }
}
