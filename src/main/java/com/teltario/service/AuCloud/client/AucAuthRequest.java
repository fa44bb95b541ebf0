/*
 * Runs one au authorization and reports how it ended to the observers. execute hands this object
 * to AucAuthUtil as its listener, and each of the three listener methods turns what arrives into
 * one onResponse or onException call per observer. Observers must be added before the result
 * arrives.
 */
package com.teltario.service.AuCloud.client;

import android.app.Activity;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One authorization: AucAuthUtil's dialog shows the au sign-in page at {@code uri} and trades the
 * code of the redirect for a token; the token endpoint's answer, or the failure, goes to the
 * observers on the thread that delivers it.
 */
public class AucAuthRequest implements AucAuthListener {
    private final Activity activity;
    private final Uri uri;
    /**
     * A plain list: observers are called in the order they were added.
     */
    private final List<OAuthRequestObserver> observers = new ArrayList<OAuthRequestObserver>();

    public AucAuthRequest(Activity activity, String appKey, String appSecret, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    public void addObserver(OAuthRequestObserver observer) {
        observers.add(observer);
    }

    public void execute() {
        new AucAuthUtil(activity, uri).login(this);
    }

    public void AucAuthComplete(String strToken) {
        OAuthResponse response;
        try {
            // A body with an "error" key becomes an error response. Otherwise access_token and uid
            // must be present; if either is missing, the JSONException is reported as a failed
            // request instead.
            JSONObject json = new JSONObject(strToken);
            // The state is the one this request sent; the token endpoint does not echo it.
            response = json.has("error") ? new OAuthErrorResponse(json)
                    : new OAuthSuccessfulResponse(json, uri.getQueryParameter("state"));
        } catch (JSONException e) {
            // Example: a body without "uid" arrives here, and observers get "request_failed: "
            // followed by the parser's message.
            AucAuthError(e.getMessage());
            return;
        }
        for (OAuthRequestObserver observer : observers) {
            observer.onResponse(response);
        }
    }

    public void AucAuthError(String strErr) {
        notifyException(new AucAuthException("request_failed", strErr, null));
    }

    public void AucAuthCancel() {
        notifyException(new AucAuthException("canceled", null, null));
    }

    private void notifyException(AucAuthException exception) {
        for (OAuthRequestObserver observer : observers) {
            observer.onException(exception);
        }
    }
}
