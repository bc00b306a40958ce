package com.renrafen.vending.persistence.entity;

import io.realm.RealmObject;
import lombok.Getter;
import lombok.Setter;

/** An event logged during the session, kept until the session log reaches the server. */
@Getter
@Setter
public class LogRealmEntity extends RealmObject {
    private String eventType;
    private String eventData;
    private long eventTimestamp;
    private boolean isSending;
}
