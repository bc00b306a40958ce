/*
 * Declares Realm getter and setter pairs for a priority item's serviceType, nullable Boolean
 * banner flag, and imageUrl.
 */
package io.realm;

public interface com_renrafen_vending_persistence_entity_WalletServicePriorityItemsRealmEntityRealmProxyInterface {
    public String realmGet$serviceType();
    public void realmSet$serviceType(String value);
    public Boolean realmGet$banner();
    public void realmSet$banner(Boolean value);
    public String realmGet$imageUrl();
    public void realmSet$imageUrl(String value);
}
