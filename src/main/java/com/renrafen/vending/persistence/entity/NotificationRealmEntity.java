package com.renrafen.vending.persistence.entity;

import io.realm.RealmObject;

/** A notification received by the user. */
public class NotificationRealmEntity extends RealmObject {
    private Long sessionToken;
    private String bleAddress;
}
