/*
 * The allow button requests fine location and both Bluetooth permissions in one go, and a single
 * callback handles the answer. That callback asks to turn Bluetooth on only when an adapter
 * exists, is off and connecting is allowed. It opens the location settings only when location mode
 * is off. It then finishes with RESULT_OK whatever was granted.
 */
package com.renrafen.vending.ui.permissions

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.renrafen.vending.databinding.ActivityPermissionsBinding
import com.renrafen.vending.util.os.SettingsHelper

/**
 * Asks for what reaching the machines needs: the location and nearby-devices permissions, then
 * Bluetooth on and location on; the screen closes once asked.
 */
class PermissionsActivity : AppCompatActivity() {
    private val permissions = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
        val adapter = getSystemService(BluetoothManager::class.java)?.adapter
        // Before Android S, BLUETOOTH_CONNECT is not a runtime permission, so connecting counts as
        // allowed there. From S on, it must have been granted before the enable request is sent.
        val canConnect = Build.VERSION.SDK_INT < Build.VERSION_CODES.S || it[Manifest.permission.BLUETOOTH_CONNECT] == true
        if (adapter != null && !adapter.isEnabled && canConnect) startActivity(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
        if (SettingsHelper.getLocationMode(this) == Settings.Secure.LOCATION_MODE_OFF) startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        setResult(RESULT_OK)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityPermissionsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.permissionsAllow.setOnClickListener {
            permissions.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT))
        }
    }
}
