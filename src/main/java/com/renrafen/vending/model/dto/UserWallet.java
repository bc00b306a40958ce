/*
 * Carries one user's wallet settings and balances as a plain data holder. It covers credit and
 * limits as BigDecimal, free-vend counters, recharge step settings, reservation and ticket flags,
 * and a block of payment-provider password, client and URL strings. Apart from accessors, its only
 * logic is two converters that turn the in-memory service lists into Realm lists of persistence
 * entities, built fresh on every call. Fields with boxed types (Boolean, Integer, BigDecimal)
 * start as null until set, while primitive ones start at 0 or false, so callers must null-check
 * the former.
 */
package com.renrafen.vending.model.dto;

import com.renrafen.vending.persistence.entity.WalletServicePriorityItemsRealmEntity;
import com.renrafen.vending.persistence.entity.WalletServicesRealmEntity;

import io.realm.RealmList;

import java.math.BigDecimal;
import java.util.List;

public class UserWallet {

	private String walletBrand;
	private String walletBrandLogoUrl;
	/**
	 * Source for getWalletServicePriorityItemRealmList; unlike walletServices, each entry here
	 * supplies a type, an image URL and a banner, and its setter returns the stored list.
	 */
	private List<SingleService> walletServicesList;
	/**
	 * Source for getWalletServiceRealmList, which copies only each entry's name and icon.
	 */
	private List<WalletServices> walletServices;
	private String walletLocalNamePrefix;
	/**
	 * Null until setWalletCredit is called, so arithmetic on the getter's result needs a null
	 * check first.
	 */
	private BigDecimal walletCredit;

	private BigDecimal walletMaxAmount;
	private BigDecimal walletMaxVmCredit;
	private BigDecimal walletMaxVmCreditPagoPa;
	/**
	 * The free-vend counters below are primitives, so an instance never given values reports 0 for
	 * each rather than null.
	 */
	private int walletFreeVend;
	private int walletFreeVendCold;
	private int walletFreeVendSnack;
	private int walletFreeVendMixed;
	private int walletFreeVendNonFood;
	/**
	 * Defaults to 0 when never set; the shown code applies no unit or conversion to it.
	 */
	private long walletLastUpdate;
	private String walletName;
	private String walletCountryCode;
	private String walletCurrencyCode;
	/**
	 * Stays 2 for any instance unless setWalletDecimalPlaces overrides it, unlike the other int
	 * fields, which start at 0.
	 */
	private int walletDecimalPlaces=2; //Valore di default
	private double walletOnlineRechargeStep;
	private double walletDefaultOnlineRechargeStep;
	private int walletOnlineRechargeMaxStepNum;
	private double walletMicroCreditStep;
	private String walletOnlineRechargeService;
	/**
	 * Boxed, so it has three states (true, false, null), where the neighbouring primitive flags
	 * only have two.
	 */
	private Boolean walletRechargeServiceWorksWithNotification;
	private boolean walletOnlineRechargeServiceSupportOneClick;
	private boolean walletOnlineRechargeServiceSupportTicketRealTimeRefund;
	private WalletPrivacyAndTermsModel walletPrivacy;
	/**
	 * Integer rather than int, so an absent threshold stays null instead of reading as 0.
	 */
	private Integer walletPrivacyConsentThreshold;
	private String walletMainOfficeCod;
	private String walletFridgeReservationMode;
	/**
	 * Null until setWalletPromoCounter runs; see that setter for why it cannot become null again.
	 */
	private Integer walletPromoCounter;
	private boolean walletHasCreditFridgeSupport;
	private String walletCurrentFridgeReservationId;

	private Integer walletTotPagopaPaymentsNotConfirmed;

	private boolean walletHasTicketHistory;
	/**
	 * From here through edenredLogoutRedirectUri the fields are plain strings with matching
	 * getters and setters and no validation; each stays null until set.
	 */
	private String edenRedPassword;
	private String edenredclientId;
	private String edenredClientSecret;
	private String edenredRedirectUrl;
	private String edenredParsedRedirectUrl;
	private String edenredAuthenticationUrl;
	private String edenredPaymentUrl;
	private String edenredPaymentUrlHost;
	private String edenredPaymentClientId;
	private String edenredPaymentClientSecret;
	private String edenredProductClass;
	private String edenredMid;
	private String edenredLogoutRedirectUri;
	private int walletFreeRecycle;

	private Boolean walletHasCardNfc;

	private Integer walletSurveyFromAccountNumber;
	/**
	 * Primitive field behind a Boolean getter and setter; see those accessors for the boxing rule.
	 */
	private boolean walletHasCallFriendSession;
	private Boolean walletTicketAutomationEnabled;
	private int walletTicketAutomationRequestTimeout;
	private int walletTicketAutomationNetworkIssueThreshold;

	public String getEdenRedPassword() {
		return edenRedPassword;
	}
	public void setEdenRedPassword(String edenRedPassword){
		this.edenRedPassword = edenRedPassword;
	}
	public String getEdenredclientId() {
		return edenredclientId;
	}
	public void setEdenredclientId(String edenredclientId){
		this.edenredclientId = edenredclientId;
	}
	public String getEdenredClientSecret() {
		return edenredClientSecret;
	}
	public void setEdenredClientSecret(String edenredClientSecret){
		this.edenredClientSecret = edenredClientSecret;
	}
	public String getEdenredRedirectUrl() {
		return edenredRedirectUrl;
	}
	public void setEdenredRedirectUrl(String edenredRedirectUrl){
		this.edenredRedirectUrl = edenredRedirectUrl;
	}
	public String getEdenredParsedRedirectUrl() {
		return edenredParsedRedirectUrl;
	}
	public void setEdenredParsedRedirectUrl(String edenredParsedRedirectUrl){
		this.edenredParsedRedirectUrl = edenredParsedRedirectUrl;
	}
	public String getEdenredAuthenticationUrl() {
		return edenredAuthenticationUrl;
	}
	public void setEdenredAuthenticationUrl(String edenredAuthenticationUrl){
		this.edenredAuthenticationUrl = edenredAuthenticationUrl;
	}
	public String getEdenredPaymentUrl() {
		return edenredPaymentUrl;
	}
	public void setEdenredPaymentUrl(String edenredPaymentUrl){
		this.edenredPaymentUrl = edenredPaymentUrl;
	}
	public String getEdenredPaymentUrlHost() {
		return edenredPaymentUrlHost;
	}
	public void setEdenredPaymentUrlHost(String edenredPaymentUrlHost){
		this.edenredPaymentUrlHost = edenredPaymentUrlHost;
	}
	public String getEdenredPaymentClientId() {
		return edenredPaymentClientId;
	}
	public void setEdenredPaymentClientId(String edenredPaymentClientId){
		this.edenredPaymentClientId = edenredPaymentClientId;
	}
	public String getEdenredPaymentClientSecret() {
		return edenredPaymentClientSecret;
	}
	public void setEdenredPaymentClientSecret(String edenredPaymentClientSecret){
		this.edenredPaymentClientSecret = edenredPaymentClientSecret;
	}
	public String getEdenredProductClass() {
		return edenredProductClass;
	}
	public void setEdenredProductClass(String edenredProductClass){
		this.edenredProductClass = edenredProductClass;
	}
	public String getEdenredLogoutRedirectUri() {
		return edenredLogoutRedirectUri;
	}
	public void setEdenredLogoutRedirectUri(String edenredLogoutRedirectUri){
		this.edenredLogoutRedirectUri = edenredLogoutRedirectUri;
	}
	public String getEdenredMid() {
		return edenredMid;
	}
	public void setEdenredMid(String edenredMid){
		this.edenredMid = edenredMid;
	}

	public BigDecimal getWalletMaxAmount() {
		return walletMaxAmount;
	}
	public void setWalletMaxAmount(BigDecimal walletMaxAmount){
		this.walletMaxAmount = walletMaxAmount;
	}

	/**
	 * Boxed Boolean, so null is possible and is distinct from false.
	 */
	public Boolean getWalletTicketAutomationEnabled() {
		return walletTicketAutomationEnabled;
	}
	public void setWalletTicketAutomationEnabled(Boolean walletTicketAutomationEnabled){
		this.walletTicketAutomationEnabled= walletTicketAutomationEnabled;
	}

	/**
	 * Primitive int, 0 when unset; the class applies no unit to it.
	 */
	public int getWalletTicketAutomationRequestTimeout() {
		return walletTicketAutomationRequestTimeout;
	}
	public void setWalletTicketAutomationRequestTimeout(int walletTicketAutomationRequestTimeout){
		this.walletTicketAutomationRequestTimeout = walletTicketAutomationRequestTimeout;
	}

	public int getWalletTicketAutomationNetworkIssueThreshold() {
		return walletTicketAutomationNetworkIssueThreshold;
	}
	public void setWalletTicketAutomationNetworkIssueThreshold(int walletTicketAutomationNetworkIssueThreshold){
		this.walletTicketAutomationNetworkIssueThreshold = walletTicketAutomationNetworkIssueThreshold;
	}

	public List<SingleService> getWalletServicesList() {
		return walletServicesList;
	}
	/**
	 * Returns the list just stored, the same reference that was passed in, so a caller can assign
	 * and use it in one expression.
	 */
	public List<SingleService> setWalletServicesList(List<SingleService> walletServicesList) {
		this.walletServicesList = walletServicesList;
		return this.walletServicesList;
	}

	public String getWalletBrandLogoUrl() {
		return walletBrandLogoUrl;
	}
	public void setWalletBrandLogoUrl(String walletBrandLogoUrl){
		this.walletBrandLogoUrl = walletBrandLogoUrl;
	}

	public List<WalletServices> getWalletServices() {
		return walletServices;
	}

	/**
	 * Autoboxes the primitive field, so this getter never returns null; when unset it yields
	 * false.
	 */
	public Boolean getWalletHasCallFriendSession() {
		return walletHasCallFriendSession;
	}

	/**
	 * The argument is unboxed into a primitive field, so passing null throws NullPointerException.
	 */
	public void setWalletHasCallFriendSession(Boolean walletHasCallFriendSession) {
		this.walletHasCallFriendSession = walletHasCallFriendSession;
	}

	/**
	 * Builds a new RealmList on each call, with one entity per element of walletServices in the
	 * same order, copying only name and icon. A null walletServices makes size() throw, and the
	 * empty catch turns that into an empty result. If an element fails partway, the loop stops and
	 * the entities already added are returned: with three services where the second is null, the
	 * result holds one entity.
	 */
	public RealmList<WalletServicesRealmEntity> getWalletServiceRealmList() {
		RealmList<WalletServicesRealmEntity> returnList = new RealmList<>();
		try {
			for (int i = 0; i < walletServices.size(); i++) {
				returnList.add(new WalletServicesRealmEntity(walletServices.get(i).getWalletServiceName(), walletServices.get(i).getWalletServiceIcon()));
			}
		}catch (Exception e) {}
		return returnList;
	}

	/**
	 * Converts walletServicesList into priority-item entities, skipping entries whose type is
	 * null, so the result can be shorter than the source. Example: types A, null, B give two
	 * entities in order A then B, each carrying the type's name(), image URL and banner. A null
	 * list yields an empty RealmList; a null element stops the loop and keeps what was added
	 * before it.
	 */
	public RealmList<WalletServicePriorityItemsRealmEntity> getWalletServicePriorityItemRealmList() {
		RealmList<WalletServicePriorityItemsRealmEntity> returnList = new RealmList<>();
		try {
			for (int i = 0; i < walletServicesList.size(); i++) {
				if (walletServicesList.get(i).getType() != null){
					returnList.add(new WalletServicePriorityItemsRealmEntity(walletServicesList.get(i).getType().name(),
							walletServicesList.get(i).getImageUrl(),
							walletServicesList.get(i).getBanner()));
				}
			}
		}catch (Exception e) {}
		return returnList;
	}

	public Boolean getWalletHasCardNfc() {
		return walletHasCardNfc;
	}
	public void setWalletHasCardNfc(Boolean walletHasCardNfc){
		this.walletHasCardNfc = walletHasCardNfc;
	}
	public void setWalletSurveyFromAccountNumber(Integer walletSurveyFromAccountNumber){
		this.walletSurveyFromAccountNumber = walletSurveyFromAccountNumber;
	}
	public Integer getWalletSurveyFromAccountNumber() {
		return walletSurveyFromAccountNumber;
	}
	/**
	 * Boxed Integer with no default, so callers get null, not 0, before the setter runs.
	 */
	public Integer getWalletTotPagopaPaymentsNotConfirmed() {
		return walletTotPagopaPaymentsNotConfirmed;
	}

	public void setWalletTotPagopaPaymentsNotConfirmed(Integer walletTotPagopaPaymentsNotConfirmed) {
		this.walletTotPagopaPaymentsNotConfirmed = walletTotPagopaPaymentsNotConfirmed;
	}

	public int getWalletFreeRecycle() {
		return walletFreeRecycle;
	}
	public void setWalletFreeRecycle(int walletFreeRecycle){
		this.walletFreeRecycle = walletFreeRecycle;
	}

	public String getWalletBrand() {
		return walletBrand;
	}

	public void setWalletBrand(String walletBrand) {
		this.walletBrand = walletBrand;
	}

	public String getWalletLocalNamePrefix() {
		return walletLocalNamePrefix;
	}

	/**
	 * Like setWalletServicesList, hands back the stored reference so assignment and use can be
	 * combined; getWalletServiceRealmList reads this field.
	 */
	public List<WalletServices> setWalletServices(List<WalletServices> walletServices) {
		this.walletServices = walletServices;
		return this.walletServices;
	}

	public void setWalletLocalNamePrefix(String walletLocalNamePrefix) {
		this.walletLocalNamePrefix = walletLocalNamePrefix;
	}

	public BigDecimal getWalletCredit() {
		return walletCredit;
	}

	public void setWalletCredit(BigDecimal walletCredit) {
		this.walletCredit = walletCredit;
	}

	public int getWalletFreeVend() {
		return walletFreeVend;
	}

	public void setWalletFreeVend(int walletFreeVend) {
		this.walletFreeVend = walletFreeVend;
	}

	public int getWalletFreeVendCold() {
		return walletFreeVendCold;
	}

	public void setWalletFreeVendCold(int walletFreeVendCold) {
		this.walletFreeVendCold = walletFreeVendCold;
	}

	public int getWalletFreeVendSnack() {
		return walletFreeVendSnack;
	}

	public void setWalletFreeVendSnack(int walletFreeVendSnack) {
		this.walletFreeVendSnack = walletFreeVendSnack;
	}

	public int getWalletFreeVendMixed() {
		return walletFreeVendMixed;
	}

	public void setWalletFreeVendMixed(int walletFreeVendMixed) {
		this.walletFreeVendMixed = walletFreeVendMixed;
	}

	public int getWalletFreeVendNonFood() {
		return walletFreeVendNonFood;
	}

	public void setWalletFreeVendNonFood(int walletFreeVendNonFood) {
		this.walletFreeVendNonFood = walletFreeVendNonFood;
	}

	public long getWalletLastUpdate() {
		return walletLastUpdate;
	}

	public void setWalletLastUpdate(long walletLastUpdate) {
		this.walletLastUpdate = walletLastUpdate;
	}

	public String getWalletName() {
		return walletName;
	}

	public void setWalletName(String walletName) {
		this.walletName = walletName;
	}

	public String getWalletCountryCode() {
		return walletCountryCode;
	}

	public void setWalletCountryCode(String walletCountryCode) {
		this.walletCountryCode = walletCountryCode;
	}

	public String getWalletCurrencyCode() {
		return walletCurrencyCode;
	}

	public void setWalletCurrencyCode(String walletCurrencyCode) {
		this.walletCurrencyCode = walletCurrencyCode;
	}

	public int getWalletDecimalPlaces() {
		return walletDecimalPlaces;
	}

	public void setWalletDecimalPlaces(int walletDecimalPlaces) {
		this.walletDecimalPlaces = walletDecimalPlaces;
	}

	/**
	 * This step and walletDefaultOnlineRechargeStep are stored independently; both read 0.0 when
	 * unset and nothing here keeps them consistent.
	 */
	public double getWalletOnlineRechargeStep() {
		return walletOnlineRechargeStep;
	}
	public double getWalletDefaultOnlineRechargeStep() {
		return walletDefaultOnlineRechargeStep;
	}
	public void setWalletDefaultOnlineRechargeStep(double walletDefaultOnlineRechargeStep) {
		this.walletDefaultOnlineRechargeStep = walletDefaultOnlineRechargeStep;
	}

	public void setWalletOnlineRechargeStep(double walletOnlineRechargeStep) {
		this.walletOnlineRechargeStep = walletOnlineRechargeStep;
	}

	public int getWalletOnlineRechargeMaxStepNum() {
		return walletOnlineRechargeMaxStepNum;
	}

	public void setWalletOnlineRechargeMaxStepNum(int walletOnlineRechargeMaxStepNum) {
		this.walletOnlineRechargeMaxStepNum = walletOnlineRechargeMaxStepNum;
	}

	public double getWalletMicroCreditStep() {
		return walletMicroCreditStep;
	}
	public void setWalletMicroCreditStep(double walletMicroCreditStep) {
		this.walletMicroCreditStep = walletMicroCreditStep;
	}

	public String getWalletOnlineRechargeService() {
		return walletOnlineRechargeService;
	}
	public void setWalletOnlineRechargeService(String walletOnlineRechargeService) {
		this.walletOnlineRechargeService = walletOnlineRechargeService;
	}
	/**
	 * May return null, since the backing field is a Boolean with no initial value; unboxing it
	 * directly into a boolean would throw.
	 */
	public Boolean getWalletRechargeServiceWorksWithNotification() {
		return walletRechargeServiceWorksWithNotification;
	}
	public boolean getWalletOnlineRechargeServiceSupportOneClick() {
		return walletOnlineRechargeServiceSupportOneClick;
	}
	public void setWalletOnlineRechargeServiceSupportOneClick(boolean walletOnlineRechargeServiceSupportOneClick) {
		this.walletOnlineRechargeServiceSupportOneClick = walletOnlineRechargeServiceSupportOneClick;
	}

	public void setWalletRechargeServiceWorksWithNotification(Boolean walletRechargeServiceWorksWithNotification) {
		this.walletRechargeServiceWorksWithNotification = walletRechargeServiceWorksWithNotification;
	}
	public WalletPrivacyAndTermsModel getWalletPrivacy() {
		return walletPrivacy;
	}
	public void setWalletPrivacy(WalletPrivacyAndTermsModel walletPrivacy){
		this.walletPrivacy = walletPrivacy;
	}

	public BigDecimal getWalletMaxVmCredit() {
		return walletMaxVmCredit;
	}
	public void setWalletMaxVmCredit(BigDecimal walletMaxVmCredit){
		this.walletMaxVmCredit = walletMaxVmCredit;
	}

	/**
	 * Returns null when no threshold was set; compare it only after a null check.
	 */
	public Integer getWalletPrivacyConsentThreshold() { return walletPrivacyConsentThreshold;
	}
	public void setWalletPrivacyConsentThreshold(Integer walletPrivacyConsentThreshold){
		this.walletPrivacyConsentThreshold = walletPrivacyConsentThreshold;
	}

	public String getWalletMainOfficeCod() { return walletMainOfficeCod;}
	public void setWalletMainOfficeCod(String walletMainOfficeCod){
		this.walletMainOfficeCod = walletMainOfficeCod;
	}

	public String getWalletFridgeReservationMode() {
		return walletFridgeReservationMode;
	}
	public void setWalletFridgeReservationMode(String walletFridgeReservationMode){
		this.walletFridgeReservationMode = walletFridgeReservationMode;
	}

	public Integer getWalletPromoCounter() {
		return walletPromoCounter;
	}
	/**
	 * Takes a primitive int and boxes it, so the stored counter is non-null from this call on; a
	 * caller passing a null Integer fails when it is unboxed at the call.
	 */
	public void setWalletPromoCounter(int promoCounter) {this.walletPromoCounter = promoCounter; }

	public boolean getWalletHasTicketHistory() {
		return walletHasTicketHistory;
	}
	public void setWalletHasTicketHistory(boolean walletHasTicketHistory) {
		this.walletHasTicketHistory = walletHasTicketHistory;
	}

	public String getWalletCurrentFridgeReservationId() {
		return walletCurrentFridgeReservationId;
	}
	public void setWalletCurrentFridgeReservationId(String currentFridgeReservationId){
		this.walletCurrentFridgeReservationId = currentFridgeReservationId;
	}
	public boolean getWalletOnlineRechargeServiceSupportTicketRealTimeRefund() { return walletOnlineRechargeServiceSupportTicketRealTimeRefund;
	}
	public void setWalletOnlineRechargeServiceSupportTicketRealTimeRefund(boolean walletOnlineRechargeServiceSupportTicketRealTimeRefund) {
		this.walletOnlineRechargeServiceSupportTicketRealTimeRefund = walletOnlineRechargeServiceSupportTicketRealTimeRefund;
	}
	public boolean getWalletHasCreditFridgeSupport() {
		return walletHasCreditFridgeSupport;
	}
	public void setWalletHasCreditFridgeSupport(boolean walletHasCreditFridgeSupport) {
		this.walletHasCreditFridgeSupport = walletHasCreditFridgeSupport;
	}
	/**
	 * Null until set, like walletMaxVmCredit and walletMaxAmount; the class enforces no
	 * relationship between these limits.
	 */
	public BigDecimal getWalletMaxVmCreditPagoPa() {
		return walletMaxVmCreditPagoPa;
	}

	public void setWalletMaxVmCreditPagoPa(BigDecimal walletMaxVmCreditPagoPa) {
		this.walletMaxVmCreditPagoPa = walletMaxVmCreditPagoPa;
	}
}
