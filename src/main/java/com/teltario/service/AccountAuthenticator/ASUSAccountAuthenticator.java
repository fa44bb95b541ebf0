/*
 * Answers AccountManager's requests for this app's accounts. Adding an account, confirming
 * credentials and updating them all return a Bundle that holds an INENT_ACTION_ADD_ASUS intent.
 * AccountManager launches that intent, and the login screen finishes the request through the
 * response attached to it. getAuthToken returns a cached token. On a REFRESH request it instead
 * decrypts the stored password with AESEncryptor, logs in through AAEAuthenticator or AWSLogin
 * according to the token type, and stores the new token. Otherwise it falls back to the same login
 * intent. Before an account is removed, the status values that AccountIntegrateActivity reads are
 * cleared.
 */
package com.teltario.service.AccountAuthenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.teltario.service.ASUSAccountAuthenticator.AAEAuthenticator;
import com.teltario.service.WebStorageAuthenticator.AWSLogin;

public class ASUSAccountAuthenticator extends AbstractAccountAuthenticator
{
	private String TAG = "Authenticator"; 
	private Context mContext;
	/**
	 * Turns the password that AccountManager stores for an account back into plain text, so
	 * getAuthToken can send it to a login service.
	 */
	private AESEncryptor mEncryptor;
	
	public ASUSAccountAuthenticator( Context context,
			ASUSAccountApplication myapp ) {
		super(context);
		mContext = context;
		mEncryptor = new AESEncryptor(mContext);
	}
	
	@Override
	public Bundle addAccount(AccountAuthenticatorResponse response,
			String accountType, String authTokenType, String[] requiredFeatures,
			Bundle options) throws NetworkErrorException {
		
		Intent intent = new Intent(ConstantValue.INENT_ACTION_ADD_ASUS);
		
		if(options != null){
			// getBoolean gives false when the AOLINK key is absent, so the flag reaches the intent
			// only when the caller set it to true.
			boolean integrateOnly = options.getBoolean(ConstantValue.AOLINK);
			if(integrateOnly){
				intent.putExtra(ConstantValue.AOLINK, integrateOnly);
			}
			
			// The account list is copied only when the caller supplied one; a missing key gives
			// null and adds no extra.
			String[] accountList = options.getStringArray(ConstantValue.KEY_ACCOUNT_LIST);
			if(accountList != null){
				intent.putExtra(ConstantValue.KEY_ACCOUNT_LIST, accountList);
			}
		}
		
		intent.putExtra(AccountManager.KEY_AUTH_TOKEN_LABEL, authTokenType);
		// The intent is returned in KEY_INTENT rather than started here. AccountManager launches
		// it, and the response extra lets the login screen deliver the final result to the
		// original caller.
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		
		Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}
	
	@Override
	public Bundle confirmCredentials(AccountAuthenticatorResponse response,
			Account account, Bundle options) throws NetworkErrorException {
		
		Log.d(TAG, "Authenticator::confirmCredentials");
		
		// Confirming credentials uses the same sign-in action, with the account name added so the
		// request is tied to that account.
		Intent intent = new Intent(ConstantValue.INENT_ACTION_ADD_ASUS);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
		
		Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}
	
	@Override
	public Bundle editProperties(AccountAuthenticatorResponse response,
			String accountType) {
		return null;
	}
	
	@Override
	public Bundle getAuthToken(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle options)
			throws NetworkErrorException {
		
		Log.d(TAG, "getAuthToken: " + authTokenType);
		
		AccountManager am = AccountManager.get(mContext);
		// The password is decrypted once here and shared by both refresh paths; a null result
		// skips the refresh and leads to the login intent below.
		String password = mEncryptor.decryption(am.getPassword(account));

		Bundle result = null;
		// There are three outcomes. With REFRESH set and a decrypted password, a known token type
		// triggers a fresh login. Without REFRESH, a non-empty cached token is returned. Anything
		// else, such as an unknown type, a null password or no cached token, returns the login
		// intent built below.
		if (options != null && options.getBoolean("REFRESH")) { 
			if(password != null){
				if(true == authTokenType.equals(ConstantValue.TOKEN_TYPE_AAE)){
					AAEAuthenticator authenticatorAAE = new AAEAuthenticator(mContext);
					// GET_TOKEN is passed as the mode, and the Bundle it returns becomes the
					// result itself.
					result = authenticatorAAE.AAEAuthentication(account.name, password, ConstantValue.GET_TOKEN);
					// The AAE result carries its token under the TOKEN_TYPE_AAE key; it is handed on
					// under KEY_AUTHTOKEN too, where AccountManager and TokenUtils read it.
					am.setAuthToken(account, authTokenType, result.getString(ConstantValue.TOKEN_TYPE_AAE));
					result.putString(AccountManager.KEY_AUTHTOKEN, result.getString(ConstantValue.TOKEN_TYPE_AAE));
					return result;
					
				} else if(true == authTokenType.equals(ConstantValue.TOKEN_TYPE_AWS)){
					AWSLogin awsLogin = new AWSLogin(mContext);
					result = awsLogin.authenticate(account.name, password);
					// Example: a refresh for TOKEN_TYPE_AWS logs in with the account name and
					// password and reads the token stored under TOKEN_TYPE_AWS. It caches that
					// token so later non-refresh calls find it through peekAuthToken, then adds
					// the standard name, type and token keys.
					String token = result.getString(ConstantValue.TOKEN_TYPE_AWS) ;
					am.setAuthToken(account, authTokenType, token);
					result.putString(AccountManager.KEY_AUTHTOKEN, token);
					result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
					result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
					return result;
					
				}
			}
			
		} else {
			// peekAuthToken only reads AccountManager's cache; an empty string is treated the same
			// as no token.
			String existingToken = am.peekAuthToken(account, authTokenType);
			if(existingToken != null && existingToken.length() > 0){
				result = new Bundle();
				result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
				result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
				result.putString(AccountManager.KEY_AUTHTOKEN, existingToken);
				
				return result;
			}
		}
		
		Intent intent = new Intent(ConstantValue.INENT_ACTION_ADD_ASUS);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
		intent.putExtra(AccountManager.KEY_AUTH_TOKEN_LABEL, authTokenType);
		// Tells the login screen whether a refresh was asked for; this is false when options is
		// null or lacks the flag.
		intent.putExtra("REFRESH", options != null && options.getBoolean("REFRESH", false));
		
		Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		
		return bundle;
	}
	

	@Override
	public String getAuthTokenLabel(String authTokenType) {
		Log.d(TAG, "Authenticator::getAuthTokenLabel" + authTokenType);
		// For example, "com.teltario.asusservice.aws" gives "Access com.teltario.asusservice.aws". A null
		// type gives null.
		return authTokenType != null ? "Access " + authTokenType : null;
	}
	
	@Override
	public Bundle hasFeatures(AccountAuthenticatorResponse response,
			Account account, String[] features) throws NetworkErrorException {
		
		final Bundle result = new Bundle();
		// Every feature query answers false, whichever features are listed.
		result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
		return result;
	}
	
	@Override
	public Bundle updateCredentials(AccountAuthenticatorResponse response,
			Account account, String authTokenType, Bundle options)
			throws NetworkErrorException {
		
		Log.d(TAG, "Authenticator::updateCredentials");
		
		// Updating credentials also goes through the sign-in action, carrying the account name and
		// the requested token type.
		Intent intent = new Intent(ConstantValue.INENT_ACTION_ADD_ASUS);
		intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
		intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name);
		intent.putExtra(AccountManager.KEY_AUTH_TOKEN_LABEL, authTokenType);
		
		Bundle bundle = new Bundle();
		bundle.putParcelable(AccountManager.KEY_INTENT, intent);
		return bundle;
	}
	
	@Override
	public Bundle getAccountRemovalAllowed(
			AccountAuthenticatorResponse response,
			Account account) throws NetworkErrorException {
		
		Log.v(TAG, "> logout and remove");
		
		// Clears the login, integrate and both status values in the file that
		// AccountIntegrateActivity checks, so a later status check finds nothing. putString with
		// null removes the key, and commit writes synchronously before removal goes ahead.
		SharedPreferences mPref = mContext.getSharedPreferences(ConstantValue.PREF_AAE_AWS_STATUS, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mPref.edit();
		mEditor.putString(ConstantValue.PREF_AAE_AWS_LOGIN, null);
		mEditor.putString(ConstantValue.PREF_AAE_AWS_INTEGRATE, null);
		mEditor.putString(ConstantValue.PREF_AAE_STATUS, null);
		mEditor.putString(ConstantValue.PREF_AWS_STATUS, null);
		mEditor.commit();
		
		// The superclass default answers that removal is allowed.
		return super.getAccountRemovalAllowed(response, account);
	}
}
