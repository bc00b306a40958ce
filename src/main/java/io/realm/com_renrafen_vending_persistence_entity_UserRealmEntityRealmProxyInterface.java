/*
 * Declares the accessor pairs that Realm uses to read and write each persisted field of a
 * UserRealmEntity, one realmGet$ and one realmSet$ per field. Realm's proxy classes implement this
 * interface so field access on a managed user goes through the database. Beyond scalar fields, a
 * user links to lists of WalletRealmEntity, VmFavoriteRealmEntity and NotificationRealmEntity
 * objects.
 */
package io.realm;

import com.renrafen.vending.persistence.entity.NotificationRealmEntity;
import com.renrafen.vending.persistence.entity.VmFavoriteRealmEntity;
import com.renrafen.vending.persistence.entity.WalletRealmEntity;

public interface com_renrafen_vending_persistence_entity_UserRealmEntityRealmProxyInterface {
    /**
     * userId is a String, so the getter may return null; no non-null rule is declared here.
     */
    public String realmGet$userId();
    public void realmSet$userId(String value);
    /**
     * Primitive boolean fields such as loggedIn can never be null and read as false when unset,
     * unlike the boxed Boolean fields further down.
     */
    public boolean realmGet$loggedIn();
    public void realmSet$loggedIn(boolean value);
    public String realmGet$accessToken();
    public void realmSet$accessToken(String value);
    public String realmGet$refreshToken();
    public void realmSet$refreshToken(String value);
    /**
     * expiresIn is a boxed Long, so null and 0 are distinct states that callers must handle
     * separately.
     */
    public Long realmGet$expiresIn();
    public void realmSet$expiresIn(Long value);
    /**
     * A to-many link: the getter returns a RealmList holding WalletRealmEntity objects rather than
     * copies of their values.
     */
    public RealmList<WalletRealmEntity> realmGet$wallets();
    public void realmSet$wallets(RealmList<WalletRealmEntity> value);
    public String realmGet$country();
    public void realmSet$country(String value);
    public String realmGet$mobile();
    public void realmSet$mobile(String value);
    public String realmGet$fbAccessToken();
    public void realmSet$fbAccessToken(String value);
    public boolean realmGet$hasFBAccount();
    public void realmSet$hasFBAccount(boolean value);
    public String realmGet$fbPinCode();
    public void realmSet$fbPinCode(String value);
    public String realmGet$fbId();
    public void realmSet$fbId(String value);
    public boolean realmGet$firstVMPurchase();
    public void realmSet$firstVMPurchase(boolean value);
    public boolean realmGet$firstVMConnection();
    public void realmSet$firstVMConnection(boolean value);
    public RealmList<VmFavoriteRealmEntity> realmGet$vendingMachinesFavourite();
    public void realmSet$vendingMachinesFavourite(RealmList<VmFavoriteRealmEntity> value);
    public String realmGet$socialPointsSetting();
    public void realmSet$socialPointsSetting(String value);
    public String realmGet$socialEnabled();
    public void realmSet$socialEnabled(String value);
    /**
     * shoppingEnabled is a boxed Boolean with three states (null, true, false), while
     * qrCodeEnabled below is primitive and has only two.
     */
    public Boolean realmGet$shoppingEnabled();
    public void realmSet$shoppingEnabled(Boolean value);
    public boolean realmGet$qrCodeEnabled();
    public void realmSet$qrCodeEnabled(boolean value);
    /**
     * distanceLimit and scanTime are boxed Double, so an absent value is null rather than 0.0.
     */
    public Double realmGet$distanceLimit();
    public void realmSet$distanceLimit(Double value);
    public String realmGet$vendOffline();
    public void realmSet$vendOffline(String value);
    public String realmGet$lastDateFBSync();
    public void realmSet$lastDateFBSync(String value);
    public String realmGet$registrationStatus();
    public void realmSet$registrationStatus(String value);
    public Double realmGet$scanTime();
    public void realmSet$scanTime(Double value);
    public String realmGet$offlineTimeout();
    public void realmSet$offlineTimeout(String value);
    public String realmGet$pinCode();
    public void realmSet$pinCode(String value);
    public Boolean realmGet$enableAnticheat();
    public void realmSet$enableAnticheat(Boolean value);
    public Long realmGet$creationTime();
    public void realmSet$creationTime(Long value);
    public String realmGet$lastConnectedBleAddress();
    public void realmSet$lastConnectedBleAddress(String value);
    public boolean realmGet$exeWritingAckOnBleDisc();
    public void realmSet$exeWritingAckOnBleDisc(boolean value);
    public boolean realmGet$inMemoryLogEnabled();
    public void realmSet$inMemoryLogEnabled(boolean value);
    public Integer realmGet$minLogPriority();
    public void realmSet$minLogPriority(Integer value);
    /**
     * ratingThreshold is a nullable Integer, but ratingLocalCounter is a primitive int, so a
     * threshold may be absent while the counter always holds a number.
     */
    public Integer realmGet$ratingThreshold();
    public void realmSet$ratingThreshold(Integer value);
    public int realmGet$ratingLocalCounter();
    public void realmSet$ratingLocalCounter(int value);
    /**
     * notificationsNum is an int kept apart from the notifications list, and nothing in this
     * interface ties it to that list's size.
     */
    public int realmGet$notificationsNum();
    public void realmSet$notificationsNum(int value);
    public int realmGet$creditNotificationsNum();
    public void realmSet$creditNotificationsNum(int value);
    public RealmList<NotificationRealmEntity> realmGet$notifications();
    public void realmSet$notifications(RealmList<NotificationRealmEntity> value);
    public Long realmGet$deleteAccountDate();
    public void realmSet$deleteAccountDate(Long value);
    public String realmGet$hasMicroCreditFunc();
    public void realmSet$hasMicroCreditFunc(String value);
    public int realmGet$accountDeletionThreshold();
    public void realmSet$accountDeletionThreshold(int value);
    public boolean realmGet$lastUser();
    public void realmSet$lastUser(boolean value);
    public String realmGet$isoCode();
    public void realmSet$isoCode(String value);
    public Long realmGet$lastTransactionDate();
    public void realmSet$lastTransactionDate(Long value);
    public int realmGet$connectionSettings();
    public void realmSet$connectionSettings(int value);
    /**
     * profileImgConsentTime is a nullable Long, like deleteAccountDate and lastTransactionDate.
     */
    public Long realmGet$profileImgConsentTime();
    public void realmSet$profileImgConsentTime(Long value);
}
