/*
 * Tests TokenHelperService through its AIDL interface the way a bound client would. setUp builds
 * and binds the service before each test, and a forwarding Binder makes every call go through the
 * Proxy and onTransact. Results arrive asynchronously at the shared Client, and nextResult drains
 * its list in order. await spins the main looper and sleeps so the service's worker threads can
 * finish. ShadowAccountManager holds accounts and tokens, and RunAccountManager supplies
 * getAuthTokenByFeatures; sign-in screens are run by building TokenHelperActivity from the intent
 * the service started.
 */
package com.teltario.service.AccountAuthenticator.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.teltario.service.AccountManagerRun.Client;

import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowLooper;

/** A client app binds the token service and asks it for the tokens of ASUS accounts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TokenHelperServiceTest.RunAccountManager.class)
public class TokenHelperServiceTest {
	/**
	 * The account type and token type every test uses.
	 */
	static final String ASUS = "com.teltario.account.asusservice";
	static final String AAE = "com.teltario.asusservice.aae";

	/**
	 * AccountManager's getAuthTokenByFeatures, which Robolectric's shadow leaves to the system service,
	 * for a type with no account: the user adds one first (the shadow's addAccount, finished when the
	 * run adds the account), then its token is fetched.
	 */
	@Implements(AccountManager.class)
	public static class RunAccountManager extends ShadowAccountManager {
		@Implementation
		protected AccountManagerFuture<Bundle> getAuthTokenByFeatures(final String accountType,
				final String authTokenType, String[] features, final Activity activity,
				Bundle addAccountOptions, final Bundle getAuthTokenOptions,
				final AccountManagerCallback<Bundle> callback, final Handler handler) {
			// The callback passed to addAccount runs once the account appears. It then fetches
			// that account's token with the original callback and handler, so the caller gets one
			// result as from the real call.
			final AccountManager am = AccountManager.get(RuntimeEnvironment.getApplication());
			return am.addAccount(accountType, authTokenType, features, addAccountOptions, activity, added -> {
				try {
					// The account name is taken from addAccount's result bundle.
					Account account = new Account(added.getResult().getString(AccountManager.KEY_ACCOUNT_NAME), accountType);
					am.getAuthToken(account, authTokenType, getAuthTokenOptions, activity, callback, handler);
				} catch (Exception e) {
					// getResult throws when the add was canceled or failed, and the Account
					// constructor throws on a null name. In those cases the add result itself goes
					// to the caller's callback.
					callback.run(added);
				}
			}, handler);
		}
	}

	Application app;
	AccountManager am;
	ShadowAccountManager accounts;
	ServiceController<TokenHelperService> service;
	IAsusAccountHelper helper;
	/**
	 * JUnit builds a new test instance per test, so results never carry over between tests.
	 */
	Client client = new Client();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		am = AccountManager.get(app);
		accounts = shadowOf(am);
		helper = bind();
	}

	@After
	public void tearDown() {
		// The service is destroyed after each test, so the next setUp binds a fresh one.
		service.destroy();
	}

	/**
	 * Binds TokenHelperService as a client app does. The run plays the binder driver: the client is
	 * handed a binder that only forwards transactions, so calls go through the Proxy and onTransact.
	 */
	IAsusAccountHelper bind() {
		Intent intent = new Intent().setClassName(app, TokenHelperService.class.getName());
		// Only create() runs; onBind is called directly on the next line to get the stub.
		service = Robolectric.buildService(TokenHelperService.class, intent).create();
		final IBinder stub = service.get().onBind(intent);
		// The forwarding Binder has no local interface attached, so asInterface below returns a
		// Proxy rather than the stub, and every call is marshalled.
		IBinder remote = new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return stub.transact(code, data, reply, flags);
			}
		};
		// Tells the shadow application which binder bindService hands out for this intent.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), remote);
		final IBinder[] bound = new IBinder[1];
		app.bindService(intent, new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				bound[0] = binder;
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// onServiceConnected is posted to the main looper, so bound[0] stays null until the looper
		// is idled.
		ShadowLooper.idleMainLooper();
		return IAsusAccountHelper.Stub.asInterface(bound[0]);
	}

	/** Lets the main thread and the service's worker threads run until the condition holds. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds of idle plus 10 ms sleep, about five seconds, before the test fails.
		for (int i = 0; !condition.getAsBoolean(); i++) {
			assertTrue("timed out", i < 500);
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	Account addAccount(String name, String token) {
		Account account = new Account(name, ASUS);
		accounts.addAccount(account);
		// The token is cached in the shadow, so peekAuthToken and the service's lookups find it.
		am.setAuthToken(account, AAE, token);
		return account;
	}

	Map nextResult() throws InterruptedException {
		await(() -> !client.results.isEmpty());
		// Removes the oldest entry, so results are consumed in the order they arrived.
		return client.results.remove(0);
	}

	Intent nextStartedActivity() throws InterruptedException {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity pops from the queue, so the assignment inside the condition keeps
		// the intent it returns.
		await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void existingAccountGivesItsTokenByTypeAndByName() throws Exception {
		addAccount("first@example.com", "token-first");
		addAccount("second@example.com", "token-second");
		assertTrue(helper.isLogin(ASUS));
		assertFalse(helper.isLogin("com.teltario.account.skydriver"));

		// By type, the first account added is the one answered.
		helper.getAuthToken(ASUS, AAE, client);
		Map result = nextResult();
		assertEquals("token-first", result.get(AccountManager.KEY_AUTHTOKEN));
		assertEquals("first@example.com", result.get(AccountManager.KEY_ACCOUNT_NAME));
		// The result carries the token type under KEY_AUTHENTICATOR_TYPES and the action under the
		// command key.
		assertEquals(AAE, result.get(AccountManager.KEY_AUTHENTICATOR_TYPES));
		assertEquals(TokenUtils.TOKEN_ACTION_GET, result.get(TokenUtils.KEY_TOKEN_ACTION_COMMAND));

		helper.getAuthTokenByName("second@example.com", ASUS, AAE, client);
		assertEquals("token-second", nextResult().get(AccountManager.KEY_AUTHTOKEN));

		// login for a type that has an account hands out its token without any screen
		helper.login(ASUS, AAE, client);
		assertEquals("token-first", nextResult().get(AccountManager.KEY_AUTHTOKEN));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void invalidateAndRefreshGoThroughAccountManager() throws Exception {
		final Account account = addAccount("user@example.com", "token-old");
		helper.invalidateAuthToken(ASUS, AAE);
		// Invalidation runs off the calling thread, so the test waits until the cached token is
		// gone.
		await(() -> am.peekAuthToken(account, AAE) == null);

		// The token is put back so refresh has one to invalidate.
		am.setAuthToken(account, AAE, "token-old");
		helper.refreshAuthToken(ASUS, AAE, client);
		await(() -> am.peekAuthToken(account, AAE) == null);
		// Robolectric's AccountManager asks no authenticator, so no token comes back and TokenUtils
		// hands the request to TokenHelperActivity
		Intent intent = nextStartedActivity();
		assertEquals(TokenHelperActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("REFRESH", false));
		// the run plays the authenticator, which signs in again and gives a new token
		am.setAuthToken(account, AAE, "token-new");
		// Creating the activity is enough for it to fetch the token set just before and deliver it
		// to the client.
		Robolectric.buildActivity(TokenHelperActivity.class, intent).create();
		Map result = nextResult();
		assertEquals("token-new", result.get(AccountManager.KEY_AUTHTOKEN));
		assertEquals("user@example.com", result.get(AccountManager.KEY_ACCOUNT_NAME));

		// an old token that cannot be fetched (no token, no authenticator): the callback is told
		accounts.removeAllAccounts();
		accounts.addAccount(new Account("other@example.com", ASUS));
		helper.refreshAuthToken(ASUS, AAE, client);
		assertEquals(TokenUtils.TOKEN_ACTION_RESULT_CANCEL, nextResult().get(TokenUtils.KEY_TOKEN_ACTION_RESULT));
	}

	@Test
	public void loginWithoutAccountRunsAccountManagerFlowUntilCallbackIsRemoved() throws Exception {
		accounts.addAuthenticator(ASUS); // as the app's authenticator service registers it on a device
		assertFalse(helper.isLogin(ASUS));
		// No account exists, so login opens TokenHelperActivity.
		helper.login(ASUS, AAE, client);
		Intent intent = nextStartedActivity();
		assertEquals(TokenHelperActivity.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildActivity(TokenHelperActivity.class, intent).create();
		// the run plays the authenticator's sign-in screen: the user adds the account
		Account account = new Account("new@example.com", ASUS);
		accounts.addAccount(account);
		am.setAuthToken(account, AAE, "token-signed-in");
		Map result = nextResult();
		assertEquals("token-signed-in", result.get(AccountManager.KEY_AUTHTOKEN));
		assertEquals(ASUS, result.get(AccountManager.KEY_ACCOUNT_TYPE));
		assertTrue(helper.isLogin(ASUS));

		// a removed callback is sent nothing more
		accounts.removeAllAccounts();
		helper.login(ASUS, AAE, client);
		intent = nextStartedActivity();
		// The callback is removed before the activity runs, so the token it later fetches has no
		// receiver.
		helper.removeCallback(client);
		final Activity activity = Robolectric.buildActivity(TokenHelperActivity.class, intent).create().get();
		accounts.addAccount(account);
		am.setAuthToken(account, AAE, "token-again");
		// After the activity finishes, one more idle runs any posted delivery before the list is
		// checked empty.
		await(activity::isFinishing);
		ShadowLooper.idleMainLooper();
		assertTrue(client.results.isEmpty());
	}

	@Test
	public void availableCloudsComeFromCloudsProvider() throws Exception {
		// The list matches the clouds provider's answer under the default SKU.
		assertEquals(Arrays.asList("webstorage", "dropbox", "onedrive", "googledrive"), helper.getAvailableCloud());
	}
}
