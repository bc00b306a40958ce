/*
 * Checks that PrivacyPolicyActivity loads a wallet's policy HTML from the fake server into its
 * WebView. The policy is registered under brand "ABC" before the activity starts. The extras
 * HAVE_TO_ACCEPT=false and WALLET_BRAND="ABC" select which policy the screen fetches.
 */
package com.renrafen.vending.ui.activity

import android.content.Intent
import android.webkit.WebView
import androidx.test.core.app.ApplicationProvider
import com.renrafen.vending.BackendRule
import com.renrafen.vending.R
import com.renrafen.vending.idle
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PrivacyPolicyActivityTest {
    @get:Rule
    val rule = BackendRule()

    @Test
    fun aWalletsPolicyComesFromTheServerIntoThePolicyPage() {
        rule.backend.privacyPolicies["ABC"] = "<h1>ABC privacy</h1>"
        val intent = Intent(ApplicationProvider.getApplicationContext(), PrivacyPolicyActivity::class.java)
            .putExtra("HAVE_TO_ACCEPT", false).putExtra("WALLET_BRAND", "ABC")
        val activity = Robolectric.buildActivity(PrivacyPolicyActivity::class.java, intent).setup().get()
        // idle() lets the server answer reach the WebView before its last load is read.
        idle()

        // Robolectric's WebView shadow records the last loadDataWithBaseURL call. The HTML must
        // arrive unchanged, with the dialog_web asset folder as its base URL.
        val page = shadowOf(activity.requireViewById<WebView>(R.id.document)).lastLoadDataWithBaseURL
        assertEquals("<h1>ABC privacy</h1>", page.data)
        assertEquals("file:///android_asset/dialog_web/", page.baseUrl)
    }
}
