package com.teltario.service.AccountAuthenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.teltario.service.ASUSAccountAuthenticator.AAEAuthenticator;
import com.teltario.service.AccountManagerRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

import standin.Main;
import standin.StandInServer;

/** ASUS-3: the authenticator as AccountManager binds it, against the stand-in services. */
@RunWith(RobolectricTestRunner.class)
// The stand-in server speaks the JVM's own TLS; with Conscrypt as provider the handshake fails.
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ASUSAccountAuthenticatorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AccountManager am = AccountManager.get(app);
    private final IAccountAuthenticator authenticator = AccountManagerRun.bind(ASUSAccountAuthenticatorService.class);

    private Account addAccount(String name, String password) {
        Account account = new Account(name, ConstantValue.ASUS_SERVICE_ACCOUNT_TYPE);
        am.addAccountExplicitly(account, new AESEncryptor(app).encryption(password), null);
        return account;
    }

    private Bundle getAuthToken(Account account, String type, boolean refresh) throws Exception {
        Bundle options = new Bundle();
        options.putBoolean("REFRESH", refresh);
        AccountManagerRun.Response response = new AccountManagerRun.Response();
        authenticator.getAuthToken(response, account, type, options);
        return response.result;
    }

    private static String signInAction(Bundle answer) {
        return ((Intent) answer.getParcelable(AccountManager.KEY_INTENT)).getAction();
    }

    @Test
    public void getAuthTokenReturnsTheCachedTokenElseTheSignInPage() throws Exception {
        Account account = addAccount("cached@example.com", "Secret123");
        Bundle noToken = getAuthToken(account, ConstantValue.TOKEN_TYPE_AAE, false);
        assertEquals(ConstantValue.INENT_ACTION_ADD_ASUS, signInAction(noToken));
        Intent signIn = noToken.getParcelable(AccountManager.KEY_INTENT);
        assertEquals(account.name, signIn.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
        assertNotNull(signIn.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE));

        am.setAuthToken(account, ConstantValue.TOKEN_TYPE_AAE, "cached-token");
        Bundle cached = getAuthToken(account, ConstantValue.TOKEN_TYPE_AAE, false);
        assertEquals("cached-token", cached.getString(AccountManager.KEY_AUTHTOKEN));
        assertEquals(account.name, cached.getString(AccountManager.KEY_ACCOUNT_NAME));

        AccountManagerRun.Response response = new AccountManagerRun.Response();
        authenticator.confirmCredentials(response, account, null);
        assertEquals(ConstantValue.INENT_ACTION_ADD_ASUS, signInAction(response.result));
        authenticator.updateCredentials(response, account, ConstantValue.TOKEN_TYPE_AWS, null);
        assertEquals(ConstantValue.INENT_ACTION_ADD_ASUS, signInAction(response.result));
    }

    @Test
    public void refreshSignsInAgainWithTheStoredPassword() throws Exception {
        StandInServer server = Main.startAll();
        try {
            String name = "refresh@example.com";
            assertEquals(1, new AAEAuthenticator(app).AAERegiste(name, "Secret123", "TWN").getInt("RegistResult"));
            Account account = addAccount(name, "Secret123");
            for (String type : new String[] {ConstantValue.TOKEN_TYPE_AAE, ConstantValue.TOKEN_TYPE_AWS}) {
                am.setAuthToken(account, type, "stale");
                Bundle refreshed = getAuthToken(account, type, true);
                String token = refreshed.getString(AccountManager.KEY_AUTHTOKEN);
                assertNotNull(type, token);
                assertNotEquals("stale", token);
                assertEquals(token, refreshed.getString(type));
                assertEquals(token, am.peekAuthToken(account, type));
                assertEquals(name, refreshed.getString(AccountManager.KEY_ACCOUNT_NAME));
            }

            // A stored password the service refuses leaves no token.
            am.setPassword(account, new AESEncryptor(app).encryption("Wrong123"));
            Bundle refused = getAuthToken(account, ConstantValue.TOKEN_TYPE_AAE, true);
            assertEquals(ConstantValue.SERVER_STATUS_AUTH_FAILED, refused.getInt("errorCode"));
            assertNull(refused.getString(AccountManager.KEY_AUTHTOKEN));
            assertNull(am.peekAuthToken(account, ConstantValue.TOKEN_TYPE_AAE));
        } finally {
            server.stop();
        }
    }

    @Test
    public void removingTheAccountClearsTheStatusPrefs() throws Exception {
        SharedPreferences status = app.getSharedPreferences(ConstantValue.PREF_AAE_AWS_STATUS, Context.MODE_PRIVATE);
        status.edit().putString(ConstantValue.PREF_AAE_AWS_LOGIN, "SUCCESS")
                .putString(ConstantValue.PREF_AAE_AWS_INTEGRATE, "SUCCESS")
                .putString(ConstantValue.PREF_AAE_STATUS, "SUCCESS")
                .putString(ConstantValue.PREF_AWS_STATUS, "SUCCESS").commit();
        Account account = addAccount("removed@example.com", "Secret123");

        AccountManagerRun.Response response = new AccountManagerRun.Response();
        authenticator.getAccountRemovalAllowed(response, account);
        assertTrue(response.result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        assertTrue(status.getAll().isEmpty());
    }
}
