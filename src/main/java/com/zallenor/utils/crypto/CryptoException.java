package com.zallenor.utils.crypto;

/**
 * Thrown when data cannot be encrypted or decrypted, or a cipher cannot be set up.
 */
public class CryptoException extends Exception {

	public CryptoException(String message) {
		super(message);
	}

	public CryptoException(Throwable cause) {
		super(cause);
	}
}
