/*
 * Static helpers for API code: a per-request log id, date parsing that turns format errors into
 * RuntimeException, and "1"/"0" text for booleans.
 */
package com.zallenor.http.api;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import javax.servlet.ServletRequest;

public class APIUtils {
	public static String KEY_LOGUUID = "com.zallenor.api.server.logkey";

	/**
	 * The first call on a request creates a random UUID and stores it as a request attribute, so
	 * later calls on the same request return the same id.
	 */
	public static String getLogUUID(ServletRequest req) {
		String uuid = (String) req.getAttribute(KEY_LOGUUID);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			req.setAttribute(KEY_LOGUUID, uuid);
		}
		return uuid;
	}

	public static Date parseDate(String dateStr) {
		return parseDate(dateStr, "yyyy-MM-dd HH:mm:ss");
	}

	public static Date parseDate(String dateStr, String formatStr) {
		try {
			// A new formatter is built on each call, because SimpleDateFormat instances are not
			// thread-safe.
			SimpleDateFormat df = new SimpleDateFormat(formatStr);
			return df.parse(dateStr);
		} catch (ParseException e) {
			throw new RuntimeException(dateStr + " parse error.", e);
		}
	}

	public static String toString(boolean b) {
		return b ? "1" : "0";
	}

	public static String toString(Boolean b) {
		// Auto-unboxing means a null Boolean throws NullPointerException.
		return b ? "1" : "0";
	}

	public static String toString(Object o) {
		return String.valueOf(o);
	}

}
