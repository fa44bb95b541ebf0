package com.zallenor.utils;

/**
 * Collection of {@link String} related utilities.
 * 
 */
public class StringUtils {
	/**
	 * Formats <code>value</code> in decimal, padded with leading zeros to
	 * <code>width</code> digits.
	 */
	public static String padLeadingZero(int value, int width) {
		StringBuilder sb = new StringBuilder(Integer.toString(value));
		while (sb.length() < width) {
			sb.insert(0, '0');
		}
		return sb.toString();
	}

	/**
	 * Reads <tt>true/yes/on/1</tt> as true and <tt>false/no/off/0</tt> as false,
	 * ignoring case and surrounding blanks; anything else gives
	 * <code>defaultValue</code>.
	 */
	public static boolean toBoolean(String value, boolean defaultValue) {
		if (value == null) {
			return defaultValue;
		}
		String v = value.trim().toLowerCase();
		if (v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1")) {
			return true;
		}
		if (v.equals("false") || v.equals("no") || v.equals("off") || v.equals("0")) {
			return false;
		}
		return defaultValue;
	}
}
