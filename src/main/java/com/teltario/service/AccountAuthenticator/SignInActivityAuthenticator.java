/*
 * Hands nearly all AccountManager work to a sign-in activity: addAccount, and any getAuthToken
 * without a usable cached token, return an intent for the configured action. That activity later
 * answers through the response object the intent carries. confirmCredentials, editProperties and
 * updateCredentials return null, and hasFeatures reports no features.
 */
package com.teltario.service.AccountAuthenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Answers AccountManager requests for a cloud account type whose sign-in is an activity: with the
 * cached token, or with a KEY_INTENT for the activity's action that carries the response object, so
 * that activity can complete the pending request. The OneDrive, Baidu and au authenticators are this
 * with their own action.
 */
public class SignInActivityAuthenticator extends AbstractAccountAuthenticator
{
	private Context mContext;
	/**
	 * The intent action that loginIntent starts; subclasses only supply it.
	 */
	private String mSignInAction;

	public SignInActivityAuthenticator(Context context, String signInAction) {
		super(context);
		mContext = context;
		mSignInAction = signInAction;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response,
			String accountType, String authTokenType, String[] requiredFeatures,
			Bundle options) throws NetworkErrorException {
		return loginIntent(response, authTokenType, false);
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle options)
			throws NetworkErrorException {
		// Without REFRESH a non-empty cached token is returned; otherwise the sign-in runs again.
		if (options == null || !options.getBoolean("REFRESH")) {
			String existingToken = AccountManager.get(mContext).peekAuthToken(account, authTokenType);
			// An empty cached token counts as missing, so it also leads to the sign-in intent.
			if (existingToken != null && existingToken.length() > 0) {
				Bundle result = new Bundle();
				result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
				result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
				result.putString(AccountManager.KEY_AUTHTOKEN, existingToken);
				return result;
			}
		}
		// REFRESH lets the activity sign in again while the account exists.
		return loginIntent(response, authTokenType, true);
	}

	private Bundle loginIntent(AccountAuthenticatorResponse response, String authTokenType, boolean refresh) {
		// The intent goes back under KEY_INTENT rather than being started here; the caller of the
		// authenticator starts it.
		Intent intent = new Intent(mSignInAction);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		intent.putExtra(AccountManager.KEY_AUTH_TOKEN_LABEL, authTokenType);
		// getAuthToken always passes true, even when it got here only because the cache was empty;
		// addAccount passes false.
		intent.putExtra("REFRESH", refresh);

		Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response,
			Account account, Bundle options) throws NetworkErrorException {
		return null;
	}

	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response,
			String accountType) {
		return null;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		// The label is the token type string itself, unchanged.
		return authTokenType;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response,
			Account account, String[] features) throws NetworkErrorException {
		Bundle result = new Bundle();
		// Every feature query is answered false, whatever features are asked for.
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle options)
			throws NetworkErrorException {
		return null;
	}
}
