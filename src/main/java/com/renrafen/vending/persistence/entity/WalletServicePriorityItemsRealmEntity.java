/*
 * Realm-stored item holding a wallet service type, its image URL and a banner flag, read through
 * Lombok-generated getters.
 */
package com.renrafen.vending.persistence.entity;

import io.realm.RealmObject;
import lombok.Getter;

public class WalletServicePriorityItemsRealmEntity extends RealmObject {


    @Getter
    private String serviceType;

    @Getter
    private String imageUrl;

    @Getter
    private Boolean banner;


    /**
     * Realm needs this public no-argument constructor to build instances when reading.
     */
    public WalletServicePriorityItemsRealmEntity(){

    }

    public WalletServicePriorityItemsRealmEntity(String serviceType, String imageUrl, Boolean banner){
        this.serviceType = serviceType;
        this.imageUrl = imageUrl;
        this.banner = banner;
    }
}
