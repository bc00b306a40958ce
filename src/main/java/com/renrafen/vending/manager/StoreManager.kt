package com.renrafen.vending.manager

import android.content.Context
import android.content.Intent
import notification.SupportManager

/** Opens the developer's page of the store, where the apps of the other brands are. */
class StoreManager(private val context: Context) {
    fun openStore() {
        context.startActivity(SupportManager.retrieveStoreDeveloperPageIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
