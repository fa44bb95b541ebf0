/*
 * Drives the sign-in screen: ASUSLoginTask runs the AAEAuthenticator and AWSLogin calls on a
 * worker thread and folds them into one situation code. onAuthenticationResult then either shows
 * an error on the form or stores the account in AccountManager. A fully integrated login returns
 * its result to the host and finishes it; otherwise AccountIntegrateActivity is started and
 * onActivityResult completes the flow. mUsername and mPassword are set by the click handler before
 * the task reads them, and mResult must be set by a successful login before setResult runs.
 */
package com.teltario.service.asuscloud.client;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltario.service.asuscloud.AAEAuthenticator;
import com.teltario.service.asuscloud.ASUSAccountLoginActivity;
import com.teltario.service.asuscloud.AccountIntegrateActivity;
import com.teltario.service.asuscloud.ConstantValue;
import com.teltario.service.AccountAuthenticator.R;

import net.obmevia.utility.MD5;

import org.json.JSONException;
import org.json.JSONObject;

public class AsusLoginFragment extends AccountFragment implements View.OnClickListener , View.OnFocusChangeListener {

    public static String TAG = AsusLoginFragment.class.getSimpleName();
    public static String INTEGRATE_REPLAY = "asus_account_integrate_replay";

    private ScrollView uiView;
    private LinearLayout loadingView;

    private AutoCompleteTextView id;
    private EditText pw;
    private TextView errorMessage;
    private TextView forgetPassword;
    private CheckBox cb_showPasswd;
    private Button signinBtn;

    private Context mContext;
    private AlertDialog mAlertAbout;
    private AccountManager mAccountManager;
    private AESEncryptor mEncryptor;

    /**
     * Preset from the launching intent when an existing account is re-entered, and replaced with
     * the typed id on every sign-in click.
     */
    public String mUsername = null;
    private String mPassword = null;
    private boolean isRemoveAccount = false;

    private ASUSLoginTask mASUSLoginTask = null;
    /**
     * Holds the last successful login bundle. setResult dereferences it, which holds up because
     * integration is only started after a successful login has stored it here.
     */
    private Bundle mResult = null;

    private boolean isShowErrorDialog = false;
    /**
     * Token type requested by the host activity; setResult uses it to pick which of the two tokens
     * becomes the standard auth token.
     */
    private String mAuthTokenLable = null;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        mContext = getActivity();
        mEncryptor = new AESEncryptor(mContext);
        mAccountManager = AccountManager.get(getActivity().getApplicationContext());
        // The host must be an ASUSAccountLoginActivity, or this cast throws ClassCastException.
        mAuthTokenLable = ((ASUSAccountLoginActivity)getActivity()).getmAuthTokenLable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View rootView = inflater.inflate(R.layout.asus_login_fragment, container, false);
        initView(rootView);
        // The form starts visible and the loading panel hidden; the two are swapped while a login
        // runs.
        loadingView.setVisibility(View.INVISIBLE);
        uiView.setVisibility(View.VISIBLE);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The parent onDestroy may call onHomeAsUp, which this class overrides to read
        // loadingView, so it runs before the fields below are cleared.
        super.onDestroy();
        Log.d(TAG,"onDestroy");

        if (id != null) {
            id.setOnFocusChangeListener(null);
        }
        if (pw != null) {
            pw.setOnFocusChangeListener(null);
        }
        mAccountManager = null;
        mEncryptor = null;
        // Dismissing the cached error dialog keeps it from staying on screen after the fragment is
        // gone.
        if (mAlertAbout != null) {
            mAlertAbout.dismiss();
            mAlertAbout = null;
        }
    }

    /**
     * Receives the outcome of the integration activity started by startIntegrate. The login result
     * is published first, so the host carries it even when it finishes here. Only a result code
     * equal to INTEGRATE_REQUESTE_CODE leaves the host open.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        setResult();
        if (resultCode != ConstantValue.INTEGRATE_REQUESTE_CODE) {
            getActivity().finish();
        }
    }

    private void initView(View rootView){
        id = (AutoCompleteTextView) rootView.findViewById(R.id.login_id_edit);
        id.setOnClickListener(this);

        pw = (EditText) rootView.findViewById(R.id.login_password_edit);
        errorMessage = (TextView) rootView.findViewById(R.id.error_message);
        forgetPassword = (TextView) rootView.findViewById(R.id.forget_password);
        forgetPassword.setOnClickListener(this);

        cb_showPasswd = (CheckBox) rootView.findViewById(R.id.login_show_passwd);
        // Switches the password field between plain and masked display as the box is ticked or
        // cleared.
        cb_showPasswd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {  
                if(cb_showPasswd.isChecked()){
                    pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else{
                    pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }  
                // Moves the caret back to the end of the password after the display change.
                setCursor();
            }   
        });        

        loadingView = (LinearLayout)rootView.findViewById(R.id.loading);
        uiView = (ScrollView)rootView.findViewById(R.id.login_ui);
        signinBtn = (Button)rootView.findViewById(R.id.sign_in);
        signinBtn.setOnClickListener(this);

        // The extra "authAccount" matches the standard AccountManager account name key. When it is
        // present the id is filled in and the field made unfocusable, so only the password can be
        // entered.
        mUsername = getActivity().getIntent().getStringExtra("authAccount");
        if (mUsername != null) {
            id.setText(mUsername);
            id.setFocusable(false);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.login_id_edit && hasFocus) {
            Log.d("ASUSServiceAccountAuthenticator", "show dropdown");
            id.showDropDown();
        }
    }

    /**
     * While a login is in progress, going up returns to the form and cancels the task instead of
     * leaving the page; AsyncTask does not call onPostExecute for a task cancelled before it
     * finishes. With the form showing, the parent switches to the startup page.
     */
    public void onHomeAsUp() {
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
            uiView.setVisibility(View.VISIBLE);

            if(mASUSLoginTask != null) {
                mASUSLoginTask.cancel(true);
                mASUSLoginTask = null;
            }
        } else {
            super.onHomeAsUp();
        }
    }

    @Override
    public void onClick(View v) {

        int resId = v.getId();

        if (R.id.login_id_edit == resId){

            id.showDropDown();         

        } else if (R.id.forget_password == resId){

            Intent intentForget =  new Intent(Intent.ACTION_VIEW, Uri.parse("https://account.example/forgot.aspx"));  
            startActivity(intentForget); 

        }else if(R.id.sign_in == resId){

            // The keyboard is hidden before the form is swapped for the loading panel.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(id.getWindowToken(), 0);

            // get user input id
            mUsername = id.getText().toString();
            // get user input password
            mPassword = pw.getText().toString();

            // Both credentials were captured into fields first because the worker thread reads
            // them from there; the task only checks them for null, so empty input is still sent to
            // both logins.
            signinAccount();

        }

    }
    
    // enter sign in state
    private void signinAccount(){
        // Clears any earlier error before a new attempt. Each call creates a fresh task because an
        // AsyncTask runs only once, and the reference is kept so onHomeAsUp can cancel it.
        errorMessage.setText("");
        // do "login" , "get token" ,exchange token
        mASUSLoginTask = new ASUSLoginTask();
        mASUSLoginTask.execute();
        loadingView.setVisibility(View.VISIBLE);
        uiView.setVisibility(View.INVISIBLE);

    }

    /**
     * Runs on the UI thread with the task's bundle, and does nothing if the host is gone or
     * finishing.
     */
    public void onAuthenticationResult(Bundle result) {

        if (getActivity() != null && !getActivity().isFinishing()) {

            String accountType = result.getString(AccountManager.KEY_ACCOUNT_TYPE);
            String accountName = result.getString(AccountManager.KEY_ACCOUNT_NAME);
            // A missing situation reads as LOGINFAIL, so a bundle without it is treated as a
            // failure.
            int situation = result.getInt("pref.asus.account.login.situation", ConstantValue.LOGINFAIL);

            // A failed task bundle carries only an error code and no account name, so it takes the
            // failure branch below.
            if (null != accountName && accountName != ""
                    && accountName.length() != 0) {
                if (situation == ConstantValue.LOGINFAIL) {
                    onAuthenticationFailed(result.getInt(AccountManager.KEY_ERROR_CODE));
                } else {
                    // Kept for setResult, which runs either right after the account is added or
                    // when integration returns.
                    mResult = result;
                    Account account = new Account(accountName, accountType);
                    addAccount(account, result , situation);
                }
            } else {
                onAuthenticationFailed(result.getInt(AccountManager.KEY_ERROR_CODE));
            } 
        }
    }
    
    // add ASUS Cloud account
    public void addAccount (Account account , Bundle result , int situation) {
        
        // Unlike storeToken, which encrypts a digest, the typed password itself is encrypted here
        // and kept as the account password.
        String encrypted = mEncryptor.encryption(mPassword);
        String aaeToken = result.getString("com.teltario.asusservice.aae", null);
        String awsToken = result.getString("com.teltario.asusservice.aws", null);
        String ssoflag = result.getString("ssoflag", null);
        
        // The situation is saved to private preferences before the account is written, so readers
        // of that preference file see the latest login state.
        SharedPreferences statusPref = mContext.getSharedPreferences(
                "pref.asus.account.status", Context.MODE_PRIVATE);
        SharedPreferences.Editor atEditor = statusPref.edit();
        atEditor.putInt("pref.asus.account.login.situation", situation);
        atEditor.commit();

        // addAccountExplicitly returns false when the account already exists, and then only its
        // password is replaced.
        if (!mAccountManager.addAccountExplicitly(account, encrypted, null)) {
            Log.w(TAG, "===== already has this account, setPassword instead =====");
            mAccountManager.setPassword(account, encrypted);
        }        
        
        if (isRemoveAccount) {
            mAccountManager.setUserData(account, "com.teltario.account.rememberaccount", "remove account");
        } else {
            mAccountManager.setUserData(account, "com.teltario.account.rememberaccount", ConstantValue.REMEMBER_ACCOUNT);
        }
        // Both tokens are stored even after a partial login; the failed side holds the placeholder
        // built by the task.
        mAccountManager.setAuthToken(account, "com.teltario.asusservice.aae", aaeToken);
        mAccountManager.setAuthToken(account, "com.teltario.asusservice.aws", awsToken);
        // The flag is written only when the login result carried one; otherwise any earlier value
        // is left as it was.
        if(ssoflag != null) {
            mAccountManager.setUserData(account, "ssoflag", ssoflag);
        }
        // integration complete
        if(situation == ConstantValue.INTEGRATED) {
            // A fully integrated login needs no further step, so the result is returned and the
            // host closes.
            setResult();
            // finish ASUSAccountLoginActivity
            getActivity().finish();
        } else {
            // Otherwise the login is marked in preferences and integration is started; its outcome
            // comes back through onActivityResult.
            atEditor.putBoolean("is_login", true);
            atEditor.commit();
            startIntegrate();
        }
    }
    
    /**
     * The request code is the one the integration flow uses for this activity's result.
     */
    private void startIntegrate() {
        Intent intent = new Intent(getActivity(), AccountIntegrateActivity.class);
        startActivityForResult(intent, ConstantValue.INTEGRATE_REQUESTE_CODE);
    }

    //provide for the errorcode
    private void onAuthenticationFailed(int errcode) {
        // Restores the form so the user can retry, then maps the server code to one of three
        // messages: failed sign-in for bad credentials, an invalid service id or no such user;
        // service not available for an unsupported area; and connection failure for anything else.
        loadingView.setVisibility(View.GONE);
        uiView.setVisibility(View.VISIBLE);
        String error;
        // distinguish Authentication error type
        if (ConstantValue.SERVER_STATUS_AUTH_FAILED == errcode 
                || ConstantValue.SERVER_STATUS_INVALID_SERVICE_ID == errcode
                || ConstantValue.SERVER_STATUS_NO_USER_EXIST == errcode) {
            error = getResources().getString(R.string.signin_failed); 
        } else if (ConstantValue.SERVER_STATUS_UNSUPPORTED_AREA == errcode) {
            error = getResources().getString(R.string.service_not_available);
        } else {
            error = getResources().getString(R.string.connection_failed);
        }

        if (isShowErrorDialog) {
            showErrorDialog(error);
        } else {
            errorMessage.setText(error);
        }

        Log.d(TAG,"AAE error:" + String.valueOf(errcode));
    }

    private void showErrorDialog(String message) {
        // The dialog is built once and cached; later calls only replace its message, and onDestroy
        // dismisses it.
        if (mAlertAbout == null) {
            AlertDialog.Builder builder;
            String strTitle = getResources().getString(R.string.asusaccount_app_name);
            builder = new AlertDialog.Builder(mContext);
            builder.setIconAttribute(android.R.attr.alertDialogIcon)
            .setTitle(strTitle)
            .setMessage(message)
            .setCancelable(false).setPositiveButton(android.R.string.ok, null);
            mAlertAbout = builder.create();
            // The window type is set once, before the dialog is first shown.
            mAlertAbout.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        mAlertAbout.setMessage(message);
        mAlertAbout.show();
    }

    /**
     * Builds the reply for the host from mResult. If mAuthTokenLable names neither token type, no
     * standard auth token is added. The password is added as a digest of the trimmed, lower-cased
     * input.
     */
    private void setResult() {

        Intent intent = new Intent("com.teltario.accounts.addasus");

        if ("com.teltario.asusservice.aae".equals(mAuthTokenLable))
            mResult.putString(AccountManager.KEY_AUTHTOKEN, mResult.getString("com.teltario.asusservice.aae"));
        else if ("com.teltario.asusservice.aws".equals(mAuthTokenLable))
            mResult.putString(AccountManager.KEY_AUTHTOKEN, mResult.getString("com.teltario.asusservice.aws"));
        mResult.putString("authTokenLabelKey", mAuthTokenLable);		
        mResult.putString("password", AESEncryptor.convertToMD5(mPassword.trim().toLowerCase()));
        intent.putExtras(mResult);

        // The same bundle is handed to the host both as its activity result and as its
        // authenticator result.
        getActivity().setResult(Activity.RESULT_OK, intent);
        ((ASUSAccountLoginActivity)getActivity()).setAccountAuthenticatorResult(mResult);
    }

    /**
     * Puts the caret at the end of the password text; text that is not spannable is left alone.
     */
    private void setCursor() {
        CharSequence text = pw.getText();
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable)text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * Runs both logins one after the other on a worker thread and returns one bundle for
     * onAuthenticationResult.
     */
    public class ASUSLoginTask extends AsyncTask<Void, Void, Bundle> {
        @Override
        protected Bundle doInBackground(Void... param) {

            // Stays empty if either credential is null.
            Bundle ret = new Bundle();
            boolean integrated = false;
            boolean AAEToken = false;
            //AAE login
            if (mUsername != null && mPassword != null) {
                AAEAuthenticator authentcatorAAE = new AAEAuthenticator(
                        mContext);
                Bundle AAEResult = authentcatorAAE.AAEAuthentication(
                        mUsername, mPassword , ConstantValue.ADD_ACCOUNT);
                // The flag from the AAEAuthenticator result decides below whether that side
                // produced a token.
                String ssoflag = AAEResult.getString("ssoflag",null);

                //AWS login
                AWSLogin awsLogin =  new AWSLogin(mContext);
                Bundle AWSResult = awsLogin.authenticate(mUsername, mPassword);

                //get AAE Token flag
                if("0".equalsIgnoreCase(ssoflag)) {
                    // "0" marks only a token from AAEAuthenticator, "0,1" also marks the account
                    // as integrated, and any other value, including null, counts as no token.
                    AAEToken = true;
                }
                else if("0,1".equalsIgnoreCase(ssoflag)) {
                    integrated = true;
                    AAEToken = true;
                }
                //get AWS Token flag
                boolean AWSToken = isAWSLogined(AWSResult);

                // 1: complete, 2: incomplete, 3: failed
                int situation;
                // Example: flag "0,1" with AWSLogin success gives INTEGRATED. Flag "0,1" with
                // AWSLogin failure gives LOGINFAIL, because an integrated result without the
                // second token fits neither earlier case. Flag "0" with AWSLogin failure, or no
                // flag with AWSLogin success, gives UNINTEGRATED.
                if(integrated && AWSToken) {
                    situation = ConstantValue.INTEGRATED;
                }
                else if((integrated == false) && (AAEToken || AWSToken)) {
                    situation = ConstantValue.UNINTEGRATED;
                }
                else {
                    situation = ConstantValue.LOGINFAIL;
                }
                
                // put placeholder error tokens for the failed login
                if(AAEToken == false) {
                    // At most one placeholder is written because the AAEAuthenticator side is
                    // checked first; when both sides fail the situation is LOGINFAIL and neither
                    // result is passed on.
                    String aaeToken = "@@" + AESEncryptor.convertToMD5(mPassword.toLowerCase()) + "@@" + "error";
                    AAEResult.putString("com.teltario.asusservice.aae", aaeToken);
 
                } else if (AWSToken == false) {
                    // The placeholder mirrors a real token, with "null" fields and the token
                    // "error", so the stored data has a value for this type.
                    JSONObject awsToken = new JSONObject();
                    try {
                        awsToken.put("serviceGateway", "null");
                        awsToken.put("webRelay", "null");
                        awsToken.put("password", MD5.encode(mPassword.trim().toLowerCase()));
                        awsToken.put("infoRelay", "null");
                        awsToken.put("token", "error");
                        awsToken.put("expireDate", "null");
                        awsToken.put("packageDisplay", "null");
                    } catch (JSONException ex) {
                        throw new RuntimeException(ex);
                    }
                    AWSResult.putString("com.teltario.asusservice.aws", awsToken.toString());
                }

                if (situation == ConstantValue.LOGINFAIL){
                    // A failed login returns only this error code and no account name.
                    ret.putInt(AccountManager.KEY_ERROR_CODE,  1);
                }
                else {
                    ret.putString(AccountManager.KEY_ACCOUNT_NAME, mUsername);
                    ret.putString(AccountManager.KEY_ACCOUNT_TYPE, "com.teltario.account.asusservice");
                    // Later puts win on duplicate keys, so a key present in both results keeps the
                    // AWSLogin value; the ssoflag entry read by addAccount travels in from the
                    // AAEAuthenticator result.
                    ret.putAll(AAEResult);
                    ret.putAll(AWSResult);
                    //add situation to ret
                    ret.putInt("pref.asus.account.login.situation" , situation);		
                }

            }

            return ret;
        }

        @Override
        protected void onPostExecute(Bundle result) {
            // Runs on the UI thread after doInBackground, unless the task was cancelled.
            onAuthenticationResult(result);

        }

        private boolean isAWSLogined(Bundle AWSResult) {
            // True only when the error code equals SERVER_STATUS_SUCCESS; a missing code reads as
            // 0 through getInt.
            return (AWSResult.getInt(AccountManager.KEY_ERROR_CODE) == ConstantValue.SERVER_STATUS_SUCCESS);
        }
    }
}
