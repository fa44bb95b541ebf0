/*
 * Runs the sign-in screen that adds one account of type PARAM_ACCOUNT_TYPE. onCreate builds the
 * authorization request URI. It then either closes at once, when an account of this type already
 * exists and no REFRESH extra asks otherwise, or checks the network. Each later onResume starts
 * the login through AucAuthClient, unless a no-network alert was just shown. On success the
 * account is added and its access token stored, and setResult returns name, type and token,
 * broadcasts them and finishes. The static client and uri are shared by every instance and are
 * also used by logout.
 */
package com.teltario.service.AuCloud;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import java.math.BigInteger;
import java.security.SecureRandom;

import com.teltario.service.AccountAuthenticator.R;
import com.teltario.service.AccountAuthenticator.helper.TokenUtils;
import com.teltario.service.AuCloud.client.AucAuthClient;
import com.teltario.service.AuCloud.client.AucAuthException;
import com.teltario.service.AuCloud.client.AucConnectSession;
import com.teltario.service.AuCloud.client.AucStatus;

public class AucAuthenticatorActivity extends AccountAuthenticatorActivity {
	private final String TAG = this.getClass().getSimpleName();
	
	public static final String PARAM_ACCOUNT_TYPE = "com.teltario.account.aucloud";
    public static final String PARAM_AUTHTOKEN_TYPE = "com.teltario.service.authentication.auc";
    public final static String ARG_AUTH_TYPE = "AUTH_TYPE";
    public final static String ARG_IS_ADDING_NEW_ACCOUNT = "IS_ADDING_ACCOUNT";
    public final static String ARG_ACCOUNT_NAME = "ACCOUNT_NAME";
    public final static String ARG_ACCOUNT_TYPE = "ACCOUNT_TYPE";
    public final static String PARAM_USER_PASS = "USER_PASS";
    
    /**
     * Shared by all instances: invokeAuCloud replaces it on each login, and logout builds one only
     * when none exists yet.
     */
    private static AucAuthClient client;
    
    // app information
    public static final String APP_KEY = "YOUR_APP_KEY";
    private static final String APP_SECRET = "YOUR_APP_SECRET";
    /**
     * Rebuilt by each onCreate, so logout uses the URI from the most recently created instance; it
     * stays null until some instance's onCreate has run.
     */
    private static Uri uri;
    
    private AccountManager mAccountManager;
    private ProgressDialog loadingDialog = null;
    // authorization request parameters
    private String authz_req_ep = "https://oa.connect.auone.jp/net/opi/hny_oauth_rt_net/cca?ID=OpenAPIAcpt";
    private String client_id = "YOUR_CLIENT_ID";
    /**
     * Random 130-bit value written in base 32, at most 26 characters because each digit holds 5
     * bits; each activity instance makes its own and sends it as the state query parameter.
     */
    private String state = new BigInteger(130, new SecureRandom()).toString(32);
    private String response_type = "code";
    private String scope = "user_data_photo_reference user_data_photo_update user_data_photo_upload";
    private String redirect_uri = "asusoahapps://test/";
    
    /**
     * Set when the no-network alert is shown, so that the onResume which follows skips one login
     * attempt.
     */
    private boolean hasAlertDialog = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TokenUtils.setRotatable(this, getResources().getBoolean(R.bool.ratatable));
		// Appends five query parameters to an endpoint that already carries an ID parameter, so
		// the built URI has six in all.
		uri = Uri.parse(authz_req_ep).buildUpon()
				.appendQueryParameter("redirect_uri", redirect_uri)
				.appendQueryParameter("client_id", client_id)
                .appendQueryParameter("scope", scope)
                .appendQueryParameter("state", state)
                .appendQueryParameter("response_type", response_type)
                .build();
		
		mAccountManager = AccountManager.get(getBaseContext());
		
		Account[] accounts = mAccountManager
					.getAccountsByType(AucAuthenticatorActivity.PARAM_ACCOUNT_TYPE);
		Intent in = getIntent();
		boolean isNeedRefresh = in.getBooleanExtra("REFRESH",false);
		
		// At most one account of this type: an existing one ends the activity unless the caller
		// passed REFRESH as true.
		if(null != accounts && accounts.length > 0 && !isNeedRefresh){
			finish();
			Toast.makeText(this,getResources().getString(
							R.string.onedrive_account_only_one_alert),
							Toast.LENGTH_LONG).show();
		}else{
			getActionBar().hide();
			repyLogin();
		}
	}
	
	private void repyLogin(){
		// Only shows the alert; the login itself is started from onResume.
		if(!checkWiFiNetwork()){
			View alertView = View.inflate(this, R.layout.alert_dialog, null);
			TokenUtils.alertWiFiDialog(this, alertView, this.getString(R.string.no_network));
			hasAlertDialog = true;
		}
	}

	// check network status
    private boolean checkWiFiNetwork(){
    	boolean ret = false;
    	
    	ConnectivityManager CM=(ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE); 
    	NetworkInfo info=CM.getActiveNetworkInfo();
    	// Accepts any active network, including one still connecting, not Wi-Fi alone.
    	if(info!=null&&info.isConnectedOrConnecting()) 
    	     ret = true;
    	
    	return ret;
    }
	
	private void invokeAuCloud() {
		client = new AucAuthClient(this.getApplicationContext(), APP_KEY, APP_SECRET, uri);
		client.login(this, new AucAuthClient.AuAuthListener() {
			@Override
			public void onAuthComplete(AucStatus status, AucConnectSession session, Object userState) {
				// Any other status, or a null session, produces no result and leaves the activity
				// open.
				if (status == AucStatus.CONNECTED && session != null) {
					Log.e(TAG, "uid: " + session.getUid()
							+ "state: " + session.getState());
					Account account = new Account(session.getUid(), PARAM_ACCOUNT_TYPE);
					// Adds the account with no password and no user data, then stores the access
					// token under PARAM_AUTHTOKEN_TYPE so AccountManager can hand it back for that
					// token type.
					mAccountManager.addAccountExplicitly(account, null, null);
					mAccountManager.setAuthToken(account, PARAM_AUTHTOKEN_TYPE, session.getAccessToken());
					setResult(session.getUid(), session.getAccessToken());
				}
			}

			@Override
			public void onAuthError(AucAuthException exception, Object userState) {
				// A null exception is ignored and leaves the activity open.
				if (exception != null) {
					Log.e(TAG, "userState: " + userState + " exception: " + exception.toString());
					finish();
				}
			}
		});
	}
	
    // the redirect back to this activity only closes it
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		Log.v(TAG,"<<<<<onNewIntent");
		
		// Any intent delivered to the running activity closes it without reading the intent's
		// data.
		finish();
	}
	
	 @Override
		protected void onResume() {
			super.onResume();
			
			Log.v(TAG,"<<<<<<onResume");
			
			// The first resume after the alert only clears the flag. Any later resume checks the
			// network again and either logs in or returns a result with a null name and token.
			if(hasAlertDialog){
				hasAlertDialog = false;
			}else{
				if(checkWiFiNetwork()){
					invokeAuCloud();
				}else{
					setResult(null, null);
				}
			}
		}
	    
	@Override
	protected void onPause() {
		super.onPause();
		
		Log.v(TAG,"<<<<<<onPause");
		
		if(null != loadingDialog){
			loadingDialog.dismiss();
		}
	}
	
	@Override
	protected void onDestroy() {	
		super.onDestroy();		
		Log.v(TAG,"<<<<<<onDestroy");
	}
	
	private void showToast(String msg){
		Toast error = Toast.makeText(this, msg,  Toast.LENGTH_LONG);
		error.show();
	}
	
    private void setResult(String accountName, String token)
    {
    	// One intent carries the bundle three ways: to the caller through setResult, to the
    	// AccountManager request through setAccountAuthenticatorResult, and to receivers of this
    	// action through sendBroadcast. Null name and token are passed on unchanged.
    	Intent intent = new Intent("com.teltario.accounts.addau");
    	Bundle mResult = new Bundle();
        mResult.putString(AccountManager.KEY_ACCOUNT_NAME, accountName);
        mResult.putString(AccountManager.KEY_ACCOUNT_TYPE, PARAM_ACCOUNT_TYPE);
        mResult.putString(AccountManager.KEY_AUTHTOKEN, token);
        intent.putExtras(mResult);
    	setResult(RESULT_OK, intent);
    	setAccountAuthenticatorResult(mResult);
    	sendBroadcast(intent);
    	finish();
    }
    
    /**
     * With the shown AucAuthClient.logout, the completion callback gets a null session and null
     * userState, so its log branch never runs and onAuthError is never called.
     */
    public void logout(Context context) {
		if (client == null) {
			client = new AucAuthClient(context, APP_KEY, APP_SECRET, uri);
		}
		client.logout(new AucAuthClient.AuAuthListener() {			
			@Override
			public void onAuthError(AucAuthException exception, Object userState) {
				if (exception != null && userState != null) {
					Log.e("AucAuthenticatorActivity", 
							" exception: " + exception.toString()
							+ " userState: " + userState 
							);
				}else{
					finish();
				}
				
			}
			@Override
			public void onAuthComplete(AucStatus status, AucConnectSession session, Object userState) {
				if (status != null && session != null && userState != null){
					Log.e("AucAuthenticatorActivity", 
							"uid: " + session.getUid()
							+ "state: " + session.getState() 
							+ " AucStatus: " + status 
							+ " userState: " + userState 
							);
				}
			}
		},
		null);
	}

}
