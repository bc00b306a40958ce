/*
 * Creates RSA key pairs in the Android keystore under a given alias only when that alias is
 * missing, and reads them back later. Both public entry points check the alias with isSigningKey.
 * createKeys then checks again and generates a 2048-bit encrypt/decrypt pair through
 * createKeysOverM, without requiring user authentication. getPrivateKeyEntry loads the keystore on
 * each call and returns the entry for an alias, or null. transformKey stands apart: it reorders
 * the quarters of an id string and returns its SHA-256 digest as 64 hex characters.
 */
package com.renrafen.vending.manager.keystore;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.renrafen.vending.R;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.spec.RSAKeyGenParameterSpec;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import javax.security.auth.x500.X500Principal;

@SuppressWarnings({"BooleanMethodIsAlwaysInverted", "RedundantSuppression"})
public class KeyGeneratorManager {

    // Alias of the device key pair that createDeviceId generates.
    public final static String DEVICE_ID = "deviceId";

    private static KeyGeneratorManager instance;

    private KeyGeneratorManager() {
        //empty
    }

    // Creates the instance on the first call and returns that same object on every later call.
    public static KeyGeneratorManager getInstance() {
        if(instance == null) {
            instance = new KeyGeneratorManager();
        }
        return instance;
    }

    // Generates the key pair under DEVICE_ID only when the keystore lacks that alias, so repeated
    // calls keep the first key. Every exception is printed and swallowed, so the caller cannot
    // tell whether a key now exists.
    @SuppressWarnings("CatchMayIgnoreException")
    public void createDeviceId(Application application) {
        try {
            if(!isSigningKey(DEVICE_ID, application.getApplicationContext())) {
                createKeys(application.getApplicationContext(), DEVICE_ID);
            }
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Same flow as createDeviceId, but the alias is the value of the app_name string resource, so
    // the key is tied to whatever that resource holds.
    @SuppressWarnings("CatchMayIgnoreException")
    public void keystoreAppKey(Application application) {
        try {
            if(!isSigningKey(application.getString(R.string.app_name), application.getApplicationContext())) {
                createKeys(application.getApplicationContext(), application.getString(R.string.app_name));
            }
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Re-checks the alias so a direct call never regenerates an existing entry. It passes false so
    // the key can be used without user authentication.
    private void createKeys(Context context, String alias) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {
        if(!isSigningKey(alias, context)) {
            boolean isAuthRequired = false;
            createKeysOverM(alias, isAuthRequired, context);
        }
    }

    // Legacy spec: the certificate is valid from now for 30 years. Its subject is a prefix string
    // resource followed by the alias. Its serial number is the absolute alias hash; for example,
    // alias "a" has hashCode 97, giving serial 97.
    private void createKeysJBMR2(Context context, String alias) throws NoSuchProviderException, NoSuchAlgorithmException, InvalidAlgorithmParameterException {

        Calendar start = new GregorianCalendar();
        Calendar end = new GregorianCalendar();
        end.add(Calendar.YEAR, 30);


        KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                .setAlias(alias)
                .setSubject(new X500Principal(context.getString(R.string.prefix) + alias))
                .setSerialNumber(BigInteger.valueOf(Math.abs(alias.hashCode())))
                .setStartDate(start.getTime())
                .setEndDate(end.getTime())
                .build();

        // The algorithm and provider names both come from string resources, so generation works
        // only if those resources name an algorithm and provider the device offers.
        KeyPairGenerator gen = KeyPairGenerator.getInstance(context.getString(R.string.type_rsa), context.getString(R.string.keystore_provider_android_keystore));

        gen.initialize(spec);

        gen.generateKeyPair();

    }

    // Generates a 1024-bit pair that always requires user authentication, whatever the flag
    // argument says. Generation runs while the default and resource locale are set to English, and
    // the previous locale is restored afterwards.
    @SuppressWarnings("unused")
    private void createKeysM(Context context, String alias, boolean fingerprintOptionEnabled) {
        try {
            Locale previousLocale = Locale.getDefault();
            setLocale(context, Locale.ENGLISH);

            KeyPairGenerator kpg = KeyPairGenerator.getInstance(context.getString(R.string.type_rsa), context.getString(R.string.keystore_provider_android_keystore));

            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
            .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(1024, RSAKeyGenParameterSpec.F4))
            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
            .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA384, KeyProperties.DIGEST_SHA512)
            .setUserAuthenticationRequired(true);

            kpg.initialize(builder.build());
            kpg.generateKeyPair();

            setLocale(context, previousLocale);
        } catch (NoSuchProviderException | NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            // Checked exceptions are rethrown unchecked, so callers need no throws clause.
            throw new RuntimeException(e);
        }
    }

    // The pair is for encryption and decryption with public exponent 65537 (F4) and PKCS#1
    // padding, and it allows SHA-256, SHA-384 and SHA-512 digests. The flag decides whether using
    // the key needs user authentication.
    private void createKeysOverM(String alias, boolean fingerprintOptionEnabled, Context context) {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance(context.getString(R.string.type_rsa), context.getString(R.string.keystore_provider_android_keystore));

            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setAlgorithmParameterSpec(new RSAKeyGenParameterSpec(2048, RSAKeyGenParameterSpec.F4))
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA384, KeyProperties.DIGEST_SHA512)
                .setUserAuthenticationRequired(fingerprintOptionEnabled);

            kpg.initialize(builder.build());
            kpg.generateKeyPair();
        } catch (NoSuchProviderException | NoSuchAlgorithmException | InvalidAlgorithmParameterException e) {
            // Reached from the public entry points, this RuntimeException ends in their generic
            // Exception catch.
            throw new RuntimeException(e);
        }
    }

    // Changes both the JVM default locale and the app resources configuration, editing the shared
    // Configuration object in place. Strings fetched from the context afterwards follow the new
    // locale.
    private void setLocale(Context context, Locale locale) {
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    //Check if the keypair for ID is in keystore
    private boolean isSigningKey(String alias, Context context) {
        // Loading with null opens the platform keystore without a password. Any exception returns
        // false, so a keystore that fails to load looks like a missing alias, and callers then try
        // to generate a key.
        try {
            //noinspection ConstantConditions
            KeyStore ks = KeyStore.getInstance(context.getString(R.string.keystore_provider_android_keystore));
            //noinspection ConstantConditions
            ks.load(null);
            return ks.containsAlias(alias);
        } catch (Exception e) {
            return false;
        }
    }

    // Returns null when the alias is absent, when the entry is not a private key entry (for
    // example a secret key), or when loading fails, so callers must check for null.
    public KeyStore.PrivateKeyEntry getPrivateKeyEntry(String alias, Context context) {
        KeyStore.PrivateKeyEntry pke;
        try {
            //noinspection ConstantConditions
            KeyStore ks = KeyStore.getInstance(context.getString(R.string.keystore_provider_android_keystore));
            //noinspection ConstantConditions
            ks.load(null);

            // Retrieve the Key Entry
            KeyStore.Entry entry = ks.getEntry(alias, null);

            if (entry == null) {
                return null;
            }
            if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                return null;
            }
            pke = (KeyStore.PrivateKeyEntry) entry;
        }catch(Exception e){
            return null;
        }
        return pke;
    }

    // Example: "abcdefgh" splits into "ab", "cd", "ef", "gh" and becomes "cdghefab". With length
    // 5, "abcde" splits at 1, 2 and 3 into "a", "b", "c", "de" and becomes "bdeca". A null id
    // throws before hashing.
    public String transformKey(String appID) {

        // Reorder the four quarters of the id, then hash the result
        String first = appID.substring(0, appID.length() / 4);
        String second = appID.substring(appID.length() / 4, appID.length() / 2);
        String third = appID.substring(appID.length() / 2, appID.length() * 3 / 4);
        String four = appID.substring(appID.length() * 3 / 4);
        appID = second + four + third + first;

        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(appID.getBytes(StandardCharsets.UTF_8));
            byte[] digest = messageDigest.digest();
            // Signum 1 makes the digest a positive number. %064x pads with leading zeros, so the
            // result is 64 hex characters even when the first digest bytes are zero.
            appID = String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // If SHA-256 is unavailable, the reordered but unhashed string is returned.
            e.printStackTrace();
        }

        return appID;
    }
}
