/*
 * Test helpers that write the Realm rows the app reads and read them back. Each write runs in its
 * own transaction on a default Realm instance that use closes afterwards. storeLoggedUser adds a
 * logged-in user with one wallet and records the user's brand in BRAND_WALLETS_BY_USER_ID.
 * storeUnsentPurchase adds a PURCHASE with creditSent 0, and storedTransaction and storedWallet
 * look rows up by id and by brand.
 */
package com.renrafen.vending

import com.renrafen.vending.manager.preferences.SharedPreferenceManager
import com.renrafen.vending.model.type.TypeTransaction
import com.renrafen.vending.persistence.entity.LastTransactionRealm
import com.renrafen.vending.persistence.entity.UserRealmEntity
import com.renrafen.vending.persistence.entity.WalletRealmEntity
import io.realm.Realm
import java.math.BigDecimal

/** Stores a logged-in user whose current wallet has the given brand and credit. */
fun storeLoggedUser(userId: String = "42", brand: String = "ABC", credit: String = "10.00") {
    Realm.getDefaultInstance().use { realm ->
        realm.executeTransaction {
            it.copyToRealm(UserRealmEntity().apply { this.userId = userId; isLoggedIn = true })
            it.copyToRealm(WalletRealmEntity().apply { walletBrand = brand; walletCredit = BigDecimal(credit) })
        }
    }
    // A JSON object from user id to brand; with the defaults it is {"42":"ABC"}.
    SharedPreferenceManager.get().save("BRAND_WALLETS_BY_USER_ID", "{\"$userId\":\"$brand\"}")
}

/** Stores a purchase made offline and not yet sent to the server. */
fun storeUnsentPurchase(id: String, previous: String, current: String, userId: String = "42", brand: String = "ABC") {
    Realm.getDefaultInstance().use { realm ->
        realm.executeTransaction {
            it.copyToRealm(LastTransactionRealm().apply {
                this.id = id
                this.userId = userId
                walletBrand = brand
                setType(TypeTransaction.PURCHASE)
                previousCreditField = previous
                currentCreditField = current
                // creditSent starts at 0; AppLifecycleListenerTest expects 1 once the purchase has
                // been sent.
                creditSent = 0
                badRequest = 0
                timestamp = System.currentTimeMillis()
                // Stored with colons; the sent request carries it as AABBCCDDEEFF.
                transactionBleAddress = "AA:BB:CC:DD:EE:FF"
            })
        }
    }
}

/**
 * Throws a NullPointerException if no transaction has this id.
 */
fun storedTransaction(id: String): LastTransactionRealm =
    Realm.getDefaultInstance().use { it.where(LastTransactionRealm::class.java).equalTo("id", id).findFirst()!! }

/**
 * Throws if no wallet has this brand; the default matches storeLoggedUser's.
 */
fun storedWallet(brand: String = "ABC"): WalletRealmEntity =
    Realm.getDefaultInstance().use { it.where(WalletRealmEntity::class.java).equalTo("walletBrand", brand).findFirst()!! }
