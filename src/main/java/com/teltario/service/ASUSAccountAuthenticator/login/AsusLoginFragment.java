/*
 * Collects a username and password, runs two logins in the background through AAELoginTask
 * (AAEAuthenticator first, then AWSLogin), and on the UI thread turns the merged Bundle into
 * either an error message or an AccountManager account holding both auth tokens. Once the account
 * is stored, it either returns the result to the host ASUSAccountLoginActivity and finishes it, or
 * opens AccountIntegrateActivity and finishes when that returns. A private preferences file
 * records login and integrate status; if an earlier login succeeded but integration never did,
 * onCreateView skips the form and goes straight to integration. mUsername, mPassword and mResult
 * are shared by the click handler, the task, the result handler and setResult, so each must be set
 * before the next step reads it.
 */
package com.teltario.service.ASUSAccountAuthenticator.login;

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

import com.teltario.service.ASUSAccountAuthenticator.AAEAuthenticator;
import com.teltario.service.AccountAuthenticator.AESEncryptor;
import com.teltario.service.AccountAuthenticator.AccountIntegrateActivity;
import com.teltario.service.AccountAuthenticator.ConstantValue;
import com.teltario.service.WebStorageAuthenticator.AWSLogin;
import com.teltario.service.AccountAuthenticator.R;

public class AsusLoginFragment extends AccountFragment implements View.OnClickListener, View.OnFocusChangeListener {

    public static String TAG = AsusLoginFragment.class.getSimpleName();
    public static String INTEGRATE_REPLAY = "asus_account_integrate_replay";
    /**
     * Used as the request code when starting AccountIntegrateActivity, and onActivityResult also
     * compares the returned resultCode against it.
     */
    private final int INTEGRATE_REQUESTE_CODE = 100000;
    /**
     * Set from the caller's "authAccount" extra or from the id field on sign-in, then read by the
     * background task on its own thread.
     */
    public String mUsername = null;
    private String mPassword = null;
    private boolean isRemoveAccount = false;
    private CheckBox cb_showPasswd;
    private AutoCompleteTextView id;
    private EditText pw;
    private TextView errorMessage;
    private TextView forgetPassword;
    private Button signinBtn;
    private AccountManager mAccountManager;
    private AlertDialog mAlertAbout;
    private AAELoginTask mAAELoginTask = null;
    private AESEncryptor mEncryptor;
    private Context mContext;
    /**
     * Bundle that setResult adds keys to and returns to the caller, so it must be non-null before
     * setResult runs.
     */
    private Bundle mResult = null;

    private LinearLayout loadingView;
    private ScrollView uiView;
    /**
     * Picks between the reusable dialog and the inline errorMessage text in
     * onAuthenticationFailed.
     */
    private boolean isShowErrorDialog = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "fragment ---- onCreate");
        mContext = getActivity();
        mEncryptor = new AESEncryptor(mContext);
        // Uses the application context so the AccountManager does not hold on to the fragment's
        // activity.
        mAccountManager = AccountManager.get(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "fragment ---- onCreateView");
        View rootView = inflater.inflate(R.layout.asus_login_fragment, container, false);
        initView(rootView);
        loadingView.setVisibility(View.INVISIBLE);
        uiView.setVisibility(View.VISIBLE);
        // Resumes a login that succeeded earlier but was never integrated, showing the spinner
        // instead of the form.
        if (checkLoginStatus()) {
            if (mResult == null) {
                mResult = new Bundle();
            }
            // Gives mPassword a non-null value, because setResult calls trim on it when the
            // integration activity returns.
            mPassword = "";
            loadingView.setVisibility(View.VISIBLE);
            uiView.setVisibility(View.INVISIBLE);
            startIntegrate(true, false, false);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Removes the focus listeners that initView registered on both fields.
        if (id != null) {
            id.setOnFocusChangeListener(null);
        }
        if (pw != null) {
            pw.setOnFocusChangeListener(null);
        }
        mAccountManager = null;
        mEncryptor = null;
        // Dismisses and drops the shared dialog so it does not outlive the fragment.
        if (mAlertAbout != null) {
            mAlertAbout.dismiss();
            mAlertAbout = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "--- onResult ---");
        // setResult already finishes the host activity, so the extra finish below is reached only
        // when resultCode differs from INTEGRATE_REQUESTE_CODE.
        setResult();
        if (resultCode != INTEGRATE_REQUESTE_CODE) {
            getActivity().finish();
        }
    }

    /**
     * Binds every view and listener that the rest of the class uses, so it must run before any
     * visibility or text change.
     */
    private void initView(View rootView) {
        id = (AutoCompleteTextView) rootView.findViewById(R.id.login_id_edit);
        id.setOnClickListener(this);
        id.setOnFocusChangeListener(this);
        pw = (EditText) rootView.findViewById(R.id.login_password_edit);
        pw.setOnFocusChangeListener(this);
        errorMessage = (TextView) rootView.findViewById(R.id.error_message);
        forgetPassword = (TextView) rootView.findViewById(R.id.forget_password);
        forgetPassword.setOnClickListener(this);

        cb_showPasswd = (CheckBox) rootView.findViewById(R.id.login_show_passwd);
        cb_showPasswd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (cb_showPasswd.isChecked()) {
                    pw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the password after the masking change, so
                // typing continues from there.
                setCursor();
            }
        });

        loadingView = (LinearLayout) rootView.findViewById(R.id.loading);
        uiView = (ScrollView) rootView.findViewById(R.id.login_ui);
        signinBtn = (Button) rootView.findViewById(R.id.sign_in);
        signinBtn.setOnClickListener(this);

        // An account name passed in by the caller fills the id field and locks it, so sign-in can
        // only apply to that account.
        Intent intent = getActivity().getIntent();
        mUsername = intent.getStringExtra("authAccount");
        if (mUsername != null) {
            id.setText(mUsername);
            id.setFocusable(false);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.login_id_edit:
                if (hasFocus) {
                    Log.d("ASUSServiceAccountAuthenticator", "show dropdown");
                    id.showDropDown();
                }
                break;
        }
    }

    @Override
    public void onHomeAsUp() {
        // While a login is running, going up cancels the task and shows the form again instead of
        // leaving; a task cancelled this way never reaches onPostExecute.
        if (loadingView.getVisibility() == View.VISIBLE) {
            loadingView.setVisibility(View.GONE);
            uiView.setVisibility(View.VISIBLE);
            if (mAAELoginTask != null) {
                mAAELoginTask.cancel(true);
                mAAELoginTask = null;
            }
        } else {
            super.onHomeAsUp();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_id_edit:
                id.showDropDown();
                break;
            case R.id.forget_password:
                Intent intentForget = new Intent(Intent.ACTION_VIEW, Uri.parse("https://account.example/forgot.aspx"));
                startActivity(intentForget);
                break;
            case R.id.sign_in:
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Copies both fields into the shared members before the task starts, so the
                // background thread reads a fixed snapshot of them.
                imm.hideSoftInputFromWindow(id.getWindowToken(), 0);
                mUsername = id.getText().toString();
                mPassword = pw.getText().toString();
                signinAccount();
                break;
        }
    }

    private void signinAccount() {
        // Clears any earlier error, starts the background login, and hides the form behind the
        // spinner until onAuthenticationResult swaps them back or the flow moves on.
        errorMessage.setText("");
        mAAELoginTask = new AAELoginTask();
        mAAELoginTask.execute();
        loadingView.setVisibility(View.VISIBLE);
        uiView.setVisibility(View.INVISIBLE);
    }

    public void onAuthenticationResult(Bundle result) {
        // The task can finish after the activity is gone or finishing, so the result is dropped in
        // that case.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        String accountType = result.getString("accountType");
        String accountName = result.getString("authAccount");
        String aaeToken = result.getString("com.teltario.asusservice.aae", null);
        String awsToken = result.getString("com.teltario.asusservice.aws", null);
        boolean isASUSAuthFail = result.getBoolean("asus.server.status.auth.failed", false);
        boolean isAWSAuthFail = result.getBoolean("aws.server.status.auth.failed", false);
        boolean isASUSOtherErr = result.getBoolean("asus.server.status.other.err", false);
        boolean isAWSOtherErr = result.getBoolean("aws.server.status.other.err", false);
        // With no account name the result counts as a failure; for example, the empty Bundle from
        // doInBackground gives errorCode 0 and therefore the connection_failed message.
        if (accountName == null || accountName == "" || accountName.length() == 0) {
            onAuthenticationFailed(result.getInt("errorCode"));
        } else {
            // A failure on either side's other-error flag, or neither login succeeding, rejects
            // the result; one success is enough, so a good AAE login with a failed AWS login still
            // adds the account, with its AWS token cleared.
            if (isASUSOtherErr || isAWSOtherErr || ((!result.getBoolean("pref.asus.account.status.aws")) && (!result.getBoolean("pref.asus.account.status.aae")))) {
                onAuthenticationFailed(result.getInt("errorCode"));
            } else {
                // Kept so that setResult, reached now or after integration, can copy the tokens
                // out of it.
                mResult = result;
                final Account account = new Account(accountName, accountType);
                String ssoflag = result.getString("ssoflag", null);
                addAccount(account, aaeToken, awsToken, ssoflag, isASUSAuthFail, isAWSAuthFail);
            }
        }
    }

    /**
     * Stores the encrypted password and the tokens on the account and sets status flags; the login
     * flag is written only when one of the commit calls further down runs.
     */
    public void addAccount(Account account, String aaeToken, String awsToken,
            String ssoflag, boolean isASUSAuthFail, boolean isAWSAuthFail) {
        String encrypted = mEncryptor.encryption(mPassword);
        SharedPreferences statusPref = mContext.getSharedPreferences("pref.asus.account.status", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = statusPref.edit();
        editor.putString("pref.asus.account.login", "SUCCESS");
        // Check the ASUS account is created in the device
        if (mAccountManager.addAccountExplicitly(account, encrypted, null) == false) {
            Log.w(TAG, "===== already has this account, setPassword instead =====");
            mAccountManager.setPassword(account, encrypted);
        }
        if (isRemoveAccount) {
            mAccountManager.setUserData(account, "com.teltario.account.rememberaccount", "remove account");
        } else {
            mAccountManager.setUserData(account, "com.teltario.account.rememberaccount", ConstantValue.REMEMBER_ACCOUNT);
        }
        // A missing token is stored as an empty string, replacing whatever token the account held
        // before.
        if (aaeToken != null) {
            mAccountManager.setAuthToken(account, "com.teltario.asusservice.aae", aaeToken);
            editor.putString("pref.asus.account.status.aae", "SUCCESS");
            editor.commit();
        } else {
            // ASUS login failed, clear the token
            mAccountManager.setAuthToken(account, "com.teltario.asusservice.aae", "");
        }
        if (awsToken != null) {
            mAccountManager.setAuthToken(account, "com.teltario.asusservice.aws", awsToken);
            editor.putString("pref.asus.account.status.aws", "SUCCESS");
            editor.commit();
        } else {
            // AWS login failed, clear the token
            mAccountManager.setAuthToken(account, "com.teltario.asusservice.aws", "");
        }
        if (ssoflag != null) {
            mAccountManager.setUserData(account, "ssoflag", ssoflag);
        }
        // A set ssoflag that is not "0" means integration is already done, so the result goes
        // straight back; otherwise the integration screen is opened along with the two
        // auth-failure flags.
        if (checkIntegrateStatus(ssoflag)) {
            editor.putString("pref.asus.account.integrate", "SUCCESS");
            editor.commit();
            setResult();
        } else {
            startIntegrate(false, isASUSAuthFail, isAWSAuthFail);
        }
    }

    /**
     * Returns true only when login is "SUCCESS" and integrate is not; for example, login "SUCCESS"
     * with integrate null gives true, and both "SUCCESS" gives false.
     */
    private boolean checkLoginStatus() {
        boolean ret = false;
        SharedPreferences statusPref = mContext.getSharedPreferences("pref.asus.account.status", Context.MODE_PRIVATE);
        if (statusPref != null) {
            String login_status = statusPref.getString("pref.asus.account.login", null);
            String integrate_status = statusPref.getString("pref.asus.account.integrate", null);
            boolean loggedInNotIntegrated = (login_status != null && login_status.length() > 0
                    && login_status.equals("SUCCESS")
                    && (integrate_status == null || integrate_status
                    .length() <= 0 || !integrate_status.equals("SUCCESS")));
            if (loggedInNotIntegrated) {
                ret = true;
            }
        }
        return ret;
    }

    private boolean checkIntegrateStatus(String ssoflag) {
        // For example, null or "0" gives false, and "1" gives true.
        return !(ssoflag == null || ssoflag.equalsIgnoreCase("0"));
    }

    /**
     * dIntegrate is true only on the resume path from onCreateView; the activity's result comes
     * back through onActivityResult.
     */
    private void startIntegrate(boolean dIntegrate, boolean isASUSAuthFail, boolean isAWSAuthFail) {
        Intent intent = new Intent(getActivity(), AccountIntegrateActivity.class);
        Bundle options = new Bundle();
        options.putBoolean("asus.server.status.auth.failed", isASUSAuthFail);
        options.putBoolean("aws.server.status.auth.failed", isAWSAuthFail);
        options.putBoolean("aws.asus.direct.integrate", dIntegrate);
        intent.putExtras(options);
        startActivityForResult(intent, INTEGRATE_REQUESTE_CODE);
    }

    private void onAuthenticationFailed(int errCode) {
        loadingView.setVisibility(View.GONE);
        uiView.setVisibility(View.VISIBLE);
        String error;
        // Auth-failed, invalid-service-id and no-user codes show signin_failed; unsupported-area
        // shows service_not_available; any other code, including the 0 that getInt returns for a
        // missing key, shows connection_failed.
        if ((ConstantValue.SERVER_STATUS_AUTH_FAILED == errCode) || (ConstantValue.SERVER_STATUS_INVALID_SERVICE_ID == errCode)
                || (errCode == ConstantValue.SERVER_STATUS_NO_USER_EXIST)) {
            error = getResources().getString(R.string.signin_failed);
        } else if (ConstantValue.SERVER_STATUS_UNSUPPORTED_AREA == errCode) {
            error = getResources().getString(R.string.service_not_available);
        } else {
            error = getResources().getString(R.string.connection_failed);
        }
        if (isShowErrorDialog) {
            showErrorDialog(error);
        } else {
            errorMessage.setText(error);
        }

        Log.d(TAG, "AAE error:" + String.valueOf(errCode));
    }

    private void showErrorDialog(String message) {
        // Built once and reused, so later calls only replace the message before showing it again.
        if (mAlertAbout == null) {
            String strTitle = getResources().getString(R.string.app_name);
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle(strTitle)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(
                            android.R.string.ok,
                            null);
            mAlertAbout = builder.create();
            mAlertAbout.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        mAlertAbout.setMessage(message);
        mAlertAbout.show();
    }

    /**
     * Copies the token whose key matches the host's mAuthTokenLable into "authtoken"; for example,
     * the aws label copies the AWS token, and an unmatched label leaves "authtoken" unset. It then
     * adds the MD5 of the trimmed, lowercased password, returns the Bundle both as the activity
     * result and as the authenticator result, and finishes the activity.
     */
    private void setResult() {
        Intent intent = new Intent("com.teltario.accounts.addasus");
        // Casts the host to ASUSAccountLoginActivity, so this fragment only works inside that
        // activity.
        String authTokenLable = ((ASUSAccountLoginActivity) getActivity()).mAuthTokenLable;
        if ("com.teltario.asusservice.aae".equals(authTokenLable)) {
            mResult.putString("authtoken", mResult.getString("com.teltario.asusservice.aae"));
        } else if ("com.teltario.asusservice.aws".equals(authTokenLable)) {
            mResult.putString("authtoken", mResult.getString("com.teltario.asusservice.aws"));
        }
        mResult.putString("authTokenLabelKey", authTokenLable);
        mResult.putString("password", AESEncryptor.convertToMD5(mPassword.trim().toLowerCase()));
        intent.putExtras(mResult);
        getActivity().setResult(Activity.RESULT_OK, intent);
        ((ASUSAccountLoginActivity) getActivity()).setAccountAuthenticatorResult(mResult);
        Log.v(TAG, "----finish activity");
        getActivity().finish();
    }

    private void setCursor() {
        // Moves the selection to the end of the password text whenever that text is a Spannable.
        CharSequence text = pw.getText();

        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }

    /**
     * Runs both logins one after the other off the main thread and returns a single merged Bundle
     * to onAuthenticationResult.
     */
    public class AAELoginTask extends AsyncTask<Void, Void, Bundle> {

        @Override
        protected Bundle doInBackground(Void... params) {
            Bundle ret = new Bundle();
            // If either value is null, the Bundle stays empty and the result handler treats it as
            // a failure.
            if (mUsername != null && mPassword != null) {
                AAEAuthenticator authentcatorAAE = new AAEAuthenticator(mContext);
                Bundle AAEResult = authentcatorAAE.AAEAuthentication(mUsername, mPassword, 0);
                Log.v(TAG, "******** asus login");
                // An errorCode of 0 means success; only then are the account name and type added,
                // which the result handler needs in order to build the Account.
                if (AAEResult.getInt("errorCode") == 0) {
                    AAEResult.putString("authAccount", mUsername);
                    AAEResult.putString("accountType", "com.teltario.account.asusservice");
                    ret.putBoolean("pref.asus.account.status.aae", true);
                } else {
                    ret.putBoolean("pref.asus.account.status.aae", false);
                }
                // Copies AAE's keys into the merged result first, so any key that AWSResult also
                // carries, such as errorCode, ends up with AWS's value.
                ret.putAll(AAEResult);
                AWSLogin awsLogin = new AWSLogin(mContext);
                Bundle AWSResult = awsLogin.authenticate(mUsername, mPassword);
                if (AWSResult.getInt("errorCode") == 0) {
                    AWSResult.putString("authAccount", mUsername);
                    AWSResult.putString("accountType", "com.teltario.account.asusservice");
                    Log.v(TAG, "******** aws login");
                    ret.putBoolean("pref.asus.account.status.aws", true);
                } else {
                    ret.putBoolean("pref.asus.account.status.aws", false);
                }
                // Merged last, so AWS values override AAE values for keys the two results share.
                ret.putAll(AWSResult);
            }
            return ret;
        }

        @Override
        protected void onPostExecute(Bundle result) {
            onAuthenticationResult(result);
        }
    }
}
