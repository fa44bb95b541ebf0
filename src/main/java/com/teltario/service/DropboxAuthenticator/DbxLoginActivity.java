/*
 * Runs one Dropbox sign-in round trip for a caller in another component and reports the outcome
 * through a Messenger. onCreate reads the reply Messenger, message code and callback id from the
 * launching intent. onResume creates a random state nonce and hands off to the installed Dropbox
 * app after checking its signature, or offers its store page instead. The app's reply arrives in
 * onNewIntent, which checks the nonce and the returned fields. authFinished then builds the reply
 * Bundle and, on success, stores the token in system settings; feedBack sends it and finishes.
 * authStateNonce is the shared state telling whether a request is outstanding.
 */
package com.teltario.service.DropboxAuthenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.teltario.service.AccountAuthenticator.R;
import com.teltario.service.AccountAuthenticator.helper.TokenUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.List;

public class DbxLoginActivity extends Activity {
	/**
	 * Account type looked up in onNewIntent to fill in the account name and type of the result.
	 */
	public static final String accountType = "com.dropbox.android.account";
	private static final String TAG = DbxLoginActivity.class.getSimpleName();
	private static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";

	private static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
	
	/** Intent action to initialize auth flow. */
    public static final String ACTION_AUTHENTICATE_V2 = "com.dropbox.android.AUTHENTICATE_V2";
    public static final String AUTH_PATH_CONNECT = "/connect";
    /**
     * Extra keys of the intent exchanged with the Dropbox app; the same keys label the result
     * intent passed from onNewIntent to authFinished.
     */
    public static final String EXTRA_ACCESS_SECRET = "ACCESS_SECRET";
    public static final String EXTRA_ACCESS_TOKEN = "ACCESS_TOKEN";
    public static final String EXTRA_AUTH_STATE = "AUTH_STATE";
    public static final String EXTRA_CALLING_CLASS = "CALLING_CLASS";
    public static final String EXTRA_CALLING_PACKAGE = "CALLING_PACKAGE";
    public static final String EXTRA_CONSUMER_KEY = "CONSUMER_KEY";
    public static final String EXTRA_CONSUMER_SIG = "CONSUMER_SIG";
    public static final String EXTRA_NAME = "ACCOUNT_NAME";
    public static final String EXTRA_TYPE = "ACCOUNT_TYPE";
    public static final String EXTRA_UID = "UID";
    
    /**
     * Command and cancel markers placed in the reply Bundle under KEY_TOKEN_ACTION_COMMAND and
     * KEY_TOKEN_ACTION_RESULT.
     */
    private static final String TOKEN_ACTION_GET = "token_action_get";
    private static final String TOKEN_ACTION_RESULT_CANCEL = "token_action_result_cancel";			
	/**
	 * Extras keys the launching intent must carry; onCreate reads them.
	 */
	private static final String KEY_MSG_WHAT = "asus_account_msg_what";
	private static final String KEY_MESSENGER_REPLYTO = "asus_account_messenger_replyTo";
	private static final String KEY_TOKEN_ACTION_RESULT= "KEY_TOKEN_ACTION_RESULT";
	private static final String KEY_TOKEN_ACTION_COMMAND = "TOKEN_ACTION_COMMAND";
	
	/**
	 * Settings.System names under which a successful sign-in stores the account name and the
	 * serialized DbxResult.
	 */
	public static final String TOKEN_SETTING_PROVIDER_USER = "dropbox_account";
	public static final String TOKEN_SETTING_PROVIDER_KEY = "dropbox_token";
	
    /**
     * Null when no request is outstanding; otherwise holds the 32-character hex state sent to the
     * Dropbox app until a reply or cancellation clears it.
     */
    private String authStateNonce = null;
    /**
     * Copied from the constants in onResume; getConsumerSig reads appSecret, so it must be set
     * before that call.
     */
    private String appKey;
    private String appSecret;
    private int mMsgWhat;
    /**
     * Where feedBack sends the outcome; mMsgWhat becomes the Message what, and mCallbackId is
     * echoed back so the caller can match the reply.
     */
    private Messenger mMessengerReplyTo;
    private AccountManager mAccountManager;
    private int mCallbackId;
    
	/**
	 * Hex char strings of the certificates hasDropboxApp accepts, compared against
	 * Signature.toCharsString.
	 */
	private static final String[] DROPBOX_APP_SIGNATURES = {
        "308202223082018b02044bd207bd300d06092a864886f70d01010405003058310b3009060355040613025553310b3009060355040813024341311630140603550407130d53616e204672616e636973636f3110300e060355040a130744726f70626f783112301006035504031309546f6d204d65796572301e170d3130303432333230343930315a170d3430303431353230343930315a3058310b3009060355040613025553310b3009060355040813024341311630140603550407130d53616e204672616e636973636f3110300e060355040a130744726f70626f783112301006035504031309546f6d204d6579657230819f300d06092a864886f70d010101050003818d0030818902818100ac1595d0ab278a9577f0ca5a14144f96eccde75f5616f36172c562fab0e98c48ad7d64f1091c6cc11ce084a4313d522f899378d312e112a748827545146a779defa7c31d8c00c2ed73135802f6952f59798579859e0214d4e9c0554b53b26032a4d2dfc2f62540d776df2ea70e2a6152945fb53fef5bac5344251595b729d4810203010001300d06092a864886f70d01010405000381810055c425d94d036153203dc0bbeb3516f94563b102fff39c3d4ed91278db24fc4424a244c2e59f03bbfea59404512b8bf74662f2a32e37eafa2ac904c31f99cfc21c9ff375c977c432d3b6ec22776f28767d0f292144884538c3d5669b568e4254e4ed75d9054f75229ac9d4ccd0b7c3c74a34f07b7657083b2aa76225c0c56ffc",
        "308201e53082014ea00302010202044e17e115300d06092a864886f70d01010505003037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f6964204465627567301e170d3131303730393035303331375a170d3431303730313035303331375a3037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f696420446562756730819f300d06092a864886f70d010101050003818d003081890281810096759fe5abea6a0757039b92adc68d672efa84732c3f959408e12efa264545c61f23141026a6d01eceeeaa13ec7087087e5894a3363da8bf5c69ed93657a6890738a80998e4ca22dc94848f30e2d0e1890000ae2cddf543b20c0c3828deca6c7944b5ecd21a9d18c988b2b3e54517dafbc34b48e801bb1321e0fa49e4d575d7f0203010001300d06092a864886f70d0101050500038181002b6d4b65bcfa6ec7bac97ae6d878064d47b3f9f8da654995b8ef4c385bc4fbfbb7a987f60783ef0348760c0708acd4b7e63f0235c35a4fbcd5ec41b3b4cb295feaa7d5c27fa562a02562b7e1f4776b85147be3e295714986c4a9a07183f48ea09ae4d3ea31b88d0016c65b93526b9c45f2967c3d28dee1aff5a5b29b9c2c8639",
    };
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Whether the screen may rotate comes from a boolean resource.
        TokenUtils.setRotatable(this, getResources().getBoolean(R.bool.ratatable));

        Intent intent =  getIntent();
        // A saved nonce means the Dropbox app was already launched before this instance was
        // recreated, so the pending request continues instead of restarting.
        if ( savedInstanceState == null ) {
            authStateNonce = null;
        } else {
            authStateNonce = savedInstanceState.getString("authStateNonce");
        }
        // The launching intent must carry extras; with none, getExtras returns null and the reads
        // below fail.
        Bundle options = intent.getExtras();
        mMsgWhat = options.getInt(KEY_MSG_WHAT);
        mMessengerReplyTo = (Messenger) options.getParcelable(KEY_MESSENGER_REPLYTO); 
        mCallbackId = options.getInt("key_callback_id");
        
        mAccountManager = AccountManager.get(this);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeping the nonce across recreation lets onNewIntent still match the reply and stops
        // onResume from launching a second request.
        outState.putString("authStateNonce", authStateNonce);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onNewIntent may already have called authFinished, which finishes the activity, and
        // onResume still follows; this stops a new flow from starting.
        if ( isFinishing() ) return;
        // Resuming with a nonce set but no reply delivered means the user came back without
        // completing sign-in, for example by leaving the Dropbox app, so cancellation is reported.
        if (authStateNonce != null) {
            authFinished(null);
            return;
        } else {
            String state = createStateNonce();

            // Must come before getConsumerSig, which hashes appSecret.
            appKey = APP_KEY;
            appSecret = APP_SECRET;

            Intent intent = new Intent();
            // The intent targets one package, and hasDropboxApp then checks the resolving
            // activity's signature, so the key and state only go to a signed Dropbox app.
            intent.setPackage("com.dropbox.android");
            intent.setAction(DbxLoginActivity.ACTION_AUTHENTICATE_V2);
            intent.putExtra(DbxLoginActivity.EXTRA_CONSUMER_KEY, appKey);
            intent.putExtra(DbxLoginActivity.EXTRA_CONSUMER_SIG, getConsumerSig());
            intent.putExtra(DbxLoginActivity.EXTRA_CALLING_PACKAGE, getPackageName());
            intent.putExtra(DbxLoginActivity.EXTRA_CALLING_CLASS, getClass().getName());
            intent.putExtra(DbxLoginActivity.EXTRA_AUTH_STATE, state);
            if (hasDropboxApp(intent)) {
                startActivity(intent);
            } else {
            	AlertDialog.Builder alertdialog = new AlertDialog.Builder(this);
				alertdialog.setTitle(R.string.dbx_install_title);
				alertdialog.setMessage(R.string.dbx_install_contnet);
				// The positive button opens the Dropbox page in an app store; whether or not that
				// works, the request is then reported as cancelled.
				alertdialog.setPositiveButton(R.string.dbx_install_ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								Uri marketUri = Uri
										.parse("market://details?id=com.dropbox.android");
								Intent marketIntent = new Intent(
										Intent.ACTION_VIEW);
								marketIntent.setData(marketUri);
								try {
									startActivity(marketIntent);
								} catch (Exception e) {
									Toast.makeText(
											DbxLoginActivity.this,
											DbxLoginActivity.this
													.getResources()
													.getString(
															R.string.market_app_error),
											Toast.LENGTH_SHORT).show();
									if (e != null)
										Log.v(TAG, e.getMessage());
								}
								// The install prompt never yields a token, so every dialog path
								// ends the request as cancelled.
								authFinished(null);
							}
						});

				alertdialog.setNegativeButton(R.string.dbx_install_cancle,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								authFinished(null);
							}
						});

				// Back or an outside tap also ends the request, so the caller always gets a reply.
				alertdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						authFinished(null);
					}
				});
				alertdialog.create().show();
            }
            // Set in both branches; if the activity resumes again without a reply, the check above
            // reports cancellation rather than launching again.
            authStateNonce = state;
        }
    }
   
    @Override
    protected void onNewIntent(Intent intent) {
        // A reply with no request outstanding, such as one arriving after the nonce was cleared,
        // is reported as cancellation.
        if (authStateNonce == null) {
            authFinished(null);
            return;
        }

        String name = null;
        String type = null;
        String token = null;
        String secret = null;
        String uid = null;
        String state = null;
        // Only an intent carrying an access token is read; otherwise every field stays null and
        // the outcome is a cancel.
        if (intent.hasExtra(EXTRA_ACCESS_TOKEN)) {
            // The account fields come from the first Dropbox account on the device; with none,
            // name and type stay null and are passed on as null.
            Account[] accounts = mAccountManager.getAccountsByType(accountType);
            token = intent.getStringExtra(EXTRA_ACCESS_TOKEN);
            secret = intent.getStringExtra(EXTRA_ACCESS_SECRET);
            if (accounts != null && accounts.length > 0) {
                Account tmp = accounts[0];
                name = tmp.name;
                type = tmp.type;
            }
            uid = intent.getStringExtra(EXTRA_UID);
            state = intent.getStringExtra(EXTRA_AUTH_STATE);
        }

        Intent result = null;
        // All four values must be non-null and non-empty; a missing one leaves result null, which
        // authFinished reports as cancellation.
        if (token != null && !token.equals("") &&
            secret != null && !secret.equals("") &&
            uid != null && !uid.equals("") &&
            state != null && !state.equals("")) {
            // A state that differs from the nonce created for this launch means the reply belongs
            // to no request from here, so it is refused.
            if (!authStateNonce.equals(state)) {
                authFinished(null);
                return;
            }
            
            result = new Intent();
            result.putExtra(EXTRA_NAME, name);
            result.putExtra(EXTRA_TYPE, type);
            result.putExtra(EXTRA_ACCESS_TOKEN, token);
            result.putExtra(EXTRA_ACCESS_SECRET, secret);
            result.putExtra(EXTRA_UID, uid);
        }

        authFinished(result);
    }
   
    private void authFinished(Intent result) {
        // Cleared first so that no later onResume or onNewIntent can treat the request as still
        // open.
        authStateNonce = null;
        
        Bundle mResult = new Bundle();
        // Every reply carries the get command; only a cancel also carries KEY_TOKEN_ACTION_RESULT.
        mResult.putString(KEY_TOKEN_ACTION_COMMAND, TOKEN_ACTION_GET);		       
        if (result != null) {
			mResult.putString(AccountManager.KEY_ACCOUNT_NAME, result.getStringExtra(EXTRA_NAME));
			mResult.putString(AccountManager.KEY_ACCOUNT_TYPE, result.getStringExtra(EXTRA_TYPE));
			
			// The uid must be a decimal string that fits in a long, or Long.parseLong throws.
			DbxResult dbxr = new DbxResult(Long.parseLong(result
					.getStringExtra(EXTRA_UID)), result
					.getStringExtra(EXTRA_ACCESS_TOKEN), result
					.getStringExtra(EXTRA_ACCESS_SECRET));
			// The auth token is the JSON text from DbxResult.toString, which DbxResult(String) can
			// parse back.
			mResult.putString(AccountManager.KEY_AUTHTOKEN, dbxr.toString());
			// The same values also go into system settings under fixed names, replacing whatever
			// an earlier sign-in stored.
			Settings.System.putString(getContentResolver(),
					TOKEN_SETTING_PROVIDER_USER, result.getStringExtra(EXTRA_NAME));
			Settings.System.putString(getContentResolver(),
					TOKEN_SETTING_PROVIDER_KEY, dbxr.toString());
        } else {
        	mResult.putString(KEY_TOKEN_ACTION_RESULT, TOKEN_ACTION_RESULT_CANCEL);
        }
        feedBack(mResult);
    }
   
    // Accepts only a single resolving activity signed with a known Dropbox certificate
    private boolean hasDropboxApp(Intent intent) {
        PackageManager pm = getPackageManager();
        final List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        // More than one match would leave the choice to a chooser and none means no app, so both
        // count as absent.
        if (infos != null && 1 == infos.size()) {
            ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
            if (resolveInfo != null) {
                PackageInfo packageInfo = null;
                try {
                    packageInfo = pm.getPackageInfo(resolveInfo.activityInfo.packageName, PackageManager.GET_SIGNATURES);
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }

                // Any one of the package's signatures matching any listed certificate string is
                // enough.
                for (Signature sig : packageInfo.signatures) {
                    for ( String allowedSig : DROPBOX_APP_SIGNATURES ) {
                        if ( allowedSig.equals(sig.toCharsString()) ) return true;
                    }
                }
            }
        }
        return false;
    }
   
    private String getConsumerSig() {
        MessageDigest m;
        try {
            // Every Java platform must provide SHA-1, so this is not expected and is rethrown
            // unchecked.
            m = MessageDigest.getInstance("SHA-1");
        } catch ( NoSuchAlgorithmException e ) {
            throw new RuntimeException(e);
        }

        m.update(appSecret.getBytes(), 0, appSecret.length());
        BigInteger i = new BigInteger(1, m.digest());
        // %040X zero-pads the digest to 40 uppercase hex digits (160 bits), and substring(32)
        // keeps the last 8; a digest ending in ...0A1B2C3D gives "0A1B2C3D".
        return String.format("%1$040X", i).substring(32);
    }
   
    private static String createStateNonce() {
        // 16 random bytes give 128 bits of state.
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        
        StringBuilder sb = new StringBuilder();
        // & 0xff maps a negative byte to 0-255 so each prints as two digits; byte -1 becomes "ff",
        // not "ffffffff", so the nonce is always 32 lowercase hex characters.
        for (int i = 0; i < 16; i++)
            sb.append(String.format("%02x", bytes[i] & 0xff));

        return sb.toString();
    }
    
    private void feedBack(Bundle bnd){
    	// The caller's what code tells it which request this Message answers.
    	Message msg = Message.obtain(null,mMsgWhat);
    	bnd.putInt("key_callback_id", mCallbackId);
    	msg.setData(bnd);
    	try {
			// A RemoteException means the caller's process is gone; it is only logged, and the
			// activity still finishes.
			mMessengerReplyTo.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
    	// finish runs on every path, so each activity instance answers exactly one request.
    	finish();
    }
}
