package com.renrafen.vending.ui.main_page

import com.renrafen.vending.persistence.dao.UserWalletDAO
import io.realm.Realm

/** Keeps the current wallet's count of promotions to show. */
object PromoManager {

    fun updateNotificationCounterOnDb(count: Int) {
        Realm.getDefaultInstance().use { realm ->
            val wallet = UserWalletDAO.getCurrentWallet(realm) ?: return
            realm.executeTransaction { wallet.walletPromoCounter = count }
        }
    }
}
