package com.renrafen.vending.persistence.entity;

import io.realm.RealmObject;
import lombok.Getter;
import lombok.Setter;

/** A promotion's title and description in one language. */
@Getter
@Setter
public class PromoStringsRealmEntity extends RealmObject {
    private String lang;
    private String promoTitle;
    private String promoDescription;
}
