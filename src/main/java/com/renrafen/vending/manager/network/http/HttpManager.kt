package com.renrafen.vending.manager.network.http

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.renrafen.vending.SmartVendingApplication
import com.renrafen.vending.manager.eventbus.BusManager
import com.renrafen.vending.manager.network.http.messages.VolleyRequestFailed
import com.renrafen.vending.manager.network.http.messages.VolleyRequestSuccess
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.persistence.realm.RealmManager
import com.renrafen.vending.util.logger.EventsLog
import com.renrafen.vending.util.HttpClientSelector
import com.renrafen.vending.util.network.models.EcommercePurchaseRequest
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.realm.Realm
import java.math.BigDecimal
import java.util.concurrent.atomic.AtomicInteger
import login_activity.LoginActivity

/**
 * The user's session with the server, one for the app. The activity registered while resumed is
 * the one the login screen is started from when the session ends.
 */
class HttpManager private constructor() {
    private lateinit var context: Context
    private var activity: Activity? = null

    companion object {
        private var instance: HttpManager? = null

        @JvmStatic
        fun getInstance(): HttpManager = getInstance(SmartVendingApplication.appContext)

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): HttpManager =
            (instance ?: HttpManager().also { instance = it }).apply { this.context = context.applicationContext }
    }

    fun registerHttpManager(activity: Activity?) {
        this.activity = activity
    }

    fun unregisterHttpManager(activity: Activity?) {
        if (this.activity === activity) this.activity = null
    }

    fun doRequest() = Request()

    private val requestIds = AtomicInteger()

    /** Sends the request; its answer is posted on the bus as VolleyRequestSuccess, or VolleyRequestFailed, under the id returned. */
    private fun <T : Any> send(request: Single<T>): Int {
        val id = requestIds.incrementAndGet()
        val main = Handler(Looper.getMainLooper())
        request.subscribeOn(Schedulers.io()).subscribe(
            { main.post { BusManager.getInstance().post(VolleyRequestSuccess(id, it)) } },
            { main.post { BusManager.getInstance().post(VolleyRequestFailed(id)) } }
        )
        return id
    }

    inner class Request {
        /**
         * Ends the session and opens the login screen in a new task; updateGoogleServices makes it
         * ask the user to update Google Play services.
         */
        fun doLogout(updateGoogleServices: Boolean) = logout("UPDATE_GOOGLE_SERVICES", updateGoogleServices)

        /** Ends the session and opens the login screen, which tells that the service is unavailable. */
        fun doLogoutForServiceUnavailable() = logout(LoginActivity.SERVICE_UNAVAILABLE_EXTRA, true)

        /** Ends the session and opens the login screen, which tells that the user is banned. */
        fun doLogoutForBannedUser() = logout("USER_BANNED", true)

        /** Pays an e-commerce order from the current wallet; the answer is an EcommerceOrderResponse. */
        fun doEcommercePurchase(amount: BigDecimal, orderCode: String?, currency: String?): Int = send(Single.defer {
            HttpClientSelector.smartVendingApi.ecommercePurchase(
                EcommercePurchaseRequest(context, UserDAO.getLoggedUserId(), UserWalletDAO.getCurrentWalletBrand(), orderCode, amount, currency)
            )
        })

        /** Sends the events logged while nobody is logged in (e.g. reCAPTCHA before sign-up). */
        fun sendNoAuthenticatedEvent() = EventsLog.sendSessionLogToServer(context)

        private fun logout(extra: String, value: Boolean) {
            Realm.getDefaultInstance().use { realm ->
                realm.executeTransaction {
                    RealmManager.getLoggedUser(it)?.apply {
                        isLoggedIn = false
                        accessToken = null
                        refreshToken = null
                    }
                }
            }
            val from = activity ?: context
            from.startActivity(
                Intent(from, LoginActivity::class.java).putExtra(extra, value)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            )
        }
    }
}
