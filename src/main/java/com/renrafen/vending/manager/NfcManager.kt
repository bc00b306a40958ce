package com.renrafen.vending.manager

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.nfc.NfcAdapter

/** The device's NFC reader: whether there is one, and tag dispatch to the resumed activity. */
class NfcManager(activity: Activity) {
    private val adapter: NfcAdapter? = NfcAdapter.getDefaultAdapter(activity)

    /** 0: no NFC reader; 1: a reader that is off; 2: a reader that is on. */
    val nfcStatus: Int
        get() = when {
            adapter == null -> 0
            !adapter.isEnabled -> 1
            else -> 2
        }

    /** Tags read while the activity is in front come to it as ACTION_TAG_DISCOVERED intents. */
    fun enableForegroundDispatch(activity: Activity) {
        val intent = Intent(activity, activity.javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        adapter?.enableForegroundDispatch(
            activity, PendingIntent.getActivity(activity, 0, intent, PendingIntent.FLAG_MUTABLE), null, null
        )
    }

    fun disableForegroundDispatch(activity: Activity) {
        adapter?.disableForegroundDispatch(activity)
    }
}
