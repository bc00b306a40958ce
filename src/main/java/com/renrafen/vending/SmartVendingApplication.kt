/*
 * Application class that, at process start, records the context, starts network monitoring, runs
 * the app initializer, schedules a periodic worker, deletes a database by name and registers
 * lifecycle listeners, in that order. Its companion holds process-wide mutable state that
 * AppLifecycleListener reads and writes.
 */
package com.renrafen.vending

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.os.Process
import android.util.Log
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.Configuration
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.renrafen.vending.manager.bluetooth.StartUpStats
import com.renrafen.vending.manager.trust.DelegateInitApp
import com.renrafen.vending.ui.base.ConnectionUtils
import com.renrafen.vending.ui.scan_vending_point.scan_qrcode.ScanQrCodeUtils
import com.renrafen.vending.util.CheckHookWorker
import com.renrafen.vending.util.NetworkConnectionMonitor
import dagger.hilt.android.HiltAndroidApp
import java.util.concurrent.TimeUnit

@HiltAndroidApp
class SmartVendingApplication : Hilt_SmartVendingApplication(), Configuration.Provider {

    companion object {
        /**
         * Set when the companion is first loaded, then overwritten in onCreate with the elapsed
         * milliseconds. For example, loaded at 1000 and reaching that line at 1250 leaves 250.
         */
        var startCheckEnv = System.currentTimeMillis()

        @SuppressLint("StaticFieldLeak")
        lateinit var appContext: Context

        var bleConnected = false
        var performRecovery = false
    }

    override fun onCreate() {
        super.onCreate()
        // This must stay first, because appContext is lateinit and any read before this assignment
        // throws UninitializedPropertyAccessException.
        appContext = applicationContext

        NetworkConnectionMonitor(this).apply { startNetworkCallback() }

        DelegateInitApp().checkAndInitialize(this)

        startCheckEnv = System.currentTimeMillis() - startCheckEnv
        handleRecurringWork()

        tryDeleteOldDatabase()

        StartUpStats.setStartUpTime()

        // Register lifecycle listeners
        val lifecycleOwner = ProcessLifecycleOwner.get()
        lifecycleOwner.lifecycle.addObserver(AppLifecycleListener(this.applicationContext))
        registerActivityLifecycleCallbacks(AppLifecycleListener(applicationContext))
    }

    private fun isMainProcess() = packageName == getCurrentProcessName()

    private fun getCurrentProcessName(): String? {
        val pid = Process.myPid()

        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // Yields null when no running process has this pid, and isMainProcess then returns false.
        return manager.runningAppProcesses.lastOrNull {
            it.pid == pid
        }?.processName
    }

    private fun handleRecurringWork() {
        // KEEP leaves already enqueued work with this unique name in place, so each app start does
        // not restart the 15-minute schedule, which is WorkManager's minimum periodic interval.
        WorkManager.getInstance(this.applicationContext).enqueueUniquePeriodicWork(
            "CHW",
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequest.Builder(CheckHookWorker::class.java, 15, TimeUnit.MINUTES).build()
        )
    }

    private fun tryDeleteOldDatabase() {
        try {
            // A missing database makes deleteDatabase return false, which is ignored, and
            // exceptions are only printed so startup continues.
            deleteDatabase(getString(R.string.db_name))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        ScanQrCodeUtils().resetModel()
        ConnectionUtils.resetModel()
        NetworkConnectionMonitor(this).stopNetworkCallback()
    }

    override fun getWorkManagerConfiguration(): Configuration =
        Configuration.Builder()
            .setMinimumLoggingLevel(Log.DEBUG)
            .build()
}
