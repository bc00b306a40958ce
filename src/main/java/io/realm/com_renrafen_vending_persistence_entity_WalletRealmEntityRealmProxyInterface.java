/*
 * Declares the Realm accessor pairs for every persisted field of a WalletRealmEntity, each as a
 * realmGet$ getter and realmSet$ setter that Realm's proxy classes implement for managed objects.
 * Alongside scalar settings, a wallet links to one CurrentClubRealmEntity and to lists of
 * WalletServicePriorityItemsRealmEntity and WalletServicesRealmEntity. Nullability follows the
 * Java types: boxed Integer and Double fields may be null, while primitive int, long, double and
 * boolean fields cannot.
 */
package io.realm;

import com.renrafen.vending.persistence.entity.CurrentClubRealmEntity;
import com.renrafen.vending.persistence.entity.WalletServicePriorityItemsRealmEntity;
import com.renrafen.vending.persistence.entity.WalletServicesRealmEntity;

public interface com_renrafen_vending_persistence_entity_WalletRealmEntityRealmProxyInterface {
    public String realmGet$walletBrand();
    public void realmSet$walletBrand(String value);
    public String realmGet$walletLocalNamePrefix();
    public void realmSet$walletLocalNamePrefix(String value);
    public String realmGet$walletName();
    public void realmSet$walletName(String value);
    public String realmGet$walletBrandLogoUrl();
    public void realmSet$walletBrandLogoUrl(String value);
    public String realmGet$walletCurrencyCode();
    public void realmSet$walletCurrencyCode(String value);
    /**
     * walletCreditField is stored as a String rather than a number, so any arithmetic on the
     * credit needs parsing first.
     */
    public String realmGet$walletCreditField();
    public void realmSet$walletCreditField(String value);
    public String realmGet$walletCountryCode();
    public void realmSet$walletCountryCode(String value);
    /**
     * walletLastUpdate is a primitive long, so it can never be null and reads as 0 when never set.
     */
    public long realmGet$walletLastUpdate();
    public void realmSet$walletLastUpdate(long value);
    /**
     * walletPromoCounter is a boxed Integer, so null is a valid state distinct from 0.
     */
    public Integer realmGet$walletPromoCounter();
    public void realmSet$walletPromoCounter(Integer value);
    public boolean realmGet$walletHasTicketHistory();
    public void realmSet$walletHasTicketHistory(boolean value);
    public boolean realmGet$walletRechargeServiceWorksWithNotification();
    public void realmSet$walletRechargeServiceWorksWithNotification(boolean value);
    public boolean realmGet$walletHasCreditFridgeSupport();
    public void realmSet$walletHasCreditFridgeSupport(boolean value);
    /**
     * The free-vend counters through walletFreeRecycle are all primitive int, so each defaults to
     * 0 and never returns null.
     */
    public int realmGet$walletFreeVend();
    public void realmSet$walletFreeVend(int value);
    public int realmGet$walletFreeVendSnack();
    public void realmSet$walletFreeVendSnack(int value);
    public int realmGet$walletFreeVendCold();
    public void realmSet$walletFreeVendCold(int value);
    public int realmGet$walletFreeVendMixed();
    public void realmSet$walletFreeVendMixed(int value);
    public int realmGet$walletFreeVendNonFood();
    public void realmSet$walletFreeVendNonFood(int value);
    public int realmGet$walletFreeRecycle();
    public void realmSet$walletFreeRecycle(int value);
    public int realmGet$walletDecimalPlaces();
    public void realmSet$walletDecimalPlaces(int value);
    /**
     * A to-one link: the getter returns the linked CurrentClubRealmEntity object, or null when no
     * link is set.
     */
    public CurrentClubRealmEntity realmGet$currentClubEntity();
    public void realmSet$currentClubEntity(CurrentClubRealmEntity value);
    public int realmGet$clubUserNumGift();
    public void realmSet$clubUserNumGift(int value);
    public int realmGet$walletPrivacyConsentThreshold();
    public void realmSet$walletPrivacyConsentThreshold(int value);
    public String realmGet$walletMainOfficeCod();
    public void realmSet$walletMainOfficeCod(String value);
    public Integer realmGet$walletSurveyFromAccountNumber();
    public void realmSet$walletSurveyFromAccountNumber(Integer value);
    /**
     * walletDefaultOnlineRechargeStep is a nullable Double, while walletOnlineRechargeStep further
     * down is a primitive double; the two similar values differ in whether they can be null.
     */
    public Double realmGet$walletDefaultOnlineRechargeStep();
    public void realmSet$walletDefaultOnlineRechargeStep(Double value);
    public boolean realmGet$walletShowInAppBanner();
    public void realmSet$walletShowInAppBanner(boolean value);
    /**
     * An ordered list of WalletServicePriorityItemsRealmEntity links, each carrying a serviceType,
     * banner flag and imageUrl.
     */
    public RealmList<WalletServicePriorityItemsRealmEntity> realmGet$walletServicePriorityItems();
    public void realmSet$walletServicePriorityItems(RealmList<WalletServicePriorityItemsRealmEntity> value);
    public String realmGet$walletOnlineRechargeService();
    public void realmSet$walletOnlineRechargeService(String value);
    public boolean realmGet$walletOnlineRechargeServiceSupportTicketRealTimeRefund();
    public void realmSet$walletOnlineRechargeServiceSupportTicketRealTimeRefund(boolean value);
    public boolean realmGet$walletOnlineRechargeServiceSupportOneClick();
    public void realmSet$walletOnlineRechargeServiceSupportOneClick(boolean value);
    public boolean realmGet$walletHasCardNfc();
    public void realmSet$walletHasCardNfc(boolean value);
    public String realmGet$walletFridgeReservationMode();
    public void realmSet$walletFridgeReservationMode(String value);
    public String realmGet$walletCurrentFridgeReservationId();
    public void realmSet$walletCurrentFridgeReservationId(String value);
    public double realmGet$walletOnlineRechargeStep();
    public void realmSet$walletOnlineRechargeStep(double value);
    public boolean realmGet$walletHasCallFriendSession();
    public void realmSet$walletHasCallFriendSession(boolean value);
    public int realmGet$walletOnlineRechargeMaxStepNum();
    public void realmSet$walletOnlineRechargeMaxStepNum(int value);
    /**
     * Like the credit field, walletMaxAmountField, walletMaxVmCreditField and
     * walletMaxVmCreditPagoPaField are Strings, not numeric types.
     */
    public String realmGet$walletMaxAmountField();
    public void realmSet$walletMaxAmountField(String value);
    public String realmGet$walletMaxVmCreditField();
    public void realmSet$walletMaxVmCreditField(String value);
    public double realmGet$walletMicroCreditStep();
    public void realmSet$walletMicroCreditStep(double value);
    public String realmGet$walletMaxVmCreditPagoPaField();
    public void realmSet$walletMaxVmCreditPagoPaField(String value);
    /**
     * A to-many link to WalletServicesRealmEntity objects, kept separate from the priority items
     * list above.
     */
    public RealmList<WalletServicesRealmEntity> realmGet$walletServices();
    public void realmSet$walletServices(RealmList<WalletServicesRealmEntity> value);
    public boolean realmGet$walletNeverShowReservationUnavailable();
    public void realmSet$walletNeverShowReservationUnavailable(boolean value);
    /**
     * walletTotPagopaPaymentsNotConfirmed is a nullable Integer, so an unknown count is null
     * rather than 0.
     */
    public Integer realmGet$walletTotPagopaPaymentsNotConfirmed();
    public void realmSet$walletTotPagopaPaymentsNotConfirmed(Integer value);
    /**
     * The ticket automation threshold and request timeout are nullable Integers, while the enabled
     * flag between them is a primitive boolean that defaults to false.
     */
    public Integer realmGet$walletTicketAutomationNetworkIssueThreshold();
    public void realmSet$walletTicketAutomationNetworkIssueThreshold(Integer value);
    public boolean realmGet$walletTicketAutomationEnabled();
    public void realmSet$walletTicketAutomationEnabled(boolean value);
    public Integer realmGet$walletTicketAutomationRequestTimeout();
    public void realmSet$walletTicketAutomationRequestTimeout(Integer value);
}
