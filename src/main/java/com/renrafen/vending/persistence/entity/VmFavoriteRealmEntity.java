package com.renrafen.vending.persistence.entity;

import io.realm.RealmObject;
import lombok.Getter;
import lombok.Setter;

/** A vending machine the user marked as favourite. */
@Getter
@Setter
public class VmFavoriteRealmEntity extends RealmObject {
    private String vendingMachineName;
    private String vendingMachineAddress;
}
