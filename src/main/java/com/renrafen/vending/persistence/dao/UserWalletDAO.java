package com.renrafen.vending.persistence.dao;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrafen.vending.manager.preferences.SharedPreferenceManager;
import com.renrafen.vending.model.dto.UserWallet;
import com.renrafen.vending.persistence.entity.WalletRealmEntity;

import io.realm.Realm;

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

    public static WalletRealmEntity getWalletByBrand(String brand, Realm realm) {
        return realm.where(WalletRealmEntity.class).equalTo("walletBrand", brand).findFirst();
    }

    /** Takes the credit and free vends of each stored wallet from the server's wallets. */
    public static void updateWalletsBalance(List<UserWallet> wallets) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                for (UserWallet wallet : wallets) {
                    WalletRealmEntity entity = getWalletByBrand(wallet.getWalletBrand(), r);
                    if (entity != null) {
                        entity.setWalletCredit(wallet.getWalletCredit());
                        entity.setWalletFreeVend(wallet.getWalletFreeVend());
                        entity.setWalletFreeVendCold(wallet.getWalletFreeVendCold());
                        entity.setWalletFreeVendSnack(wallet.getWalletFreeVendSnack());
                        entity.setWalletFreeVendMixed(wallet.getWalletFreeVendMixed());
                        entity.setWalletFreeVendNonFood(wallet.getWalletFreeVendNonFood());
                        entity.setWalletFreeRecycle(wallet.getWalletFreeRecycle());
                    }
                }
            });
        }
    }
}
