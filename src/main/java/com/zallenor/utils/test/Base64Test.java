/*
 * JUnit 3 tests for Base64 that round-trip a 100-byte array of 'a' through encodeToByte,
 * encodeToChar and encodeToString and back through decode and decodeFast, expecting the original
 * bytes. The overloads that take a length are checked too. Encoding 99 of the 100 bytes must not
 * decode to the original. Encoding 101 bytes of the 200-byte array must differ from encoding all
 * of bytea. Encoding exactly 100 bytes of it must match byte for byte.
 */
package com.zallenor.utils.test;

import com.zallenor.utils.codec.Base64;

import java.util.Arrays;

import junit.framework.TestCase;

public class Base64Test extends TestCase {

	/**
	 * Both arrays hold only 'a' after setUp, so the first 100 bytes of byteb equal bytea; the
	 * length tests depend on that.
	 */
	byte[] bytea = new byte[100];
	byte[] byteb = new byte[200];

	@Override
	public void setUp() {
		// JUnit 3 calls setUp before each test method, so the arrays are refilled with 'a' every
		// time.
		Arrays.fill(bytea, (byte) 'a');
		Arrays.fill(byteb, (byte) 'a');
	}

	public void testEqual() {
		byte[] encodebyte = Base64.encodeToByte(bytea, false);
		byte[] decodebyte = Base64.decode(encodebyte);
		assertTrue(Arrays.equals(bytea, decodebyte));

		char[] encodechar = Base64.encodeToChar(bytea, false);
		byte[] decodechar = Base64.decode(encodechar);
		assertTrue(Arrays.equals(bytea, decodechar));

		String encodestr = Base64.encodeToString(bytea, false);
		byte[] decodestr = Base64.decode(encodestr);
		assertTrue(Arrays.equals(bytea, decodestr));
	}

	public void testEqualFast() {
		byte[] encodebyte = Base64.encodeToByte(bytea, false);
		// decodeFast is held to the same round trip as decode, on the same encoded inputs.
		byte[] decodebyte = Base64.decodeFast(encodebyte);
		assertTrue(Arrays.equals(bytea, decodebyte));

		char[] encodechar = Base64.encodeToChar(bytea, false);
		byte[] decodechar = Base64.decodeFast(encodechar);
		assertTrue(Arrays.equals(bytea, decodechar));

		String encodestr = Base64.encodeToString(bytea, false);
		byte[] decodestr = Base64.decodeFast(encodestr);
		assertTrue(Arrays.equals(bytea, decodestr));
	}

	public void testNotEqual() {

		// Encodes only the first 99 of the 100 bytes; the test expects the decoded result not to
		// equal the full array.
		byte[] encodebyte = Base64.encodeToByte(bytea, 99, false);
		byte[] decodebyte = Base64.decode(encodebyte);
		assertFalse(Arrays.equals(bytea, decodebyte));

		char[] encodechar = Base64.encodeToChar(bytea, 99, false);
		byte[] decodechar = Base64.decode(encodechar);
		assertFalse(Arrays.equals(bytea, decodechar));

		String encodestr = Base64.encodeToString(bytea, 99, false);
		byte[] decodestr = Base64.decode(encodestr);
		assertFalse(Arrays.equals(bytea, decodestr));
	}

	public void testNotEqualFast() {

		byte[] encodebyte = Base64.encodeToByte(bytea, 99, false);
		byte[] decodebyte = Base64.decodeFast(encodebyte);
		assertFalse(Arrays.equals(bytea, decodebyte));

		char[] encodechar = Base64.encodeToChar(bytea, 99, false);
		byte[] decodechar = Base64.decodeFast(encodechar);
		assertFalse(Arrays.equals(bytea, decodechar));

		String encodestr = Base64.encodeToString(bytea, 99, false);
		byte[] decodestr = Base64.decodeFast(encodestr);
		assertFalse(Arrays.equals(bytea, decodestr));
	}

	public void testLengthNotEqual() {

		byte[] base64bytea = Base64.encodeToByte(bytea, false);
		// bytea.length + 1 is 101, so one more 'a' than bytea holds is encoded from byteb; the
		// test expects both the encoded and the decoded forms to differ.
		byte[] base64byteb = Base64.encodeToByte(byteb, bytea.length + 1, false);
		assertFalse(Arrays.equals(base64bytea, base64byteb));
		byte[] decodebytea = Base64.decode(base64bytea);
		byte[] decodebyteb = Base64.decode(base64byteb);
		assertFalse(Arrays.equals(decodebytea, decodebyteb));
		assertFalse(Arrays.equals(bytea, decodebyteb));

		char[] base64chara = Base64.encodeToChar(bytea, false);
		char[] base64charb = Base64.encodeToChar(byteb, bytea.length + 1, false);
		assertFalse(Arrays.equals(base64chara, base64charb));
		byte[] decodechara = Base64.decode(base64bytea);
		byte[] decodecharb = Base64.decode(base64byteb);
		assertFalse(Arrays.equals(decodechara, decodecharb));
		assertFalse(Arrays.equals(bytea, decodecharb));

		String base64stra = Base64.encodeToString(bytea, false);
		String base64strb = Base64.encodeToString(byteb, bytea.length + 1, false);
		assertFalse(base64stra.equals(base64strb));
		byte[] decodestra = Base64.decode(base64bytea);
		byte[] decodestrb = Base64.decode(base64byteb);
		assertFalse(Arrays.equals(decodestra, decodestrb));
		assertFalse(Arrays.equals(bytea, decodestrb));
	}

	public void testLengthEqual() {

		byte[] base64bytea = Base64.encodeToByte(bytea, false);
		// With a length of exactly 100, the bytes taken from byteb are the same as bytea, so the
		// encoded outputs must be identical and both must decode back to bytea.
		byte[] base64byteb = Base64.encodeToByte(byteb, bytea.length, false);
		assertTrue(Arrays.equals(base64bytea, base64byteb));
		byte[] decodebytea = Base64.decode(base64bytea);
		byte[] decodebyteb = Base64.decode(base64byteb);
		assertTrue(Arrays.equals(decodebytea, decodebyteb));
		assertTrue(Arrays.equals(bytea, decodebytea));
		assertTrue(Arrays.equals(bytea, decodebyteb));

		char[] base64chara = Base64.encodeToChar(bytea, false);
		char[] base64charb = Base64.encodeToChar(byteb, bytea.length, false);
		assertTrue(Arrays.equals(base64chara, base64charb));
		byte[] decodechara = Base64.decode(base64bytea);
		byte[] decodecharb = Base64.decode(base64byteb);
		assertTrue(Arrays.equals(decodechara, decodecharb));
		assertTrue(Arrays.equals(bytea, decodechara));
		assertTrue(Arrays.equals(bytea, decodecharb));

		String base64stra = Base64.encodeToString(bytea, false);
		String base64strb = Base64.encodeToString(byteb, bytea.length, false);
		assertTrue(base64stra.equals(base64strb));
		byte[] decodestra = Base64.decode(base64bytea);
		byte[] decodestrb = Base64.decode(base64byteb);
		assertTrue(Arrays.equals(decodestra, decodestrb));
		assertTrue(Arrays.equals(bytea, decodestra));
		assertTrue(Arrays.equals(bytea, decodestrb));

	}

}
