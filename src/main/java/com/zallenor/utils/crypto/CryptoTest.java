/*
 * Round-trip tests for the XAES and AESCipher classes. Each case encrypts a byte array, decrypts
 * the result with the same cipher object, and asserts that the output equals the input. Both test
 * methods use the same inputs: digits, upper- and lower-case letters, punctuation, a zero-length
 * array built two ways, a single space, and every byte value. The AES test also checks that
 * decrypting bytes the cipher never produced throws.
 */
package com.zallenor.utils.crypto;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import junit.framework.TestCase;

public class CryptoTest extends TestCase{

	/**
	 * Holds each of the 256 byte values once. The static block below fills it so that index 0
	 * holds -128 and index 255 holds 127, which makes the last round trip cover every possible
	 * byte.
	 */
	static byte[] allbytes = new byte[256];
	static{
		for(int i = 0; i < allbytes.length; i++) {
			allbytes[i] = (byte) (i - 128);
		}
	}
	
	public void testXAES() throws Exception {
		
		// A 10-byte UTF-8 key, passed together with explicit 128-bit block and key size settings.
		byte[] key = "0123456789".getBytes("UTF-8");
		XAES cipher = new XAES(key, XAES.BlockSize.BlockSize128, XAES.KeySize.KeySize128);
		byte[] clear = null;
		byte[] result = null;
		
		clear = "9876543210".getBytes("utf8");
		result = doTest(cipher, clear);
		assertTrue(Arrays.equals(result, clear));

		clear = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".getBytes("utf8");
		result = doTest(cipher, clear);
		assertTrue(Arrays.equals(result, clear));
		
		clear = "abcdefghijklmnopqrstuvwxyz".getBytes("utf8");
		result = doTest(cipher, clear);
		assertTrue(Arrays.equals(result, clear));
		
		clear = "><!@#$%^&*()_+~`-=[]\\\"';,./{}|:?".getBytes("utf8");
		result = doTest(cipher, clear);
		assertTrue(Arrays.equals(result, clear));
		
		// Both "".getBytes and new byte[0] give a zero-length array, so these cases check that
		// empty input comes back empty.
		clear = "".getBytes("utf8");
		result = doTest(cipher, clear);
		assertTrue(Arrays.equals(result, clear));
		
		clear = " ".getBytes("utf8");
		result = doTest(cipher, clear);
		assertTrue(Arrays.equals(result, clear));
		
		clear = new byte[0];
		result = doTest(cipher, clear);
		assertTrue(Arrays.equals(result, clear));

		clear = allbytes;
		result = doTest(cipher, clear);
		assertTrue(Arrays.equals(result, clear));
	}
	
	public void testAESCipher() throws CryptoException, UnsupportedEncodingException {
		
		// The key string is 32 ASCII characters, so it gives 32 bytes under UTF-8.
		byte[] key = "01234567890123456789012345678912".getBytes("UTF-8");
		AESCipher cipher = AESCipher.getInstance(key);
		byte[] clear = null;
		byte[] result = null;
		
		clear = "9876543210".getBytes("utf8");
		result = doTest(cipher, clear);
		assertTrue(Arrays.equals(result, clear));

		clear = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".getBytes("utf8");
		result = doTest(cipher, clear);
		assertTrue(Arrays.equals(result, clear));
		
		clear = "abcdefghijklmnopqrstuvwxyz".getBytes("utf8");
		result = doTest(cipher, clear);
		assertTrue(Arrays.equals(result, clear));
		
		clear = "><!@#$%^&*()_+~`-=[]\\\"';,./{}|:?".getBytes("utf8");
		result = doTest(cipher, clear);
		assertTrue(Arrays.equals(result, clear));
		
		clear = "".getBytes("utf8");
		result = doTest(cipher, clear);
		assertTrue(Arrays.equals(result, clear));
		
		clear = " ".getBytes("utf8");
		result = doTest(cipher, clear);
		assertTrue(Arrays.equals(result, clear));
		
		clear = new byte[0];
		result = doTest(cipher, clear);
		assertTrue(Arrays.equals(result, clear));
		
		clear = allbytes;
		result = doTest(cipher, clear);
		assertTrue(Arrays.equals(result, clear));

		// The raw key bytes are not ciphertext from this cipher, so decrypt must throw
		// CryptoException. Reaching fail means the call returned normally.
		try {
			cipher.decrypt(key);
			fail("CryptoException must throw.");
		}catch(CryptoException e) {
			System.err.println(e.getMessage());
		}
		
	}

	/**
	 * Encrypts and then decrypts with the same XAES instance, so a working cipher returns bytes
	 * equal to clear.
	 */
	private byte[] doTest(XAES cipher, byte[] clear)
	throws CryptoException {
		byte[] encbytes = cipher.EncryptData(clear);
		return cipher.DecryptData(encbytes);
	}
	
	/**
	 * Same round trip through AESCipher's encrypt and decrypt, returning what should equal clear.
	 */
	private byte[] doTest(AESCipher cipher, byte[] clear)
	throws CryptoException {
		byte[] encbytes = cipher.encrypt(clear);
		return cipher.decrypt(encbytes);
	}
}
