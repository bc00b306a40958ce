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

/**
 * Reads and writes the user's wallets. The current wallet is the brand stored for the logged
 * user in the preference BRAND_WALLETS_BY_USER_ID (see MultiWalletManager).
 */
public class UserWalletDAO {

    public static String getCurrentWalletBrand() {
        Map<String, String> wallets = new Gson().fromJson(SharedPreferenceManager.get().getString("BRAND_WALLETS_BY_USER_ID", ""),
                new TypeToken<Map<String, String>>() {}.getType());
        return wallets != null ? wallets.get(UserDAO.getUserId()) : null;
    }

    public static WalletRealmEntity getCurrentWallet(Realm realm) {
        String brand = getCurrentWalletBrand();
        return brand != null ? getWalletByBrand(brand, realm) : null;
    }

    /** The wallets stored on this phone. */
    public static List<WalletRealmEntity> getAllUserWallet(Realm realm) {
        return realm.where(WalletRealmEntity.class).findAll();
    }

    public static WalletRealmEntity getWalletByBrand(String brand, Realm realm) {
        return realm.where(WalletRealmEntity.class).equalTo("walletBrand", brand).findFirst();
    }

    /** A wallet the user has not used yet (never made current, no onboarding completed). */
    public static boolean isNewWallet(String brand) {
        try (Realm realm = Realm.getDefaultInstance()) {
            WalletRealmEntity wallet = getWalletByBrand(brand, realm);
            return wallet != null && wallet.getWalletLastUpdate() == 0;
        }
    }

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
        if (!wallets.isEmpty()) {
            MultiWalletManager.saveCurrentWalletWithUserId(wallets.get(0).getWalletBrand(), userId, null);
        }
    }

    /**
     * Stores the server's wallets: each brand's stored wallet takes the server's values, or is
     * added. With linkToUser, the logged user's wallets become exactly these.
     */
    public static void updateUserWalletsOnAutologin(List<UserWallet> wallets, boolean linkToUser) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                RealmList<WalletRealmEntity> entities = new RealmList<>();
                for (UserWallet wallet : wallets) {
                    WalletRealmEntity entity = getWalletByBrand(wallet.getWalletBrand(), r);
                    if (entity == null) {
                        entity = r.copyToRealm(new WalletRealmEntity());
                    }
                    copy(wallet, entity);
                    entities.add(entity);
                }
                UserRealmEntity user = RealmManager.INSTANCE.getLoggedUser(r);
                if (linkToUser && user != null) {
                    user.setWallets(entities);
                }
            });
        }
    }

    private static void copy(UserWallet wallet, WalletRealmEntity entity) {
        entity.setWalletBrand(wallet.getWalletBrand());
        entity.setWalletLocalNamePrefix(wallet.getWalletLocalNamePrefix());
        entity.setWalletName(wallet.getWalletName());
        entity.setWalletBrandLogoUrl(wallet.getWalletBrandLogoUrl());
        entity.setWalletCurrencyCode(wallet.getWalletCurrencyCode());
        entity.setWalletCountryCode(wallet.getWalletCountryCode());
        entity.setWalletCredit(wallet.getWalletCredit());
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
        entity.setWalletRechargeServiceWorksWithNotification(Boolean.TRUE.equals(wallet.getWalletRechargeServiceWorksWithNotification()));
        entity.setWalletOnlineRechargeServiceSupportOneClick(wallet.getWalletOnlineRechargeServiceSupportOneClick());
        entity.setWalletOnlineRechargeServiceSupportTicketRealTimeRefund(wallet.getWalletOnlineRechargeServiceSupportTicketRealTimeRefund());
        entity.setWalletHasCardNfc(Boolean.TRUE.equals(wallet.getWalletHasCardNfc()));
        entity.setWalletHasCallFriendSession(Boolean.TRUE.equals(wallet.getWalletHasCallFriendSession()));
        entity.setWalletHasTicketHistory(wallet.getWalletHasTicketHistory());
        entity.setWalletHasCreditFridgeSupport(wallet.getWalletHasCreditFridgeSupport());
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
        entity.setWalletServices(wallet.getWalletServiceRealmList());
        entity.setWalletServicePriorityItems(wallet.getWalletServicePriorityItemRealmList());
    }

    private static String text(BigDecimal value) {
        return value != null ? value.toPlainString() : null;
    }
}
