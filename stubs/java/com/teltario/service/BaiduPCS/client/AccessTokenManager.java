/*
 * Stand-in for the Baidu SDK class of this name, a vendor SDK not shipped with the project.
 */
package com.teltario.service.BaiduPCS.client;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

/** Keeps the access token of the last sign-in in the app's preferences. */
public class AccessTokenManager {
    private final SharedPreferences prefs;

    AccessTokenManager(Context context) {
        prefs = context.getSharedPreferences("baidu_access_token", Context.MODE_PRIVATE);
    }

    void storeToken(Bundle values) {
        prefs.edit().putString("access_token", values.getString("access_token")).commit();
    }

    public String getAccessToken() {
        return prefs.getString("access_token", null);
    }
}
