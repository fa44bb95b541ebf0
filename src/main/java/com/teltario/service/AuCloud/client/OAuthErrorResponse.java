/*
 * Holds the three fields of an OAuth error body and dispatches itself to the visitor's error
 * overload.
 */
package com.teltario.service.AuCloud.client;

import org.json.JSONObject;

/**
 * The token endpoint refused the request: its "error", "error_description" and "error_uri".
 */
public class OAuthErrorResponse implements OAuthResponse {
    private final String error;
    private final String errorDescription;
    private final String errorUri;

    public OAuthErrorResponse(JSONObject json) {
        // A missing "error" becomes "", but a missing description or URI stays null, because those
        // two pass null as the fallback.
        error = json.optString("error");
        errorDescription = json.optString("error_description", null);
        errorUri = json.optString("error_uri", null);
    }

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public String getErrorUri() {
        return errorUri;
    }

    public void accept(OAuthResponseVisitor visitor) {
        visitor.visit(this);
    }
}
