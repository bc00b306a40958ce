package notification

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging
import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.util.network.SmartVendingClient
import io.reactivex.schedulers.Schedulers

/** Registers the device's push token with the server for the user logged in when the token comes. */
object PushNotificationManager {

    @JvmStatic
    fun sendPushTokenToServer(context: Context) {
        FirebaseMessaging.getInstance().token.addOnSuccessListener { token ->
            val userId = UserDAO.getLoggedUserId() ?: return@addOnSuccessListener
            SmartVendingClient.sendPushToken(context, userId, token).subscribeOn(Schedulers.io()).subscribe({}, {})
        }
    }
}
