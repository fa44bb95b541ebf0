/*
 * Runs the interactive sign-in that adds this app's single account of type PARAM_ACCOUNT_TYPE for
 * the Android account framework. onCreate turns the request away when such an account already
 * exists, unless the intent carries REFRESH; otherwise onResume starts the Live login once a
 * network is up. A connected session leads to a "me" profile request. The user name from that
 * profile becomes the account name, and the session tokens are saved as that account's auth token
 * in SDResult's JSON text form. Every outcome goes through setResult(String, String), which
 * reports success only when both name and token are non-empty and always finishes the activity.
 */
package com.teltario.service.OneDriveAuthenticator;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.teltario.service.AccountAuthenticator.R;
import com.teltario.service.AccountAuthenticator.helper.TokenUtils;
import com.teltario.service.OneDriveAuthenticator.client.LiveAuthClient;
import com.teltario.service.OneDriveAuthenticator.client.LiveAuthException;
import com.teltario.service.OneDriveAuthenticator.client.LiveAuthListener;
import com.teltario.service.OneDriveAuthenticator.client.LiveConnectClient;
import com.teltario.service.OneDriveAuthenticator.client.LiveConnectSession;
import com.teltario.service.OneDriveAuthenticator.client.LiveOperation;
import com.teltario.service.OneDriveAuthenticator.client.LiveOperationException;
import com.teltario.service.OneDriveAuthenticator.client.LiveOperationListener;
import com.teltario.service.OneDriveAuthenticator.client.LiveStatus;

import java.util.Arrays;

import org.json.JSONObject;

public class SDAuthenticatorActivity extends AccountAuthenticatorActivity {
    /**
     * Static, so it is shared by every instance and by the static logout; logout reuses the client
     * from the last login in this process when there is one.
     */
    private static LiveAuthClient mAuthClient = null;
    
    public final static String ARG_ACCOUNT_TYPE = "ACCOUNT_TYPE";
    public final static String ARG_AUTH_TYPE = "AUTH_TYPE";
    public final static String ARG_ACCOUNT_NAME = "ACCOUNT_NAME";
    public final static String ARG_IS_ADDING_NEW_ACCOUNT = "IS_ADDING_ACCOUNT";
    public final static String PARAM_USER_PASS = "USER_PASS";
    public final static String PARAM_ACCOUNT_TYPE = "com.teltario.account.skydriver";
    public final static String PARAM_AUTHTOKEN_TYPE = "com.teltario.service.authentication.sd";
    
    private ProgressDialog loadingDialog = null;
    private AccountManager mAccountManager;  
    private final String TAG = this.getClass().getSimpleName(); 

    /**
     * Set when the no-network alert is shown, so the onResume that follows right after onCreate
     * skips login once instead of finishing the activity underneath the alert.
     */
    private boolean hasAlertDialog = false;
    
   
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        TokenUtils.setRotatable(this, this.getResources().getBoolean(R.bool.ratatable));
        mAccountManager = AccountManager.get(getBaseContext());

        Account []accounts = mAccountManager.getAccountsByType(PARAM_ACCOUNT_TYPE);
        
        //Max account limitation
        boolean refresh = getIntent().getBooleanExtra("REFRESH", false);
        // Only one account of this type is allowed; the REFRESH extra, false by default, bypasses
        // the check so an existing account can sign in again.
        if(accounts != null &&  accounts.length > 0 && !refresh) {
            // finish() returns at once, so the toast below is still shown.
            finish();
            Toast.makeText(SDAuthenticatorActivity.this, 
                    getResources().getString(R.string.onedrive_account_only_one_alert),
                    Toast.LENGTH_LONG).show();            
        }
        else{
             this.getActionBar().hide();
             repyLogin();
        }
    }

    private void repyLogin() { 
        // With no network an alert is shown and the flag is raised; with a network nothing happens
        // here, and onResume starts the login.
        if(!checkWiFiNetwork()){
            View v = View.inflate(this, R.layout.alert_dialog, null);
            TokenUtils.alertWiFiDialog(this, v, this.getString(R.string.no_network));
            hasAlertDialog = true;
        }
    }
    
    /**
     * Legacy dialog built for any id; its positive button repeats the network check through
     * repyLogin.
     */
    @Deprecated
    @Override 
    protected Dialog onCreateDialog(int id) { 
      return new AlertDialog.Builder(this) 
                .setTitle("\ufffd\u0536\ufffd\ufffd\u5cbc\ufffd\ufffd") 
                .setPositiveButton("\u0237\ufffd\ufffd", new DialogInterface.OnClickListener() { 
                 public void onClick(DialogInterface dialog, int whichButton) { 
                  repyLogin(); 
                 } 
                }).create(); 
    }
    
    private void invokeSkyDriveSDK(){
        // A new client replaces the shared static one on every login attempt, and logout later
        // signs out through that same client.
        mAuthClient = new LiveAuthClient(getApplicationContext(), "YOUR_LIVE_CLIENT_ID");
        mAuthClient.login(this,
                Arrays.asList(Config.SCOPES), new LiveAuthListener() {   
            @Override
            public void onAuthError(LiveAuthException exception, Object userState) {
                Log.v(TAG, SDAuthenticatorActivity.this.getString(R.string.auth_stop));
                if (exception != null && exception.getMessage() != null){
                    Log.e(TAG, exception.getMessage());
                }
                // Passing a null name and token makes setResult finish the activity without
                // reporting an account.
                setResult(null, null);
            }

            @Override
            public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
                // Only a CONNECTED status goes on to the profile request; any other status ends
                // the flow without an account.
                if (status == LiveStatus.CONNECTED) {
                    requestMe(session);
                }
                else{
                    //Alert Error 
                    showToast(SDAuthenticatorActivity.this.getString(R.string.auth_stop));
                    Log.e(TAG, "Login did not connect. Status is " + status + ".");
                    setResult(null, null);
                }
            }
        });
    }

    
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // The flag absorbs only the first resume after the alert appears. On a later resume the
        // flow logs in if the network is now up, and finishes with no account if it is not.
        if(hasAlertDialog) hasAlertDialog = false;
        else if(checkWiFiNetwork()) invokeSkyDriveSDK();
        else setResult(null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.v(TAG, "<<<<<<onPause");
        //Close Progress Dialog
        if(loadingDialog != null )loadingDialog.dismiss();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "<<<<<<onDestroy");
    }

    
    private boolean checkWiFiNetwork(){
        boolean ret = false;
        // Any active network type that is connected or connecting counts; a null active network
        // means offline.
        ConnectivityManager CM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = CM.getActiveNetworkInfo();
        if (info != null && info.isConnectedOrConnecting()) ret=true; 
        return ret;
    }
        
   
    private void requestMe(final LiveConnectSession session){

        final LiveConnectClient connectClient = new LiveConnectClient(session);
        // The token text is built from this session before the profile request; the expiry is the
        // getTime() value of getExpiresIn(), written as a decimal string.
        SDResult sdr = new SDResult(session.getAccessToken(), session.getRefreshToken(), session.getExpiresIn().getTime()+"");
        final String authtoken = sdr.toString();
        connectClient.getAsync("me", new LiveOperationListener() {
            public void onError(LiveOperationException exception, LiveOperation operation) {
                showToast(SDAuthenticatorActivity.this.getString(R.string.auth_stop));
                if (exception != null && exception.getMessage() != null){
                    Log.e(TAG, exception.getMessage());
                }
                setResult(null, null);             
            }

           
            public void onComplete(LiveOperation operation) {
                JSONObject result = operation.getResult();
                // A result that holds an error key is treated as failure: its code and message are
                // logged and no account is added.
                if (result.has("error")) {
                    JSONObject error = result.optJSONObject("error");
                    String code = error.optString("code");
                    String message = error.optString("message");
                    showToast(SDAuthenticatorActivity.this.getString(R.string.auth_stop));
                    Log.e(TAG, code + ": " + message);
                    setResult(null, null); 
                } else {
                    Log.v(TAG, ">>>>Get User Data>>>" + result);
                    // The profile's user name becomes the account name. The account is added with
                    // no password and no user data, and the SDResult JSON text is stored under
                    // PARAM_AUTHTOKEN_TYPE.
                    User user = new User(result);
                    String accountName = user.getName();
                    Account account = new Account(accountName, PARAM_ACCOUNT_TYPE);
                    mAccountManager.addAccountExplicitly(account, null, null);  
                    mAccountManager.setAuthToken(account, PARAM_AUTHTOKEN_TYPE, authtoken); 
                    
                    setResult(accountName, authtoken);                                                  
                }
            }
        });

        
    }

    
    private void setResult(String accountName, String  token){
        // A null or empty name or token means failure, so no result bundle or intent is set before
        // finishing.
        if(token == null || token.length() <= 0 
                || accountName == null || accountName.length() <= 0){
        
        }else{
            Intent intent = new Intent("com.teltario.accounts.addsd");
            Bundle mResult = new Bundle();
            mResult.putString(AccountManager.KEY_ACCOUNT_NAME, accountName);
            mResult.putString(AccountManager.KEY_ACCOUNT_TYPE, PARAM_ACCOUNT_TYPE);
            mResult.putString(AccountManager.KEY_AUTHTOKEN, token);
            intent.putExtras(mResult);
            setResult(RESULT_OK, intent);
            // Hands the bundle to AccountAuthenticatorActivity, which delivers it to the
            // AccountManager caller when the activity finishes.
            setAccountAuthenticatorResult(mResult);
        }
        // Runs on both branches, so every call ends the activity.
        finish();
    }
    
    private void showToast(String msg){
        Toast error = Toast.makeText(SDAuthenticatorActivity.this, msg, Toast.LENGTH_LONG);
        error.show();
    }
    
    public static void logout(Context context){
        // A client is created only when no login has run in this process. Both callbacks ignore
        // the outcome, so callers get no signal of success or failure.
        if(mAuthClient == null) mAuthClient = new LiveAuthClient(context, "YOUR_LIVE_CLIENT_ID");
        mAuthClient.logout(new LiveAuthListener() {   

            @Override
            public void onAuthError(LiveAuthException exception, Object userState) {
                //no need to do anything          
            }

            @Override
            public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
                //no need to do anything
            }

        });
    }
}
