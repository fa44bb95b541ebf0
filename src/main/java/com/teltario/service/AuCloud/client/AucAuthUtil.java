/*
 * Runs an OAuth-style authorization-code sign-in inside a full-screen translucent dialog that
 * hosts a WebView. The WebView loads the given URI, and the page callbacks show a progress dialog
 * while pages load. When a finished page's URL starts with the configured redirect URI, the
 * callbacks pull the "code" parameter out of it. That code is then POSTed with the client
 * credentials to the token endpoint on a background thread, and the raw response goes to the
 * listener. Back presses report cancellation, and load failures or token-request failures report
 * errors. The progress dialog is stored in the outer class field so that AucAuthDialogDismiss can
 * close it along with the sign-in dialog.
 */
package com.teltario.service.AuCloud.client;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.teltario.service.AccountAuthenticator.R;
import com.teltario.service.AuCloud.AucConstants;
import com.teltario.service.BaiduPCS.client.Util;

import java.io.IOException;

public class AucAuthUtil {

    private AucAuthDialog aucAuthDialog;
    private AucAuthDialog.AucProgressDialog mProgressDialog;
    private Uri loadUri;
    private Context mContext;

    /**
     * Only stores its arguments; nothing is shown or loaded until login is called.
     */
    public AucAuthUtil(Context context, Uri loadUri) {
        this.loadUri = loadUri;
        this.mContext = context;
    }

    /**
     * Each call builds a new dialog and overwrites the stored reference, so any dialog shown
     * earlier is no longer reachable through AucAuthDialogDismiss.
     */
    public void login(AucAuthListener aucAuthListener) {
        aucAuthDialog = new AucAuthDialog(mContext, loadUri, aucAuthListener);
        aucAuthDialog.show();
    }

    /**
     * Clears both references after dismissing, so a second call does nothing; a progress dialog
     * exists only once the sign-in dialog's onCreate has run.
     */
    public void AucAuthDialogDismiss() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        if (aucAuthDialog != null) {
            aucAuthDialog.dismiss();
            aucAuthDialog = null;
        }
    }

    private class AucAuthDialog extends Dialog {
        private Uri requestUri;
        String tokenJason;
        AucAuthListener mAucAuthListener;
        private static final String TAG = "AuCloud";
        public AucAuthDialog(Context context, Uri requestUri,
                             AucAuthListener listener) {
            // The translucent, title-less theme lets the WebView content fill the whole window.
            super(context, android.R.style.Theme_Translucent_NoTitleBar);
            this.requestUri = requestUri;
            mAucAuthListener = listener;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The progress dialog is created before loadUrl below, because the page callbacks show
            // and dismiss it as soon as loading starts.
            mProgressDialog = new AucProgressDialog(getContext());
            mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mProgressDialog.setMessage(getContext().getResources()
                    .getString(R.string.loading));
            mProgressDialog.setCanceledOnTouchOutside(false);

            FrameLayout mContent = new FrameLayout(getContext());
            LinearLayout webViewContainer = new LinearLayout(getContext());
            WebView webView = new WebView(getContext());
            webView.setWebViewClient(new AuthorizationWebViewClient());
            WebSettings webSettings = webView.getSettings();
            // JavaScript is enabled because the sign-in page is loaded and used as an ordinary web
            // page.
            webSettings.setJavaScriptEnabled(true);

            webView.loadUrl(requestUri.toString());
            webView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            webView.setVisibility(View.VISIBLE);

            webViewContainer.addView(webView);
            webViewContainer.setVisibility(View.VISIBLE);

            mContent.addView(webViewContainer);
            mContent.setVisibility(View.VISIBLE);

            mContent.forceLayout();
            webViewContainer.forceLayout();
            // The content is added to the dialog window at full width and height rather than set
            // as a layout resource.
            addContentView(mContent, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        }
        @Override
        public void onBackPressed() {
            super.onBackPressed();
            // The dialog is dismissed by the base class first, and only then is the listener told
            // that the user cancelled.
            mAucAuthListener.AucAuthCancel();
        }
        private class AuthorizationWebViewClient extends WebViewClient {
            public AuthorizationWebViewClient() {
                super();
            }

            /**
             * The flag belongs to this client instance, which stays the same across every page in
             * the dialog, so it can block a second exchange when the redirect page finishes more
             * than once.
             */
            private boolean isGetToken = false;
            @Override
            public void onPageFinished(WebView view, String url){
                super.onPageFinished(view, url);
                Log.i(TAG, "onPageFinished=" + url);
                // The dialog is hidden after every page, including intermediate pages before the
                // redirect.
                mProgressDialog.dismiss();
                if (url.startsWith(AucConstants.redirect_uri)){
                    // Exchange the authorization code only once
                    if (isGetToken){
                        return;
                    }
                    isGetToken = true;
                    final String tokenCodeUrl = AucConstants.tokenReqUrl;
                    final Bundle params = new Bundle();
                    // Builds the form fields of an OAuth 2.0 authorization_code grant; if the
                    // redirect URL carries no code, the "code" value is null.
                    params.putString("grant_type", "authorization_code");
                    params.putString("code", getTokenReqparams(url));
                    params.putString("redirect_uri", AucConstants.redirect_uri);
                    params.putString("client_id", AucConstants.client_id);
                    params.putString("client_secret", AucConstants.client_secret);
                    Log.d(TAG," onPageFinished Bundle\n" + params.keySet());
                    // The token request runs off the UI thread, so AucAuthComplete and
                    // AucAuthError from here are called on this worker thread.
                    new Thread() {
                        public void run() {
                            try {
                                tokenJason = Util.openUrl(tokenCodeUrl, "POST",
                                        params);
                                Log.d(TAG,"onPageFinished tokenJason received");
                                if(mAucAuthListener != null){
                                    // The response body is passed through unparsed.
                                    mAucAuthListener.AucAuthComplete(tokenJason);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.d(TAG,"onPageFinished IOException\n" + e.toString());
                                if(mAucAuthListener != null){
                                    mAucAuthListener.AucAuthError(e.getMessage());
                                }
                            } finally{
                                // Runs on success and on failure, so the sign-in dialog closes
                                // after any token attempt.
                                dismiss();
                            }
                        }
                    }.start();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                Log.i(TAG, "onReceivedError");
                if(mAucAuthListener != null){
                    // Only the error description is forwarded; the error code and failing URL are
                    // logged nowhere.
                    mAucAuthListener.AucAuthError(description);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.i(TAG, "onPageStarted=" + url);
                // It is shown again on each navigation, so a redirect chain shows and hides it
                // repeatedly.
                mProgressDialog.show();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();  // Refuse pages with invalid SSL certificates
            }

            private String getTokenReqparams(String url) {
                String tokenCode = null;
                String[] kvs = url.split("[?&#]");
                for (String kv : kvs) {
                    String[] pair = kv.split("=");
                    if(pair.length != 2)
                        continue;
                    if (pair[0].equals("code")) {
                        tokenCode = pair[1];
                        break;
                    }
                }
                return tokenCode;
            }
        }

        /**
         * A back press here closes both the progress dialog and the sign-in dialog, then reports
         * cancellation to the listener.
         */
        private class AucProgressDialog extends ProgressDialog{
            public AucProgressDialog(Context context) {
                super(context);
            }

            @Override
            public void onBackPressed() {
                super.onBackPressed();
                AucAuthDialog.this.dismiss();
                if(mAucAuthListener != null){
                    mAucAuthListener.AucAuthCancel();
                }
            }
        }
    }
}
