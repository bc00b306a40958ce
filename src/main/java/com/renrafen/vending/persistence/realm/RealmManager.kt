package com.renrafen.vending.persistence.realm

import com.renrafen.vending.persistence.dao.UserDAO
import com.renrafen.vending.persistence.dao.UserWalletDAO
import com.renrafen.vending.persistence.entity.LastTransactionRealm
import com.renrafen.vending.persistence.entity.PrivacyAndTermsRealmEntity
import com.renrafen.vending.persistence.entity.UserRealmEntity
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
    suspend fun suspendUpdateLocalCredit(credit: BigDecimal, time: Long, realm: Realm) {
        realm.executeTransaction {
            UserWalletDAO.getCurrentWallet(realm)?.apply {
                walletCredit = credit
                walletLastUpdate = time
            }
        }
    }
}
