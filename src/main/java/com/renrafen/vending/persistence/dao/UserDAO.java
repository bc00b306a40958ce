package com.renrafen.vending.persistence.dao;

import com.renrafen.vending.manager.multiwallet.MultiWalletManager;
import com.renrafen.vending.manager.preferences.SharedPreferenceManager;
import com.renrafen.vending.model.dto.LoginWithOAuth2Response;
import com.renrafen.vending.model.dto.UserProfile;
import com.renrafen.vending.model.dto.UserWallet;
import com.renrafen.vending.persistence.entity.UserRealmEntity;
import com.renrafen.vending.persistence.entity.VmFavoriteRealmEntity;
import com.renrafen.vending.persistence.entity.WalletRealmEntity;
import com.renrafen.vending.persistence.entity.clone.UserClone;
import com.renrafen.vending.persistence.realm.RealmManager;
import com.renrafen.vending.util.exceptions.UserNotFoundException;

import io.realm.Realm;
import android.content.Context;
import com.renrafen.vending.manager.payments.XPayManager;
import com.renrafen.vending.model.type.TypeTransaction;
import com.renrafen.vending.persistence.entity.LastTransactionRealm;
import com.renrafen.vending.util.exceptions.NegativeTransactionException;
import java.math.BigDecimal;
import java.util.UUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** Reads and writes the stored user. The logged-in user is the one with loggedIn set. */
public class UserDAO {

    public static boolean isUserLoggedIn() {
        try (Realm realm = Realm.getDefaultInstance()) {
            return RealmManager.INSTANCE.getLoggedUser(realm) != null;
        }
    }

    /** The logged-in user's id, or null when nobody is logged in. */
    public static String getLoggedUserId() {
        try (Realm realm = Realm.getDefaultInstance()) {
            UserRealmEntity user = RealmManager.INSTANCE.getLoggedUser(realm);
            return user != null ? user.getUserId() : null;
        }
    }

    /** The logged-in user's id, or "" when nobody is logged in. */
    public static String getUserId() {
        String userId = getLoggedUserId();
        return userId != null ? userId : "";
    }

    public static UserRealmEntity getUser(Realm realm) throws UserNotFoundException {
        UserRealmEntity user = RealmManager.INSTANCE.getLoggedUser(realm);
        if (user == null) {
            throw new UserNotFoundException();
        }
        return user;
    }

    public static UserRealmEntity getUserById(String userId, Realm realm) {
        return realm.where(UserRealmEntity.class).equalTo("userId", userId).findFirst();
    }

    /** The logged-in user's access token, or null when nobody is logged in. */
    public static String getAccessToken() {
        try (Realm realm = Realm.getDefaultInstance()) {
            UserRealmEntity user = RealmManager.INSTANCE.getLoggedUser(realm);
            return user != null ? user.getAccessToken() : null;
        }
    }

    /** The free vends of the current wallet on warm-drink machines (0 without a wallet). */
    public static int getWarmFreeVendNum() {
        return freeVends(WalletRealmEntity::getWalletFreeVend);
    }

    public static int getColdFreeVendNum() {
        return freeVends(WalletRealmEntity::getWalletFreeVendCold);
    }

    public static int getSnackFreeVendNum() {
        return freeVends(WalletRealmEntity::getWalletFreeVendSnack);
    }

    public static int getMixedFreeVendNum() {
        return freeVends(WalletRealmEntity::getWalletFreeVendMixed);
    }

    public static int getNonFoodFreeVendNum() {
        return freeVends(WalletRealmEntity::getWalletFreeVendNonFood);
    }

    public static int getFreeRecycleNum() {
        return freeVends(WalletRealmEntity::getWalletFreeRecycle);
    }

    private static int freeVends(java.util.function.ToIntFunction<WalletRealmEntity> count) {
        try (Realm realm = Realm.getDefaultInstance()) {
            WalletRealmEntity wallet = UserWalletDAO.getCurrentWallet(realm);
            return wallet != null ? count.applyAsInt(wallet) : 0;
        }
    }

    /** Remembers the machine the logged user connected to last. */
    public static void saveLastConnectedBleAddress(String bleAddress) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                UserRealmEntity user = RealmManager.INSTANCE.getLoggedUser(r);
                if (user != null) user.setLastConnectedBleAddress(bleAddress);
            });
        }
    }

    /** The logged-in user's favourite vending machines (empty when nobody is logged in). */
    public static List<VmFavoriteRealmEntity> getFavouriteVendingMachine(Realm realm) {
        UserRealmEntity user = RealmManager.INSTANCE.getLoggedUser(realm);
        return user != null && user.getVendingMachinesFavourite() != null ? user.getVendingMachinesFavourite() : new ArrayList<>();
    }

    /** The logged-in user's OAuth tokens: accessToken and refreshToken. */
    public static Map<String, Object> getOAuthTokens() {
        Map<String, Object> tokens = new HashMap<>();
        try (Realm realm = Realm.getDefaultInstance()) {
            UserRealmEntity user = RealmManager.INSTANCE.getLoggedUser(realm);
            if (user != null) {
                tokens.put("accessToken", user.getAccessToken());
                tokens.put("refreshToken", user.getRefreshToken());
            }
        }
        return tokens;
    }

    /** Stores the logged user's new PIN. */
    public static void saveLoggedUserPinCode(String pinCode) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                UserRealmEntity user = RealmManager.INSTANCE.getLoggedUser(r);
                if (user != null) {
                    user.setPinCode(pinCode);
                }
            });
        }
    }

    /** The user who logged in last (logged in now or not), or null when none is stored. */
    public static UserClone getLastLoggedUserClone() {
        try (Realm realm = Realm.getDefaultInstance()) {
            UserRealmEntity user = realm.where(UserRealmEntity.class).equalTo("lastUser", true).findFirst();
            if (user == null) {
                return null;
            }
            UserClone clone = new UserClone();
            clone.setUserId(user.getUserId());
            clone.setIsoCode(user.getIsoCode());
            clone.setMobile(user.getMobile());
            clone.setPinCode(user.getPinCode());
            clone.setFbId(user.getFbId());
            clone.setFbAccessToken(user.getFbAccessToken());
            clone.setFbPinCode(user.getFbPinCode());
            clone.setHasFBAccount(user.isHasFBAccount());
            clone.setAccessToken(user.getAccessToken());
            clone.setRefreshToken(user.getRefreshToken());
            clone.setExpiresIn(user.getExpiresIn());
            clone.setLoggedIn(user.isLoggedIn());
            return clone;
        }
    }

    /** Whether the user turned on the login with biometrics (preference BIOMETRIC_LOGIN_ENABLED_<userId>). */
    public static boolean getUserHasBiometricLoginEnabled(String userId) {
        return SharedPreferenceManager.get().getBoolean("BIOMETRIC_LOGIN_ENABLED_" + userId, false);
    }

    /** Whether the stored user with this number logged in with the number and PIN (not through Facebook). */
    public static boolean checkLoggedWithPhoneNumb(String mobile) {
        try (Realm realm = Realm.getDefaultInstance()) {
            UserRealmEntity user = realm.where(UserRealmEntity.class).equalTo("mobile", mobile).findFirst();
            return user != null && !user.isHasFBAccount();
        }
    }

    /** Stores the user who logged in with the phone number and PIN as the logged-in and last user. */
    public static void saveUserFirstLoginData(UserProfile profile, String pinCode, String accessToken, String refreshToken,
                                              Long expiresIn, boolean qrCodeEnabled, int accountDeletionThreshold) {
        saveLoggedUser(profile, accessToken, refreshToken, expiresIn, qrCodeEnabled, accountDeletionThreshold, user -> {
            user.setPinCode(pinCode);
            user.setHasFBAccount(false);
        });
    }

    /** Stores the user who logged in through Facebook as the logged-in and last user. */
    public static void saveUserFBFirstLoginData(UserProfile profile, String fbAccessToken, String accessToken, String refreshToken,
                                                Long expiresIn, boolean qrCodeEnabled, boolean hasFBAccount, String blacklistVMScan,
                                                String fbPinCode, int accountDeletionThreshold) {
        saveLoggedUser(profile, accessToken, refreshToken, expiresIn, qrCodeEnabled, accountDeletionThreshold, user -> {
            user.setFbAccessToken(fbAccessToken);
            user.setHasFBAccount(hasFBAccount);
            user.setFbPinCode(fbPinCode);
        });
    }

    private static void saveLoggedUser(UserProfile profile, String accessToken, String refreshToken, Long expiresIn,
                                       boolean qrCodeEnabled, int accountDeletionThreshold, Consumer<UserRealmEntity> credentials) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                for (UserRealmEntity other : r.where(UserRealmEntity.class).findAll()) {
                    other.setLoggedIn(false);
                    other.setLastUser(false);
                }
                UserRealmEntity user = getUserById(profile.getUserId(), r);
                if (user == null) {
                    user = new UserRealmEntity();
                    user.setUserId(profile.getUserId());
                    user.setCreationTime(System.currentTimeMillis());
                    user = r.copyToRealm(user);
                }
                user.setLoggedIn(true);
                user.setLastUser(true);
                user.setMobile(profile.getMobile());
                user.setIsoCode(profile.getIsoCode());
                user.setRegistrationStatus(profile.getRegistrationStatus());
                user.setAccessToken(accessToken);
                user.setRefreshToken(refreshToken);
                user.setExpiresIn(expiresIn);
                user.setQrCodeEnabled(qrCodeEnabled);
                user.setAccountDeletionThreshold(accountDeletionThreshold);
                credentials.accept(user);
            });
        }
    }

    /**
     * Stores the logged user's wallets and consents (the app's and each wallet's) from the login
     * answer; the current wallet stays the one chosen before if the user still has it, else
     * becomes the first.
     */
    public static void updateUserDataAfterLogin(LoginWithOAuth2Response response) {
        UserProfile profile = response.getUserProfile();
        PrivacyAndTermsDAO.saveUserPrivacy(profile.getUserPrivacy(), profile.getUserId(), profile.getWallets());
        UserWalletDAO.updateUserWalletsOnAutologin(profile.getWallets(), true);
        String current = UserWalletDAO.getCurrentWalletBrand();
        for (UserWallet wallet : profile.getWallets()) {
            if (wallet.getWalletBrand().equals(current)) {
                return;
            }
        }
        if (!profile.getWallets().isEmpty()) {
            MultiWalletManager.saveCurrentWalletWithUserId(profile.getWallets().get(0).getWalletBrand(), profile.getUserId(), null);
        }
    }

    /** Stores an XPay recharge credited by the server; the current wallet's credit becomes walletCredit. */
    public static void insertNexiTransaction(Context context, BigDecimal paidAmount, String transactionId, String paymentMethod, Double walletCredit) {
        insertTransaction(XPayManager.convertToLocalTransactionType(paymentMethod), paidAmount, transactionId, walletCredit);
    }

    public static void insertCloudpaymentsTransaction(Context context, BigDecimal creditAmount, String invoiceId, Double walletCredit) {
        insertTransaction(TypeTransaction.CLOUDPAYMETNS_CREDIT_CARD_RECHARGE, creditAmount, invoiceId, walletCredit);
    }

    /** Throws when the current wallet's credit can't pay the amount. */
    public static void checkEcommercePurchase(BigDecimal amount) throws NegativeTransactionException {
        try (Realm realm = Realm.getDefaultInstance()) {
            WalletRealmEntity wallet = UserWalletDAO.getCurrentWallet(realm);
            if (wallet == null || wallet.getWalletCredit().compareTo(amount) < 0) throw new NegativeTransactionException();
        }
    }

    /** Stores an e-commerce order paid from the current wallet. */
    public static void insertEcommerceTransaction(BigDecimal amount, String orderNumber) {
        try (Realm realm = Realm.getDefaultInstance()) {
            WalletRealmEntity wallet = UserWalletDAO.getCurrentWallet(realm);
            insertTransaction(TypeTransaction.E_COMMERCE_PURCHASE, amount, orderNumber, wallet.getWalletCredit().subtract(amount).doubleValue());
        }
    }

    /**
     * Stores a transaction of the current wallet, to be sent to the server by the recovery, from
     * the wallet's credit to newCredit (else the credit plus the amount), and sets that credit.
     */
    private static void insertTransaction(TypeTransaction type, BigDecimal amount, String paymentId, Double newCredit) {
        try (Realm realm = Realm.getDefaultInstance()) {
            WalletRealmEntity wallet = UserWalletDAO.getCurrentWallet(realm);
            BigDecimal previous = wallet.getWalletCredit();
            BigDecimal current = newCredit != null ? BigDecimal.valueOf(newCredit) : previous.add(amount);
            realm.executeTransaction(r -> {
                LastTransactionRealm transaction = new LastTransactionRealm();
                transaction.setId(UUID.randomUUID().toString());
                transaction.setUserId(getLoggedUserId());
                transaction.setWalletBrand(wallet.getWalletBrand());
                transaction.setType(type);
                transaction.setPaymentId(paymentId);
                transaction.setPreviousCreditField(previous.toPlainString());
                transaction.setCurrentCreditField(current.toPlainString());
                transaction.setCreditSent(0);
                transaction.setBadRequest(0);
                transaction.setTimestamp(System.currentTimeMillis());
                r.copyToRealm(transaction);
                wallet.setWalletCredit(current);
                wallet.setWalletLastUpdate(transaction.getTimestamp());
            });
        }
    }
}
