package com.zallenor.utils.codec;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding) over byte arrays.
 * 
 */
public class Base64 {
	/**
	 * Encodes <code>bytes</code> on one line, with no line separators.
	 */
	public static byte[] encodeToByte(byte[] bytes) {
		return java.util.Base64.getEncoder().encode(bytes);
	}

	/**
	 * Decodes Base64 text. Characters outside the alphabet, such as line breaks, are skipped;
	 * text with a wrong length or padding throws IllegalArgumentException.
	 */
	public static byte[] decodeFast(byte[] bytes) {
		return java.util.Base64.getMimeDecoder().decode(bytes);
	}
}
