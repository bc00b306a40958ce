/*
 * A JUnit rule that gives each test an emptied Realm and a started backend whose url is saved as
 * API_BASE_URL. It also swaps the Rx io and main-thread schedulers for trampoline, so
 * subscriptions run on the test's own thread. after shuts the backend down and restores both Rx
 * handlers. clearRealm is public so that a test can also empty the store by itself.
 */
package com.renrafen.vending

import com.renrafen.vending.backend.BackendStandIn
import com.renrafen.vending.manager.preferences.SharedPreferenceManager
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import com.renrafen.vending.persistence.entity.CurrentClubRealmEntity
import com.renrafen.vending.persistence.entity.LastTransactionRealm
import com.renrafen.vending.persistence.entity.LogRealmEntity
import com.renrafen.vending.persistence.entity.NotificationRealmEntity
import com.renrafen.vending.persistence.entity.PrivacyAndTermsRealmEntity
import com.renrafen.vending.persistence.entity.PromoRealmEntity
import com.renrafen.vending.persistence.entity.PromoStringsRealmEntity
import com.renrafen.vending.persistence.entity.UserRealmEntity
import com.renrafen.vending.persistence.entity.VmFavoriteRealmEntity
import com.renrafen.vending.persistence.entity.WalletRealmEntity
import com.renrafen.vending.persistence.entity.WalletServicePriorityItemsRealmEntity
import com.renrafen.vending.persistence.entity.WalletServicesRealmEntity
import io.realm.Realm
import org.junit.rules.ExternalResource

/**
 * Per test: an empty Realm, the backend stand-in on loopback with the app's API_BASE_URL setting
 * pointing at it, and Rx work run in place so that a test sees its outcome.
 */
class BackendRule : ExternalResource() {
    /**
     * Set in before; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var backend: BackendStandIn

    override fun before() {
        clearRealm()
        // With io on trampoline, subscribeOn(Schedulers.io()) runs the work in place, so its
        // effects exist before the call returns.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        backend = BackendStandIn().start()
        // Saved after start, when the backend's url is known.
        SharedPreferenceManager.get().save("API_BASE_URL", backend.url)
    }

    override fun after() {
        backend.shutdown()
        // Resets every RxJava and RxAndroid plugin hook, not only the two set in before.
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }
}

/** Empties each of the app's Realm classes, as a new install starts; the store outlives one test. */
fun clearRealm() = Realm.getDefaultInstance().use { realm ->
    realm.executeTransaction { r ->
        listOf(
            UserRealmEntity::class.java, WalletRealmEntity::class.java, LastTransactionRealm::class.java, LogRealmEntity::class.java,
            PrivacyAndTermsRealmEntity::class.java, PromoRealmEntity::class.java, PromoStringsRealmEntity::class.java,
            NotificationRealmEntity::class.java, VmFavoriteRealmEntity::class.java, CurrentClubRealmEntity::class.java,
            WalletServicesRealmEntity::class.java, WalletServicePriorityItemsRealmEntity::class.java
        ).forEach { r.where(it).findAll().deleteAllFromRealm() }
    }
}
