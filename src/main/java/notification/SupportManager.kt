package notification

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.renrafen.vending.R

/** Intents to the app store: this app's page and the publisher's page. */
object SupportManager {

    @JvmStatic
    fun retrieveStoreAppDetailsIntent(context: Context): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName))

    @JvmStatic
    fun retrieveStoreDeveloperPageIntent(context: Context): Intent =
        Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + Uri.encode(context.getString(R.string.store_developer_id))))
}
