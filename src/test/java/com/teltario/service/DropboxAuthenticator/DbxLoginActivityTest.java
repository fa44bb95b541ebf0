/*
 * Checks the Dropbox token path from a client's request to the token it receives. A client
 * registered with TokenUtils asks for a token, and TokenUtils starts DbxLoginActivity. The
 * activity either offers the store when no Dropbox app is present, or sends a sign-in intent to
 * the app and turns the app's answer into a token. Each test takes the TokenUtils instance in
 * setUp and registers the Client, whose results list result() drains. installDropboxApp must run
 * before requestToken, because the activity decides during setup whether the app is there. The
 * tests also cover the Settings values that let TokenUtils answer later requests itself, an answer
 * reaching a recreated activity, and an answer with a mismatching state.
 */
package com.teltario.service.DropboxAuthenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.provider.Settings;

import com.teltario.service.AccountAuthenticator.R;
import com.teltario.service.AccountAuthenticator.helper.TokenUtils;
import com.teltario.service.AccountManagerRun.Client;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/** A client asks TokenUtils for a Dropbox token: DbxLoginActivity gets it from the Dropbox app. */
@RunWith(RobolectricTestRunner.class)
public class DbxLoginActivityTest {
	/**
	 * Account type shared by the request, the added account and the result checks.
	 */
	static final String DROPBOX = TokenUtils.ASUS_DROPBOX_ACCOUNT_TYPE;
	static final String TOKEN_TYPE = "dropbox";
	/**
	 * Added to AccountManager by installDropboxApp; its name is expected both in the result map
	 * and in Settings.
	 */
	static final Account USER = new Account("dbx-user@example.com", DROPBOX);

	Application app;
	TokenUtils tokens;
	/**
	 * Collects each result map TokenUtils delivers; result() expects exactly one per request.
	 */
	Client client = new Client();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		tokens = TokenUtils.getInstance(app);
		// Registering the client here makes every test's results arrive in client.results.
		tokens.registerCallBack(client);
	}

	/** The client's request, which TokenUtils answers by starting DbxLoginActivity. */
	ActivityController<DbxLoginActivity> requestToken() {
		tokens.getAuthToken(DROPBOX, TOKEN_TYPE, client);
		// The start is read from the application's shadow, and setup() then creates, starts and
		// resumes the activity with that same intent.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(DbxLoginActivity.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(DbxLoginActivity.class, started).setup();
	}

	Map result() {
		// Delivery may be posted to the main looper, so it is idled before counting; the result is
		// removed so the next request starts from an empty list.
		ShadowLooper.idleMainLooper();
		assertEquals(1, client.results.size());
		return client.results.remove(0);
	}

	/**
	 * The run plays the Dropbox app: it is signed in with an account, is signed with the certificate
	 * DbxLoginActivity trusts, and resolves the sign-in intent.
	 */
	void installDropboxApp() {
		AccountManager.get(app).addAccountExplicitly(USER, null, null);
		// Reading DROPBOX_APP_SIGNATURES by reflection gives the installed package the first
		// certificate the activity accepts, so its signature check passes.
		String[] signatures = ReflectionHelpers.getStaticField(DbxLoginActivity.class, "DROPBOX_APP_SIGNATURES");
		PackageInfo dropbox = new PackageInfo();
		dropbox.packageName = "com.dropbox.android";
		dropbox.signatures = new Signature[] { new Signature(signatures[0]) };
		ShadowPackageManager packages = shadowOf(app.getPackageManager());
		packages.installPackage(dropbox);
		ComponentName signIn = new ComponentName(dropbox.packageName, "com.dropbox.android.SignIn");
		packages.addActivityIfNotPresent(signIn);
		// The intent filter lets an ACTION_AUTHENTICATE_V2 intent resolve to the registered
		// sign-in activity of that package.
		packages.addIntentFilterForActivity(signIn, new IntentFilter(DbxLoginActivity.ACTION_AUTHENTICATE_V2));
	}

	/** The Dropbox app's answer, which comes back to the activity through onNewIntent. */
	static Intent answer(String state) {
		// The state extra must echo the one the activity sent; the uid 4711 and the token pair are
		// what the checks build DbxResult from.
		return new Intent().putExtra(DbxLoginActivity.EXTRA_ACCESS_TOKEN, "access-token")
				.putExtra(DbxLoginActivity.EXTRA_ACCESS_SECRET, "access-secret")
				.putExtra(DbxLoginActivity.EXTRA_UID, "4711")
				.putExtra(DbxLoginActivity.EXTRA_AUTH_STATE, state);
	}

	@Test
	public void withoutDropboxAppTheStoreIsOfferedAndTheRequestCancelled() {
		DbxLoginActivity login = requestToken().get();
		// Without the app the activity shows an install dialog; its positive button opens the
		// store and the pending request is answered with TOKEN_ACTION_RESULT_CANCEL.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.dbx_install_title), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		// The store intent is started from the activity, so it is read from the activity's shadow
		// rather than the application's.
		Intent store = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.dropbox.android", store.getDataString());
		assertEquals(TokenUtils.TOKEN_ACTION_RESULT_CANCEL, result().get(TokenUtils.KEY_TOKEN_ACTION_RESULT));
	}

	@Test
	public void dropboxAppAnswerGivesTheTokenAndSettings() {
		installDropboxApp();
		ActivityController<DbxLoginActivity> login = requestToken();
		// With the app present, setup already started the sign-in intent, which names this package
		// and class so the answer can come back here.
		Intent signIn = shadowOf(login.get()).getNextStartedActivity();
		assertEquals("com.dropbox.android", signIn.getPackage());
		assertEquals(DbxLoginActivity.ACTION_AUTHENTICATE_V2, signIn.getAction());
		assertEquals(app.getPackageName(), signIn.getStringExtra(DbxLoginActivity.EXTRA_CALLING_PACKAGE));
		assertEquals(DbxLoginActivity.class.getName(), signIn.getStringExtra(DbxLoginActivity.EXTRA_CALLING_CLASS));

		// The answer is delivered as to an activity coming back to the front: paused and stopped,
		// then onNewIntent, then resumed.
		login.pause().stop().newIntent(answer(signIn.getStringExtra(DbxLoginActivity.EXTRA_AUTH_STATE))).resume();
		// The expected token is DbxResult's string form of uid 4711 and the two token parts that
		// answer() sends.
		String token = new DbxResult(4711, "access-token", "access-secret").toString();
		Map result = result();
		assertEquals(token, result.get(AccountManager.KEY_AUTHTOKEN));
		assertEquals(USER.name, result.get(AccountManager.KEY_ACCOUNT_NAME));
		assertEquals(DROPBOX, result.get(AccountManager.KEY_ACCOUNT_TYPE));
		// Both the token and the account name are written to Settings.System under the activity's
		// two keys.
		assertEquals(token, Settings.System.getString(app.getContentResolver(), DbxLoginActivity.TOKEN_SETTING_PROVIDER_KEY));
		assertEquals(USER.name, Settings.System.getString(app.getContentResolver(), DbxLoginActivity.TOKEN_SETTING_PROVIDER_USER));

		// with the Settings values written TokenUtils answers the next request itself
		tokens.getAuthToken(DROPBOX, TOKEN_TYPE, client);
		assertEquals(token, result().get(AccountManager.KEY_AUTHTOKEN));
		// A null token type is answered from Settings as well, and neither request starts an
		// activity.
		tokens.getAuthToken(DROPBOX, null, client);
		assertEquals(token, result().get(AccountManager.KEY_AUTHTOKEN));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void answerReachesTheActivityRecreatedMeanwhile() {
		installDropboxApp();
		ActivityController<DbxLoginActivity> login = requestToken();
		String state = shadowOf(login.get()).getNextStartedActivity().getStringExtra(DbxLoginActivity.EXTRA_AUTH_STATE);
		Bundle saved = new Bundle();
		// The first activity saves its state and is destroyed, and a new one is created from the
		// same intent and Bundle; the old state still matches, so the sent state survives through
		// the saved instance state.
		login.pause().stop().saveInstanceState(saved).destroy();
		login = Robolectric.buildActivity(DbxLoginActivity.class, login.getIntent()).create(saved).start();
		login.newIntent(answer(state)).resume();
		assertEquals(new DbxResult(4711, "access-token", "access-secret").toString(),
				result().get(AccountManager.KEY_AUTHTOKEN));
	}

	@Test
	public void answerWithAnotherStateIsCancelled() {
		installDropboxApp();
		ActivityController<DbxLoginActivity> login = requestToken();
		shadowOf(login.get()).getNextStartedActivity();
		// An answer whose state differs from the sent one is answered with cancel, and nothing is
		// written to Settings.
		login.pause().stop().newIntent(answer("forged-state")).resume();
		assertEquals(TokenUtils.TOKEN_ACTION_RESULT_CANCEL, result().get(TokenUtils.KEY_TOKEN_ACTION_RESULT));
		assertNull(Settings.System.getString(app.getContentResolver(), DbxLoginActivity.TOKEN_SETTING_PROVIDER_KEY));
	}
}
