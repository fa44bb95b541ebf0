package com.zallenor.utils.crypto;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in CBC mode with PKCS#5 padding. encrypt returns a random 16-byte IV followed by the
 * ciphertext, and decrypt reads the same layout. The key is 16, 24 or 32 bytes. Each call uses a
 * cipher of its own, so one instance may be shared by all threads.
 */
public class AESCipher {
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;
	private static final SecureRandom random = new SecureRandom();

	private final SecretKeySpec key;

	private AESCipher(SecretKeySpec key) {
		this.key = key;
	}

	/**
	 * Fails at once on a key of the wrong length rather than on the first use.
	 */
	public static AESCipher getInstance(byte[] key) throws CryptoException {
		AESCipher cipher = new AESCipher(new SecretKeySpec(key, "AES"));
		cipher.newCipher(Cipher.ENCRYPT_MODE, new byte[IV_LENGTH]);
		return cipher;
	}

	public byte[] encrypt(byte[] clear) throws CryptoException {
		byte[] iv = new byte[IV_LENGTH];
		random.nextBytes(iv);
		try {
			byte[] enc = newCipher(Cipher.ENCRYPT_MODE, iv).doFinal(clear);
			byte[] out = new byte[IV_LENGTH + enc.length];
			System.arraycopy(iv, 0, out, 0, IV_LENGTH);
			System.arraycopy(enc, 0, out, IV_LENGTH, enc.length);
			return out;
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e);
		}
	}

	public byte[] decrypt(byte[] data) throws CryptoException {
		if (data.length < IV_LENGTH) {
			throw new CryptoException("data shorter than the IV: " + data.length + " bytes");
		}
		byte[] iv = new byte[IV_LENGTH];
		System.arraycopy(data, 0, iv, 0, IV_LENGTH);
		try {
			return newCipher(Cipher.DECRYPT_MODE, iv).doFinal(data, IV_LENGTH,
					data.length - IV_LENGTH);
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e);
		}
	}

	private Cipher newCipher(int mode, byte[] iv) throws CryptoException {
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(mode, key, new IvParameterSpec(iv));
			return cipher;
		} catch (GeneralSecurityException e) {
			throw new CryptoException(e);
		}
	}
}
