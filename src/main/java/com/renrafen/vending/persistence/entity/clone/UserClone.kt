/*
 * Holds one user's account, Facebook link, authorization, vending, social and anti-cheat settings
 * as a single mutable, Serializable object. Every property is a var with a default, so an instance
 * can be built with no arguments and filled in field by field afterwards. Most fields are nullable
 * and default to null, while a few booleans and counters start at fixed non-null values.
 */
package com.renrafen.vending.persistence.entity.clone

import java.io.Serializable

/**
 * As a plain class rather than a data class, it has no generated equals, hashCode, copy or
 * toString. Two instances holding equal values therefore compare unequal by default. Java
 * serialization also needs every field type to be serializable, which holds for these strings and
 * boxed numbers and booleans.
 */
class UserClone(
        var userId: String = "",
        var isoCode: String? = null,         //Not Mandatory
        var mobile: String? = null,
        var pinCode: String? = null,

        /*FB Account data*/
        var fbId: String? = null,
        var fbAccessToken: String? = null,
        var fbPinCode: String? = null,

        /*Local Account data*/
        var firstName: String? = null,
        var surname: String? = null,
        var email: String? = null,
        var sex: String? = null,
        var dateOfBirth: String? = null,
        var city: String? = null,
        var imgLink: String? = null,
        var country: String? = null,

        /*Authorization Data*/
        var accessToken: String? = null,
        var expiresIn: Long? = null,
        var refreshToken: String? = null,

        /*FB autosynch data*/
        var hasFBAccount: Boolean = false,
        var lastDateFBSync: String? = null,

        /*Vending Data*/
        var vendOffline: String? = null,
        var offlineTimeout: String? = null,
        var scanTime: Double? = null,
        var distanceLimit: Double? = null,
        var hasMicroCreditFunc: String? = null,

        /*Social*/
        var socialPointsSetting: String? = null,
        var firstVMConnection: Boolean = true,
        var firstVMPurchase: Boolean = true,

        var connectionSettings: Int = 1,

        var lastTransactionDate: Long? = null,

        var minLogPriority: Int? = null,

        /* Anti-Cheat */
        var enableAnticheat: Boolean? = null,
        var ratingThreshold: Int? = null,
        var deleteAccountDate: Long? = null,
        var ratingLocalCounter: Int = 0,

        var lastConnectedBleAddress: String? = null,
        var socialEnabled: String? = null,

        var shoppingEnabled: Boolean? = null,

        var creationTime: Long?= null,

        var loggedIn: Boolean = false


) : Serializable
