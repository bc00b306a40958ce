package com.renrafen.vending.util

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters

/**
 * The periodic "CHW" work: checks whether a method-hooking framework is loaded in the app's
 * process and logs it.
 */
class CheckHookWorker(context: Context, params: WorkerParameters) : Worker(context, params) {

    override fun doWork(): Result {
        val hooked = try {
            Class.forName("de.robv.android.xposed.XposedBridge")
            true
        } catch (e: ClassNotFoundException) {
            false
        }
        if (hooked) Log.w("CHW", "hooking framework loaded")
        return Result.success()
    }
}
