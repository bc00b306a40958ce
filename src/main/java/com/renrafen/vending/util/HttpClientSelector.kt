/*
 * Builds one Retrofit client for the app's server lazily and caches it with the URL it came from.
 * Each read of smartVendingApi looks the URL setting up again and rebuilds only when nothing is
 * cached or the URL has changed; the getter is synchronized, so readers don't build in parallel.
 */
package com.renrafen.vending.util

import com.renrafen.vending.R
import com.renrafen.vending.SmartVendingApplication
import com.renrafen.vending.manager.preferences.SharedPreferenceManager
import com.renrafen.vending.util.network.api.SmartVendingApi
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The client of the app's server. Its address is a setting: the preference API_BASE_URL, else
 * R.string.api_base_url. The client is rebuilt when the setting changes.
 */
object HttpClientSelector {
    private var baseUrl: String? = null
    private var api: SmartVendingApi? = null

    val smartVendingApi: SmartVendingApi
        @Synchronized get() {
            val url = SharedPreferenceManager.get().getString(
                "API_BASE_URL", SmartVendingApplication.appContext.getString(R.string.api_base_url)
            )
            // After the URL setting changes, the next read builds a new client; instances handed
            // out earlier still use the old URL.
            if (api == null || url != baseUrl) {
                api = Retrofit.Builder()
                    .baseUrl(url!!)
                    .client(OkHttpClient())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(SmartVendingApi::class.java)
                baseUrl = url
            }
            return api!!
        }
}
