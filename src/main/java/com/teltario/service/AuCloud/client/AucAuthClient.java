/*
 * Drives OAuth sign-in and sign-out and reports both through an AuAuthListener. login gives the
 * stored key, secret and authorization URI to an AucAuthRequest and attaches a
 * ListenerCallerObserver. That observer turns an exception or an error response into onAuthError,
 * and a successful response into onAuthComplete with status CONNECTED. logout expires the cookies
 * whose names are saved in private preferences and reports completion with status UNKNOWN and no
 * session. Callbacks run directly on the thread that reports them, not posted elsewhere.
 */
package com.teltario.service.AuCloud.client;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.Arrays;
import java.util.List;

public class AucAuthClient {
    private final String TAG = "DbxAuthClient";

    private String appKey;
    private String appSecret;
    /**
     * One session per client, filled in place by each successful response and passed to the
     * listener, so every login of this client returns the same object.
     */
    private final AucConnectSession session = new AucConnectSession();
    String ret="";
    private Uri uri;
    private Context mContext;

    public AucAuthClient(Context context, String appKey, String appSecret, Uri uri) {
    	this.mContext = context;
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.uri = uri;
    }
    
    private SharedPreferences getSharedPreferences() {
        return mContext.getSharedPreferences("com.teltario.service.dropbox", Context.MODE_PRIVATE);
    }
    
    /**
     * The preference holds comma-separated cookie names. TextUtils.split returns an empty array
     * for an empty string, so with nothing saved the list is empty and logout expires nothing.
     */
    private List<String> getCookieKeysFromPreferences() {
        return Arrays.asList(TextUtils.split(
                getSharedPreferences().getString("cookies", ""),
                ","));
    }
    
    public void logout(AuAuthListener listener, Object userState) {
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(mContext);
        CookieManager cookieManager = CookieManager.getInstance();
        Uri uri = Uri.parse("https://www.dropbox.com");
        
        String url = uri.toString();
        // The host of this fixed URL becomes the cookie domain below.
        String domain = uri.getHost();
        
        List<String> keys = getCookieKeysFromPreferences();
        Log.v(TAG, "----logout");
        for (String key : keys) {
        	Log.v(TAG, "----" + key );
            // expire the stored cookie
            String cookie = TextUtils.join("", new String[]{ 
                    key,
                    "=; expires=Thu, 30-Oct-1980 16:00:00 GMT;domain=",
                    domain,
                    ";path=/;version=1"});
            // Setting the same name with an empty value and a past expiry date makes the cookie
            // manager drop that cookie for the domain and path.
            cookieManager.setCookie(url, cookie);
        }
        // Flushes the cookie changes before the listener is told that logout finished.
        cookieSyncManager.sync();
        
        // The session is null on this path, so listeners must not read it here.
        listener.onAuthComplete(AucStatus.UNKNOWN, null, userState);
        
    }

    
    /**
     * Starts the OAuth login flow; the result goes to {@code listener}.
     */
    public void login(Activity activity, AuAuthListener listener) {
    	
    	AucAuthRequest request = new AucAuthRequest(activity, appKey, appSecret, uri);
        // userState is always null for logins started through this method.
        request.addObserver(new ListenerCallerObserver(listener, null));
        request.execute();
       
    }
    
    public interface AuAuthListener {
        public void onAuthError(AucAuthException exception, Object userState);
        public void onAuthComplete(AucStatus status, AucConnectSession session, Object userState);
    }

    private static abstract class AuthListenerCaller {
        protected final AuAuthListener listener;
        protected final Object userState;

        public AuthListenerCaller(AuAuthListener listener, Object userState) {
            this.listener = listener;
            this.userState = userState;
        }
    }
    
    
    private static class AuthErrorRunnable extends AuthListenerCaller implements Runnable {
        private final AucAuthException exception;

        public AuthErrorRunnable(AuAuthListener listener, Object userState, AucAuthException exception) {
            super(listener, userState);
            this.exception = exception;
        }

        public void run() {
            listener.onAuthError(exception, userState);
        }
    }
    
    private static class AuthCompleteRunnable extends AuthListenerCaller implements Runnable {
        private final AucStatus status;
        private final AucConnectSession session;

        public AuthCompleteRunnable(
                AuAuthListener listener, Object userState,
                AucStatus status, AucConnectSession session) {
            super(listener, userState);
            this.status = status;
            this.session = session;
        }

        public void run() {
            listener.onAuthComplete(status, session, userState);
        }
    }

    private class ListenerCallerObserver extends AuthListenerCaller implements OAuthRequestObserver, OAuthResponseVisitor {
        public ListenerCallerObserver(AuAuthListener listener, Object userState) {
            super(listener, userState);
        }

        public void onException(AucAuthException exception) {
            // run is called directly, so the listener runs on the thread that reported the
            // exception.
            new AuthErrorRunnable(listener, userState, exception).run();
        }

        public void onResponse(OAuthResponse response) {

            // The response chooses which visit overload below handles it: the error one or the
            // success one.
            response.accept(this);
        }
        public void visit(OAuthErrorResponse response) {
            // Only the error code is lowercased; the description and URI reach the exception
            // unchanged.
            String error = response.getError().toLowerCase();
            String errorDescription = response.getErrorDescription();
            String errorUri = response.getErrorUri();
            AucAuthException exception = new AucAuthException(error, errorDescription, errorUri);
            new AuthErrorRunnable(listener, userState, exception).run();
        }

        public void visit(OAuthSuccessfulResponse response) {
        	
            // The shared session is filled before the listener sees it, so the listener reads this
            // response's values.
            session.loadFromOAuthResponse(response);
            
            new AuthCompleteRunnable(listener, userState, AucStatus.CONNECTED, session).run();
        }
    }
}
