/*
 * Keeps one password encrypted at rest. An RSA key pair is created in the Android keystore under a
 * fixed alias; the password is encrypted with the public key, Base64-encoded and written to
 * private SharedPreferences, then read back by decrypting with the private key. A single lazily
 * created instance is shared, and init must run with a Context before savePassword, getPasword or
 * removePassword, each of which throws otherwise. Keystore and cipher errors are turned into
 * false, null or an empty string, and several failure paths delete the key entry so that the next
 * save creates a new pair.
 */
package com.obvovan.mfc.brprint.v2.ui.fax.tx.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

public class BrPasswordUtil {
    /**
     * Validity of the generated certificate in years, applied only on the pre-Marshmallow path.
     */
    private static final int TIME_LIMIT = 10;
    private static final String KEY_ANDROID_KEYSTORE = "AndroidKeyStore";
    private static final String KEY_ALGORITHM_RSA = "RSA";
    private static final String RSA_ECB_PKCS1_PADDING = "RSA/ECB/PKCS1Padding";
    public static final String ALIAS_PASSWORD = "alias_password";
    private static final String SHARED_PREF_AUTH_PUBLIC_NAME = "auth_public_name";
    private static final String SHARED_PREF_AUTH_PUBLIC_ENCYPTED_PASSWORD_KEY = "auth_public_password_key";
    private static final String DISTINGUISHED_NAME = "C=";
    private static final int SERIAL_NUMBER = 1024;
    private String alias = ALIAS_PASSWORD;
    private Context context;
    /**
     * Set by init: true once a usable key pair exists or has been created, false when that failed.
     */
    public static boolean isKeyStoreEnable = true;

    /**
     * volatile, so the double-checked locking in getInstance never hands another thread a partly
     * constructed object.
     */
    private static volatile BrPasswordUtil instance;

    public static BrPasswordUtil getInstance() {
        if (instance == null) {
            synchronized (BrPasswordUtil.class) {
                if (instance == null) {
                    instance = new BrPasswordUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Stores the Context used for SharedPreferences and for the pre-Marshmallow key spec, then
     * makes sure the key pair exists. On failure it records that in isKeyStoreEnable and throws
     * IllegalArgumentException, with the context left set.
     */
    synchronized public void init(Context context) {
        this.context = context;
        if(!initKeyStore()) {
            isKeyStoreEnable = false;
            throw new IllegalArgumentException("init keystore failed");
        }
        isKeyStoreEnable = true;
    }

    private BrPasswordUtil() {

    }

    /**
     * Returns true at once if the alias already has a private key and a certificate carrying a
     * public key. An exception while loading the keystore returns false without generating
     * anything.
     */
    private boolean initKeyStore() {
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance(KEY_ANDROID_KEYSTORE);
            keyStore.load(null);
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);
            if (privateKey != null && keyStore.getCertificate(alias) != null &&
                    keyStore.getCertificate(alias).getPublicKey() != null) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }

        Calendar start = new GregorianCalendar();
        Calendar end = new GregorianCalendar();
        end.add(Calendar.YEAR, TIME_LIMIT);
        AlgorithmParameterSpec algorithmParameterSpec = null;
        // From API 23 the key is decrypt-only with PKCS#1 padding, matching the cipher used in
        // decryptData. API 18 to 22 needs a self-signed certificate subject, a validity window and
        // a serial number. Below API 18 the spec stays null and the generator's defaults are used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            algorithmParameterSpec =
                    new KeyGenParameterSpec.Builder(
                            alias,
                            KeyProperties.PURPOSE_DECRYPT)
                            .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                            .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                            .build();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            algorithmParameterSpec =
                    new KeyPairGeneratorSpec.Builder(context)
                            .setAlias(alias)
                            .setSubject(new X500Principal(DISTINGUISHED_NAME + alias))
                            .setStartDate(start.getTime())
                            .setEndDate(end.getTime())
                            .setSerialNumber(BigInteger.valueOf(SERIAL_NUMBER))
                            .build();
        }

        if(!createSecreteKey(keyStore, alias, algorithmParameterSpec)) {
            return false;
        }
        return true;
    }

    /**
     * Returns false when the password could not be stored.
     */
    public boolean savePassword(String password){
        if(context == null) {
            throw new RuntimeException("Init first");
        }
        // getBytes here and new String in getPasword both use the platform default charset, so the
        // bytes round-trip as long as that charset does not change. A null password throws
        // NullPointerException.
        return savePassword(password.getBytes());
    }


    /**
     * Creates the key pair first if the alias has no certificate, for example after a failure path
     * deleted it. An empty password is stored as an empty string, which getPassword later reads as
     * no password. RSA with PKCS#1 padding accepts at most the key size in bytes minus 11, so a
     * longer password makes doFinal throw IllegalBlockSizeException and this method return false.
     */
    private boolean savePassword(byte[] password) {
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance(KEY_ANDROID_KEYSTORE);
            keyStore.load(null);
            if (keyStore.getCertificate(alias) == null) {
                if (!initKeyStore()) {
                    return false;
                }
            }
            PublicKey publicKey = keyStore.
                    getCertificate(alias).getPublicKey();
            if (publicKey == null) {
                return false;
            }
            String encryptedData = encryptData(publicKey, password);
            saveData(context, SHARED_PREF_AUTH_PUBLIC_ENCYPTED_PASSWORD_KEY,
                        encryptedData);
            return true;
        } catch (NoSuchAlgorithmException | InvalidKeyException | NoSuchPaddingException |
                IllegalBlockSizeException | BadPaddingException | KeyStoreException |
                CertificateException | IOException e) {
            // When the cipher rejects the key, the key entry is deleted, so the next save makes a
            // fresh pair; the previous ciphertext then cannot be read back.
            if (keyStore != null && e instanceof InvalidKeyException) {
                try {
                    keyStore.deleteEntry(alias);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            return false;
        }
    }

    /**
     * Returns "" when nothing is stored, when the stored value is empty, or when decryption
     * failed.
     */
    public String getPasword(){
        if(context == null) {
            throw new RuntimeException("Init first");
        }
        byte[] passwordRaw = getPassword();
        String password = "";
        if(passwordRaw != null && passwordRaw.length != 0){
            password = new String(passwordRaw);
        }
        return  password;
    }

    /**
     * Any keystore or cipher error here deletes the key entry. After that the stored ciphertext
     * can no longer be decrypted, and the next save generates a new pair.
     */
    private byte[] getPassword() {
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            PrivateKey privateKey =
                    (PrivateKey) keyStore.getKey(alias, null);
            String encryptedData = getData(context, SHARED_PREF_AUTH_PUBLIC_ENCYPTED_PASSWORD_KEY);

            if (TextUtils.isEmpty(encryptedData)) {
                return null;
            }

            return decryptData(privateKey, encryptedData);

        } catch (KeyStoreException | NoSuchAlgorithmException | CertificateException |
                IOException | UnrecoverableEntryException |
                InvalidKeyException | NoSuchPaddingException |
                IllegalBlockSizeException | BadPaddingException e) {
            if (keyStore != null) {
                try {
                    keyStore.deleteEntry(alias);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Deletes the key entry before the ciphertext. Keystore errors are only printed, so the
     * preference is removed either way.
     */
    public void removePassword(){
        if(context == null) {
            throw new RuntimeException("Init first");
        }
        removeAlias();
        removeData(context, SHARED_PREF_AUTH_PUBLIC_ENCYPTED_PASSWORD_KEY);
    }

    private void removeAlias(){
        try {
            KeyStore keyStore = KeyStore.getInstance(KEY_ANDROID_KEYSTORE);
            keyStore.load(null);
            keyStore.deleteEntry(alias);
        } catch (KeyStoreException | CertificateException | NoSuchAlgorithmException | IOException e) {
            e.printStackTrace();
        }
    }





    /**
     * With the AndroidKeyStore provider, generateKeyPair also stores the pair under the alias
     * given in the spec, so the returned pair does not need to be kept. On failure, any partly
     * created entry under the alias is deleted and false is returned.
     */
    private boolean createSecreteKey(KeyStore keyStore,String alias,
                                  AlgorithmParameterSpec algorithmParameterSpec) {
        try {
            KeyPairGenerator keyPairGenerator =
                    KeyPairGenerator.getInstance(KEY_ALGORITHM_RSA, KEY_ANDROID_KEYSTORE);
            if (algorithmParameterSpec != null) {
                keyPairGenerator.initialize(algorithmParameterSpec);
            }
            keyPairGenerator.generateKeyPair();
            return true;
        } catch (NoSuchAlgorithmException | InvalidAlgorithmParameterException |
                NoSuchProviderException | ProviderException e) {
            try {
                keyStore.deleteEntry(alias);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return false;
    }

    private String encryptData(PublicKey publicKey, byte[] data)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException {
        // An empty input gives "" without touching the cipher.
        if (data.length == 0) {
            return "";
        }
        Cipher cipher = Cipher.getInstance(RSA_ECB_PKCS1_PADDING);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] encryptedPassword = cipher.doFinal(data);
        // Base64.DEFAULT inserts line breaks, and decryptData decodes with the same flag.
        return Base64.encodeToString(encryptedPassword, Base64.DEFAULT);
    }

    private byte[] decryptData(PrivateKey privateKey,
                               String encryptedData)
            throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException{
        // Null or empty input returns null before any decoding.
        if(TextUtils.isEmpty(encryptedData)) return null;
        byte[] decode = Base64.decode(encryptedData, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance(RSA_ECB_PKCS1_PADDING);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        return cipher.doFinal(decode);
    }

    /**
     * The second argument is the preference key inside the "auth_public_name" file; a missing key
     * reads as "".
     */
    private String getData(Context context, String alias) {
        SharedPreferences pref = context.getSharedPreferences(SHARED_PREF_AUTH_PUBLIC_NAME,
                Context.MODE_PRIVATE);
        return pref.getString(alias, "");
    }

    private void saveData(Context context, String alias, String encryptedData) {
        SharedPreferences sharedPreferences =
                context.getSharedPreferences(SHARED_PREF_AUTH_PUBLIC_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(alias, encryptedData);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getData right after this sees the new value.
        editor.apply();
    }

    private void removeData(Context context, String alias) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREF_AUTH_PUBLIC_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(alias);
        editor.apply();
    }
}
