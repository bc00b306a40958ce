/*
 * Keeps the user's privacy and terms consents in Realm: one app-level record under the wallet
 * brand "600" plus one record per wallet brand, and a per-brand counter that decides when to
 * prompt again. saveUserPrivacy wipes the table and rewrites every record, while the update
 * methods change one record in place inside a Realm transaction. increasePrivacyAndTermsCounter
 * and showPrivacyAndTermsMsg work on the counter kept through MultiWalletManager under the current
 * wallet's brand: the first bumps it when promotional communication is off, the second compares it
 * with the wallet's threshold and resets it to zero when it answers true. The two lookup methods
 * take the caller's Realm, so the managed objects they return are only usable while that Realm
 * stays open.
 */
package com.renrafen.vending.persistence.dao;

import android.content.Context;

import com.renrafen.vending.manager.multiwallet.MultiWalletManager;
import com.renrafen.vending.model.dto.UserPrivacyAndTermsModel;
import com.renrafen.vending.model.dto.UserWallet;
import com.renrafen.vending.model.dto.WalletPrivacyAndTermsModel;
import com.renrafen.vending.persistence.entity.PrivacyAndTermsRealmEntity;
import com.renrafen.vending.persistence.entity.WalletRealmEntity;
import com.renrafen.vending.persistence.realm.RealmManager;
import com.renrafen.vending.util.exceptions.UserNotFoundException;

import io.realm.Realm;

import java.util.List;

/**
 * All members are static and the class holds no fields, so callers use it without an instance.
 */
public class PrivacyAndTermsDAO {


    /**
     * Order matters: clearTable runs first so the rewrite starts from an empty table, then the
     * app-level record is saved with brand "600", then saveWalletPrivacy adds the wallet records,
     * all under the same userId.
     */
    public static void saveUserPrivacy(UserPrivacyAndTermsModel userPrivacyAndTermsModel, String userId, List<UserWallet> walletsList) {
        clearTable();
        PrivacyAndTermsRealmEntity privacyAndTermsEntity = new PrivacyAndTermsRealmEntity();
        privacyAndTermsEntity.setUserId(userId);
        privacyAndTermsEntity.setWalletBrand("600");
        privacyAndTermsEntity.setLegalContentAccepted(userPrivacyAndTermsModel.isLegalContentAccepted());
        privacyAndTermsEntity.setPersonalDataElaboration(userPrivacyAndTermsModel.isPersonalDataElaboration());
        privacyAndTermsEntity.setPersonalDataTransfer(userPrivacyAndTermsModel.isPersonalDataTransfer());
        privacyAndTermsEntity.setPromotionalCommunication(userPrivacyAndTermsModel.isPromotionalCommunication());
        privacyAndTermsEntity.setPromotionalNoProfilingCommunication(userPrivacyAndTermsModel.isPromotionalNoProfilingCommunication());

        RealmManager.INSTANCE.savePrivacyAndTerms(privacyAndTermsEntity);


        saveWalletPrivacy(walletsList, userId);
    }

    public static void saveWalletPrivacy(List<UserWallet> walletsList, String userId) {
        for (UserWallet userWallet : walletsList) {
            // Wallets without privacy data get no record, and an empty list saves nothing.
            if (userWallet.getWalletPrivacy() != null) {
                PrivacyAndTermsRealmEntity privacyAndTermsEntity = new PrivacyAndTermsRealmEntity();
                privacyAndTermsEntity.setUserId(userId);
                privacyAndTermsEntity.setWalletBrand(userWallet.getWalletBrand());
                privacyAndTermsEntity.setLegalContentAccepted(userWallet.getWalletPrivacy().isLegalContentAccepted());
                privacyAndTermsEntity.setPersonalDataElaboration(userWallet.getWalletPrivacy().isPersonalDataElaboration());
                privacyAndTermsEntity.setPersonalDataTransfer(userWallet.getWalletPrivacy().isPersonalDataTransfer());
                privacyAndTermsEntity.setPromotionalCommunication(userWallet.getWalletPrivacy().isPromotionalCommunication());
                privacyAndTermsEntity.setPromotionalNoProfilingCommunication(userWallet.getWalletPrivacy().isPromotionalNoProfilingCommunication());
                RealmManager.INSTANCE.savePrivacyAndTerms(privacyAndTermsEntity);
            }
        }

    }

    public static void updateUserPrivacy(UserPrivacyAndTermsModel userPrivacyAndTermsModel, Context context) {

        try (Realm realm = Realm.getDefaultInstance()) {
            // If this lookup or the one below throws UserNotFoundException, the transaction never
            // runs and the catch only prints the stack trace.
            UserDAO.getUser(realm);
            PrivacyAndTermsRealmEntity privacyAndTermsEntity = getAppPrivacyAndTerms(realm);

            // The entity is managed by this realm, so its setters must run inside
            // executeTransaction, which commits the changes when the lambda returns.
            realm.executeTransaction(transactionRealm -> {
                privacyAndTermsEntity.setLegalContentAccepted(userPrivacyAndTermsModel.isLegalContentAccepted());
                privacyAndTermsEntity.setPersonalDataElaboration(userPrivacyAndTermsModel.isPersonalDataElaboration());
                privacyAndTermsEntity.setPersonalDataTransfer(userPrivacyAndTermsModel.isPersonalDataTransfer());
                privacyAndTermsEntity.setPromotionalCommunication(userPrivacyAndTermsModel.isPromotionalCommunication());
                privacyAndTermsEntity.setPromotionalNoProfilingCommunication(userPrivacyAndTermsModel.isPromotionalNoProfilingCommunication());
            });

        } catch (UserNotFoundException e) {
            e.printStackTrace();
        }

    }

    public static void updateWalletPrivacyByBrand(WalletPrivacyAndTermsModel walletPrivacyAndTermsModel, String walletBrand) {

        try (Realm realm = Realm.getDefaultInstance()) {
            PrivacyAndTermsRealmEntity privacyAndTermsEntity = getPrivacyAndTermsByBrand(walletBrand, realm);
            // A missing record for the brand, or a null or empty brand, leaves the database
            // untouched.
            if (privacyAndTermsEntity != null) {

                realm.executeTransaction(transactionRealm -> {
                    privacyAndTermsEntity.setLegalContentAccepted(walletPrivacyAndTermsModel.isLegalContentAccepted());
                    privacyAndTermsEntity.setPersonalDataTransfer(walletPrivacyAndTermsModel.isPersonalDataTransfer());
                    privacyAndTermsEntity.setPromotionalCommunication(walletPrivacyAndTermsModel.isPromotionalCommunication());
                    privacyAndTermsEntity.setPromotionalNoProfilingCommunication(walletPrivacyAndTermsModel.isPromotionalNoProfilingCommunication());
                    privacyAndTermsEntity.setPersonalDataElaboration(walletPrivacyAndTermsModel.isPersonalDataElaboration());
                });
            }
        }

    }

    /**
     * Deletes every row of the table regardless of user or brand, inside one transaction that is
     * begun and committed by hand.
     */
    public static void clearTable() {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.beginTransaction();
            realm.where(PrivacyAndTermsRealmEntity.class)
                    .findAll()
                    .deleteAllFromRealm();
            realm.commitTransaction();
        }
    }


    /**
     * Looks up the app-level record by the fixed brand "600" in the given realm.
     */
    public static PrivacyAndTermsRealmEntity getAppPrivacyAndTerms(Realm realm) {
        return RealmManager.INSTANCE.getPrivacyAndTerms(realm, "600");
    }

    public static PrivacyAndTermsRealmEntity getPrivacyAndTermsByBrand(String walletBrand, Realm realm) {
        // A null or empty brand returns null without querying RealmManager.
        if (walletBrand != null && !walletBrand.isEmpty()) {
            return RealmManager.INSTANCE.getPrivacyAndTerms(realm, walletBrand);
        }
        return null;
    }


    public static void increasePrivacyAndTermsCounter() {
        try (Realm realm = Realm.getDefaultInstance()) {
            WalletRealmEntity currentWallet = UserWalletDAO.getCurrentWallet(realm);

            if (currentWallet != null) {
                // The "600" brand is the app-level record, so a current wallet with that brand
                // never advances the counter.
                if (!currentWallet.getWalletBrand().equals("600")) {

                    PrivacyAndTermsRealmEntity privacyAndTermsEntity = PrivacyAndTermsDAO.getPrivacyAndTermsByBrand(currentWallet.getWalletBrand(), realm);
                    if (privacyAndTermsEntity != null) {

                        //if the user has not accepted promotional communication, its counter has to be increased
                        if (!privacyAndTermsEntity.getPromotionalCommunication()) {
                            MultiWalletManager.saveWalletsPrivacyAndTermsCounterOnShared(currentWallet.getWalletBrand());
                        }
                    }
                }
            }

        }
    }

    /**
     * Returns true only when the current wallet passes multiWalletConditions and has a nonzero
     * threshold with a counter at or above it; e.g. threshold 3 with counter 3 resets the counter
     * to 0 and returns true, while counter 2 returns false and keeps the count.
     */
    public static boolean showPrivacyAndTermsMsg() {
        //get the counter from wallet, and check if that is >= than threshold
        try (Realm realm = Realm.getDefaultInstance()) {
            WalletRealmEntity currentWallet = UserWalletDAO.getCurrentWallet(realm);
            if (currentWallet != null) {
                if (multiWalletConditions(currentWallet)) {
                    // A threshold of 0 turns the prompt off instead of letting it show on every
                    // call.
                    if (currentWallet.getWalletPrivacyConsentThreshold() == 0) {
                        return false;
                    }
                    int counter = MultiWalletManager.getWalletPrivacyAndTermsCounterByBrand(currentWallet.getWalletBrand());

                    if (counter < currentWallet.getWalletPrivacyConsentThreshold()) {
                        return false;
                    }

                    // Resetting before returning true means the next prompt needs the counter to
                    // climb back up to the threshold.
                    MultiWalletManager.resetWalletsPrivacyAndTermsCounterOnShared(currentWallet.getWalletBrand(), 0);
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }


        return true;

    }

    /**
     * Opens a second default Realm for its own lookup; returns true only for a wallet whose brand
     * is not "600" and whose stored record has legal content accepted, so a missing record gives
     * false.
     */
    private static boolean multiWalletConditions(WalletRealmEntity walletRealmEntity) {
        try (Realm realm = Realm.getDefaultInstance()) {
            PrivacyAndTermsRealmEntity privacyAndTermsRealmEntity = getPrivacyAndTermsByBrand(walletRealmEntity.getWalletBrand(), realm);

            if (!walletRealmEntity.getWalletBrand().equals("600")) {
                if (privacyAndTermsRealmEntity != null) {
                    if (privacyAndTermsRealmEntity.getLegalContentAccepted()) {
                        return true;
                    }
                }
            }
        }

        return false;
    }


}
