/*
 * Holds the token, uid and state copied from the latest successful response. All three are null
 * until loadFromOAuthResponse first runs, and each load replaces all three.
 */
package com.teltario.service.AuCloud.client;

/**
 * The signed-in au user and token of the last successful authorization.
 */
public class AucConnectSession {
    private String accessToken;
    private String uid;
    private String state;

    void loadFromOAuthResponse(OAuthSuccessfulResponse response) {
        accessToken = response.getAccessToken();
        uid = response.getUid();
        state = response.getState();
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
}
