/*
 * Copies the server's wallet data onto stored wallet entities, matched by brand, and answers
 * questions about the current wallet. The current wallet's brand comes from a JSON map of user id
 * to brand kept in shared preferences. Most methods given a Realm query the caller's open
 * instance, which the caller closes. The others open the default instance, make at most one write
 * transaction, close it, and return plain values. A wallet's last-update time serves as a used
 * marker: isNewWallet and activatedWalletsSize treat 0 as unused, and
 * saveLastUpdateWalletOnCorrectWallet stamps it. Every call to copy runs inside a transaction its
 * caller opened.
 */
package com.renrafen.vending.persistence.dao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrafen.vending.manager.multiwallet.MultiWalletManager;
import com.renrafen.vending.manager.preferences.SharedPreferenceManager;
import com.renrafen.vending.model.dto.UserWallet;
import com.renrafen.vending.persistence.entity.UserRealmEntity;
import com.renrafen.vending.persistence.entity.WalletRealmEntity;
import com.renrafen.vending.persistence.realm.RealmManager;

import io.realm.Realm;
import io.realm.RealmList;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Reads and writes the user's wallets. The current wallet is the brand stored for the logged
 * user in the preference BRAND_WALLETS_BY_USER_ID (see MultiWalletManager).
 */
public class UserWalletDAO {

    /**
     * Parses the whole preference on every call and looks up the logged user's id. For example,
     * the map {"u1":"B1"} with user u1 logged in gives "B1".
     */
    public static String getCurrentWalletBrand() {
        Map<String, String> wallets = new Gson().fromJson(SharedPreferenceManager.get().getString("BRAND_WALLETS_BY_USER_ID", ""),
                new TypeToken<Map<String, String>>() {}.getType());
        // When the map parses to null, or the user id has no entry, the result is null rather than
        // an error.
        return wallets != null ? wallets.get(UserDAO.getUserId()) : null;
    }

    /**
     * Returns null both when no brand is chosen and when the chosen brand has no stored wallet.
     * The entity belongs to the passed Realm and is usable only while that instance is open.
     */
    public static WalletRealmEntity getCurrentWallet(Realm realm) {
        String brand = getCurrentWalletBrand();
        return brand != null ? getWalletByBrand(brand, realm) : null;
    }

    /** The wallets stored on this phone. */
    public static List<WalletRealmEntity> getAllUserWallet(Realm realm) {
        // Returns every stored wallet, not only those linked to the logged user.
        return realm.where(WalletRealmEntity.class).findAll();
    }

    public static WalletRealmEntity getWalletByBrand(String brand, Realm realm) {
        // findFirst gives null for an unknown brand. The two writers below create an entity only
        // on that null, so they never add a second wallet for a brand already stored.
        return realm.where(WalletRealmEntity.class).equalTo("walletBrand", brand).findFirst();
    }

    /** A wallet the user has not used yet (never made current, no onboarding completed). */
    public static boolean isNewWallet(String brand) {
        try (Realm realm = Realm.getDefaultInstance()) {
            WalletRealmEntity wallet = getWalletByBrand(brand, realm);
            // An unknown brand counts as not new, because the wallet must exist and have a
            // last-update time of 0.
            return wallet != null && wallet.getWalletLastUpdate() == 0;
        }
    }

    /**
     * Stamps the wallet with the current clock. That turns isNewWallet false for it and counts it
     * in activatedWalletsSize. An unknown brand is ignored.
     */
    public static void saveLastUpdateWalletOnCorrectWallet(String brand) {
        try (Realm realm = Realm.getDefaultInstance()) {
            WalletRealmEntity wallet = getWalletByBrand(brand, realm);
            if (wallet != null) {
                realm.executeTransaction(r -> wallet.setWalletLastUpdate(System.currentTimeMillis()));
            }
        }
    }

    /** Makes the first of the saved wallets the user's current wallet. */
    public static void initCurrentWalletAfterSave(List<WalletRealmEntity> wallets, String userId, Realm realm) {
        // The list's first element becomes current, so the caller's order decides the result. An
        // empty list leaves the stored choice unchanged.
        if (!wallets.isEmpty()) {
            MultiWalletManager.saveCurrentWalletWithUserId(wallets.get(0).getWalletBrand(), userId, null);
        }
    }

    /**
     * Stores the server's wallets: each brand's stored wallet takes the server's values, or is
     * added. With linkToUser, the logged user's wallets become exactly these.
     */
    public static void updateUserWalletsOnAutologin(List<UserWallet> wallets, boolean linkToUser) {
        // All wallets are written in one transaction, which is cancelled as a whole if a step
        // throws. Stored wallets the server no longer sends stay stored. With linkToUser, they
        // only drop out of the user's list.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                // Collects the entities in server order. The user's list is replaced with this
                // one, not merged.
                RealmList<WalletRealmEntity> entities = new RealmList<>();
                for (UserWallet wallet : wallets) {
                    WalletRealmEntity entity = getWalletByBrand(wallet.getWalletBrand(), r);
                    if (entity == null) {
                        // An empty managed entity is created first, so copy writes straight into
                        // the stored object and sets its brand.
                        entity = r.copyToRealm(new WalletRealmEntity());
                    }
                    copy(wallet, entity);
                    entities.add(entity);
                }
                // With no logged user, the wallets are still stored but linked to nobody.
                UserRealmEntity user = RealmManager.INSTANCE.getLoggedUser(r);
                if (linkToUser && user != null) {
                    user.setWallets(entities);
                }
            });
        }
    }

    /**
     * Overwrites each listed field with the server's value. Local changes such as the credit,
     * last-update time, reservation id or survey account number are therefore replaced at every
     * sync.
     */
    private static void copy(UserWallet wallet, WalletRealmEntity entity) {
        entity.setWalletBrand(wallet.getWalletBrand());
        entity.setWalletLocalNamePrefix(wallet.getWalletLocalNamePrefix());
        entity.setWalletName(wallet.getWalletName());
        entity.setWalletBrandLogoUrl(wallet.getWalletBrandLogoUrl());
        entity.setWalletCurrencyCode(wallet.getWalletCurrencyCode());
        entity.setWalletCountryCode(wallet.getWalletCountryCode());
        entity.setWalletCredit(wallet.getWalletCredit());
        // Limits are kept as plain decimal strings. For example, a BigDecimal of 1E+2 is stored as
        // "100".
        entity.setWalletMaxAmountField(text(wallet.getWalletMaxAmount()));
        entity.setWalletMaxVmCreditField(text(wallet.getWalletMaxVmCredit()));
        entity.setWalletMaxVmCreditPagoPaField(text(wallet.getWalletMaxVmCreditPagoPa()));
        entity.setWalletLastUpdate(wallet.getWalletLastUpdate());
        entity.setWalletFreeVend(wallet.getWalletFreeVend());
        entity.setWalletFreeVendCold(wallet.getWalletFreeVendCold());
        entity.setWalletFreeVendSnack(wallet.getWalletFreeVendSnack());
        entity.setWalletFreeVendMixed(wallet.getWalletFreeVendMixed());
        entity.setWalletFreeVendNonFood(wallet.getWalletFreeVendNonFood());
        entity.setWalletFreeRecycle(wallet.getWalletFreeRecycle());
        entity.setWalletDecimalPlaces(wallet.getWalletDecimalPlaces());
        entity.setWalletOnlineRechargeStep(wallet.getWalletOnlineRechargeStep());
        entity.setWalletDefaultOnlineRechargeStep(wallet.getWalletDefaultOnlineRechargeStep());
        entity.setWalletOnlineRechargeMaxStepNum(wallet.getWalletOnlineRechargeMaxStepNum());
        entity.setWalletMicroCreditStep(wallet.getWalletMicroCreditStep());
        entity.setWalletOnlineRechargeService(wallet.getWalletOnlineRechargeService());
        // Boolean.TRUE.equals maps both null and false to false, so a flag the server leaves out
        // turns the feature off.
        entity.setWalletRechargeServiceWorksWithNotification(Boolean.TRUE.equals(wallet.getWalletRechargeServiceWorksWithNotification()));
        entity.setWalletOnlineRechargeServiceSupportOneClick(wallet.getWalletOnlineRechargeServiceSupportOneClick());
        entity.setWalletOnlineRechargeServiceSupportTicketRealTimeRefund(wallet.getWalletOnlineRechargeServiceSupportTicketRealTimeRefund());
        entity.setWalletHasCardNfc(Boolean.TRUE.equals(wallet.getWalletHasCardNfc()));
        entity.setWalletHasCallFriendSession(Boolean.TRUE.equals(wallet.getWalletHasCallFriendSession()));
        entity.setWalletHasTicketHistory(wallet.getWalletHasTicketHistory());
        entity.setWalletHasCreditFridgeSupport(wallet.getWalletHasCreditFridgeSupport());
        // A missing threshold is stored as 0.
        entity.setWalletPrivacyConsentThreshold(wallet.getWalletPrivacyConsentThreshold() != null ? wallet.getWalletPrivacyConsentThreshold() : 0);
        entity.setWalletMainOfficeCod(wallet.getWalletMainOfficeCod());
        entity.setWalletFridgeReservationMode(wallet.getWalletFridgeReservationMode());
        entity.setWalletCurrentFridgeReservationId(wallet.getWalletCurrentFridgeReservationId());
        entity.setWalletPromoCounter(wallet.getWalletPromoCounter());
        entity.setWalletSurveyFromAccountNumber(wallet.getWalletSurveyFromAccountNumber());
        entity.setWalletTotPagopaPaymentsNotConfirmed(wallet.getWalletTotPagopaPaymentsNotConfirmed());
        entity.setWalletTicketAutomationEnabled(Boolean.TRUE.equals(wallet.getWalletTicketAutomationEnabled()));
        entity.setWalletTicketAutomationRequestTimeout(wallet.getWalletTicketAutomationRequestTimeout());
        entity.setWalletTicketAutomationNetworkIssueThreshold(wallet.getWalletTicketAutomationNetworkIssueThreshold());
        // The service lists are assigned as the server object gives them, replacing whatever the
        // entity held before.
        entity.setWalletServices(wallet.getWalletServiceRealmList());
        entity.setWalletServicePriorityItems(wallet.getWalletServicePriorityItemRealmList());
    }

    public static int walletsSize() {
        try (Realm realm = Realm.getDefaultInstance()) {
            // Counts every stored wallet, used or not. activatedWalletsSize counts only used ones.
            return getAllUserWallet(realm).size();
        }
    }

    /** The wallets the user has used (see isNewWallet). */
    public static int activatedWalletsSize() {
        try (Realm realm = Realm.getDefaultInstance()) {
            int count = 0;
            // Counts wallets with a non-zero last-update time. For example, three wallets with
            // times 0, 5 and 0 give 1.
            for (WalletRealmEntity wallet : getAllUserWallet(realm)) if (wallet.getWalletLastUpdate() != 0) count++;
            return count;
        }
    }

    public static String getWalletNameOfCurrentWallet() {
        try (Realm realm = Realm.getDefaultInstance()) {
            // Returns null when there is no current wallet.
            WalletRealmEntity wallet = getCurrentWallet(realm);
            return wallet != null ? wallet.getWalletName() : null;
        }
    }

    public static String getFridgeReservationMode() {
        try (Realm realm = Realm.getDefaultInstance()) {
            WalletRealmEntity wallet = getCurrentWallet(realm);
            return wallet != null ? wallet.getWalletFridgeReservationMode() : null;
        }
    }

    /** The reservation the current wallet's last fridge checkout made. */
    public static void setFridgeReservationId(String reservationId) {
        try (Realm realm = Realm.getDefaultInstance()) {
            WalletRealmEntity wallet = getCurrentWallet(realm);
            // Does nothing without a current wallet. The value lasts only until the next copy from
            // the server overwrites it.
            if (wallet != null) realm.executeTransaction(r -> wallet.setWalletCurrentFridgeReservationId(reservationId));
        }
    }

    /** From which account number the server asks the current wallet's user for surveys. */
    public static void setSurveyAccountNumber(int accountNumber) {
        try (Realm realm = Realm.getDefaultInstance()) {
            WalletRealmEntity wallet = getCurrentWallet(realm);
            // Like the reservation id, this is overwritten by copy at the next server sync, and it
            // is skipped without a current wallet.
            if (wallet != null) realm.executeTransaction(r -> wallet.setWalletSurveyFromAccountNumber(accountNumber));
        }
    }

    /** Whether the current wallet's credit reports are checked automatically by the server. */
    public static boolean hasAutomaticReports() {
        try (Realm realm = Realm.getDefaultInstance()) {
            WalletRealmEntity wallet = getCurrentWallet(realm);
            // Returns false without a current wallet.
            return wallet != null && wallet.getWalletTicketAutomationEnabled();
        }
    }

    /** Whether the current wallet's online recharge service refunds reported recharges in real time. */
    public static boolean getAutomaticReportEnabledBasedOnGateway() {
        try (Realm realm = Realm.getDefaultInstance()) {
            WalletRealmEntity wallet = getCurrentWallet(realm);
            // Returns false without a current wallet. Otherwise it reads the flag that copy stored
            // from the server.
            return wallet != null && wallet.isWalletOnlineRechargeServiceSupportTicketRealTimeRefund();
        }
    }

    /** Seconds the automatic check of a report may take (0 if the wallet sets none). */
    public static int getWalletTicketAutomationRequestTimeoutForCurrentWallet() {
        try (Realm realm = Realm.getDefaultInstance()) {
            WalletRealmEntity wallet = getCurrentWallet(realm);
            // A result of 0 covers both no current wallet and a wallet whose timeout is null.
            return wallet != null && wallet.getWalletTicketAutomationRequestTimeout() != null ? wallet.getWalletTicketAutomationRequestTimeout() : 0;
        }
    }

    /** Stores a wallet the server gave for a scanned machine and adds it to the user's wallets. */
    public static void saveUserWalletAfterGetWallet(UserWallet wallet, String userId) {
        // Uses the same insert-or-update by brand as updateUserWalletsOnAutologin, but for one
        // wallet and for the user with the given id. The wallet is stored even when that user is
        // not found.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                WalletRealmEntity entity = getWalletByBrand(wallet.getWalletBrand(), r);
                if (entity == null) entity = r.copyToRealm(new WalletRealmEntity());
                copy(wallet, entity);
                UserRealmEntity user = UserDAO.getUserById(userId, r);
                // A user whose list is null first gets an empty one, so the add below has a list.
                // The contains check stops a wallet fetched again from being linked twice.
                if (user != null && user.getWallets() == null) user.setWallets(new RealmList<>());
                if (user != null && !user.getWallets().contains(entity)) user.getWallets().add(entity);
            });
        }
    }

    /** The stored wallets other than the current one. */
    public static List<WalletRealmEntity> getOtherActiveWalletsNoLastUpdate(Realm realm) {
        // The brand is read once, before filtering. With no brand chosen, equals(null) is false
        // for every wallet, so all stored wallets are returned.
        String current = getCurrentWalletBrand();
        return getAllUserWallet(realm).stream().filter(wallet -> !wallet.getWalletBrand().equals(current)).collect(Collectors.toList());
    }

    private static String text(BigDecimal value) {
        // Keeps the scale and avoids exponent form. For example, 2.50 becomes "2.50", and null
        // stays null.
        return value != null ? value.toPlainString() : null;
    }
}
