/*
 * Tracks app-wide and per-activity lifecycle events to decide when a transaction recovery should
 * run. Every activity callback rewrites the shared SmartVendingApplication.performRecovery flag,
 * so the flag reflects whichever activity most recently changed state. The process-level onResume
 * reads that flag together with the login state and bleConnected. Each process-level start,
 * resume, stop and destroy clears the BLE_NAME_FOR_PP preference, and start, stop and destroy also
 * send the session log.
 */
package com.renrafen.vending

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.renrafen.vending.manager.preferences.SharedPreferenceManager
import com.renrafen.vending.manager.transactions.RecoveryManager
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.ui.activity.MainPageActivity
import com.renrafen.vending.ui.activity.SplashScreenActivity
import com.renrafen.vending.ui.base.ConnectionUtils
import com.renrafen.vending.ui.scan_vending_point.scan_qrcode.ScanQrCodeUtils
import com.renrafen.vending.util.logger.EventsLog

/**
 * One instance can serve both as a process lifecycle observer and as activity callbacks. The
 * application registers two separate instances, which share state only through
 * SmartVendingApplication's companion fields.
 */
class AppLifecycleListener(private val context: Context) : DefaultLifecycleObserver,
    Application.ActivityLifecycleCallbacks {

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        EventsLog.sendSessionLogToServer(SmartVendingApplication.appContext)
        SharedPreferenceManager.get()
            .save("BLE_NAME_FOR_PP", "")
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // For example, a logged-in user with no BLE connection whose last activity event came from
        // an activity other than MainPageActivity or SplashScreenActivity triggers recovery. If
        // the last event came from either of those two activities, recovery is skipped.
        if (UserDAO.isUserLoggedIn() && (!SmartVendingApplication.bleConnected) && SmartVendingApplication.performRecovery) {
            Log.i("LIFECYCLE", "performing recovery")
            RecoveryManager.performRecoveryFromBackgroundToForeground()
        }
        SharedPreferenceManager.get()
            .save("BLE_NAME_FOR_PP", "")
    }

    override fun onStop(owner: LifecycleOwner) {
        EventsLog.sendSessionLogToServer(SmartVendingApplication.appContext)
        SharedPreferenceManager.get()
            .save("BLE_NAME_FOR_PP", "")
    }

    override fun onDestroy(owner: LifecycleOwner) {
        // Resets the QR-scan and connection models before the final session log upload.
        ScanQrCodeUtils().resetModel()
        ConnectionUtils.resetModel()
        EventsLog.sendSessionLogToServer(SmartVendingApplication.appContext)
        SharedPreferenceManager.get()
            .save("BLE_NAME_FOR_PP", "")
    }

    // region: Activity lifecycle overrides
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Log.i("LIFECYCLE", "activity: " + activity::class.java.name)
        // The flag is true for every activity except MainPageActivity and SplashScreenActivity,
        // and the same expression is repeated in each callback below.
        SmartVendingApplication.performRecovery =
            !((activity is MainPageActivity) || (activity is SplashScreenActivity))
    }

    override fun onActivityStarted(activity: Activity) {
        SmartVendingApplication.performRecovery =
            !((activity is MainPageActivity) || (activity is SplashScreenActivity))
    }

    override fun onActivityResumed(activity: Activity) {
        SmartVendingApplication.performRecovery =
            !((activity is MainPageActivity) || (activity is SplashScreenActivity))
    }

    override fun onActivityPaused(activity: Activity) {
        SmartVendingApplication.performRecovery =
            !((activity is MainPageActivity) || (activity is SplashScreenActivity))
    }

    override fun onActivityStopped(activity: Activity) {
        SmartVendingApplication.performRecovery =
            !((activity is MainPageActivity) || (activity is SplashScreenActivity))
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        SmartVendingApplication.performRecovery =
            !((activity is MainPageActivity) || (activity is SplashScreenActivity))
    }

    override fun onActivityDestroyed(activity: Activity) {
        SmartVendingApplication.performRecovery =
            !((activity is MainPageActivity) || (activity is SplashScreenActivity))
    }
    // endregion
}
