package com.renrafen.vending.persistence.entity;

import io.realm.RealmList;
import io.realm.RealmObject;
import lombok.Getter;
import lombok.Setter;

/** A promotion stored on the phone, with its texts per language; the expiry is in epoch millis. */
@Getter
@Setter
public class PromoRealmEntity extends RealmObject {
    private int promoId;
    private String walletBrand;
    private String promoType;
    private Long promoExpireTime;
    private String promoIcon;
    private String promoRewardAmount;
    private RealmList<PromoStringsRealmEntity> promoStringsList;
}
