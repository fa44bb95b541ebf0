/*
 * Stand-in for the Baidu SDK class of this name, a vendor SDK not shipped with the project.
 * See BaiduDialog for the sign-in and AsyncBaiduRunner for the API calls.
 */
package com.teltario.service.BaiduPCS.client;

import android.app.Activity;
import android.content.Context;

/** The app's handle on the Baidu service: signs a user in and keeps the access token. */
public class Baidu {
    private final String clientId;
    private AccessTokenManager accessTokenManager;

    public Baidu(String clientId, Context context) {
        this.clientId = clientId;
        this.accessTokenManager = new AccessTokenManager(context);
    }

    /**
     * Shows the sign-in form; a successful sign-in keeps its access token before the listener is
     * told. The stand-in always asks, so the two flags change nothing.
     */
    public void authorize(Activity activity, boolean isForceLogin, boolean isConfirmLogin,
            final BaiduDialog.BaiduDialogListener listener) {
        new BaiduDialog(activity, clientId, accessTokenManager, listener).show();
    }

    /** Reads the kept access token again from the context's preferences. */
    public void init(Context context) {
        accessTokenManager = new AccessTokenManager(context);
    }

    public AccessTokenManager getAccessTokenManager() {
        return accessTokenManager;
    }
}
