package com.renrafen.vending.persistence.realm

import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.persistence.entity.LastTransactionRealm
import com.renrafen.vending.model.PromoType
import com.renrafen.vending.persistence.entity.PrivacyAndTermsRealmEntity
import com.renrafen.vending.persistence.entity.PromoRealmEntity
import com.renrafen.vending.persistence.entity.UserRealmEntity
import com.renrafen.vending.persistence.entity.WalletRealmEntity
import io.realm.Realm
import java.math.BigDecimal

/** Queries and writes on the app's Realm shared by the DAOs and repositories. */
object RealmManager {

    fun getLoggedUser(realm: Realm): UserRealmEntity? =
        realm.where(UserRealmEntity::class.java).equalTo("loggedIn", true).findFirst()

    fun getAllLastTransactionsByUserId(realm: Realm, userId: String): List<LastTransactionRealm> =
        realm.where(LastTransactionRealm::class.java).equalTo("userId", userId).findAll()

    fun getLastTransactionById(id: String, realm: Realm): LastTransactionRealm? =
        realm.where(LastTransactionRealm::class.java).equalTo("id", id).findFirst()

    /** The wallets of the user with the given id. */
    fun getWalletListByUser(realm: Realm, userId: String): List<WalletRealmEntity> =
        UserDAO.getUserById(userId, realm)?.wallets ?: emptyList()

    /** The brand of the stored wallet whose machines' names start with the prefix. */
    fun getWalletBrandFromPrefix(prefix: String, realm: Realm): String? =
        realm.where(WalletRealmEntity::class.java).equalTo("walletLocalNamePrefix", prefix).findFirst()?.walletBrand

    /** The discount promotions stored on the phone, each a discount mode offline. */
    fun getDiscountSurchargeList(realm: Realm): List<PromoRealmEntity> =
        realm.where(PromoRealmEntity::class.java).equalTo("promoType", PromoType.DISCOUNT.name).findAll()

    /** The logged user's purchases not yet sent to the server, oldest first, but the one in progress. */
    fun getLastTransactionForCheckOffline(realm: Realm, currentTransactionId: Int): List<LastTransactionRealm> =
        getAllLastTransactionsByUserId(realm, getLoggedUser(realm)?.userId ?: "")
            .filter { it.creditSent == 0 && it.id != currentTransactionId.toString() }.sortedBy { it.timestamp }

    /** The user's transactions of the session of their latest transaction, oldest first. */
    fun getTransactionOfLastSession(userId: String, realm: Realm): List<LastTransactionRealm> {
        val transactions = getAllLastTransactionsByUserId(realm, userId).sortedBy { it.timestamp }
        val session = transactions.lastOrNull()?.sessionToken
        return transactions.filter { it.sessionToken == session }
    }

    fun savePrivacyAndTerms(entity: PrivacyAndTermsRealmEntity) {
        Realm.getDefaultInstance().use { realm -> realm.executeTransaction { it.copyToRealm(entity) } }
    }

    fun getPrivacyAndTerms(realm: Realm, brand: String): PrivacyAndTermsRealmEntity? =
        realm.where(PrivacyAndTermsRealmEntity::class.java).equalTo("walletBrand", brand).findFirst()

    /** Sets the registration status (onboarding step) of the user with the given id. */
    fun setUserRegistration(userId: String, status: String) {
        Realm.getDefaultInstance().use { realm ->
            realm.executeTransaction { UserDAO.getUserById(userId, it)?.registrationStatus = status }
        }
    }

    /** Sets the current wallet's credit, as of the given time. */
    fun updateLocalCredit(credit: BigDecimal, time: Long, realm: Realm) {
        realm.executeTransaction {
            UserWalletDAO.getCurrentWallet(realm)?.apply {
                walletCredit = credit
                walletLastUpdate = time
            }
        }
    }

    /** Sets the current wallet's credit, as of the given time. */
    suspend fun suspendUpdateLocalCredit(credit: BigDecimal, time: Long, realm: Realm) {
        realm.executeTransaction {
            UserWalletDAO.getCurrentWallet(realm)?.apply {
                walletCredit = credit
                walletLastUpdate = time
            }
        }
    }
}
