/*
 * Runs the authenticator for its account type end to end against a local HTTP server.
 * StandInServer and AuService start once for the class with one registered user, and each test
 * binds the authenticator again. addAccount plays both the account manager and the browser. It
 * calls addAccount and opens the activity from the returned intent, reads the sign-in dialog's URL
 * and posts its form with HttpURLConnection. It then feeds the resulting page to the WebViewClient
 * callbacks, so the activity reacts as if its WebView had loaded it. The tests check the stored
 * account, its token and getAuthToken's answers, or that a wrong password keeps the dialog open
 * and back cancels.
 */
package com.teltario.service.AuCloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import com.teltario.service.AccountManagerRun;
import com.teltario.service.AccountManagerRun.Response;

import standin.AuService;
import standin.StandInServer;

/** AU-1: an au cloud account is added through the au sign-in page, and its token is served. */
@RunWith(RobolectricTestRunner.class)
// The stand-in server speaks the JVM's own TLS; with Conscrypt as provider the handshake fails.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AucAuthenticatorTest {
    /**
     * Shared by all tests in the class; started before the first and stopped after the last.
     */
    private static StandInServer server;

    private final Application app = RuntimeEnvironment.getApplication();
    private IAccountAuthenticator authenticator;
    private Activity activity;
    private Dialog dialog;
    private Fetched signedIn;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StandInServer.start();
        AuService.install(server);
        AuService.addUser("alice", "pw-alice");
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
    }

    /** Finds the authenticator service for the au type as AccountManager does, and binds it. */
    @Before
    public void bind() throws Exception {
        // Bound anew before each test, found through the meta-data xml that names this account
        // type.
        authenticator = AccountManagerRun.bind(AucAuthenticatorActivity.PARAM_ACCOUNT_TYPE);
    }

    /** addAccount, then the user signs in on the au page as {@code auId} with {@code password}. */
    private Response addAccount(String auId, String password) throws Exception {
        Response response = new Response();
        authenticator.addAccount(response, AucAuthenticatorActivity.PARAM_ACCOUNT_TYPE,
                AucAuthenticatorActivity.PARAM_AUTHTOKEN_TYPE, null, new Bundle());
        activity = AccountManagerRun.open(response.result);
        assertTrue(activity instanceof AucAuthenticatorActivity);
        // Cleared so the later wait sees only the final answer, not the intent that opened the
        // activity.
        response.result = null;

        // The browser: the WebView of the sign-in dialog shows the page, the user types au ID and password.
        dialog = ShadowDialog.getLatestDialog();
        WebView webView = AccountManagerRun.findWebView(dialog.getWindow().getDecorView());
        // Robolectric's WebView loads nothing, so its client callbacks are called by hand around
        // each fetch.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        String page = shadowOf(webView).getLastLoadedUrl();
        client.onPageStarted(webView, page, null);
        // Takes the first action attribute in the fetched page, the sign-in form's target.
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(fetch(page, null).body);
        client.onPageFinished(webView, page);
        // find() runs the search; without a match, group(1) below would throw.
        assertTrue(action.find());
        String posted = new URL(new URL(page), action.group(1).replace("&amp;", "&")).toString();
        signedIn = fetch(posted, "au_id=" + auId + "&password=" + password);
        // After a 302 the browser shows the redirect target; otherwise the reply page is shown at
        // the form's URL.
        String shown = signedIn.status == 302 ? signedIn.location : posted;
        client.onPageStarted(webView, shown, null);
        client.onPageFinished(webView, shown);
        return response;
    }

    @Test
    public void signInAddsTheAccountWithTheIssuedTokenAndGetAuthTokenServesIt() throws Exception {
        Response response = addAccount("alice", "pw-alice");
        // Either a result or an error ends the wait; the asserts that follow tell which one came.
        AccountManagerRun.await(() -> response.result != null || response.errorCode != 0);
        assertTrue(activity.isFinishing());

        AccountManager am = AccountManager.get(app);
        Account[] accounts = am.getAccountsByType(AucAuthenticatorActivity.PARAM_ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        assertEquals("alice", accounts[0].name);
        String token = am.peekAuthToken(accounts[0], AucAuthenticatorActivity.PARAM_AUTHTOKEN_TYPE);
        assertTrue(token != null && token.length() > 0);
        assertEquals("alice", response.result.getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(AucAuthenticatorActivity.PARAM_ACCOUNT_TYPE, response.result.getString(AccountManager.KEY_ACCOUNT_TYPE));
        assertEquals(token, response.result.getString(AccountManager.KEY_AUTHTOKEN));

        Response cached = new Response();
        // Without options, getAuthToken answers directly with the stored token.
        authenticator.getAuthToken(cached, accounts[0], AucAuthenticatorActivity.PARAM_AUTHTOKEN_TYPE, new Bundle());
        assertEquals(token, cached.result.getString(AccountManager.KEY_AUTHTOKEN));

        Bundle refresh = new Bundle();
        refresh.putBoolean("REFRESH", true);
        Response again = new Response();
        // With REFRESH set, the answer is an intent back to the sign-in activity carrying the same
        // flag.
        authenticator.getAuthToken(again, accounts[0], AucAuthenticatorActivity.PARAM_AUTHTOKEN_TYPE, refresh);
        Intent intent = again.result.getParcelable(AccountManager.KEY_INTENT);
        assertTrue(intent.getBooleanExtra("REFRESH", false));
        assertEquals(AucAuthenticatorActivity.class.getName(),
                app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
    }

    @Test
    public void wrongPasswordShowsTheFormAgainAndAddsNoAccount() throws Exception {
        Response response = addAccount("alice", "wrong");

        // A failed sign-in returns 200 with the form and an error text, and no redirect.
        assertEquals(200, signedIn.status);
        assertNull(signedIn.location);
        assertTrue(signedIn.body.contains("The au ID or password is wrong.") && signedIn.body.contains("<form"));
        // Posted work runs first, so the checks below see the activity's reaction to the error
        // page.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        assertTrue(dialog.isShowing());
        assertEquals(0, AccountManager.get(app).getAccountsByType(AucAuthenticatorActivity.PARAM_ACCOUNT_TYPE).length);

        // Backing out of the dialog ends the request with ERROR_CODE_CANCELED and still adds no
        // account.
        dialog.onBackPressed();
        AccountManagerRun.await(() -> response.errorCode != 0);
        assertEquals(AccountManager.ERROR_CODE_CANCELED, response.errorCode);
        assertEquals(0, AccountManager.get(app).getAccountsByType(AucAuthenticatorActivity.PARAM_ACCOUNT_TYPE).length);
    }

    static class Fetched {
        int status;
        String location;
        String body;
    }

    /** What the browser does: GET, or POST a form; redirects are not followed. */
    private static Fetched fetch(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so a 302 and its Location header stay visible to the caller.
        connection.setInstanceFollowRedirects(false);
        if (form != null) {
            // setDoOutput makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        Fetched fetched = new Fetched();
        // getResponseCode sends the request and reads the status line.
        fetched.status = connection.getResponseCode();
        fetched.location = connection.getHeaderField("Location");
        // For a status of 400 or more, getInputStream throws, so the body is read from the error
        // stream instead.
        try (InputStream in = fetched.status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            fetched.body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        return fetched;
    }
}
