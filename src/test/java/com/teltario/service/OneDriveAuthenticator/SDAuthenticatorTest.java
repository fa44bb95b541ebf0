/*
 * Drives the OneDrive authenticator under Robolectric, against a StandInServer on which
 * OneDriveService holds one user with a sign-in email, a password and a display name. The server
 * is started once for the class and shared by both tests. The first test adds the account by
 * signing in and checks the stored token. It then checks that a second account is refused and that
 * the cached token is served, and after invalidating the token it signs in again. The second test
 * shows that a failed sign-in adds nothing and cancels the request.
 */
package com.teltario.service.OneDriveAuthenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.app.Activity;
import android.os.Bundle;

import com.teltario.service.AccountAuthenticator.R;
import com.teltario.service.AccountManagerRun;
import com.teltario.service.AccountManagerRun.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowToast;

import standin.OneDriveService;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
// The stand-in server speaks the JVM's own TLS; with Conscrypt as provider the handshake fails.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SDAuthenticatorTest {
    /**
     * Account type the authenticator adds under and the lookups filter on.
     */
    private static final String TYPE = "com.teltario.account.skydriver";
    /**
     * Token type under which the sign-in token is stored, peeked and requested.
     */
    private static final String TOKEN_TYPE = "com.teltario.service.authentication.sd";
    private static StandInServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StandInServer.start();
        OneDriveService.install(server);
        OneDriveService.addUser("ann@example.com", "pw-ann", "Ann Lee");
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
    }

    @Test
    public void signInAddsTheOneAccountAndItsTokenIsServed() throws Exception {
        IAccountAuthenticator authenticator = AccountManagerRun.bind(SDAuthenticatorService.class);
        Response added = new Response();
        authenticator.addAccount(added, TYPE, TOKEN_TYPE, null, new Bundle());
        Activity activity = AccountManagerRun.open(added.result);
        assertTrue(activity instanceof SDAuthenticatorActivity);
        // Here the sign-in form is the first thing the activity shows, so the credentials go in
        // without a confirming click.
        AccountManagerRun.signIn("ann@example.com", "pw-ann");
        AccountManagerRun.await(activity::isFinishing);

        AccountManager accountManager = AccountManager.get(activity);
        Account[] accounts = accountManager.getAccountsByType(TYPE);
        assertEquals(1, accounts.length);
        // The account is named by the display name the service returns, not by the sign-in email.
        assertEquals("Ann Lee", accounts[0].name);
        String token = accountManager.peekAuthToken(accounts[0], TOKEN_TYPE);
        // SDResult parses the stored token string, and both the access and refresh token must
        // belong to the sign-in email on the server.
        SDResult stored = new SDResult(token);
        assertEquals("ann@example.com", OneDriveService.ownerOf(stored.getToken()));
        assertEquals("ann@example.com", OneDriveService.ownerOf(stored.getRefreshToken()));
        assertEquals("Ann Lee", added.result.getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(token, added.result.getString(AccountManager.KEY_AUTHTOKEN));

        Response again = new Response();
        authenticator.addAccount(again, TYPE, TOKEN_TYPE, null, new Bundle());
        // A second addAccount finishes its activity at once with the only-one toast, leaving one
        // account.
        assertTrue(AccountManagerRun.open(again.result).isFinishing());
        assertEquals(activity.getString(R.string.onedrive_account_only_one_alert), ShadowToast.getTextOfLatestToast());
        assertEquals(1, accountManager.getAccountsByType(TYPE).length);

        Response got = new Response();
        // With a cached token, getAuthToken returns it directly in the result.
        authenticator.getAuthToken(got, accounts[0], TOKEN_TYPE, new Bundle());
        assertEquals(token, got.result.getString(AccountManager.KEY_AUTHTOKEN));

        // Without a cached token the intent signs the existing account in again.
        accountManager.invalidateAuthToken(TYPE, token);
        // With the token invalidated, getAuthToken returns an activity intent for the existing
        // account; signing in again stores a new token on that account.
        Response refreshed = new Response();
        authenticator.getAuthToken(refreshed, accounts[0], TOKEN_TYPE, new Bundle());
        Activity reopened = AccountManagerRun.open(refreshed.result);
        AccountManagerRun.signIn("ann@example.com", "pw-ann");
        AccountManagerRun.await(reopened::isFinishing);
        String newToken = accountManager.peekAuthToken(accounts[0], TOKEN_TYPE);
        assertEquals("ann@example.com", OneDriveService.ownerOf(new SDResult(newToken).getToken()));
        // The same response that opened the activity also receives the new token once sign-in
        // completes.
        assertEquals(newToken, refreshed.result.getString(AccountManager.KEY_AUTHTOKEN));
    }

    @Test
    public void aWrongPasswordAddsNoAccountAndCancels() throws Exception {
        IAccountAuthenticator authenticator = AccountManagerRun.bind(SDAuthenticatorService.class);
        Response added = new Response();
        authenticator.addAccount(added, TYPE, TOKEN_TYPE, null, new Bundle());
        Activity activity = AccountManagerRun.open(added.result);
        AccountManagerRun.signIn("ann@example.com", "wrong");
        // A wrong password finishes the activity instead of showing the form again.
        AccountManagerRun.await(activity::isFinishing);

        assertEquals(0, AccountManager.get(activity).getAccountsByType(TYPE).length);
        // The addAccount response gets ERROR_CODE_CANCELED rather than an account.
        assertEquals(AccountManager.ERROR_CODE_CANCELED, added.errorCode);
    }
}
