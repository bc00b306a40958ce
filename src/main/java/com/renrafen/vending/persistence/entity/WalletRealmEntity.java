/*
 * Holds one wallet as a Realm object keyed by brand, with Lombok accessors for most fields. The
 * credit is kept as plain decimal text, and walletCredit converts it both ways, mapping null to
 * null. A few boolean flags get hand-written get-prefixed readers. RealmManager.updateLocalCredit
 * sets the credit and walletLastUpdate together on the current wallet.
 */
package com.renrafen.vending.persistence.entity;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import lombok.Getter;
import lombok.Setter;

import java.math.BigDecimal;

/** One wallet of the user, per brand. The fields are those of its Realm proxy interface. */
@Getter
@Setter
public class WalletRealmEntity extends RealmObject {
    /**
     * As the primary key, the brand allows one stored wallet per brand. The one-argument
     * constructor sets only this field.
     */
    @PrimaryKey
    private String walletBrand;
    /**
     * RealmManager.getWalletBrandFromPrefix compares this value for exact equality and takes the
     * first match.
     */
    private String walletLocalNamePrefix;
    private String walletName;
    private String walletBrandLogoUrl;
    private String walletCurrencyCode;
    /**
     * This is the text behind getWalletCredit and setWalletCredit; null means no credit is stored.
     */
    private String walletCreditField;
    private String walletCountryCode;
    /**
     * RealmManager.updateLocalCredit writes the caller's time here whenever it writes the credit.
     */
    private long walletLastUpdate;
    private Integer walletPromoCounter;
    private boolean walletHasTicketHistory;
    private boolean walletRechargeServiceWorksWithNotification;
    private boolean walletHasCreditFridgeSupport;
    private int walletFreeVend;
    private int walletFreeVendSnack;
    private int walletFreeVendCold;
    private int walletFreeVendMixed;
    private int walletFreeVendNonFood;
    private int walletFreeRecycle;
    private int walletDecimalPlaces;
    /**
     * This links one club object, or none when null.
     */
    private CurrentClubRealmEntity currentClubEntity;
    private int clubUserNumGift;
    private int walletPrivacyConsentThreshold;
    private String walletMainOfficeCod;
    private Integer walletSurveyFromAccountNumber;
    private Double walletDefaultOnlineRechargeStep;
    private boolean walletShowInAppBanner;
    private RealmList<WalletServicePriorityItemsRealmEntity> walletServicePriorityItems;
    private String walletOnlineRechargeService;
    private boolean walletOnlineRechargeServiceSupportTicketRealTimeRefund;
    private boolean walletOnlineRechargeServiceSupportOneClick;
    private boolean walletHasCardNfc;
    private String walletFridgeReservationMode;
    private String walletCurrentFridgeReservationId;
    private double walletOnlineRechargeStep;
    private boolean walletHasCallFriendSession;
    private int walletOnlineRechargeMaxStepNum;
    private String walletMaxAmountField;
    private String walletMaxVmCreditField;
    private double walletMicroCreditStep;
    private String walletMaxVmCreditPagoPaField;
    private RealmList<WalletServicesRealmEntity> walletServices;
    private boolean walletNeverShowReservationUnavailable;
    private Integer walletTotPagopaPaymentsNotConfirmed;
    private Integer walletTicketAutomationNetworkIssueThreshold;
    private boolean walletTicketAutomationEnabled;
    private Integer walletTicketAutomationRequestTimeout;

    /**
     * Realm needs a public no-argument constructor to build the objects it manages; every field
     * starts at its default.
     */
    public WalletRealmEntity() {
    }

    public WalletRealmEntity(String walletBrand) {
        this.walletBrand = walletBrand;
    }

    /**
     * A null field gives null; otherwise each call parses new text, so "12.50" gives 12.50.
     */
    public BigDecimal getWalletCredit() {
        return walletCreditField != null ? new BigDecimal(walletCreditField) : null;
    }

    /**
     * toPlainString writes the value without exponent notation, so new BigDecimal("1E+3") is
     * stored as "1000"; null clears the field.
     */
    public void setWalletCredit(BigDecimal credit) {
        walletCreditField = credit != null ? credit.toPlainString() : null;
    }

    /**
     * These readers give boolean flags the get-prefixed name, where Lombok would name a boolean
     * getter with is.
     */
    public boolean getWalletHasCardNfc() {
        return walletHasCardNfc;
    }

    public boolean getWalletTicketAutomationEnabled() {
        return walletTicketAutomationEnabled;
    }

    public boolean getWalletHasCreditFridgeSupport() {
        return walletHasCreditFridgeSupport;
    }

    public boolean getWalletHasTicketHistory() {
        return walletHasTicketHistory;
    }

    public boolean getWalletRechargeServiceWorksWithNotification() {
        return walletRechargeServiceWorksWithNotification;
    }
}
