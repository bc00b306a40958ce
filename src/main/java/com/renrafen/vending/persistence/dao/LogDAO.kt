/*
 * Returns every stored log entity as live results of the caller's Realm.
 */
package com.renrafen.vending.persistence.dao

import com.renrafen.vending.persistence.entity.LogRealmEntity
import io.realm.Realm
import io.realm.RealmResults

/** The session's logged events. */
object LogDAO {

    /**
     * Lets Java call it without going through INSTANCE.
     */
    @JvmStatic
    fun getLogEntries(realm: Realm): RealmResults<LogRealmEntity>? = realm.where(LogRealmEntity::class.java).findAll()
}
