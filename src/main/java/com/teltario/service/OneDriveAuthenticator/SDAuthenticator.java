package com.teltario.service.OneDriveAuthenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Answers AccountManager for OneDrive accounts. Adding an account, and a token request with no
 * cached token, go through SDAuthenticatorActivity (action com.teltario.accounts.addsd), whose
 * intent carries the response object so the activity can complete the pending request.
 */
public class SDAuthenticator extends AbstractAccountAuthenticator {
	private static final String ACTION_ADD_SD = "com.teltario.accounts.addsd";
	private Context mContext;

	public SDAuthenticator(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response,
			String accountType, String authTokenType, String[] requiredFeatures,
			Bundle options) throws NetworkErrorException {
		Intent intent = new Intent(ACTION_ADD_SD);
		intent.putExtra(AccountManager.KEY_AUTH_TOKEN_LABEL, authTokenType);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);

		Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle options)
			throws NetworkErrorException {
		// Without REFRESH a non-empty cached token is returned; otherwise the activity signs in
		// again, with REFRESH so that the existing account does not stop it.
		if (options == null || !options.getBoolean("REFRESH")) {
			String existingToken = AccountManager.get(mContext).peekAuthToken(account, authTokenType);
			if (existingToken != null && existingToken.length() > 0) {
				Bundle result = new Bundle();
				result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
				result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
				result.putString(AccountManager.KEY_AUTHTOKEN, existingToken);
				return result;
			}
		}
		Intent intent = new Intent(ACTION_ADD_SD);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		intent.putExtra(AccountManager.KEY_AUTH_TOKEN_LABEL, authTokenType);
		intent.putExtra("REFRESH", true);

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
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		return null;
	}

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		return null;
	}

	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response,
			Account account, String[] features) throws NetworkErrorException {
		Bundle result = new Bundle();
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
