/*
 * Wraps AES/CBC around strings for storage. All instances share one key through a private
 * preference, and the first instance to run creates it.
 */
package com.teltario.service.AccountAuthenticator;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the account password that AccountManager stores. The AES key is made once per install
 * and kept in the app's private preferences, so every instance decrypts what another encrypted.
 * The text is Base64 of the random IV followed by the AES/CBC cipher text; null stays null.
 */
public class AESEncryptor {
	private static final String TAG = "AESEncryptor";
	private static final String KEY_AES = "aes.key";
	private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

	private final SecretKeySpec mKey;

	public AESEncryptor(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				ConstantValue.PREF_ACCOUNT_ASUSAUTHENTICATOR, Context.MODE_PRIVATE);
		// A missing entry means first run: a 128-bit key is generated, stored as Base64 and reused
		// by every later instance. Removing this preference leaves earlier cipher texts
		// undecryptable.
		String key = prefs.getString(KEY_AES, null);
		if (key == null) {
			try {
				KeyGenerator generator = KeyGenerator.getInstance("AES");
				generator.init(128);
				key = Base64.encodeToString(generator.generateKey().getEncoded(), Base64.NO_WRAP);
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
			// commit writes synchronously, so the key is on disk before anything is encrypted with
			// it.
			prefs.edit().putString(KEY_AES, key).commit();
		}
		mKey = new SecretKeySpec(Base64.decode(key, Base64.NO_WRAP), "AES");
	}

	public String encryption(String text) {
		if (text == null) {
			return null;
		}
		try {
			// A fresh random IV on every call makes the same password encrypt differently each
			// time; decryption reads the IV back from the first 16 bytes.
			byte[] iv = new byte[16];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
			byte[] sealed = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
			// Example: a 5-byte password pads to one 16-byte block, so out is 16 + 16 = 32 bytes
			// and the Base64 text is 44 characters.
			byte[] out = new byte[iv.length + sealed.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(sealed, 0, out, iv.length, sealed.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Returns null for null and for text this install did not encrypt. */
	public String decryption(String text) {
		if (text == null) {
			return null;
		}
		try {
			byte[] in = Base64.decode(text, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(in, 0, 16));
			// Bad Base64 or input shorter than 16 bytes raises IllegalArgumentException, and a
			// wrong key or bad padding raises GeneralSecurityException. Both end in null.
			return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			Log.w(TAG, "decryption failed: " + e);
			return null;
		}
	}

	/** Lower-case hex MD5 of the UTF-8 bytes of text. */
	public static String convertToMD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Each byte becomes its unsigned value as two zero-padded hex digits, so the
				// 16-byte digest always gives 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
