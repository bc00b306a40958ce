/*
 * Holds the stored user as a Realm object whose fields are read and written through Lombok
 * accessors. The user links to their wallets, favourite machines and notifications as Realm lists.
 * RealmManager finds the current user through loggedIn and reaches the wallets through the wallets
 * list.
 */
package com.renrafen.vending.persistence.entity;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import lombok.Getter;
import lombok.Setter;

/** The stored user: session, profile settings and counters. The fields are those of its Realm proxy interface. */
@Getter
@Setter
public class UserRealmEntity extends RealmObject {
    /**
     * As the primary key, each userId appears on at most one stored user.
     */
    @PrimaryKey
    private String userId;
    /**
     * RealmManager.getLoggedUser returns the first user with this flag true. If several are true,
     * the query does not fix which one is returned.
     */
    private boolean loggedIn;
    private String accessToken;
    private String refreshToken;
    private Long expiresIn;
    /**
     * RealmManager.getWalletListByUser returns this list, or an empty list when no user has the
     * id.
     */
    private RealmList<WalletRealmEntity> wallets;
    private String country;
    private String mobile;
    private String fbAccessToken;
    private boolean hasFBAccount;
    private String fbPinCode;
    private String fbId;
    private boolean firstVMPurchase;
    private boolean firstVMConnection;
    private RealmList<VmFavoriteRealmEntity> vendingMachinesFavourite;
    private String socialPointsSetting;
    private String socialEnabled;
    private Boolean shoppingEnabled;
    private boolean qrCodeEnabled;
    private Double distanceLimit;
    private String vendOffline;
    private String lastDateFBSync;
    /**
     * RealmManager.setUserRegistration overwrites this inside a write transaction; it does nothing
     * when the user isn't found.
     */
    private String registrationStatus;
    private Double scanTime;
    private String offlineTimeout;
    private String pinCode;
    private Boolean enableAnticheat;
    private Long creationTime;
    private String lastConnectedBleAddress;
    private boolean exeWritingAckOnBleDisc;
    private boolean inMemoryLogEnabled;
    private Integer minLogPriority;
    private Integer ratingThreshold;
    private int ratingLocalCounter;
    private int notificationsNum;
    private int creditNotificationsNum;
    private RealmList<NotificationRealmEntity> notifications;
    private Long deleteAccountDate;
    private String hasMicroCreditFunc;
    private int accountDeletionThreshold;
    private boolean lastUser;
    private String isoCode;
    private Long lastTransactionDate;
    private int connectionSettings;
    private Long profileImgConsentTime;
}
