package com.renrafen.vending

import android.Manifest
import android.bluetooth.BluetoothManager
import android.location.LocationManager
import androidx.test.core.app.ApplicationProvider
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.persistence.entity.PrivacyAndTermsRealmEntity
import com.renrafen.vending.persistence.entity.WalletRealmEntity
import com.renrafen.vending.persistence.realm.RealmManager
import io.realm.Realm
import io.realm.RealmList
import org.robolectric.Shadows.shadowOf
import java.math.BigDecimal
import java.time.Duration

/** Adds to the logged user a wallet whose machines' names start with [prefix], its legal content accepted or not. */
fun storeUserWallet(brand: String, prefix: String, accepted: Boolean = true, credit: String = "5.00") {
    Realm.getDefaultInstance().use { realm ->
        realm.executeTransaction { r ->
            val wallet = (UserWalletDAO.getWalletByBrand(brand, r) ?: r.copyToRealm(WalletRealmEntity())).apply {
                walletBrand = brand; walletLocalNamePrefix = prefix; walletCredit = BigDecimal(credit); walletCurrencyCode = "EUR"
            }
            val user = RealmManager.getLoggedUser(r)!!
            if (user.wallets == null) user.wallets = RealmList()
            user.wallets.removeIf { it.walletBrand == brand }
            user.wallets.add(wallet)
            r.copyToRealm(PrivacyAndTermsRealmEntity().apply { walletBrand = brand; legalContentAccepted = accepted })
        }
    }
}

/** The logged user 42 with an ABC wallet on the phone and on the server (its [credit]), ready to scan. */
fun storeScanningUser(backend: com.renrafen.vending.backend.BackendStandIn, credit: String = "5.00") {
    storeLoggedUser(brand = "ABC")
    storeUserWallet("ABC", "ABC")
    backend.addUser("42", "ABC", credit)
    allowScanning()
}

/** Camera, location and Bluetooth permissions granted, Bluetooth and location on. */
fun allowScanning() {
    val app = ApplicationProvider.getApplicationContext<SmartVendingApplication>()
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH_SCAN)
    shadowOf(app.getSystemService(BluetoothManager::class.java)!!.adapter).setEnabled(true)
    shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(true)
}

/** Plays the animation the view was asked to: Robolectric keeps activity windows hidden, where animations wait to be shown. */
fun playShownAnimation(view: com.airbnb.lottie.LottieAnimationView) {
    view.drawable.setVisible(true, false)
    idleFor(2)
}

/** Lets the main looper run for a while (animations, delayed posts). */
fun idleFor(seconds: Long) = shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))
