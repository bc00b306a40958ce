package com.renrafen.vending.persistence.entity;

import io.realm.RealmObject;

/** A vending machine the user marked as favourite. */
public class VmFavoriteRealmEntity extends RealmObject {
}
