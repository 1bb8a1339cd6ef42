/*
 * Encrypts and decrypts short strings with an RSA key pair held in the Android Keystore under a
 * caller-supplied alias. ensureKeyExists must be called first, because encrypt and decrypt only
 * load keys and never create them. Every failure is swallowed: the cipher methods then return an
 * empty string and the loaders return null.
 */
package com.obvovan.mfc.brprint.generic;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.cert.Certificate;

import javax.crypto.Cipher;

public class RsaKeyStoreHelper {

    /**
     * Input is Base64 text as produced by encrypt. A missing key or a wrong alias leads to an
     * exception inside the try, so the result is "".
     */
    public static String decrypt(String encrypted, String alias) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, loadPrivateKey(alias));
            byte[] bytes = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));

            return new String(bytes, StandardCharsets.UTF_8);
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * With PKCS#1 v1.5 padding, plaintext may be at most the key length in bytes minus 11. Longer
     * UTF-8 input makes doFinal throw, which also yields "". Base64.DEFAULT output may contain
     * line breaks, and decrypt's DEFAULT decoding accepts them.
     */
    public static String encrypt(String source, String alias) {
        PublicKey publicKey = loadPublicKey(alias);

        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);

            byte[] bytes = cipher.doFinal(source.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception ignored) {
        }
        return "";
    }

    /**
     * The key is authorized only for encryption and decryption with PKCS#1 padding. That must
     * match the "RSA/ECB/PKCS1Padding" transformation used above, or the keystore refuses the
     * operation.
     */
    private static void generateKeyPair(String alias) {
        try {
            KeyPairGenerator keygen = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
            KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(alias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);
            builder.setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512).setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1);

            keygen.initialize(builder.build());
            keygen.generateKeyPair();
        } catch (Exception ignored) {
        }
    }

    private static Key loadPrivateKey(String alias) {
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            // The Android Keystore must be loaded with a null parameter before any alias can be
            // queried.
            ks.load(null);

            return ks.getKey(alias, null);
        } catch (Exception ignored) {
            return null;
        }
    }

    private static PublicKey loadPublicKey(String alias) {
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);
            // A missing alias gives a null certificate. The resulting exception is caught and null
            // is returned, which makes encrypt fail and return "".
            Certificate certificate = ks.getCertificate(alias);

            return certificate.getPublicKey();
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Synchronized so that two callers in this class cannot both see the alias missing and
     * generate two pairs for it.
     */
    public static synchronized void ensureKeyExists(String alias) {
        try {
            KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
            ks.load(null);

            if (!ks.containsAlias(alias)) {
                generateKeyPair(alias);
            }
        } catch (Exception ignored) {
        }
    }
}
