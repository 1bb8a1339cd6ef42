/*
 * Decrypts AES data in CBC mode with PKCS5 padding through the standard JCE; the public decrypt
 * only chooses the IV and delegates to decryptAesCbc.
 */
package crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

	private final static byte[] zeroIv = new byte[] {
		0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};

	/**
	 * Built once and shared; decrypt uses this sixteen-byte zero vector, which matches the AES
	 * block size, when its iv argument is null.
	 */
	private final static IvParameterSpec defaultIv = new IvParameterSpec(zeroIv);

	private static byte[] decryptAesCbc(byte[] aesKey, IvParameterSpec iv, byte[] encyptedData)
			throws InvalidAlgorithmParameterException,
			InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
			NoSuchPaddingException {
		SecretKeySpec key = new SecretKeySpec(aesKey, "AES");
		// A new Cipher is obtained on every call, so no cipher state is shared between calls or
		// threads. A key that is not 16, 24 or 32 bytes fails in init with InvalidKeyException,
		// and malformed padding after decryption fails in doFinal with BadPaddingException.
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key, iv);
		byte[] decrypted = cipher.doFinal(encyptedData);
		return decrypted;
	}

	public static byte[] decrypt(byte[] aesKey, byte[] iv, byte[] encyptedData)
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		if (iv == null) {
			return decryptAesCbc(aesKey, defaultIv, encyptedData);
		} else {
			return decryptAesCbc(aesKey, new IvParameterSpec(iv), encyptedData);
		}
	}
}
