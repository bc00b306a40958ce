package com.renrafen.vending.manager.trust

import android.app.Application
import com.facebook.CallbackManager
import com.renrafen.vending.persistence.realm.RealmMigrationManager
import io.realm.Realm
import io.realm.RealmConfiguration

/** Initialises the app's libraries once per process: the Realm database with its migration. */
class DelegateInitApp {

    companion object {
        const val SCHEMA_VERSION = 500L

        /** Takes the activity results meant for a Facebook sign-in. */
        val callbackManager: CallbackManager = CallbackManager.Factory.create()
    }

    fun checkAndInitialize(application: Application) {
        if (Realm.getDefaultConfiguration() != null) return
        Realm.init(application)
        Realm.setDefaultConfiguration(
            RealmConfiguration.Builder()
                .schemaVersion(SCHEMA_VERSION)
                .migration(RealmMigrationManager.getMigration())
                .build()
        )
    }
}
