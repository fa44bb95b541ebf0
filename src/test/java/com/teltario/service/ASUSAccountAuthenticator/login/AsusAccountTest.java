package com.teltario.service.ASUSAccountAuthenticator.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.teltario.service.ASUSAccountAuthenticator.AAEAuthenticator;
import com.teltario.service.AccountAuthenticator.AESEncryptor;
import com.teltario.service.AccountAuthenticator.ConstantValue;
import com.teltario.service.AccountAuthenticator.R;
import com.teltario.service.AccountManagerRun;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Main;
import standin.StandInServer;

/**
 * ASUS-1 sign in and ASUS-2 register, as a user runs them, against the stand-in services. Conscrypt
 * is off: as the first security provider it breaks the JDK's TLS in the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AsusAccountTest {
    private static StandInServer server;

    private final AccountManagerRun.Response response = new AccountManagerRun.Response();
    private Activity activity;

    @BeforeClass
    public static void startStandIn() throws Exception {
        server = Main.startAll();
    }

    @AfterClass
    public static void stopStandIn() {
        server.stop();
    }

    private void open() throws Exception {
        AccountManagerRun.bind(ConstantValue.ASUS_SERVICE_ACCOUNT_TYPE).addAccount(
                response, ConstantValue.ASUS_SERVICE_ACCOUNT_TYPE, ConstantValue.TOKEN_TYPE_AAE, null, new Bundle());
        activity = AccountManagerRun.open(response.result);
    }

    private View page(String tag) {
        return activity.getFragmentManager().findFragmentByTag(tag).getView();
    }

    private void type(View page, int id, String text) {
        ((TextView) page.findViewById(id)).setText(text);
    }

    private void click(View page, int id) throws InterruptedException {
        page.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private void signIn(String id, String password) throws Exception {
        View login = page(AsusLoginFragment.TAG);
        type(login, R.id.login_id_edit, id);
        type(login, R.id.login_password_edit, password);
        click(login, R.id.sign_in);
        AccountManagerRun.await(() -> activity.isFinishing()
                || login.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
    }

    @Test
    public void registerANewIdThenSignInWithIt() throws Exception {
        open();
        click(activity.findViewById(android.R.id.content), R.id.register);
        View register = page(AsusRegisterFragment.TAG);
        type(register, R.id.registe_id_edit, "new.user@mail.example");
        type(register, R.id.registe_password_edit, "Secret+1&2");
        type(register, R.id.confirm_password_edit, "Secret+1&2");
        click(register, R.id.sign_up);
        AccountManagerRun.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog done = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.asus_registe_success_content),
                ((TextView) done.findViewById(android.R.id.message)).getText().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AccountManagerRun.await(() -> activity.getFragmentManager().findFragmentByTag(AsusLoginFragment.TAG) != null);

        signIn("new.user@mail.example", "Secret+1&2");

        assertTrue(activity.isFinishing());
        AccountManager am = AccountManager.get(activity);
        Account[] accounts = am.getAccountsByType(ConstantValue.ASUS_SERVICE_ACCOUNT_TYPE);
        assertEquals(1, accounts.length);
        assertEquals("new.user@mail.example", accounts[0].name);
        String stored = am.getPassword(accounts[0]);
        assertNotEquals("Secret+1&2", stored);
        assertEquals("Secret+1&2", new AESEncryptor(activity).decryption(stored));
        String aae = am.peekAuthToken(accounts[0], ConstantValue.TOKEN_TYPE_AAE);
        assertTrue(aae, aae.startsWith("https://account.example@@"));
        String aws = am.peekAuthToken(accounts[0], ConstantValue.TOKEN_TYPE_AWS);
        assertFalse(new JSONObject(aws).getString(ConstantValue.AWS_APICONFIG_TOKEN).isEmpty());
        SharedPreferences status = activity.getSharedPreferences(ConstantValue.PREF_AAE_AWS_STATUS, 0);
        for (String key : new String[] { ConstantValue.PREF_AAE_AWS_LOGIN, ConstantValue.PREF_AAE_STATUS,
                ConstantValue.PREF_AWS_STATUS, ConstantValue.PREF_AAE_AWS_INTEGRATE }) {
            assertEquals(key, ConstantValue.PREF_STATUS_VALUE, status.getString(key, null));
        }
        Bundle result = response.result;
        assertEquals("new.user@mail.example", result.getString(AccountManager.KEY_ACCOUNT_NAME));
        assertEquals(ConstantValue.ASUS_SERVICE_ACCOUNT_TYPE, result.getString(AccountManager.KEY_ACCOUNT_TYPE));
        assertEquals(aae, result.getString(AccountManager.KEY_AUTHTOKEN));
    }

    @Test
    public void aWrongPasswordShowsSigninFailedAndAddsNothing() throws Exception {
        open();
        assertEquals(1, new AAEAuthenticator(activity).AAERegiste("known.user@mail.example", "right", "USA")
                .getInt(ConstantValue.RESPONSE_REGIST_RESULT));
        click(activity.findViewById(android.R.id.content), R.id.signIn);

        for (int attempt = 0; attempt < 2; attempt++) {
            if (attempt == 1) {
                // As an earlier sign-in on this device leaves it: the service area is known, and the
                // AAE login itself refuses the password.
                activity.getSharedPreferences(ConstantValue.PREF_ACCOUNT_ASUSAUTHENTICATOR, 0).edit()
                        .putString(ConstantValue.AAE_TOKEN_SERVERAREA, "https://account.example").commit();
            }
            signIn("known.user@mail.example", "wrong");

            assertFalse(activity.isFinishing());
            assertEquals(activity.getString(R.string.signin_failed), text(page(AsusLoginFragment.TAG), R.id.error_message));
            assertEquals(0, AccountManager.get(activity).getAccountsByType(ConstantValue.ASUS_SERVICE_ACCOUNT_TYPE).length);
        }
    }

    @Test
    public void registerChecksTheIdAndThePasswordsFirst() throws Exception {
        open();
        click(activity.findViewById(android.R.id.content), R.id.register);
        View register = page(AsusRegisterFragment.TAG);

        click(register, R.id.sign_up);
        assertEquals(activity.getString(R.string.asus_account_registe_id_error), text(register, R.id.error_message));

        type(register, R.id.registe_id_edit, "other.user@mail.example");
        type(register, R.id.registe_password_edit, "one");
        type(register, R.id.confirm_password_edit, "two");
        click(register, R.id.sign_up);
        assertEquals(activity.getString(R.string.asus_account_registe_pw_error_3), text(register, R.id.error_message));
        assertEquals(View.INVISIBLE, register.findViewById(R.id.loading).getVisibility());
    }
}
