/*
 * Drives the Baidu PCS account authenticator end to end under Robolectric, against a StandInServer
 * on which BaiduService registers one user. The class setup starts that server once and the
 * teardown stops it, so the test shares the server and its user. The test binds the authenticator
 * service and follows the returned intent into BaiduAuthenticatorActivity. It confirms the first
 * dialog, then signs in with a wrong password and afterwards the right one. It then checks the
 * stored account and the token's parts, that a second account is refused, and that getAuthToken
 * serves the cached token.
 */
package com.teltario.service.BaiduPCS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltario.service.AccountAuthenticator.R;
import com.teltario.service.AccountManagerRun;
import com.teltario.service.AccountManagerRun.Response;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BaiduService;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
// The stand-in server speaks the JVM's own TLS; with Conscrypt as provider the handshake fails.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class BaiduAuthenticatorTest {
    /**
     * Account type the authenticator works under; the lookups below filter on it, so the activity
     * must add the account with this exact type.
     */
    private static final String TYPE = "com.teltario.account.baidupcs";
    /**
     * Token type under which the sign-in token is stored, peeked and asked for again through
     * getAuthToken.
     */
    private static final String TOKEN_TYPE = "com.teltario.service.authentication.bd";
    private static StandInServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = StandInServer.start();
        // BaiduService is installed on the running server and given the one user every sign-in
        // below uses.
        BaiduService.install(server);
        BaiduService.addUser("bob_wang", "pw-bob");
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
    }

    @Test
    public void confirmedSignInAddsTheOneAccountAndItsTokenIsServed() throws Exception {
        IAccountAuthenticator authenticator = AccountManagerRun.bind(BaiduAuthenticatorService.class);
        Response added = new Response();
        authenticator.addAccount(added, TYPE, TOKEN_TYPE, null, new Bundle());
        Activity activity = AccountManagerRun.open(added.result);
        assertTrue(activity instanceof BaiduAuthenticatorActivity);
        // The positive button confirms the dialog the activity opens first; only after that is the
        // latest dialog the sign-in form.
        AccountManagerRun.click(DialogInterface.BUTTON_POSITIVE);
        // A wrong password: the form comes back with the service's message, and no account is added.
        AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
        AccountManagerRun.signIn("bob_wang", "wrong");
        // The sign-in answer arrives asynchronously, so the test polls until the form is showing
        // again; reading it earlier could see the state before the answer.
        AccountManagerRun.await(form::isShowing);
        // Child index 2 of the form's LinearLayout is the message TextView, so these checks depend
        // on that layout order.
        TextView message = (TextView) ((LinearLayout) shadowOf(form).getView()).getChildAt(2);
        assertEquals(View.VISIBLE, message.getVisibility());
        assertEquals("user name or password is wrong", message.getText().toString());
        assertFalse(activity.isFinishing());
        assertEquals(0, AccountManager.get(activity).getAccountsByType(TYPE).length);

        AccountManagerRun.signIn("bob_wang", "pw-bob");
        // A successful sign-in finishes the activity, which is what the wait keys on.
        AccountManagerRun.await(activity::isFinishing);

        AccountManager accountManager = AccountManager.get(activity);
        Account[] accounts = accountManager.getAccountsByType(TYPE);
        assertEquals(1, accounts.length);
        assertEquals("bob_wang", accounts[0].name);
        String token = accountManager.peekAuthToken(accounts[0], TOKEN_TYPE);
        // BaiduResult parses the stored token string back into access token, refresh token and
        // expiry, so each part can be checked against the server's records.
        BaiduResult stored = new BaiduResult(token);
        assertEquals("bob_wang", BaiduService.ownerOf(stored.getToken()));
        assertEquals("bob_wang", BaiduService.ownerOf(stored.getRefreshToken()));
        // The expiry is kept as a decimal string and must parse as a positive long.
        assertTrue(Long.parseLong(stored.getExpires()) > 0);
        // The original addAccount response carries the account name and the very token string that
        // was stored.
        assertEquals("bob_wang", added.result.getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(token, added.result.getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals("com.teltario.accounts.addbd", shadowOf(activity).getResultIntent().getAction());

        Response again = new Response();
        // With one account present, a second addAccount opens an activity that finishes at once
        // and shows the only-one toast, and the account count stays at one.
        authenticator.addAccount(again, TYPE, TOKEN_TYPE, null, new Bundle());
        assertTrue(AccountManagerRun.open(again.result).isFinishing());
        assertEquals(activity.getString(R.string.baidupcs_account_only_one_alert), ShadowToast.getTextOfLatestToast());
        assertEquals(1, accountManager.getAccountsByType(TYPE).length);

        Response got = new Response();
        // With a cached token, getAuthToken puts the token straight into the result instead of an
        // activity intent.
        authenticator.getAuthToken(got, accounts[0], TOKEN_TYPE, new Bundle());
        assertEquals(token, got.result.getString(AccountManager.KEY_AUTHTOKEN));
    }
}
