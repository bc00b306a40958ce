package com.renrafen.vending

import com.renrafen.vending.backend.BackendStandIn
import com.renrafen.vending.manager.preferences.SharedPreferenceManager
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import org.junit.rules.ExternalResource

/**
 * Per test: an empty Realm, the backend stand-in on loopback with the app's API_BASE_URL setting
 * pointing at it, and Rx work run in place so that a test sees its outcome.
 */
class BackendRule : ExternalResource() {
    lateinit var backend: BackendStandIn

    override fun before() {
        Realm.getDefaultInstance().use { it.deleteAll() }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAndroidPlugins.setMainThreadSchedulerHandler { Schedulers.trampoline() }
        backend = BackendStandIn().start()
        SharedPreferenceManager.get().save("API_BASE_URL", backend.url)
    }

    override fun after() {
        backend.shutdown()
        RxJavaPlugins.reset()
        RxAndroidPlugins.reset()
    }
}
