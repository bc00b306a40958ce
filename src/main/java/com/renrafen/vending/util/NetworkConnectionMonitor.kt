package com.renrafen.vending.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network as AndroidNetwork

/**
 * Follows the device's default network. The state and the registered callback live in the
 * companion, so every instance starts and stops the same callback and isConnected() is read
 * from anywhere.
 */
class NetworkConnectionMonitor(private val context: Context) {

    companion object Network {
        @Volatile
        private var connected = false
        private var callback: ConnectivityManager.NetworkCallback? = null

        fun isConnected(): Boolean = connected
    }

    @Suppress("DEPRECATION")
    fun startNetworkCallback() {
        val manager = context.getSystemService(ConnectivityManager::class.java)!!
        connected = manager.activeNetworkInfo?.isConnected == true
        if (callback != null) return
        val networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: AndroidNetwork) {
                connected = true
            }

            override fun onLost(network: AndroidNetwork) {
                connected = false
            }
        }
        manager.registerDefaultNetworkCallback(networkCallback)
        callback = networkCallback
    }

    fun stopNetworkCallback() {
        val networkCallback = callback ?: return
        context.getSystemService(ConnectivityManager::class.java)!!.unregisterNetworkCallback(networkCallback)
        callback = null
    }
}
