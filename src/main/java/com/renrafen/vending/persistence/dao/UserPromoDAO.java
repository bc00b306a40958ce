package com.renrafen.vending.persistence.dao;

import com.renrafen.vending.persistence.entity.PromoRealmEntity;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.List;

/** Reads the promotions stored on the phone. */
public class UserPromoDAO {

    public static List<PromoRealmEntity> getAllPromo(Realm realm) {
        return realm.where(PromoRealmEntity.class).findAll();
    }

    /** The promotions of a wallet brand; every stored promotion when the brand is "". */
    public static List<PromoRealmEntity> getPromoForDiscountFragmentOnConnection(String walletBrand, Realm realm) {
        RealmQuery<PromoRealmEntity> query = realm.where(PromoRealmEntity.class);
        if (!walletBrand.isEmpty()) {
            query.equalTo("walletBrand", walletBrand);
        }
        return query.findAll();
    }
}
