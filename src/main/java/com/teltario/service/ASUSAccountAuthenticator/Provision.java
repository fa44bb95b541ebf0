/*
 * Collects the device's maker, model, Android release, API level, default locale and the calling
 * app's package name. It builds a new JSON object on every call.
 */
package com.teltario.service.ASUSAccountAuthenticator;

import android.content.Context;
import android.os.Build;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device facts a registration carries under "provision".
 */
public class Provision {

	public static JSONObject main(Context context) throws JSONException {
		JSONObject provision = new JSONObject();
		provision.put("manufacturer", Build.MANUFACTURER);
		provision.put("model", Build.MODEL);
		// A release of "14" becomes "Android 14". The API level goes in as an int, not as text.
		provision.put("os", "Android " + Build.VERSION.RELEASE);
		provision.put("sdk", Build.VERSION.SDK_INT);
		provision.put("locale", Locale.getDefault().toString());
		provision.put("package", context.getPackageName());
		return provision;
	}
}
