package com.renrafen.vending.persistence.entity;

import io.realm.RealmObject;
import lombok.Getter;
import lombok.Setter;

/** The consents stored for a user per wallet brand ("600": the app's own). */
@Getter
@Setter
public class PrivacyAndTermsRealmEntity extends RealmObject {
    private String userId;
    private String walletBrand;
    private Boolean legalContentAccepted;
    private Boolean personalDataElaboration;
    private Boolean personalDataTransfer;
    private Boolean promotionalCommunication;
    private Boolean promotionalNoProfilingCommunication;
}
