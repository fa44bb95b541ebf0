/*
 * Holds the token and user id from a successful token reply, plus the state the caller passes in,
 * and dispatches itself to the success overload.
 */
package com.teltario.service.AuCloud.client;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The token endpoint issued a token: its "access_token" and the "uid" of the signed-in user, with
 * the state the authorization request sent.
 */
public class OAuthSuccessfulResponse implements OAuthResponse {
    private final String accessToken;
    private final String uid;
    private final String state;

    public OAuthSuccessfulResponse(JSONObject json, String state) throws JSONException {
        // getString throws when a key is missing, and AucAuthRequest reports that as a failed
        // request. A numeric uid such as 12345 is coerced to "12345".
        accessToken = json.getString("access_token");
        uid = json.getString("uid");
        this.state = state;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getUid() {
        return uid;
    }

    public String getState() {
        return state;
    }

    public void accept(OAuthResponseVisitor visitor) {
        visitor.visit(this);
    }
}
