/*
 * Stand-in for the OneDrive (Live) SDK class of this name, a vendor SDK not shipped with the project.
 */
package com.teltario.service.OneDriveAuthenticator.client;

import java.util.Date;

import org.json.JSONObject;

/** The tokens of one sign-in, read from the token endpoint's answer. */
public class LiveConnectSession {
    private final String accessToken;
    private final String refreshToken;
    private final Date expiresIn;

    LiveConnectSession(JSONObject token) {
        accessToken = token.optString("access_token");
        refreshToken = token.optString("refresh_token");
        expiresIn = new Date(System.currentTimeMillis() + token.optLong("expires_in") * 1000);
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /** When the access token runs out. */
    public Date getExpiresIn() {
        return expiresIn;
    }
}
