/*
 * Routes authentication-token requests from remote callers through the Android AccountManager and
 * two helper activities, then sends each result back to the caller that asked. A caller registers
 * an IAsusAccountCallback and then asks for a token, a login or a refresh. The singleton looks up
 * an account of the requested type and either fetches a token directly or starts a helper activity
 * when there is no account or the user must step in. Every request carries the callback's hashCode
 * as KEY_CALLBACK_ID. Results come back either directly through feedBack or as a Message to
 * mMessenger, and feedBack matches the id against the registered callbacks. getInstance must run
 * before any other member, because it sets the shared context and AccountManager.
 */
package com.teltario.service.AccountAuthenticator.helper;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.teltario.service.AccountAuthenticator.R;

import java.util.HashMap;
import java.util.Objects;

/**
 * Process-wide singleton. mContext and mAccountManager are static and are replaced on every
 * getInstance call, so all work uses the context from the most recent caller. The static
 * setRotatable and alertWiFiDialog helpers use none of this state.
 */
@SuppressLint("NewApi")
public class TokenUtils {

    private String TAG = this.getClass().getSimpleName();

    /**
     * Bundle key naming the action a bundle describes; every result bundle built here sets it to
     * TOKEN_ACTION_GET.
     */
    public static final String KEY_TOKEN_ACTION_COMMAND = "TOKEN_ACTION_COMMAND";
    public static final String TOKEN_ACTION_GET = "token_action_get";

    public static final String TOKEN_ACTION_DROPBOX = "token_action_dropbox";
    private static final String ACTION_DROPBOX_LOGIN_START = "com.teltario.service.AccountAuthenticator.DbxLoginStart";
    /**
     * Settings.System keys that hold the stored account name and token for
     * ASUS_DROPBOX_ACCOUNT_TYPE, read instead of asking AccountManager.
     */
    private static final String TOKEN_SETTING_PROVIDER_USER = "dropbox_account";
    private static final String TOKEN_SETTING_PROVIDER_KEY = "dropbox_token";
    public static final String ASUS_DROPBOX_ACCOUNT_TYPE = "com.dropbox.android.account";
    public static final String ASUS_GOOGLE_ACCOUNT_TYPE = "com.google";

    public static final String KEY_MSG_WHAT = "asus_account_msg_what";
    public static final String KEY_MESSENGER_REPLYTO = "asus_account_messenger_replyTo";
    private Messenger mMessengerReplyTo;
    private int mMsgWhat;
    private String mAccountType;

    public static final String TOKEN_ACTION_ISLOGIN = "token_action_is_login";
    public static final String TOKEN_ACTION_LOGIN = "token_action_login";
    public static final String TOKEN_ACTION_REFRESH = "token_action_refresh";
    public static final String TOKEN_ACTION_INVALIDATE = "token_action_invalidate";

    /**
     * Holds callback.hashCode(), the only link between a request and its recipient. If two
     * registered callbacks share a hash code, getCallbackByHashCode returns the one with the
     * higher list index.
     */
    public static final String KEY_CALLBACK_ID = "key_callback_id";
    public static final String KEY_TOKEN_ACTION_RESULT = "KEY_TOKEN_ACTION_RESULT";
    /**
     * Value placed under KEY_TOKEN_ACTION_RESULT whenever a flow ends without a token, whether
     * from a user cancel or a failure.
     */
    public static final String TOKEN_ACTION_RESULT_CANCEL = "token_action_result_cancel";

    /**
     * Set to null by cleanCallbacks and recreated on demand by initParams or registerCallBack, so
     * every reader checks it for null.
     */
    private RemoteCallbackList<IAsusAccountCallback> mRemoteCallbackList = new RemoteCallbackList<IAsusAccountCallback>();

    private static AccountManager mAccountManager;
    private static Context mContext;

    private static TokenUtils tokenUtilInstance;

    private TokenUtils() {
    }

    /**
     * Creates the instance on first use and rebinds the context and AccountManager on every call,
     * including later ones.
     */
    public static TokenUtils getInstance(Context context) {
        if (tokenUtilInstance == null) {
            tokenUtilInstance = new TokenUtils();
        }
        tokenUtilInstance.initParams(context);
        return tokenUtilInstance;
    }

    private void initParams(Context context) {
        mContext = context;
        mAccountManager = AccountManager.get(context);
        if (mRemoteCallbackList == null) {
            mRemoteCallbackList = new RemoteCallbackList<IAsusAccountCallback>();
        }
    }

    /**
     * Synchronized with unRegisterCallback, cleanCallbacks and getCallbackByHashCode, so none of
     * them swaps or kills the list while another is iterating it.
     */
    public synchronized void registerCallBack(IAsusAccountCallback callback) {
        if (mRemoteCallbackList == null) {
            mRemoteCallbackList = new RemoteCallbackList<IAsusAccountCallback>();
        }
        mRemoteCallbackList.register(callback);
    }

    public synchronized void unRegisterCallback(IAsusAccountCallback callback) {
        Log.v(TAG, "*******unregister ---- callback");
        if (mRemoteCallbackList != null) {
            mRemoteCallbackList.unregister(callback);
        }
    }

    /**
     * After kill, every pending result is dropped by feedBack until a callback registers again.
     */
    public synchronized void cleanCallbacks() {
        Log.v(TAG, "*******clear ---- all callbacks");
        if (mRemoteCallbackList != null) {
            mRemoteCallbackList.kill();
        }
        mRemoteCallbackList = null;
    }

    /**
     * Passing no name makes getAvailableAccount pick the first account of the type.
     */
    public void getAuthToken(String accountType, String type, IAsusAccountCallback callback) {
        getAuthTokenByName(null, accountType, type, callback);
    }

    /**
     * A null callback makes this do nothing. If no account matches, including a given name that is
     * not found, the login flow starts instead of a token fetch. An existing account is asked for
     * its token without a refresh.
     */
    public void getAuthTokenByName(String accountName, String accountType, String type, IAsusAccountCallback callback) {
        if(callback != null){
            Account account = getAvailableAccount(accountName, accountType, type);
            if (account == null) {
                addNewAccount(accountType, type, callback);
            } else {
                getExistingAccountAuthToken(account, type, callback);
            }
        }
    }

    /**
     * Passes a null callback, so getExistingAccountAuthToken returns at once. Only the cached
     * token is invalidated, and no caller is notified.
     */
    public void invalidateAuthToken(String accountType, String type) {
        Account account = getAvailableAccount(null, accountType, type);

        if (account != null) {
            invalidateAuthToken(account, type, null);
        }
    }

    /**
     * Invalidates the cached authentication token for the passed in
     * account and tries to freshly generate one.
     *
     * @param account the account to invalidate
     */
    private void invalidateAuthToken(final Account account,final String type, final IAsusAccountCallback callback) {
        // Tokens for this type live in Settings, not AccountManager. A refresh therefore skips
        // invalidation and goes through getExistingAccountAuthToken with refresh set, which starts
        // a new login.
        if (account.type.equals(ASUS_DROPBOX_ACCOUNT_TYPE)) {
            getExistingAccountAuthToken(account, type, true, callback);
        } else {
            // Fetches the current cached token with no activity or callback. getResult blocks, so
            // it is read on a new worker thread rather than the calling thread.
            final AccountManagerFuture<Bundle> future = mAccountManager.getAuthToken(account, type, null, null, null, null);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        String authtoken = future.getResult().getString(AccountManager.KEY_AUTHTOKEN);
                        // The token is invalidated before the refreshed fetch; otherwise
                        // AccountManager could return the same cached token again.
                        mAccountManager.invalidateAuthToken(account.type, authtoken);
                        getExistingAccountAuthToken(account, type, true, callback);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (e.getMessage() != null)
                            Log.e(TAG, e.getMessage());
                        // The caller is told that no new token comes, as when the user cancels.
                        if (callback != null) {
                            Bundle result = new Bundle();
                            result.putString(KEY_TOKEN_ACTION_COMMAND, TOKEN_ACTION_GET);
                            result.putString(AccountManager.KEY_AUTHENTICATOR_TYPES, type);
                            result.putString(KEY_TOKEN_ACTION_RESULT, TOKEN_ACTION_RESULT_CANCEL);
                            result.putInt(KEY_CALLBACK_ID, callback.hashCode());
                            feedBack(result);
                        }
                    }
                }
            }
            ).start();
        }
    }

    /**
     * Sends the user to a login activity. The reply Messenger and the callback's hash code travel
     * in the extras so the activity's result can reach feedBack. The callback must be non-null.
     */
    private void addNewAccount(String accountType, String type, IAsusAccountCallback callback) {

        Bundle options = new Bundle();
        options.putParcelable(KEY_MESSENGER_REPLYTO, mMessenger);

        options.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
        options.putString(AccountManager.KEY_AUTHENTICATOR_TYPES, type);

        String command = TOKEN_ACTION_LOGIN;
        // The Google account type gets the literal "token_action_login_mutil" command in place of
        // TOKEN_ACTION_LOGIN; the helper activity uses it to choose its flow.
        if (accountType.equals(ASUS_GOOGLE_ACCOUNT_TYPE)) {
            command = "token_action_login_mutil";
        }
        options.putString(KEY_TOKEN_ACTION_COMMAND, command);
        options.putInt(KEY_CALLBACK_ID, callback.hashCode());

        Intent intent = new Intent();

        // ASUS_DROPBOX_ACCOUNT_TYPE opens DbxLoginActivity; every other type opens
        // TokenHelperActivity.
        if (accountType.equals(ASUS_DROPBOX_ACCOUNT_TYPE)) {
            intent.setPackage("com.teltario.service.AccountAuthenticator");
            intent.setClassName("com.teltario.service.AccountAuthenticator", "com.teltario.service.DropboxAuthenticator.DbxLoginActivity");
        }
        else{
            intent.setPackage("com.teltario.service.AccountAuthenticator");
            intent.setClassName("com.teltario.service.AccountAuthenticator", "com.teltario.service.AccountAuthenticator.helper.TokenHelperActivity");
        }
        intent.putExtras(options);
        // FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity. CLEAR_TASK
        // replaces any earlier helper task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Returns nothing to a null callback. For ASUS_DROPBOX_ACCOUNT_TYPE the token comes from
     * Settings, and any mismatch or a refresh leads to a new login. Other types ask AccountManager
     * with notifyAuthFailure true; a null handler means the reply runs on the main thread.
     */
    private void getExistingAccountAuthToken(Account account, String type, boolean refresh, IAsusAccountCallback callback) {
        if(callback != null){
            Bundle options = new Bundle();
            options.putBoolean("REFRESH", refresh);
            if (account.type.equals(ASUS_DROPBOX_ACCOUNT_TYPE)) {
                if (refresh) {
                    addNewAccount(ASUS_DROPBOX_ACCOUNT_TYPE, null, callback);
                } else {
                    String accountName = Settings.System.getString(mContext.getContentResolver(), TOKEN_SETTING_PROVIDER_USER);
                    String authtoken = Settings.System.getString(mContext.getContentResolver(), TOKEN_SETTING_PROVIDER_KEY);
                    // Example: the stored name "u1" equals account.name "u1" and the token is
                    // non-empty, so the result is delivered at once. A stored name of "u2", or an
                    // empty token, falls through to a new login.
                    if (authtoken != null  && authtoken.length() > 0 && accountName != null && accountName.equals(account.name)) {
                        Bundle bnd = new Bundle();
                        bnd.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                        bnd.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
                        bnd.putString(AccountManager.KEY_AUTHTOKEN, authtoken);
                        bnd.putString(KEY_TOKEN_ACTION_COMMAND, TOKEN_ACTION_GET);
                        // Add authTokenType back to the bundle
                        bnd.putString(AccountManager.KEY_AUTHENTICATOR_TYPES, type);
                        bnd.putInt(KEY_CALLBACK_ID, callback.hashCode());
                        feedBack(bnd);
                    } else {
                        addNewAccount(ASUS_DROPBOX_ACCOUNT_TYPE, null, callback);
                    }
                }
            } else {
                // Outcomes: a non-empty token is merged into the result and delivered. A missing
                // token or an AuthenticatorException starts the user-intervention activity, and
                // nothing is delivered yet. Any other exception is delivered as a cancel.
                mAccountManager.getAuthToken(account, type, options, true,
                                             new AccountManagerCallback<Bundle>() {
                    public void run(AccountManagerFuture<Bundle> future) {
                        Bundle result = new Bundle();
                        result.putString(KEY_TOKEN_ACTION_COMMAND, TOKEN_ACTION_GET);
                        // Add authTokenType back to the bundle
                        result.putString(AccountManager.KEY_AUTHENTICATOR_TYPES, type);
                        result.putInt(KEY_CALLBACK_ID, callback.hashCode());

                        boolean sign = false;
                        try {
                            Bundle bnd = future.getResult();
                            if ((bnd.getString(AccountManager.KEY_AUTHTOKEN) != null) &&
                                        (bnd.getString(AccountManager.KEY_AUTHTOKEN).length() > 0)) {
                                sign = true;
                                result.putAll(bnd);
                                Log.v(TAG, "******** token in AccountManager.getAuthToken().getresult");
                            } else {
                                Log.v(TAG, "******** No token in AccountManager.getAuthToken().getresult");
                                // sign stays false here, because the reply will later come from
                                // the helper activity through mMessenger.
                                handleUserIntervention(account, type, refresh, callback);
                            }
                        } catch (AuthenticatorException e) {
                            handleUserIntervention(account, type, refresh, callback);
                        } catch (Exception e) {
                            sign = true;
                            //if call back come with the Exception, it means that user cancel the flow.
                            result.putString(KEY_TOKEN_ACTION_RESULT, TOKEN_ACTION_RESULT_CANCEL);
                            Log.e(TAG, TOKEN_ACTION_RESULT_CANCEL);
                        }
                        if (sign) {
                            Log.v(TAG, "********token feedback");
                            feedBack(result);
                        }
                    }
                }, null);
            }
        }
    }

    /**
     * Starts TokenHelperActivity for an existing account whose token needs user action. The reply
     * comes back as a Message to mMessenger, which IncomingHandler passes to feedBack. No package
     * is set on this intent, only the class name.
     */
    private void handleUserIntervention(Account account, String type, Boolean refresh, IAsusAccountCallback callback) {
        Bundle options = new Bundle();
        options.putParcelable(KEY_MESSENGER_REPLYTO, mMessenger);
        options.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
        options.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);

        // Add authTokenType back to the bundle
        options.putString(AccountManager.KEY_AUTHENTICATOR_TYPES, type);

        options.putString(KEY_TOKEN_ACTION_COMMAND, TOKEN_ACTION_GET);

        options.putBoolean("REFRESH", refresh);

        options.putInt(KEY_CALLBACK_ID, callback.hashCode());

        Intent intent = new Intent();
        intent.setClassName("com.teltario.service.AccountAuthenticator", "com.teltario.service.AccountAuthenticator.helper.TokenHelperActivity");
        intent.putExtras(options);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }

    private void getExistingAccountAuthToken(Account account, String type, IAsusAccountCallback callback) {
        getExistingAccountAuthToken(account, type, false, callback);
    }

    /**
     * With no account, this goes straight to the login flow. The Google type always opens the
     * helper activity with the multi command, even when accounts exist. Other types just fetch the
     * first account's token.
     */
    public void login(String accountType, String type, IAsusAccountCallback callback) {
        if (!hasAccount(accountType)) {
            addNewAccount(accountType, type, callback);
        } else {
            Bundle options = new Bundle();
            options.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
            options.putString(AccountManager.KEY_AUTHENTICATOR_TYPES, type);
            options.putInt(KEY_CALLBACK_ID, callback.hashCode());
            if (accountType.equals(ASUS_GOOGLE_ACCOUNT_TYPE)) {
                options.putParcelable(KEY_MESSENGER_REPLYTO, mMessenger);
                options.putString(KEY_TOKEN_ACTION_COMMAND, "token_action_login_mutil");
                Intent intent = new Intent();
                intent.setClassName("com.teltario.service.AccountAuthenticator", "com.teltario.service.AccountAuthenticator.helper.TokenHelperActivity");
                intent.putExtras(options);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                mContext.startActivity(intent);
            } else {
                getAuthToken(accountType, type, callback);
            }
        }
    }

    /**
     * Reports only whether any account of the type exists, not whether it holds a valid token.
     */
    public Boolean isLogin(String accountType) {
        return hasAccount(accountType);
    }

    public void refreshAuthToken(String accountType, String type, IAsusAccountCallback callback) {
        refreshAuthTokenByName(null, accountType, type, callback);
    }

    /**
     * If no account matches, nothing happens and the callback is never notified.
     */
    public void refreshAuthTokenByName(String accountName, String accountType, String type, IAsusAccountCallback callback) {
        Account account = getAvailableAccount(accountName, accountType, type);
        if (account != null) {
            invalidateAuthToken(account, type, callback);
        }
    }

    public boolean hasAccount(String accountType) {
        Account[] accounts = mAccountManager.getAccountsByType(accountType);
        return accounts.length != 0;
    }

    /**
     * A Handler built by the default constructor binds to the looper of the thread that creates
     * the instance, so the first getInstance call must come from a thread with a looper. It
     * receives the result bundles that helper activities send to mMessenger.
     */
    @SuppressLint("HandlerLeak")
    private Handler IncomingHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle options = msg.getData();
            feedBack(options);
        }
    };

    /**
     * Every bundle value is turned into a string for the remote callback. For example, the int
     * KEY_CALLBACK_ID 12345 becomes "12345", and a null value stays null. A result with no
     * matching registered callback is dropped.
     */
    private void feedBack(Bundle bnd){
        int callerId = bnd.getInt(KEY_CALLBACK_ID);
        IAsusAccountCallback callback = getCallbackByHashCode(callerId);
        if (callback != null) {
            HashMap<String, String> data = new HashMap<String, String>();
            for (String key : bnd.keySet()) {
                data.put(key, Objects.toString(bnd.get(key), null));
            }
            try {
                callback.onTokenResult(data);
            } catch (RemoteException e) {
                e.printStackTrace();
                if (e != null)
                    if (e.getMessage() != null)
                        Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * beginBroadcast and finishBroadcast must always be paired; synchronization stops two lookups
     * from nesting broadcasts on the same list. The search runs from the last index down and stops
     * at the first match.
     */
    private synchronized IAsusAccountCallback getCallbackByHashCode(int callerId) {
        IAsusAccountCallback result = null;
        if (mRemoteCallbackList != null) {
            mRemoteCallbackList.beginBroadcast();
            for (int i = mRemoteCallbackList.getRegisteredCallbackCount() - 1; i >= 0; i--) {
                IAsusAccountCallback callback = mRemoteCallbackList.getBroadcastItem(i);
                if (callback.hashCode() == callerId) {
                    result = callback;
                    break;
                }
            }
            mRemoteCallbackList.finishBroadcast();
        }
        return result;
    }

    /**
     * Returns the account of the given type with the given name, or the first
     * account of that type when no name is given; null if none matches.
     */
    private Account getAvailableAccount(String accountName, String accountType, String type) {

        // Example: accounts [a, b] with the name "b" gives b; the name "c" gives null; a null name
        // gives a. The type argument plays no part in the match.
        Account result = null;
        final Account[] availableAccounts = mAccountManager.getAccountsByType(accountType);
        if (availableAccounts.length > 0) {
            if (accountName != null) {
                for (int i = 0; i < availableAccounts.length; i++) {
                    Account temp = availableAccounts[i];
                    if (temp.name.equals(accountName)) {
                        result = temp;
                        break;
                    }
                }
            } else {
                result = availableAccounts[0];
            }
        }
        return result;
    }

    /**
     * callbackId identifies the registered callback the result is sent back for.
     */
    public void addNewAccountByFakeActivity(final Activity activity, final String accountType, final String type, final Messenger target, final int callbackId) {
        mAccountManager.getAuthTokenByFeatures(accountType, type, null, activity, null, null,
                                               new AccountManagerCallback<Bundle>() {
            public void run(AccountManagerFuture<Bundle> future) {
                Bundle result = new Bundle();
                result.putString(KEY_TOKEN_ACTION_COMMAND, TOKEN_ACTION_GET);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
                // Add authTokenType back to the bundle
                result.putString(AccountManager.KEY_AUTHENTICATOR_TYPES, type);
                result.putInt(KEY_CALLBACK_ID, callbackId);

                try {
                    Bundle bnd = future.getResult();
                    result.putAll(bnd);
                } catch (Exception e) {
                    result.putString(KEY_TOKEN_ACTION_RESULT, TOKEN_ACTION_RESULT_CANCEL);
                    if (e != null)
                        e.printStackTrace();
                }
                Message msg = Message.obtain();
                msg.setData(result);
                try {
                    target.send(msg);
                } catch (RemoteException e) {
                    if (e != null)
                        e.printStackTrace();
                }
                activity.finish();
            }
        }, null);
    }

    /**
     * Adds an account through AccountManager's UI. A returned token is sent to target at once. A
     * returned account name with no token instead starts getAuthTokenByName for that account, so
     * no Message is sent now and the result arrives later through the usual path. No name at all
     * is reported as a cancel.
     */
    public void addMutilAccountByFakeActivity(final Activity activity, final String accountType, final String type, final Messenger target, final int callbackId) {
        mAccountManager.addAccount(accountType, type, null, null, activity,
                                   new AccountManagerCallback<Bundle>() {
            public void run(AccountManagerFuture<Bundle> future) {
                Bundle result = new Bundle();
                result.putString(KEY_TOKEN_ACTION_COMMAND, TOKEN_ACTION_GET);
                result.putString(AccountManager.KEY_ACCOUNT_TYPE, accountType);
                // Add authTokenType back to the bundle
                result.putString(AccountManager.KEY_AUTHENTICATOR_TYPES, type);
                result.putInt(KEY_CALLBACK_ID, callbackId);

                boolean sign = false;
                try {
                    Bundle bnd = future.getResult();
                    if ((bnd.getString(AccountManager.KEY_AUTHTOKEN) != null) &&
                                (bnd.getString(AccountManager.KEY_AUTHTOKEN).length() > 0)) {
                        result.putAll(bnd);
                        sign = true;
                    } else {
                        String accountName = bnd.getString(AccountManager.KEY_ACCOUNT_NAME);
                        if (accountName != null && accountName.length() > 0) {
                            IAsusAccountCallback callback = getCallbackByHashCode(callbackId);
                            getAuthTokenByName(accountName, accountType, type, callback);
                        } else {
                            sign = true;
                            result.putString(KEY_TOKEN_ACTION_RESULT, TOKEN_ACTION_RESULT_CANCEL);
                        }
                    }
                } catch (Exception e) {
                    sign = true;
                    result.putString(KEY_TOKEN_ACTION_RESULT, TOKEN_ACTION_RESULT_CANCEL);
                    if (e != null)
                        e.printStackTrace();
                }
                if (sign) {
                    Message msg = Message.obtain();
                    msg.setData(result);
                    try {
                        target.send(msg);
                    } catch (RemoteException e) {
                        if (e != null)
                            e.printStackTrace();
                    }
                }
                activity.finish();
            }
        }, null);
    }

    /**
     * The AccountManager activity argument is mContext cast to Activity, not the activity
     * parameter, so the most recent getInstance call must have passed an Activity. The result or
     * cancel is always sent to target, and the activity parameter then finishes.
     */
    public void getAuthTokenByFakeActivity(final Activity activity, final String accountType, final String accountName, final String type, final boolean isRefresh, final Messenger target, final int callbackId) {
        Account account = getAvailableAccount(accountName,accountType,type);
        Bundle options = new Bundle();
        options.putBoolean("REFRESH", isRefresh);
        mAccountManager.getAuthToken(account, type, options, (Activity) mContext,
        new AccountManagerCallback<Bundle>() {
            public void run(AccountManagerFuture<Bundle> future) {

                Bundle result = new Bundle();
                result.putString(KEY_TOKEN_ACTION_COMMAND, TOKEN_ACTION_GET);
                // Add authTokenType back to the bundle
                result.putString(AccountManager.KEY_AUTHENTICATOR_TYPES, type);
                result.putInt(KEY_CALLBACK_ID, callbackId);

                try {
                    Bundle bnd = future.getResult();
                    result.putAll(bnd);
                } catch (Exception e) {
                    result.putString(KEY_TOKEN_ACTION_RESULT, TOKEN_ACTION_RESULT_CANCEL);
                    if (e != null) {
                        e.printStackTrace();
                        if (e.getMessage() != null)
                            Log.e(TAG, e.getMessage());
                    }
                }
                Message msg = Message.obtain();
                msg.setData(result);
                try {
                    target.send(msg);
                } catch (RemoteException e) {
                    if (e != null)
                        e.printStackTrace();
                }
                activity.finish();
            }
        }, null);
    }

    /**
     * Must stay below IncomingHandler, because instance fields initialize in textual order and
     * this constructor needs the handler to exist.
     */
    private Messenger mMessenger = new Messenger(IncomingHandler);

    /**
     * false locks the activity to portrait; true returns orientation to the system default.
     */
    public static void setRotatable(Activity activity, boolean ratatable) {
        if (ratatable) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The positive button opens Wi-Fi settings without finishing the activity. The negative button
     * cancels the dialog and finishes the activity.
     */
    public static void alertWiFiDialog(final Activity activity, View v, String title) {
        AlertDialog builder = new AlertDialog.Builder( activity )
                                            .setPositiveButton(activity.getResources().getString(R.string.settings), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialoginterface, int i) {

                    if (activity != null) {
                        if (!activity.isFinishing()) {
                            dialoginterface.dismiss();
                        }
                    }
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_WIFI_SETTINGS);
                    activity.startActivity(intent);
                }
            }).setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    activity.finish();
                }
            }).create();
        builder.setView(v);
        builder.setTitle(title);


        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog,
                                 int keyCode, KeyEvent event) {
                // Only the first back-key event finishes the activity; repeat events from a held
                // key are ignored.
                if (keyCode == KeyEvent.KEYCODE_BACK
                            && event.getRepeatCount() == 0) {
                    activity.finish();
                }
                // Returning false lets the dialog's own back handling run as well.
                return false;
            }
        });
        builder.show();
        // Applied after show. Touching outside the dialog then no longer cancels it, so the user
        // must use a button or back.
        builder.setCanceledOnTouchOutside(false);
    }


}
