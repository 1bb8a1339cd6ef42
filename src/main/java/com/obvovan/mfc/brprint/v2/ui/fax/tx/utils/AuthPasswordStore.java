/*
 * Keeps one password string encrypted at rest: an RSA key pair under a fixed alias in the Android
 * keystore encrypts it, and the Base64 ciphertext sits in a private shared-preferences file. The
 * single lazily created instance needs init(Context) first, which stores the context and makes
 * sure the key pair exists; until then getPassword, setPassword and clearPassword throw a
 * RuntimeException. setPassword encrypts with the certificate's public key and saves the text,
 * getPassword loads it and decrypts it with the private key, and clearPassword removes both the
 * key entry and the stored text. Several failure paths delete the key entry, after which the
 * stored ciphertext can no longer be decrypted.
 */
package com.obvovan.mfc.brprint.v2.ui.fax.tx.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;
import android.util.Base64;

import java.io.IOException;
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
import java.util.GregorianCalendar;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class AuthPasswordStore {
    /**
     * Keystore alias used by every key lookup, creation and deletion here.
     */
    private String alias = "alias_password";
    private static volatile AuthPasswordStore instance;
    private Context context;
    /**
     * Set by init: true when the key pair is present or was just created, false when that failed.
     */
    public static boolean available = true;

    /**
     * Generates an RSA pair inside the AndroidKeyStore provider, which stores it under the alias
     * named in the spec, and returns true on success. On any of the caught generation errors it
     * deletes the alias entry so no partial entry remains, and returns false.
     */
    private boolean createKeyPair(KeyStore keyStore, String alias, AlgorithmParameterSpec paramsSpec) {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            if (paramsSpec != null) {
                generator.initialize(paramsSpec);
            }
            generator.generateKeyPair();
            return true;
        } catch (NoSuchAlgorithmException e) {
        } catch (InvalidAlgorithmParameterException e) {
        } catch (NoSuchProviderException e) {
        } catch (ProviderException e) {
        }
        try {
            keyStore.deleteEntry(alias);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private byte[] decrypt(PrivateKey key, String message) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // An empty or missing stored value yields null, which getPassword turns into an empty
        // string.
        if (TextUtils.isEmpty(message)) {
            return null;
        }
        byte[] encryptedBytes = Base64.decode(message, Base64.DEFAULT);
        // Uses the same transformation as encrypt, so text written by encrypt decrypts here with
        // the matching private key.
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        return cipher.doFinal(encryptedBytes);
    }

    private String encrypt(PublicKey key, byte[] secret) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // An empty secret is stored as an empty string rather than ciphertext, and decrypt treats
        // that as no password.
        if (secret.length == 0) {
            return "";
        }
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // RSA with PKCS#1 padding encrypts a single block, so the secret must be at least 11 bytes
        // shorter than the key; longer input throws IllegalBlockSizeException, which savePassword
        // catches, and nothing is written.
        return Base64.encodeToString(cipher.doFinal(secret), Base64.DEFAULT);
    }

    private String readPreference(Context context, String key) {
        // A missing key reads as the empty string.
        return context.getSharedPreferences("auth_public_name", Context.MODE_PRIVATE).getString(key, "");
    }

    /**
     * Double-checked locking on the class; the volatile field makes the new instance visible to
     * other threads once it is assigned.
     */
    public static AuthPasswordStore getInstance() {
        if (instance == null) {
            synchronized (AuthPasswordStore.class) {
                if (instance == null) {
                    instance = new AuthPasswordStore();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the decrypted bytes, or null when nothing is stored or any step fails.
     */
    private byte[] loadDecryptedPassword() {
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // A null parameter loads the AndroidKeyStore without a stream or password.
            keyStore.load(null);
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, null);
            String cipherPassword = readPreference(context, "auth_public_password_key");
            if (TextUtils.isEmpty(cipherPassword)) {
                return null;
            }
            return decrypt(privateKey, cipherPassword);
        } catch (KeyStoreException e) {
        } catch (NoSuchAlgorithmException e) {
        } catch (CertificateException e) {
        } catch (IOException e) {
        } catch (UnrecoverableEntryException e) {
        } catch (InvalidKeyException e) {
        } catch (NoSuchPaddingException e) {
        } catch (IllegalBlockSizeException e) {
        } catch (BadPaddingException e) {
        }
        // Reached only after one of the caught exceptions. The key entry is deleted, so the stored
        // ciphertext becomes unreadable, and the next ensureKeyPair call creates a new pair.
        if (keyStore != null) {
            try {
                keyStore.deleteEntry(alias);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns true when a private key and a certificate with a public key already sit under the
     * alias; otherwise it tries to create a pair. It returns false if the keystore can't be opened
     * or creation fails.
     */
    private boolean ensureKeyPair() {
        KeyStore keyStore;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            if (((PrivateKey) keyStore.getKey(alias, null)) != null && keyStore.getCertificate(alias) != null && keyStore.getCertificate(alias).getPublicKey() != null) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        GregorianCalendar gregorianCalendar = new GregorianCalendar();
        GregorianCalendar end = new GregorianCalendar();
        end.add(GregorianCalendar.YEAR, 10);
        // The pair is created with only the decrypt purpose, which covers the private-key side
        // used in decrypt; encrypt works with the public key taken from the certificate.
        if (!createKeyPair(keyStore, alias, new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_DECRYPT).setDigests("SHA-256", "SHA-512").setEncryptionPaddings("PKCS1Padding").build())) {
            return false;
        }
        return true;
    }

    /**
     * Errors are printed and ignored, so clearPassword still goes on to remove the stored text.
     */
    private void deleteKeyEntry() {
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            keyStore.deleteEntry(alias);
        } catch (KeyStoreException e) {
            e.printStackTrace();
        } catch (CertificateException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void removePreference(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("auth_public_name", Context.MODE_PRIVATE).edit();
        editor.remove(key);
        // apply writes to disk asynchronously, while the in-memory preferences change at once.
        editor.apply();
    }

    private void savePreference(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("auth_public_name", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Encrypts the password and saves the text. If no certificate exists and ensureKeyPair fails,
     * or a caught error occurs, nothing is written and the earlier text stays.
     */
    private void savePassword(byte[] password) {
        KeyStore keyStore = null;
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            // When a certificate is already present, ensureKeyPair is skipped; otherwise the pair
            // is created first and the certificate is then read from this keystore object.
            if (keyStore.getCertificate(alias) != null || ensureKeyPair()) {
                PublicKey publicKey = keyStore.getCertificate(alias).getPublicKey();
                if (publicKey != null) {
                    String cipherText = encrypt(publicKey, password);
                    savePreference(context, "auth_public_password_key", cipherText);
                    return;
                }
                return;
            }
            return;
        } catch (NoSuchAlgorithmException e) {
        } catch (InvalidKeyException e) {
            // Only when the cipher rejects the key is the key entry deleted; other failures keep
            // it, so the password saved before stays readable.
            try {
                keyStore.deleteEntry(alias);
            } catch (Exception deleteError) {
                deleteError.printStackTrace();
            }
        } catch (NoSuchPaddingException e) {
        } catch (IllegalBlockSizeException e) {
        } catch (BadPaddingException e) {
        } catch (KeyStoreException e) {
        } catch (CertificateException e) {
        } catch (IOException e) {
        }
    }

    private AuthPasswordStore() {
    }

    public String getPassword() {
        if (context == null) {
            throw new RuntimeException("Init first");
        }
        // Null means nothing stored or a failure; both give an empty string, as does a stored
        // empty password.
        byte[] encodePassword = loadDecryptedPassword();
        if (encodePassword == null || encodePassword.length == 0) {
            return "";
        }
        // Decoded with the platform default charset, matching getBytes in setPassword.
        return new String(encodePassword);
    }

    public synchronized void init(Context context) {
        this.context = context;
        // True both when the pair already existed and when it was just created.
        boolean newPair = ensureKeyPair();
        if (newPair) {
            available = true;
        } else {
            available = false;
            // The context stays set even on failure, so the other public methods no longer throw
            // "Init first" afterwards.
            throw new IllegalArgumentException("init keystore failed");
        }
    }

    public void clearPassword() {
        if (context == null) {
            throw new RuntimeException("Init first");
        }
        // Removes both the key entry and the stored ciphertext; with no certificate left, the next
        // setPassword creates a new pair through ensureKeyPair.
        deleteKeyEntry();
        removePreference(context, "auth_public_password_key");
    }

    public void setPassword(String pass) {
        if (context == null) {
            throw new RuntimeException("Init first");
        }
        // Encoded with the platform default charset; getPassword decodes the same way.
        byte[] encodePassword = pass.getBytes();
        savePassword(encodePassword);
    }
}
