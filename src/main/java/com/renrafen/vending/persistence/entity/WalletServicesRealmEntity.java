/*
 * Holds a wallet service's name and icon as a Realm object with Lombok getters only, so the
 * two-argument constructor is the way to set them.
 */
package com.renrafen.vending.persistence.entity;

import io.realm.RealmObject;
import lombok.Getter;

/** A service of a wallet: its name and icon. */
@Getter
public class WalletServicesRealmEntity extends RealmObject {
    private String walletServiceName;
    private String walletServiceIcon;

    /**
     * Realm needs this public empty constructor; both fields stay null.
     */
    public WalletServicesRealmEntity() {
    }

    public WalletServicesRealmEntity(String walletServiceName, String walletServiceIcon) {
        this.walletServiceName = walletServiceName;
        this.walletServiceIcon = walletServiceIcon;
    }
}
