/*
 * Reads one system property per call by reflection on the hidden SystemProperties class, looking
 * the method up again each time.
 */
package com.teltario.service.AccountAuthenticator.helper;

import android.util.Log;

import java.lang.reflect.Method;

/** Reads Android system properties (android.os.SystemProperties is hidden from apps). */
public class AsusSystemProperties {

	private static final String TAG = "AsusSystemProperties";

	/** Returns the value of the system property key, or "" when it is not set or cannot be read. */
	public static String get(String key) {
		try {
			Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
			return (String) get.invoke(null, key);
		} catch (Exception e) {
			// Any failure, including a missing class or method, is logged and becomes "", so
			// callers cannot tell it from an unset property.
			Log.e(TAG, "cannot read " + key, e);
			return "";
		}
	}
}
