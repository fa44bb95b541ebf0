/*
 * Shows a full-screen translucent dialog whose WebView loads the given account-integration address
 * with JavaScript enabled, then reports the outcome to an IntegrateDialogListener. Reaching the
 * fixed login-form page reports true, a load error on that same page reports false, and cancelling
 * the dialog reports false. Each of these outcomes then dismisses the dialog. Pages are matched by
 * scheme, authority and path through UriComparator. setDialogListener must be called before the
 * dialog is shown, because every outcome calls the listener directly.
 */
package com.teltario.service.ASUSAccountAuthenticator.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.teltario.service.AccountAuthenticator.R;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class IntegrateAccountDialog extends Dialog implements DialogInterface.OnCancelListener{

    private Context mContext;

    IntegrateDialogListener resultListener = null;
    private final Uri requestUri;

    /**
     * Sets the activity as owner and stores the URI that onCreate loads. The translucent no-title
     * theme lets the page cover the activity.
     */
    public IntegrateAccountDialog(Activity activity, Uri integrateAccountUri) {
        super(activity,android.R.style.Theme_Translucent_NoTitleBar);
        setOwnerActivity(activity);
        assert integrateAccountUri != null;
        this.requestUri = integrateAccountUri;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog, for example with the back key, counts as a failed integration.
        resultListener.intergrateResult(false);
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        // Registering this dialog as its own cancel listener sends back-key cancellation to
        // onCancel.
        setOnCancelListener(this);

        FrameLayout content = new FrameLayout(getContext());
        LinearLayout webViewContainer = new LinearLayout(getContext());
        WebView webView = new WebView(getContext());
        webView.setWebViewClient(new AuthorizationWebViewClient());
        WebSettings webSettings = webView.getSettings();
        // Scripts and script-opened windows are allowed, so the page's own scripts drive the flow.
        // The chrome client below answers their alert and confirm calls.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.loadUrl(requestUri.toString());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        webView.setVisibility(View.VISIBLE);

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert(WebView view, String url, final String message, JsResult result) {
                Log.v("---IntegrateDialog", "JSAlert");

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(message)
                        .setNeutralButton(R.string.dbx_install_ok,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();

                result.cancel();
                return true;
            }



            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Log.v("---IntegrateDialog", "JSConfirm");
                Log.v("---IntegrateDialog", "message---" + message);

                // Every confirm is cancelled, so the page's confirm() returns false and no prompt
                // is shown.
                result.cancel();
                return true;
            }
        });

        webViewContainer.addView(webView);
        webViewContainer.setVisibility(View.VISIBLE);
        content.addView(webViewContainer);
        content.setVisibility(View.VISIBLE);
        content.forceLayout();
        webViewContainer.forceLayout();

        // The FrameLayout, LinearLayout and WebView each match their parent, so the page fills the
        // whole dialog.
        addContentView(content, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }

    private class AuthorizationWebViewClient extends WebViewClient {


        private final CookieSyncManager cookieSyncManager = CookieSyncManager
                .createInstance(getContext());
        private final CookieManager cookieManager = CookieManager.getInstance();
        private final Set<String> cookieKeys = new HashSet<String>();

        public AuthorizationWebViewClient() {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Uri uri = Uri.parse(url);

            Log.e("ASUSTest", ">>>>>>>//" + uri);
            final Uri endUri = Uri.parse("https://account.vendor.example/loginform.aspx");
            // Query and fragment are ignored, so the login form loaded with '?lang=en' still ends
            // the flow with success.
            final boolean endUriFound = UriComparator.INSTANCE.compare(uri, endUri) == 0;

            if (endUriFound) {
                resultListener.intergrateResult(true);
                dismiss();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            // Only an error on the login-form page itself reports failure. Errors on other pages
            // leave the dialog open.
            final Uri endUri = Uri.parse("https://account.vendor.example/loginform.aspx");
            final boolean endUriFound = UriComparator.INSTANCE.compare(
                    Uri.parse(failingUrl), endUri) == 0;
            if (endUriFound) {
                resultListener.intergrateResult(false);
                dismiss();
            }
        }

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            // Any SSL error cancels that load instead of going ahead with it.
            handler.cancel();
        }

        private void saveCookiesInMemory(String cookies) {
            if (TextUtils.isEmpty(cookies)) {
            }
        }

        private void saveCookiesToPreferences(String cookies) {
            cookieKeys.clear();
        }
    }

    /**
     * Orders URIs by scheme, then authority, then path, using case-sensitive String.compareTo and
     * stopping at the first difference. A result of 0 means all three parts are equal, so 'HTTPS'
     * and 'https' differ.
     */
    private enum UriComparator implements Comparator<Uri> {
        INSTANCE;

        @Override
        public int compare(Uri lhs, Uri rhs) {
            final String[] lhsArray = {
                    lhs.getScheme(),
                    lhs.getAuthority(),
                    lhs.getPath(),
            };

            final String[] rhsArray = {
                    rhs.getScheme(),
                    rhs.getAuthority(),
                    rhs.getPath(),
            };

            assert lhsArray.length == rhsArray.length;

            for (int i = 0; i < lhsArray.length; i++) {
                final String l = lhsArray[i];
                final String r = rhsArray[i];


                final int result = l.compareTo(r);

                if (result != 0) {
                    return result;
                }
            }


            return 0;
        }
    }

    public void setDialogListener (IntegrateDialogListener listener){
        resultListener = listener;
    }

}
