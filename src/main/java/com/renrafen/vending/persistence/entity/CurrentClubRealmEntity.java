package com.renrafen.vending.persistence.entity;

import io.realm.RealmObject;

/** The club the user belongs to in a wallet. */
public class CurrentClubRealmEntity extends RealmObject {
}
