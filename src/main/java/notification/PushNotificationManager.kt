package notification

import android.content.Context

/**
 * The push token's registration with the server. Push messaging is a Google service that can't
 * run here: the device gets no token, so there is nothing to send.
 */
object PushNotificationManager {

    @JvmStatic
    fun sendPushTokenToServer(context: Context) {
    }
}
