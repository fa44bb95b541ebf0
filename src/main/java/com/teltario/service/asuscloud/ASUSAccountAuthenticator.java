/*
 * Implements the Android account authenticator for this app's accounts. Most requests are answered
 * with an Intent for the "com.teltario.accounts.addasus" action, so the framework can show a login
 * screen. getAuthToken is the only method that contacts a service. When the "REFRESH" option is
 * set, it decrypts the stored password with AESEncryptor, gets a new token through
 * AAEAuthenticator or AWSLogin depending on the token type, and stores that token with
 * AccountManager.setAuthToken; otherwise it returns the token cached in AccountManager. Any path
 * that yields no token falls back to the login Intent.
 */
package com.teltario.service.asuscloud;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.teltario.service.asuscloud.client.AESEncryptor;
import com.teltario.service.asuscloud.client.AWSLogin;

/**
 * This class is an implementation of AbstractAccountAuthenticator for
 * authenticating accounts in the com.teltario.account domain.
 *
 */
public class ASUSAccountAuthenticator extends AbstractAccountAuthenticator {
	private String TAG = "Authenticator";
	private Context mContext;
	/**
	 * Decrypts the password that AccountManager holds for an account; it is created once, with the
	 * authenticator's context.
	 */
	private AESEncryptor mEncryptor;
	
	public ASUSAccountAuthenticator(Context context) {
		super(context);
		mContext = context;
		mEncryptor = new AESEncryptor(mContext);
	}

	/**
	 * The user has requested to add a new account to the system. We return an
	 * intent that will launch our login screen.
	 */
	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
			String authTokenType, String[] requiredFeatures, Bundle options)
			throws NetworkErrorException {
		// Only an Intent is returned; the account itself is not created here.
		final Intent intent = new Intent("com.teltario.accounts.addasus");
		
		if (options != null) {
			// getBoolean yields false for a missing key, so the extra is added only when the
			// option is explicitly true.
			boolean AOLink = options.getBoolean("AOLink");
			if(AOLink == true)
			{
				intent.putExtra("AOLink", AOLink);
			}
			
			// The account list is forwarded only when the caller supplied one.
			String[] accountList = options.getStringArray("com.teltario.account.list");
			if(accountList != null)
			{
				intent.putExtra("com.teltario.account.list", accountList);
			}
		}
	
		// The token type and the response object travel with the Intent so the login screen can
		// answer the original request.
		intent.putExtra("authTokenLabelKey", authTokenType);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		final Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);

		return bundle;
	}

	/**
	 * Ask the authenticator to verify the user's password. We return an intent
	 * that launches the login screen for the given account.
	 */
	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response,
			Account account, Bundle options) throws NetworkErrorException {
		Log.d(TAG, "Authenticator::confirmCredentials");
		final Intent intent = new Intent("com.teltario.accounts.addasus");
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		// Passes the account name so the login screen knows which account to confirm.
		intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
		final Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	/**
	 * This method is called when the user edits the account in the settings
	 * screen. We don't currently support editing of accounts so just return
	 * null.
	 */
	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
		// Returning null means no editing screen is offered.
		return null;
	}

	/**
	 * Ask the authenticator for an authtoken. When the "REFRESH" option is set,
	 * we retrieve a new token with the password stored in the account manager,
	 * cache and return it. Otherwise we return the cached token if there is
	 * one. If neither works, we return an intent to bring up our login page.
	 */
	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
			String authTokenType, Bundle options) throws NetworkErrorException {
	
		final AccountManager am = AccountManager.get(mContext);
		// The stored password is decrypted on every call, even when only the cached token is used.
		String password = mEncryptor.decryption(am.getPassword(account));
		Bundle bundle = null;
		// Without options, or without REFRESH set, only the cached token is considered.
		if(options != null && options.getBoolean("REFRESH")){
			if(password != null){
				
				//Handle authenticate with AAE
				if(true == authTokenType.equals("com.teltario.asusservice.aae"))
				{
					AAEAuthenticator authenticatorAAE = new AAEAuthenticator(mContext);
					bundle = authenticatorAAE.AAEAuthentication(account.name, password, ConstantValue.GET_TOKEN);
					// The AAE result Bundle is returned as is, so any "errorCode" or "ssoflag"
					// entries reach the caller alongside KEY_AUTHTOKEN.
					am.setAuthToken(account, authTokenType, bundle.getString("com.teltario.asusservice.aae"));
					bundle.putString(AccountManager.KEY_AUTHTOKEN,
							bundle.getString("com.teltario.asusservice.aae", null));
					return bundle;
				}
				
				//Handle authenticate with AWS
				if(true == authTokenType.equals("com.teltario.asusservice.aws"))
				{
					AWSLogin awsLogin = new AWSLogin(mContext);
					// The AWS token is read from the "com.teltario.asusservice.aws" key; unlike
					// the AAE branch, this one adds the account name and type.
					bundle = awsLogin.authenticate(account.name, password);
					
					String tokenString = bundle.getString("com.teltario.asusservice.aws");
					am.setAuthToken(account, authTokenType, tokenString);
					bundle.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
					bundle.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
					
					return bundle;
				}
			}
		}else{
		      // Try the cached auth token first
		      final String cachedToken = am.peekAuthToken(account, authTokenType);
		      // An empty cached string counts as no token.
		      if (cachedToken != null && cachedToken.length()>0) {
		    	final Bundle result = new Bundle();
		        result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
		        result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
		        result.putString(AccountManager.KEY_AUTHTOKEN, cachedToken);
		        return result;
		      }
		}

		// If we get here, no token could be returned - so we need to
		// re-prompt the user for their credentials with the login screen.
		final Intent intent = new Intent("com.teltario.accounts.addasus");
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		intent.putExtra("key.asus.login.user.id", account.name);
		intent.putExtra(AccountManager.KEY_AUTH_TOKEN_LABEL, authTokenType);
		
		bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		
		return bundle;
	}
	
	/**
	 * Returns "Access " followed by the token type, or null if there is no type.
	 */
	@Override
	public String getAuthTokenLabel(String authTokenType) {
		// For example, "x" gives the label "Access x".
		return authTokenType != null ? "Access " + authTokenType : null;
	}

	/**
	 * We don't currently support checking the features of an asus account, so we
	 * just return false.
	 */
	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account,
			String[] features) throws NetworkErrorException {
		final Bundle result = new Bundle();
		// The result is always false, whatever features are asked for.
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}

	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
			String authTokenType, Bundle options) throws NetworkErrorException {
		Log.d(TAG, "Authenticator::updateCredentials");
		// Carries the same extras as the fallback Intent in getAuthToken, so both open the login
		// screen with the same information.
		final Intent intent = new Intent("com.teltario.accounts.addasus");
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		intent.putExtra("key.asus.login.user.id", account.name);
		intent.putExtra(AccountManager.KEY_AUTH_TOKEN_LABEL, authTokenType);
		
		final Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}

	@Override
	  public Bundle getAccountRemovalAllowed (
			  AccountAuthenticatorResponse response,
			  Account account)
			  throws NetworkErrorException
			  {
			  // Defers entirely to the framework's default decision.
			  return super.getAccountRemovalAllowed(response,
			    account);
		}
	}
