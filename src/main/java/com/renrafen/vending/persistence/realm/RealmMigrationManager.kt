/*
 * Upgrades a Realm database file from an older schema version to the current one, then records in
 * shared preferences whether the stored version was older or newer than the configured one.
 * getMigration builds a RealmMigration lambda that copies the incoming oldVersion into a local
 * counter. Each `if (version < N)` block applies its schema changes and then sets the counter to
 * N, so the blocks run in ascending order. For example, a file stored at version 50 skips the 47
 * and 49 blocks and runs every block from 52 on. The last step passes the original oldVersion and
 * newVersion to checkVersionForLogout, which writes a flag through the SharedPreferenceManager
 * singleton.
 */
package com.renrafen.vending.persistence.realm

import com.renrafen.vending.manager.preferences.SharedPreferenceManager
import io.realm.RealmMigration
import io.realm.RealmSchema

/**
 * Stateless singleton: each call to getMigration builds its lambda fresh, and the migration
 * progress lives only in the lambda's local counter.
 */
object RealmMigrationManager {

    /**
     * Realm calls the returned lambda with the dynamic realm, the version stored in the file and
     * the configured version. Every schema lookup uses `get(...)?.`, so if a class is missing from
     * the file, its changes are skipped without an error.
     */
    fun getMigration(): RealmMigration = RealmMigration { realm, oldVersion, newVersion ->

        var realmSchema: RealmSchema = realm.schema
        //NB ogni nuova versione DB deve avere l'apertura controllo version<current
        var version = oldVersion

        // Keep these blocks in ascending order. A new block must test `version < N` and end with
        // `version = N`; otherwise later blocks would run against a schema that is not yet in the
        // shape they expect.
        if (version < 47) {
            realmSchema.get("LastTransactionRealm")?.addField("sessionToken", String::class.java)
            // javaObjectType maps to java.lang.Long, which makes a nullable column.
            // Long::class.java would map to primitive long, which makes a required column. The
            // same split applies to the Int, Double and Boolean fields below.
            realmSchema.get("LastTransactionRealm")?.addField("transactionVmTimestamp", Long::class.javaObjectType)

            realmSchema.get("WalletRealmEntity")?.addField("walletHasCardNfc", Boolean::class.java)
            // Dropping walletTake5ShowBanner and adding walletShowInAppBanner does not carry
            // values over. Every existing wallet starts with the primitive default false in the
            // new field.
            realmSchema.get("WalletRealmEntity")?.removeField("walletTake5ShowBanner")
            realmSchema.get("WalletRealmEntity")?.addField("walletShowInAppBanner", Boolean::class.java)
            version = 47
        }

        // Primitive Int::class.java makes the new column required. Existing wallet rows get 0.
        if (version < 49) {
            realmSchema.get("WalletRealmEntity")?.addField("walletPrivacyConsentThreshold", Int::class.java)
            version = 49
        }

        if (version < 52) {
            realmSchema.get("WalletRealmEntity")?.addField("walletFreeRecycle", Int::class.java)
            version = 52
        }

        // Nullable Long, so existing user rows keep null until the app writes a value.
        if (version < 62) {
            realmSchema.get("UserRealmEntity")?.addField("profileImgConsentTime", Long::class.javaObjectType)
            version = 62
        }

        if (version < 63) {

            // Deletes every VmScannedRealmEntity object before the class is reshaped below.
            // Existing rows could not all get distinct values for the new bleAddress primary key.
            realm.delete("VmScannedRealmEntity")

            realmSchema.get("NotificationRealmEntity")?.addField("sessionToken", Long::class.javaObjectType)
            realmSchema.get("NotificationRealmEntity")?.addField("bleAddress", String::class.java)

            realmSchema.get("WalletRealmEntity")?.addField("walletHasMicroMarket", Boolean::class.java)

            // The order of the chain matters. The old primary key is removed before bleAddress is
            // added and made the key, because a class holds only one primary key. The key is then
            // marked required.
            realmSchema.get("VmScannedRealmEntity")?.removePrimaryKey()?.removeField("vendingMachineName")
                ?.removeField("vendingMachineAddress")?.removeField("vendingMachineRegistrationNum")
                ?.removeField("vendingMachineOperatingOfficeId")
                ?.addField("bleAddress", String::class.java)?.addPrimaryKey("bleAddress")?.setRequired("bleAddress", true)
                ?.addField("bleName", String::class.java)
                ?.addField("serial", String::class.java)
                ?.addField("nameToShow", String::class.java)
                ?.addField("officeCode", String::class.java)
            version = 63
        }

        if (version < 67) {
            // Both new flags are primitive Booleans, so existing rows read false.
            realmSchema.get("UserRealmEntity")?.addField("exeWritingAckOnBleDisc", Boolean::class.java)

            realmSchema.get("LastTransactionRealm")?.addField("rollbacked", Boolean::class.java)

            version = 67
        }

        if (version < 72) {
            // addField returns the same class schema, so this chain adds three required Boolean
            // columns to WalletRealmEntity in one expression.
            realmSchema.get("WalletRealmEntity")?.addField("walletOnlineRechargeServiceSupportOneClick", Boolean::class.java)
                ?.addField("walletHasCallFriendSession", Boolean::class.java)
                ?.addField("walletHasShopping", Boolean::class.java)
            realmSchema.get("UserRealmEntity")?.addField("qrCodeEnabled", Boolean::class.java)

            version = 72
        }

        if (version < 77) {

            // create() adds a brand-new class. The block runs once per file because version is 77
            // afterwards.
            val walletService = realmSchema.create("WalletServicesRealmEntity")
                .addField("walletServiceName", String::class.java)
                .addField("walletServiceIcon", String::class.java)

            // The list field takes the RealmObjectSchema returned by create above, so the new
            // class must be created before it can be referenced here.
            realmSchema.get("WalletRealmEntity")?.addRealmListField("walletServices", walletService)

            version = 77
        }

        if (version < 86) {
            // Double::class.java creates a required column, and apply then relaxes it to nullable.
            // The isRequired check avoids calling setRequired when the column is already optional.
            realmSchema.get("WalletRealmEntity")?.addField("walletDefaultOnlineRechargeStep", Double::class.java)?.apply {
                if (isRequired("walletDefaultOnlineRechargeStep"))
                    setRequired("walletDefaultOnlineRechargeStep", false)
            }

            version = 86
        }

        if (version < 87) {
            realmSchema.get("WalletRealmEntity")?.addField("walletHasGenerateOtp", Boolean::class.java)
                ?.addField("walletHasVerifyOtp", Boolean::class.java)

            version = 87
        }

        if (version < 88) {

            // The new class is referenced twice below, by WalletRealmEntity and by
            // UserRealmEntity, so both lists point at the same element type.
            val walletServicePriorityItem = realmSchema.create("WalletServicePriorityItemsRealmEntity")
                .addField("serviceType", String::class.java)
                .addField("servicePriority", Int::class.java)

            // Inside apply, the receiver is the non-null class schema. The return values of
            // addField are ignored because each call changes that same schema.
            realmSchema.get("WalletRealmEntity")?.apply {
                addRealmListField("walletServicePriorityItems", walletServicePriorityItem)
                addField("walletBrandLogoUrl", String::class.java)
                addField("walletHasFridgeCatalog", Boolean::class.java)
            }

            // Adds a second list of the same element type, here on the user class. The block for
            // version 500 removes it again.
            realmSchema.get("UserRealmEntity")?.addRealmListField("walletServicePriorityItems", walletServicePriorityItem)

            version = 88
        }

        if (version < 95) {
            realmSchema.get("WalletRealmEntity")?.addField("walletHasFridgeReservation", Boolean::class.java)

            version = 95
        }

        // Removes seven profile fields from UserRealmEntity, along with whatever values the file
        // held in them. Only the new required Int threshold is added in their place.
        if (version < 105) {
            realmSchema.get("UserRealmEntity")?.addField("accountDeletionThreshold", Int::class.java)
            realmSchema.get("UserRealmEntity")?.removeField("sex")
            realmSchema.get("UserRealmEntity")?.removeField("city")
            realmSchema.get("UserRealmEntity")?.removeField("imgLink")
            realmSchema.get("UserRealmEntity")?.removeField("dateOfBirth")
            realmSchema.get("UserRealmEntity")?.removeField("email")
            realmSchema.get("UserRealmEntity")?.removeField("firstName")
            realmSchema.get("UserRealmEntity")?.removeField("surname")
            // javaObjectType makes walletPromoCounter nullable, so existing wallets start with no
            // counter value.
            realmSchema.get("WalletRealmEntity")?.addField("walletPromoCounter",Int::class.javaObjectType)

            version = 105
        }

        if (version < 115) {
            realmSchema.get("WalletRealmEntity")?.addField("walletTicketAutomationEnabled", Boolean::class.java)
            // The timeout and threshold columns are nullable Ints, while
            // walletTicketAutomationEnabled above is a required Boolean that defaults to false.
            realmSchema.get("WalletRealmEntity")?.addField("walletTicketAutomationRequestTimeout", Int::class.javaObjectType)
            // String columns added with addField are nullable unless setRequired is called, as it
            // is in later blocks.
            realmSchema.get("WalletRealmEntity")?.addField("walletMainOfficeCod", String::class.java)
            realmSchema.get("WalletRealmEntity")?.addField("walletTicketAutomationNetworkIssueThreshold", Int::class.javaObjectType)

            version = 115
        }

        if (version < 120) {
            realmSchema.get("WalletRealmEntity")?.addField("walletHasTicketHistory", Boolean::class.java)

            version = 120
        }

        if(version < 125) {
            // The Boolean walletHasFridgeReservation is replaced by a String mode. Stored Boolean
            // values are not converted, so every wallet starts with a null mode.
            realmSchema.get("WalletRealmEntity")?.removeField("walletHasFridgeReservation")
            realmSchema.get("WalletRealmEntity")?.addField("walletFridgeReservationMode", String::class.java)
            realmSchema.get("WalletRealmEntity")?.addField("walletCurrentFridgeReservationId", String::class.java)
            version = 125
        }

        if(version < 130) {
            realmSchema.get("WalletRealmEntity")?.addField("walletOnlineRechargeServiceSupportTicketRealTimeRefund", Boolean::class.java)
            realmSchema.get("WalletRealmEntity")?.addField("walletNeverShowReservationUnavailable", Boolean::class.java)
            version = 130
        }

        if(version < 136) {
            // Required Boolean, so existing log rows read isSending as false.
            realmSchema.get("LogRealmEntity")?.addField("isSending", Boolean::class.java)
            version = 136
        }

        // VmScannedRealmEntity already has the shape set by the block for version 63 when this
        // adds vmTypeInfo, because blocks run in order.
        if(version < 162) {
            //add in memory data in user entity
            realmSchema.get("UserRealmEntity")?.addField("inMemoryLogEnabled", Boolean::class.java)
            //add discountId into Transaction
            realmSchema.get("LastTransactionRealm")?.addField("discountId", Int::class.javaObjectType)

            //add vendingMachineTypeInfo cloud field to scanned vendingMachine
            realmSchema.get("VmScannedRealmEntity")?.addField("vmTypeInfo", Int::class.javaObjectType)
            version = 162
        }

        if (version < 205) {
            //add welfare amount into Transaction
            realmSchema.get("LastTransactionRealm")?.addField("welfareAmount", Double::class.javaObjectType)
            version = 205
        }

        // remove drops the whole class and its stored objects, not just a field.
        if (version < 240) {
            //remove adv promo viewed RealmEntity
            realmSchema.remove("AdvPromoViewedRealmEntity")
            //add logo url to scanned vendingMachine
            realmSchema.get("VmScannedRealmEntity")?.addField("logoUrl", String::class.java)

            //add wallet field for credit fridge support
            realmSchema.get("WalletRealmEntity")?.addField("walletHasCreditFridgeSupport", Boolean::class.java)

            version = 240
        }

        //add welfare microcredit fields
        if(version < 330) {
            //add field to LastTransactionRealm
            realmSchema.get("LastTransactionRealm")?.addField("welfareServiceProfileId", String::class.java)
            // No block here adds these credit fields. setRequired(true) only changes them if they
            // are already present in LastTransactionRealm.
            realmSchema.get("LastTransactionRealm")?.setRequired("previousCreditField", true)
            realmSchema.get("LastTransactionRealm")?.setRequired("currentCreditField", true)

            //make micro credit amount field required
            realmSchema.get("MicroCreditReceiverDataRealmEntity")?.setRequired("creditAmountField", true)

            //add wallet field for pagopa support
            realmSchema.get("WalletRealmEntity")?.apply {
                addField("walletHasPagopaService", Boolean::class.java)
                // The two credit fields become non-nullable columns on the wallet class. Like the
                // ones above, they must already exist for this to apply.
                setRequired("walletCreditField", true)
                setRequired("walletMaxVmCreditField", true)
            }

            version = 330
        }

        // This column is renamed in the next block. Files upgraded straight past 360 still pass
        // through here first, because the blocks run in order.
        if(version < 350) {
            realmSchema.get("WalletRealmEntity")?.addField("walletTotPagopaPaymentNotConfirmed", Int::class.javaObjectType)
            version = 350
        }

        if(version < 360) {
            //I have changed field name from walletTotPagopaPaymentNotConfirmed to walletTotPagopaPaymentsNotConfirmed, changes have to reflect on realm DB
            realmSchema.get("WalletRealmEntity")?.apply {
                // The hasField guards let the block run whether or not the version 350 block
                // created the old name. The old column and its values are dropped rather than
                // copied.
                if (hasField("walletTotPagopaPaymentNotConfirmed")) {
                    removeField("walletTotPagopaPaymentNotConfirmed")
                }
                if (!hasField("walletTotPagopaPaymentsNotConfirmed")) {
                    // Int::class.java followed by setRequired(false) gives a nullable Int, the
                    // same column type as Int::class.javaObjectType.
                    addField("walletTotPagopaPaymentsNotConfirmed", Int::class.java)
                    setRequired("walletTotPagopaPaymentsNotConfirmed", false)
                }
            }
            version = 360
        }

        if(version < 370) {
            realmSchema.get("WalletRealmEntity")?.addField("walletSurveyFromAccountNumber", Int::class.javaObjectType)
            version = 370
        }

        if(version < 425) {
            //I've added EdenRed Service, changes have to reflect on realm DB
            realmSchema.get("WalletRealmEntity")?.apply {
                addField("walletHasECommerce", Boolean::class.java)
                addField("walletHasEdenredService", Boolean::class.java)
                // Primitive Boolean made optional, so existing wallets hold null here rather than
                // false.
                setRequired("walletHasEdenredService", false)
                addField("edenRedPassword", String::class.java)
                addField("edenredclientId", String::class.java)
                addField("edenredClientSecret", String::class.java)
                addField("edenredRedirectUrl", String::class.java)
                addField("edenredParsedRedirectUrl", String::class.java)
                addField("edenredAuthenticationUrl", String::class.java)
                addField("edenredPaymentUrl", String::class.java)
                addField("edenredPaymentUrlHost", String::class.java)
                addField("edenredPaymentClientId", String::class.java)
                addField("edenredPaymentClientSecret", String::class.java)
                addField("edenredProductClass", String::class.java)
                addField("edenredLogoutRedirectUri", String::class.java)
                addField("edenredMid", String::class.java)
            }
            version = 425
        }

        // Each removal is guarded by hasField, so this block does not depend on the version 425
        // block having run on this file.
        if(version < 470) {
            //remove edenred fields
            realmSchema.get("WalletRealmEntity")?.apply {
                if (hasField("edenRedPassword")) {
                    removeField("edenRedPassword")
                }
                if (hasField("edenredclientId")) {
                    removeField("edenredclientId")
                }
                if (hasField("edenredClientSecret")) {
                    removeField("edenredClientSecret")
                }
                if (hasField("edenredRedirectUrl")) {
                    removeField("edenredRedirectUrl")
                }
                if (hasField("edenredParsedRedirectUrl")) {
                    removeField("edenredParsedRedirectUrl")
                }
                if (hasField("edenredAuthenticationUrl")) {
                    removeField("edenredAuthenticationUrl")
                }
                if (hasField("edenredPaymentUrl")) {
                    removeField("edenredPaymentUrl")
                }
                if (hasField("edenredPaymentUrlHost")) {
                    removeField("edenredPaymentUrlHost")
                }
                if (hasField("edenredPaymentClientId")) {
                    removeField("edenredPaymentClientId")
                }
                if (hasField("edenredPaymentClientSecret")) {
                    removeField("edenredPaymentClientSecret")
                }
                if (hasField("edenredProductClass")) {
                    removeField("edenredProductClass")
                }
                if (hasField("edenredLogoutRedirectUri")) {
                    removeField("edenredLogoutRedirectUri")
                }
                if (hasField("edenredMid")) {
                    removeField("edenredMid")
                }
            }

            realmSchema.get("WalletRealmEntity")?.apply {
                // walletHasVerifyOtp was added in the version 87 block. Its sibling
                // walletHasGenerateOtp stays until the version 500 block.
                if (hasField("walletHasVerifyOtp")) {
                    removeField("walletHasVerifyOtp")
                }
                addField("walletHasAssiopay", Boolean::class.java)
                setRequired("walletHasAssiopay", false)
                addField("walletHasGasnet", Boolean::class.java)
                setRequired("walletHasGasnet", false)
                addField("walletMaxVmCreditPagoPaField", String::class.java)
                // A String column starts nullable. It is made required here, and the same pattern
                // appears for walletMaxAmountField in the next block.
                setRequired("walletMaxVmCreditPagoPaField", true)
            }

            version = 470
        }

        if(version < 480) {
            realmSchema.get("WalletRealmEntity")?.apply {
                addField("walletMaxAmountField", String::class.java)
                setRequired("walletMaxAmountField", true)
            }
            version = 480
        }

        // Removes service flags added by earlier blocks (versions 63, 72, 87, 88, 330, 425 and
        // 470). For example, a file at version 80 gains walletHasFridgeCatalog in the version 88
        // block and then loses it here. The hasField guards keep each removal from depending on
        // which earlier blocks ran.
        if(version < 500) {

            realmSchema.get("WalletRealmEntity")?.apply {
                if (hasField("walletHasLoyaltySession")) {
                    removeField("walletHasLoyaltySession")
                }
                if (hasField("walletHasTake5Service")) {
                    removeField("walletHasTake5Service")
                }
                if (hasField("walletHasGenerateOtp")) {
                    removeField("walletHasGenerateOtp")
                }
                if (hasField("walletHasShopping")) {
                    removeField("walletHasShopping")
                }
                if (hasField("walletHasPagopaService")) {
                    removeField("walletHasPagopaService")
                }
                if (hasField("walletHasECommerce")) {
                    removeField("walletHasECommerce")
                }
                if (hasField("walletHasEdenredService")) {
                    removeField("walletHasEdenredService")
                }
                if (hasField("walletHasAssiopay")) {
                    removeField("walletHasAssiopay")
                }
                if (hasField("walletHasGasnet")) {
                    removeField("walletHasGasnet")
                }
                if (hasField("walletHasFridgeCatalog")) {
                    removeField("walletHasFridgeCatalog")
                }
                if (hasField("walletHasMicroMarket")) {
                    removeField("walletHasMicroMarket")
                }
            }

            // After this, only WalletRealmEntity still holds a list of
            // WalletServicePriorityItemsRealmEntity, so that class stays in the schema.
            realmSchema.get("UserRealmEntity")?.apply {
                if (hasField("walletServicePriorityItems")) {
                    removeField("walletServicePriorityItems")
                }
            }

            // The element class loses its Int priority and gains an optional image URL and an
            // optional Boolean banner. The negated hasField checks keep addField from running on a
            // column that already exists.
            realmSchema.get("WalletServicePriorityItemsRealmEntity")?.apply {
                if (hasField("servicePriority")) {
                    removeField("servicePriority")
                }
                if (!hasField("imageUrl")) {
                    addField("imageUrl", String::class.java)
                }
                if (!hasField("banner")) {
                    addField("banner", Boolean::class.java)
                    setRequired("banner", false)
                }
            }

            // 500 is the last step. A new block belongs after this one and before the
            // checkVersionForLogout call, which compares the untouched oldVersion with newVersion
            // instead of this counter.
            version = 500
        }

        /*
         * gestione logout su downgrade o upgrade
         */
        checkVersionForLogout(oldVersion, newVersion)
    }

    /**
     * segnala nelle preferenze un downgrade o un upgrade della versione del DB
     * @param oldVersion Long in input (versione salvata in locale)
     * @param newVersion Long in input (versione corrente dello schema)
     */
    private fun checkVersionForLogout(oldVersion: Long, newVersion: Long) {
        // The check uses oldVersion, not version, so the flag reflects the version stored in the
        // file. Equal versions save no flag.
        if(oldVersion > newVersion) {
            //DOWNGRADE versione
            SharedPreferenceManager.get().save("DOWNGRADE_VERSION", true)
        } else if(oldVersion < newVersion) {
            //UPGRADE versione
            SharedPreferenceManager.get().save("UPGRADE_VERSION", true)
        }
    }
}
