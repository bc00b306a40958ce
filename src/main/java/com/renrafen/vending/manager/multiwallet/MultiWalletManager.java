/*
 * Matches BLE device names against the name prefixes of stored wallets, and keeps JSON maps in
 * shared preferences: each user's current wallet brand, and a per-brand count of how often the
 * privacy-and-terms popup was shown. The device-name checks first strip '*' with cleanOnlineChar,
 * then test "^" + prefix + WALLET_SUFFIX against wallets read from the default Realm.
 * saveCurrentWalletWithUserId records a user's brand under BRAND_WALLETS_BY_USER_ID and may first
 * divert to a privacy or onboarding screen. It can also notify the server, log a switch event and
 * stamp the wallet's last-update time. Each preference update reads the whole map, changes one key
 * and writes the whole map back.
 */
package com.renrafen.vending.manager.multiwallet;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.renrafen.vending.SmartVendingApplication;
import com.renrafen.vending.manager.eventbus.BusManager;
import com.renrafen.vending.manager.eventbus.event.LoadingAnimation;
import com.renrafen.vending.manager.preferences.SharedPreferenceManager;
import com.renrafen.vending.persistence.dao.PrivacyAndTermsDAO;
import com.renrafen.vending.persistence.dao.UserWalletDAO;
import com.renrafen.vending.persistence.entity.PrivacyAndTermsRealmEntity;
import com.renrafen.vending.persistence.entity.WalletRealmEntity;
import com.renrafen.vending.ui.activity.PrivacyAndTermsActivity;
import com.renrafen.vending.ui.onboarding.OnboardingActivity;
import com.renrafen.vending.util.NetworkConnectionMonitor;
import com.renrafen.vending.util.logger.EventsLog;
import com.renrafen.vending.util.logger.LoggableEvents;
import com.renrafen.vending.util.logger.logdatamodel.SwitchWalletData;
import com.renrafen.vending.util.logger.logdatamodel.SwitchWalletType;
import com.renrafen.vending.util.network.SmartVendingClient;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class MultiWalletManager {

    /**
     * The regex suffix matching the numeric part of device names
     */
    public static final String WALLET_SUFFIX = "\\d{7,}$";

    /**
     * The tag used in Log file
     */
    public static final String GETTING_WALLET = "GETTING WALLET";

    /**
     * One Gson instance serves both preference maps.
     */
    private static final Gson gson = new Gson();

    private MultiWalletManager() {
        //empty
    }

    /**
     * Utility used to check if the passed string into a list of wallets
     * names starting patterns.
     *
     * The external string is usually an advertising data or the name of a
     * device retrieved from a BLE scanning phase
     *
     * @param stringToCheck a string to check in the wallet names pattern list
     * @return true if the string start with one of the wallet names, otherwise false
     */
    @SuppressWarnings("all")
    public static boolean checkDeviceNameInMultiWallet(String stringToCheck) {
        boolean know = false;
        stringToCheck = cleanOnlineChar(stringToCheck);

        // The Realm closes at the end of the try block, so entities read from it are only used
        // inside.
        try (Realm realm = Realm.getDefaultInstance()) {
            List<WalletRealmEntity> wallets = UserWalletDAO.getAllUserWallet(realm);

            // Returns true at the first wallet whose pattern matches the whole cleaned name.
            // Wallets with a null prefix are skipped, and a null name never matches.
            for (WalletRealmEntity walletRealmEntity : wallets) {
                if (walletRealmEntity.getWalletLocalNamePrefix() != null) {
                    if (stringToCheck != null && stringToCheck.matches("^" + walletRealmEntity.getWalletLocalNamePrefix() + WALLET_SUFFIX)) {
                        know = true;
                        break;
                    }
                }
            }
        }

        return know;
    }

    /**
     * Utility used to check if the passed string is compatible with a
     * regex passed as input parameter.
     *
     * The external string is usually an advertising data or the name of a
     * device retrieved from a BLE scanning phase
     *
     * @param stringToCheck a string to check in the wallet names pattern list
     * @return true if the string start with one of the wallet names, otherwise false
     */
    @SuppressWarnings("all")
    public static boolean checkDeviceNameWithRegex(String stringToCheck, String deviceName, String originalWalletBrand) {
        boolean know = false;
        // Returns false only when both names are null. A null stringToCheck with a non-null
        // deviceName still reaches the fallback branch.
        if (stringToCheck == null && deviceName == null) return false;
        stringToCheck = cleanOnlineChar(stringToCheck);

        // Length is measured after '*' removal, so "ABC*1234567" counts as 10 characters.
        if(stringToCheck != null && stringToCheck.length() == 10){
            String brand = stringToCheck.substring(0, 3);
            String device = stringToCheck.substring(3);
            // The first three characters must match originalWalletBrand as a regex, and the
            // remaining seven must all be digits. For example, "ABC1234567" with brand "ABC" gives
            // true.
            if (originalWalletBrand != null && device.matches("^" + WALLET_SUFFIX) && brand.matches(originalWalletBrand)) {
                know = true;
            }
        }else{
            if (deviceName != null) {
                // Names that are not 10 characters long are matched whole against
                // originalWalletBrand instead.
                know = deviceName.matches(originalWalletBrand);
            }
        }

        return know;
    }

    /**
     * Removes every '*' from the name, so "AB*C123*" becomes "ABC123". Null input, or input
     * without '*', is returned as is.
     */
    public static String cleanOnlineChar(String input) {
        if (input == null || !input.contains("*")) {
            return input;
        }

        int index = input.indexOf("*");

        if (index > -1) {
            input = input.replace("*", "");
        }

        return input;
    }

    /**
     * Utility used to check if the passed string is compatible with a
     * regex passed as input parameter.
     *
     * The external string is usually an advertising data or the name of a
     * device retrieved from a BLE scanning phase
     *
     * @param stringToCheck a string to check in the wallet names pattern list
     * @return true if the string start with one of the wallet names, otherwise false
     */
    @SuppressWarnings("all")
    public static boolean checkDeviceNameInCurrentWallet(String stringToCheck) {
        boolean know = false;

        stringToCheck = cleanOnlineChar(stringToCheck);

        try (Realm realm = Realm.getDefaultInstance()) {
            WalletRealmEntity wallet = UserWalletDAO.getCurrentWallet(realm);

            // Only the current wallet is consulted. Without a current wallet, or when its prefix
            // is null, the result is false.
            if (wallet != null && wallet.getWalletLocalNamePrefix() != null) {
                if (stringToCheck.matches("^" + wallet.getWalletLocalNamePrefix() + WALLET_SUFFIX)) {
                    know = true;
                }
            }
        }

        return know;
    }

    /**
     * When type is set, this is a switch. If the privacy screen is due, only that screen is
     * launched and nothing is saved here. Otherwise, a change of brand triggers a server call
     * (when online) and a logged event, and the brand is then saved and its timestamp refreshed.
     * When type is null, the brand is saved and the timestamp is set only during onboarding.
     * Exceptions are recorded in Crashlytics and not rethrown.
     */
    public static void saveCurrentWalletWithUserId(String brand, String userId, boolean isOnboarding, SwitchWalletType type, Context activity, boolean isPrivacyAndTermsCounterExceeded) {
        try(Realm realm = Realm.getDefaultInstance()) {
            if (type != null) {
                // Read before saveWalletsOnShared so the event logs the previous brand. It is ""
                // when the user has no entry, so a first save counts as a change.
                String oldBrand = getCurrentWalletBrandByUserId(userId);
                if(shouldShowPrivacyAndTerms(brand, type, realm, isPrivacyAndTermsCounterExceeded)) {
                    launchPrivacyAndTermsActivity(activity, brand, oldBrand, type, realm);
                } else {
                    if (!oldBrand.equals(brand)) {
                        CompositeDisposable cd = new CompositeDisposable();
                        if(NetworkConnectionMonitor.Network.isConnected()) {
                            // The request runs asynchronously and the method does not wait for it.
                            // Its result and errors are ignored, except that the loading animation
                            // is shown and then hidden.
                            cd.add(SmartVendingClient.INSTANCE.switchWallet(SmartVendingApplication.appContext, brand)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io())
                                    .doOnSubscribe(disposable -> BusManager.getInstance().post(new LoadingAnimation(true)))
                                    .doOnTerminate(() -> BusManager.getInstance().post(new LoadingAnimation(false)))
                                    .doOnError(e -> BusManager.getInstance().post(new LoadingAnimation(false)))
                                    .subscribe(response -> response.getResult().equals("ok"),
                                            throwable -> {
                                            }));
                        }

                        SwitchWalletData switchWalletDataEvent = new SwitchWalletData(oldBrand, brand, String.valueOf(type));
                        EventsLog.INSTANCE.logEvent(LoggableEvents.Events.SWITCH_WALLET, switchWalletDataEvent);
                    }

                    // Saved even when the brand is unchanged, which also refreshes the wallet
                    // timestamp.
                    saveWalletsOnShared(brand, userId);

                    updateWalletLastUpdateTime(brand, realm);
                }
            } else {
                // Save the new wallet with the new User Id
                saveWalletsOnShared(brand, userId);

                WalletRealmEntity wallet = UserWalletDAO.getWalletByBrand(brand, realm);
                if (wallet != null && isOnboarding) {
                    realm.executeTransaction(realm1 -> wallet.setWalletLastUpdate(System.currentTimeMillis()));
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * True only when all of these hold: a legal record exists for the brand, it is not yet
     * accepted, the switch did not come from a promo push, the record's brand is not "600", and
     * the counter flag is set. requireNonNull throws on a null record brand, and the caller's
     * catch absorbs it.
     */
    private static boolean shouldShowPrivacyAndTerms(String brand, SwitchWalletType type, Realm realm, boolean isPrivacyAndTermsCounterExceeded) {
        PrivacyAndTermsRealmEntity privacyAndTermsRealmEntity = PrivacyAndTermsDAO.getPrivacyAndTermsByBrand(brand, realm);
        return privacyAndTermsRealmEntity != null &&
                !privacyAndTermsRealmEntity.getLegalContentAccepted() &&
                type != SwitchWalletType.PROMO_PUSH_NOTIFICATION &&
                !Objects.requireNonNull(privacyAndTermsRealmEntity.getWalletBrand()).equals("600")
                && isPrivacyAndTermsCounterExceeded;
    }

    private static void launchPrivacyAndTermsActivity(Context activity, String brand, String oldBrand, SwitchWalletType type, Realm realm) {
        Intent intent = createPrivacyAndTermsIntent(activity, brand, oldBrand, type, realm);
        activity.startActivity(intent);
    }

    private static void updateWalletLastUpdateTime(String brand, Realm realm) {
        WalletRealmEntity wallet = UserWalletDAO.getWalletByBrand(brand, realm);
        if(wallet != null) {
            realm.executeTransaction(realm1 -> wallet.setWalletLastUpdate(System.currentTimeMillis()));
        }
    }

    /**
     * Onboarding opens when the brand changes to a wallet that counts as new. Otherwise the
     * privacy screen opens, with the brand and the switch type as a string. The wallet fields are
     * read while the caller's Realm is still open.
     */
    private static Intent createPrivacyAndTermsIntent(Context activity, String brand, String oldBrand, SwitchWalletType type, Realm realm) {
        WalletRealmEntity wallet = UserWalletDAO.getWalletByBrand(brand, realm);
        boolean isNewWallet = UserWalletDAO.isNewWallet(brand);
        Intent intent = null;
        if(!brand.equals(oldBrand) && isNewWallet) {
            intent = new Intent(activity, OnboardingActivity.class);
            intent.putExtra("WALLET_ID", wallet.getWalletBrand());
            intent.putExtra("WALLET_BRAND", wallet.getWalletName());
            intent.putExtra("FROM_CALLFRIEND", false);
            intent.putExtra("NOT_FROM_ONBOARDING", true);
        } else {
            intent = new Intent(activity, PrivacyAndTermsActivity.class);
            intent.putExtra("WALLET_BRAND", brand);
            intent.putExtra("SWITCH_WALLET_TYPE", type.toString());
        }

        return intent;
    }

    /**
     * A variant with no privacy check, no server call and no catch, so exceptions reach the
     * caller. With a type set, it acts only when the brand changes. Without one, it always saves
     * the brand and stamps the wallet.
     */
    public static void saveCurrentWalletWithUserId(String brand, String userId, SwitchWalletType type) {
        try(Realm realm = Realm.getDefaultInstance()) {
            if (type != null) {
                String oldBrand = getCurrentWalletBrandByUserId(userId);
                if (!oldBrand.equals(brand)) {
                    // The old brand is read again, still before saving, so it equals oldBrand.
                    SwitchWalletData switchWalletDataEvent = new SwitchWalletData(getCurrentWalletBrandByUserId(userId), brand, String.valueOf(type));
                    EventsLog.INSTANCE.logEvent(LoggableEvents.Events.SWITCH_WALLET, switchWalletDataEvent);
                    saveWalletsOnShared(brand, userId);
                    WalletRealmEntity wallet = UserWalletDAO.getWalletByBrand(brand, realm);
                    if (wallet != null) {
                        realm.executeTransaction(realm1 -> wallet.setWalletLastUpdate(System.currentTimeMillis()));
                    }
                }
            } else {
                saveWalletsOnShared(brand, userId);

                WalletRealmEntity wallet = UserWalletDAO.getWalletByBrand(brand, realm);
                if (wallet != null) {
                    realm.executeTransaction(realm1 -> wallet.setWalletLastUpdate(System.currentTimeMillis()));
                }
            }
        }
    }

    /**
     * Save the brand wallets name used by the app
     */
    private static void saveWalletsOnShared(String brand, String userId) {
        // Keeps the entries of other users and overwrites only this one. For example, {"u1":"100"}
        // saved with brand "200" for user "u2" becomes {"u1":"100","u2":"200"}.
        Map<String, String> wallets = getWalletLocalSettings();

        if(wallets == null) {
            wallets = new HashMap<>();
        }

        wallets.put(userId, brand);

        SharedPreferenceManager.get().save("BRAND_WALLETS_BY_USER_ID", gson.toJson(wallets));

    }

    /**
     * Retrieve the brand wallets name used by the app
     */
    public static Map<String, String> getWalletLocalSettings() {
        String walletsString = SharedPreferenceManager.get().getString("BRAND_WALLETS_BY_USER_ID", "");
        Type type = new TypeToken<HashMap<String, String>>(){}.getType();

        // Returns null when nothing is stored (Gson gives null for empty input), which is why
        // callers check for null. Malformed JSON throws JsonSyntaxException.
        return gson.fromJson(walletsString, type);
    }

    /**
     * Retrieve the brand wallets name used by the app based on user Id
     */
    public static String getCurrentWalletBrandByUserId(String userId) {
        // Returns "" when the user is missing, the stored value is empty, or parsing fails; each
        // case is logged and recorded in Crashlytics. Because of this, "" compares unequal to any
        // real brand in the switch checks.
        try {
            String walletsString = SharedPreferenceManager.get().getString("BRAND_WALLETS_BY_USER_ID", "");
            Type type = new TypeToken<HashMap<String, String>>() {}.getType();
            Map<String, String> wallets = gson.fromJson(walletsString, type);

            if (wallets != null && wallets.containsKey(userId)) {
                return wallets.get(userId);
            } else {
                String logMessage = "Wallet brand not found for userId: " + userId;
                if (walletsString.isEmpty()) {
                    logMessage += " (SharedPreferences value is empty)";
                } else {
                    logMessage += " (JSON: " + walletsString + ")";
                }
                Log.w(GETTING_WALLET, logMessage);
                FirebaseCrashlytics.getInstance().recordException(new Exception(logMessage));
                return "";
            }
        } catch (JsonSyntaxException e) {
            String errorMessage = "Error parsing JSON: " + e.getMessage();
            Log.e(GETTING_WALLET, errorMessage);
            FirebaseCrashlytics.getInstance().recordException(e);
            return "";
        } catch (Exception e) {
            String errorMessage = "Unexpected error: " + e.getMessage();
            Log.e(GETTING_WALLET, errorMessage);
            FirebaseCrashlytics.getInstance().recordException(e);
            return "";
        }
    }

    /**
     * Save the brand wallets and count of time the privacy and terms popup is displayed
     */
    public static void saveWalletsPrivacyAndTermsCounterOnShared(String brand) {
        // Counts are stored as strings. The first display writes "1", and later displays add one,
        // so "2" becomes "3". A stored value that is not numeric makes parseInt throw.
        Map<String, String> wallets = getWalletPrivacyAndTermsCounter();

        if(wallets == null) {
            wallets = new HashMap<>();
            wallets.put(brand, "1");
        } else {
            String storedCount = wallets.get(brand);
            if (storedCount != null && !storedCount.isEmpty()) {
                wallets.put(brand, String.valueOf(Integer.parseInt(storedCount)+1));
            } else {
                wallets.put(brand, "1");
            }
        }

        SharedPreferenceManager.get().save("PRIVACY_WALLETS_BY_BRAND", gson.toJson(wallets));

    }

    /**
     * Save the brand wallets and count of time the privacy and terms popup is displayed
     */
    public static void resetWalletsPrivacyAndTermsCounterOnShared(String brand, Integer currentCount) {
        // Replaces the brand's count with currentCount. A null currentCount throws at toString.
        Map<String, String> wallets = getWalletPrivacyAndTermsCounter();

        if(wallets == null) {
            wallets = new HashMap<>();
        }
        wallets.put(brand, currentCount.toString());

        SharedPreferenceManager.get().save("PRIVACY_WALLETS_BY_BRAND", gson.toJson(wallets));

    }

    /**
     * Retrieve the wallet and count of time the privacy and terms popup is displayed
     */
    public static Map<String, String> getWalletPrivacyAndTermsCounter() {
        String walletsString = SharedPreferenceManager.get().getString("PRIVACY_WALLETS_BY_BRAND", "");
        Type type = new TypeToken<HashMap<String, String>>(){}.getType();

        // Null when nothing is stored, as in getWalletLocalSettings.
        return gson.fromJson(walletsString, type);
    }

    /**
     * Retrieve the count of time the privacy and terms popup is displayed based on Wallet Brand
     */
    public static Integer getWalletPrivacyAndTermsCounterByBrand(String walletBrand) {
        // Returns 0 when nothing is stored or the brand has no entry. Otherwise it parses the
        // stored string, so a non-numeric value throws.
        String walletsString = SharedPreferenceManager.get().getString("PRIVACY_WALLETS_BY_BRAND", "");
        Type type = new TypeToken<HashMap<String, String>>(){}.getType();

        Map<String, String> wallets =  gson.fromJson(walletsString, type);

        if(wallets == null) {
            return 0;
        } else if (wallets.get(walletBrand) == null) {
            return 0;
        }

        return Integer.valueOf(wallets.get(walletBrand));
    }

    /**
     * Returns the brand of the first wallet whose pattern matches, or "" when none matches. Unlike
     * checkDeviceNameInMultiWallet, a null prefix is not skipped and enters the pattern as the
     * text "null".
     */
    public static String getWalletBrandByDeviceName(String deviceName) {
        deviceName = cleanOnlineChar(deviceName);
        String brand = "";

        try (Realm realm = Realm.getDefaultInstance()) {
            List<WalletRealmEntity> wallets = UserWalletDAO.getAllUserWallet(realm);

            for (WalletRealmEntity walletRealmEntity : wallets) {
                if (deviceName.matches("^" + walletRealmEntity.getWalletLocalNamePrefix() + WALLET_SUFFIX)) {
                    brand = walletRealmEntity.getWalletBrand();
                    break;
                }
            }

            return brand;
        }
    }

    /**
     * Uses the same matching as getWalletBrandByDeviceName but returns the wallet's display name,
     * or "" when no wallet matches.
     */
    public static String getWalletBrandNameByDeviceName(String deviceName) {
        deviceName = cleanOnlineChar(deviceName);
        String walletName = "";

        try (Realm realm = Realm.getDefaultInstance()) {
            List<WalletRealmEntity> wallets = UserWalletDAO.getAllUserWallet(realm);

            for (WalletRealmEntity walletRealmEntity : wallets) {
                if (deviceName.matches("^" + walletRealmEntity.getWalletLocalNamePrefix() + WALLET_SUFFIX)) {
                    walletName = walletRealmEntity.getWalletName();
                    break;
                }
            }

            return walletName;
        }
    }
}
