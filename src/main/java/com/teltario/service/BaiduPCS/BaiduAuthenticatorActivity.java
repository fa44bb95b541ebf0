/*
 * Adds one Baidu account through the Baidu SDK's login dialog. onCreate finishes at once when an
 * account of this type already exists and no REFRESH extra was passed; otherwise it shows a
 * confirm dialog. Confirm checks the network, runs the SDK authorization, then POSTs for the
 * logged-in user. DefaultRequstListener handles that response: it reads "uname", builds a
 * BaiduResult from the access token and the saved authorize bundle, stores the account and token,
 * and returns them. Every failure path ends in setResult(null, null), which finishes without a
 * success result.
 */
package com.teltario.service.BaiduPCS;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.teltario.service.AccountAuthenticator.R;
import com.teltario.service.AccountAuthenticator.helper.TokenUtils;
import com.teltario.service.BaiduPCS.client.AccessTokenManager;
import com.teltario.service.BaiduPCS.client.AsyncBaiduRunner;
import com.teltario.service.BaiduPCS.client.Baidu;
import com.teltario.service.BaiduPCS.client.BaiduDialog;
import com.teltario.service.BaiduPCS.client.BaiduDialogError;
import com.teltario.service.BaiduPCS.client.BaiduException;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduAuthenticatorActivity extends AccountAuthenticatorActivity {
  public final static String ARG_ACCOUNT_TYPE = "ACCOUNT_TYPE";
  public final static String ARG_ACCOUNT_NAME = "ACCOUNT_NAME";
  public final static String ARG_AUTH_TYPE = "AUTH_TYPE";
  public final static String ARG_IS_ADDING_NEW_ACCOUNT = "IS_ADDING_ACCOUNT";
  
  public static final String PARAM_USER_PASS = "USER_PASS";
  public static final String PARAM_ACCOUNT_TYPE = "com.teltario.account.baidupcs";
  public static final String PARAM_AUTHTOKEN_TYPE = "com.teltario.service.authentication.bd";
  
  private final String TAG = this.getClass().getSimpleName();
  private AccountManager mAccountManager;
  
  /**
   * Set when the no-network dialog is shown, so onResume makes one more login attempt when the
   * user comes back to this activity.
   */
  private boolean hasAlertDialog = false;
  private Baidu baidu = null;
  private Handler mHandler = null;
  /**
   * Bundle from the SDK's onComplete; the user-info listener reads refresh_token and expires_in
   * from it, so it must be set before authorizeComplete runs.
   */
  Bundle mValues = null;
  public static String mbOauth = null;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      mHandler = new Handler();
      TokenUtils.setRotatable(this, getResources().getBoolean(R.bool.ratatable));
      mAccountManager = AccountManager.get(getBaseContext());
      
      // Only one Baidu account is allowed unless a refresh was requested
      Account[] accounts =
              mAccountManager.getAccountsByType(PARAM_ACCOUNT_TYPE);
      // With REFRESH true the existing-account check is skipped and login runs again.
      boolean refresh = getIntent().getBooleanExtra("REFRESH", false);
      if(accounts != null && accounts.length >0 && !refresh){
          finish();
          Toast.makeText(this, getResources().getString(R.string.baidupcs_account_only_one_alert), Toast.LENGTH_LONG).show();
      }else{
          getActionBar().hide();
          // Id 0 reaches onCreateDialog, which builds the same dialog whatever the id.
          showDialog(0);
      }
  }
  
  @Override
  @Deprecated
  protected Dialog onCreateDialog(int id) {
      View v = View.inflate(BaiduAuthenticatorActivity.this, R.layout.baidu_alert_dialog, null);
      AlertDialog builder = new AlertDialog.Builder(this)
      .setPositiveButton(getResources().getString(R.string.confirm),new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              repyLogin();
          }
      } ).create();
      builder.setView(v);
      builder.setTitle(getString(R.string.baidu_alert_title));

      builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

          @Override
          public boolean onKey(DialogInterface dialog, int keyCode,
                  KeyEvent event) {
              // A repeat count of 0 reacts only to the first event of a press. Returning false
              // lets the dialog's own back handling still run.
              if ((keyCode == KeyEvent.KEYCODE_BACK)
                      && (event.getRepeatCount() == 0)) {
                      finish();
              }
              return false;
          }
      });
      // Tapping outside does not close the dialog, so the user leaves it only through confirm or
      // back.
      builder.setCanceledOnTouchOutside(false);
      return builder;
  }
  
  /**
   * With no connection it shows the network alert and sets the flag, leaving the retry to
   * onResume.
   */
  private void repyLogin() {
      if (checkWiFiNetwork()) {
          invokeBaiduSDK();
      } else {
          View v = View.inflate(BaiduAuthenticatorActivity.this, R.layout.alert_dialog, null);
          TokenUtils.alertWiFiDialog(BaiduAuthenticatorActivity.this, v, getString(R.string.no_network));
          hasAlertDialog=true;
      }
  }
  
  /**
   * Each call builds a new Baidu client, with forced login on and confirm-login off. The
   * exception, error and cancel callbacks all end the activity with no result.
   */
  private void invokeBaiduSDK() {
      baidu = new Baidu(Config.BAIDU_SDK_KEY, this);
      boolean isForceLogin = true;
      boolean isConfirmLogin = false;
      baidu.authorize(this, isForceLogin, isConfirmLogin, new BaiduDialog.BaiduDialogListener(){
          @Override
          public void onComplete(Bundle values) {
              // A non-null bundle is kept in mValues before the user lookup starts. A null one
              // shows a stop toast and ends with no result.
              if (values != null) {
                  baidu.init(BaiduAuthenticatorActivity.this);
                  mValues = values;
                  authorizeComplete(baidu);
              } else {
                  showToast(getString(R.string.auth_stop));
                  Log.e(TAG, "Login did not connect. Status is response is null.");
                  setResult(null, null);
              }
          }

          @Override
          public void onBaiduException(BaiduException e) {
              setResult(null, null);
          }

          @Override
          public void onError(BaiduDialogError e) {
              setResult(null, null);
          }
          
          @Override
          public void onCancel() {
              setResult(null, null);
          }
          
      });
  }

  @Override
  protected void onResume() {
      super.onResume();
      // The flag is cleared first, so one alert gives at most one retry. If there is still no
      // network, the activity closes with no result.
      if (hasAlertDialog) {
          hasAlertDialog = false;
          if (checkWiFiNetwork()) {
              invokeBaiduSDK();
          } else {
              setResult(null, null);
              this.finish();
          }
      }
  }

  @Override
  protected void onPause() {
      super.onPause();
      Log.v(TAG, "<<<<<<onPause");
  }

  @Override
  protected void onDestroy() {
      super.onDestroy();
      Log.v(TAG, "<<<<<<onDestroy");
  }
  
  /**
   * True when the active network of any type is connected or connecting. False when there is no
   * active network.
   */
  private boolean checkWiFiNetwork() {
      boolean ret = false;
      ConnectivityManager CM = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = CM.getActiveNetworkInfo();
      if (info != null) {
          if (info.isConnectedOrConnecting()) {
              ret = true;
          }
      }
      return ret;
  }
  
  /**
   * Success needs both values to be non-empty. For example, setResult(null, null) only calls
   * finish, so the caller gets the default result and no authenticator bundle.
   */
  private void setResult(String accountName, String token) {
      if (token != null && token.length() > 0
              && accountName != null && accountName.length() > 0) {
          final Intent intent = new Intent("com.teltario.accounts.addbd");
          final Bundle mResult = new Bundle();
          mResult.putString(AccountManager.KEY_ACCOUNT_NAME, accountName);
          mResult.putString(AccountManager.KEY_ACCOUNT_TYPE, PARAM_ACCOUNT_TYPE);
          mResult.putString(AccountManager.KEY_AUTHTOKEN, token);
          intent.putExtras(mResult);
          setResult(RESULT_OK, intent);
          // AccountAuthenticatorActivity hands this bundle to the AccountManager response when the
          // activity finishes, which the next line triggers.
          setAccountAuthenticatorResult(mResult);
      }
      finish();
  }
  
  private void showToast(final String msg) {
      Toast error = Toast.makeText(this, msg, Toast.LENGTH_LONG);
      error.show();
  }
  
  /**
   * POSTs with no parameters to the logged-in-user endpoint. DefaultRequstListener receives the
   * reply.
   */
  private void authorizeComplete(Baidu baidu) {
      AsyncBaiduRunner runner = new AsyncBaiduRunner(baidu);
      String URL = "https://openapi.baidu.com/rest/2.0/passport/users/getLoggedInUser";
      runner.request(URL, null, "POST", new DefaultRequstListener());
  }
  
  /**
   * Callbacks post their work to mHandler, which was created in onCreate, so account storage and
   * finish run on that thread.
   */
  public class DefaultRequstListener implements AsyncBaiduRunner.RequestListener {

      @Override
      public void onBaiduException(BaiduException arg0) {
          // An SDK exception takes the same path as an I/O failure.
          onIOException(null);
      }

      @Override
      public void onComplete(final String value) {
          mHandler.post(new Runnable(){
              @Override
              public void run(){
                  // A null response leaves the activity open with no result; JSON without "uname"
                  // ends it with none.
                  if (value != null) {
                      try {
                          JSONObject json = new JSONObject(value);
                          // A reply without "uname" throws JSONException, which is caught below
                          // and ends the activity with no result.
                          String accountName = json.getString("uname");  //uname from baidu json value
                          AccessTokenManager atm = baidu.getAccessTokenManager();
                          String accessToken = atm.getAccessToken();
                          // The string concatenation turns a missing expires_in into "null". For
                          // example, token "abc", refresh_token "r" and expires_in "3600"
                          // serialize to
                          // {"ASUS_BAIDUPCS_TOKEN":"abc","ASUS_BAIDUPCS_REFRESH_TOKEN":"r","ASUS_BAIDUPCS_EXPIRES_IN":"3600"}.
                          BaiduResult br = new BaiduResult(accessToken, mValues.getString("refresh_token", null), ""+mValues.getString("expires_in", null));
                          final Account account = new Account(accountName, PARAM_ACCOUNT_TYPE);
                          // The account is added with no password and no user data. The JSON text
                          // from BaiduResult is then stored as its auth token.
                          mAccountManager.addAccountExplicitly(account, null, null);
                          mAccountManager.setAuthToken(account, PARAM_AUTHTOKEN_TYPE, br.toString());
                          // The same JSON text is returned as KEY_AUTHTOKEN.
                          setResult(accountName, br.toString());
                      } catch (JSONException e) {
                          e.printStackTrace();
                          setResult(null, null);
                      }
                  }
              }
          });

      }

      /**
       * A failed user-info request ends the activity with no result, on the main thread.
       */
      @Override
      public void onIOException(IOException arg0) {
          mHandler.post(new Runnable(){
              @Override
              public void run(){
                  setResult(null, null);
              }
          });
      }
      
  }

}
