/*
 * Decides at launch whether to offer account integration or to open the settings screen of an
 * installed companion app. The choice depends on the launch intent's extras and action, on the
 * package manager, and on status strings in the preference file that ASUSAccountAuthenticator
 * clears on account removal. Accepting the first prompt opens IntegrateAccountDialog on
 * ACCOUNT_INTEGRATE_URL. That dialog's outcome returns through dialogListener, which either closes
 * the activity or offers to remove every account of ASUS_SERVICE_ACCOUNT_TYPE and restart sign-in.
 */
package com.teltario.service.AccountAuthenticator;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.teltario.service.ASUSAccountAuthenticator.login.IntegrateAccountDialog;
import com.teltario.service.ASUSAccountAuthenticator.login.IntegrateDialogListener;
import com.teltario.service.AccountAuthenticator.helper.TokenUtils;

public class AccountIntegrateActivity  extends Activity
{

	private String TAG = AccountIntegrateActivity.class.getSimpleName();
	/**
	 * Launch actions compared in onCreate to pick which companion app to check.
	 */
	private static final String AWS_INTEGRATE = "com.teltario.accounts.integrate.aws";
	private static final String HOMEBOX_INTEGRATE = "com.teltario.accounts.integrate.homebox";

	private Context mContext;
    
    protected void onCreate(Bundle savedInstanceState)
    {	
    	super.onCreate(savedInstanceState);
		// Hands the rotatable resource flag to TokenUtils before any dialog is shown.
		TokenUtils.setRotatable(this, getResources().getBoolean(R.bool.ratatable));
		
    	mContext = this;
    	String act = getIntent().getAction();
    	// getExtras is used without a null check, so the activity expects to be started with
    	// extras.
    	Bundle options = getIntent().getExtras();
		
		boolean dIntegrate = options.getBoolean(ConstantValue.AWS_ASUS_DIRECT_INTEGRATE, false);
		boolean isASUSAUthFial = options.getBoolean(ConstantValue.ASUS_SERVER_STATUS_AUTH_FAILED, false);
		boolean isAWSAUthFial = options.getBoolean(ConstantValue.AWS_SERVER_STATUS_AUTH_FAILED, false);
		// The condition reduces to: show the integrate dialog unless direct integration is off and
		// both auth-failed flags are set. Example: with only ASUS_SERVER_STATUS_AUTH_FAILED true,
		// the dialog appears. With both flags true and AWS_ASUS_DIRECT_INTEGRATE false, control
		// passes to the action checks below.
		if(dIntegrate || (!dIntegrate && !(isASUSAUthFial && isAWSAUthFial))){
			integrateDialog();
		}else if(!dIntegrate){
			if(act != null && act.length() > 0 && act.equals(AWS_INTEGRATE)){
				Log.v(TAG, "Integrate action --> " + act);
				// If the storage app is not installed, the user is offered its store page instead.
				if(!hasAPK("com.zallenor.asuswebstorage")){
					initCheckAWS(this);
				} else {
					// An integrated status opens that app's settings screen and closes this
					// activity; any other status offers the integrate dialog.
					boolean isAWSIntegrate = checkAWSOrAAEStatus(ConstantValue.PREF_AWS_STATUS);
					if(!isAWSIntegrate){
						integrateDialog();
					}else{
						Intent intent = new Intent("com.zallenor.asuswebstorage.awsaccountsetting");
						intent.setClassName("com.zallenor.asuswebstorage", "net.obmevia.aws.view.common.SettingActivity");
						startActivity(intent);
						finish();
					}
				}
			}else if(act != null && act.length() > 0 && act.equals(HOMEBOX_INTEGRATE)){
				Log.v(TAG, "Integrate action --> " + act);
				if(!hasAPK("com.teltario.service.cloudstorage")){
					Log.v(TAG, "Integrate apk --> uninstalled");
					// With the cloud storage app missing there is nothing to open, so a short
					// notice is shown and the activity closes.
					Toast.makeText(this, "No com.teltario.service.cloudstorage installed", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					Log.v(TAG, "Integrate apk --> installed");
					// As with the storage app, a stored PREF_AAE_STATUS success opens the
					// auto-upload settings screen, and anything else offers integration.
					boolean isAAEIntegrate = checkAWSOrAAEStatus(ConstantValue.PREF_AAE_STATUS);
					if(!isAAEIntegrate){
						integrateDialog();
					}else{
						Intent intent = new Intent("android.intent.action.START_AUTOUPLOADSETTING");
						intent.setClassName("com.teltario.service.cloudstorage", "com.teltario.service.cloudstorage.autoupload.AutoUpdateSetting");
						startActivity(intent);
						finish();
					}
				}
			}
		}
		
	}
    
	
    @Override
    protected void onPause() {
    	super.onPause();
    	Log.v(TAG, "-----onPause");
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	Log.v(TAG, "-----onStop");
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	Log.v(TAG, "onDestroy----onDestroy");
    }
    
    
    /**
     * Reads one key from the shared status file. The result is true only for a non-empty value
     * ending with PREF_STATUS_VALUE, e.g. a stored "SUCCESS". The empty default, a missing key or
     * a value cleared by the authenticator all give false.
     */
    private boolean checkAWSOrAAEStatus(String tag){
    	boolean ret = false;
    	SharedPreferences pref = getSharedPreferences(ConstantValue.PREF_AAE_AWS_STATUS, Activity.MODE_PRIVATE);
    	if(pref != null){
    		String status = pref.getString(tag, "");
    		if(status != null && status.length() > 0 && status.endsWith(ConstantValue.PREF_STATUS_VALUE)){
    			ret = true;
    		}
    	}
    	
    	return ret;
    }

	/**
	 * The positive button is labelled skip and closes the activity; the negative button is
	 * labelled yes and starts integrateAccount. Back also closes the activity, and touches outside
	 * the dialog are ignored.
	 */
	private void integrateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.asus_account_integrate_dialog_title);
		builder.setMessage(R.string.asus_account_integrate_dialog_content);
		builder.setPositiveButton(R.string.asus_account_integrate_dialog_skip, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.setNegativeButton(R.string.asus_account_integrate_dialog_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				integrateAccount();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				finish();
			}
		});
	
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Receives the outcome of IntegrateAccountDialog. On success it asks whether to remove the
	 * existing accounts; on failure it closes the activity.
	 */
	IntegrateDialogListener dialogListener = new IntegrateDialogListener() {
		public void intergrateResult(boolean status) {
			if(status){
	
				// Stops here when the activity is already finishing, so no dialog is shown over an
				// activity that is going away.
				if(AccountIntegrateActivity.this == null || AccountIntegrateActivity.this.isFinishing()){
					return;
				}
	
				AlertDialog.Builder builder = new AlertDialog.Builder(AccountIntegrateActivity.this);
				builder.setTitle(R.string.asus_account_removeaccount_dialog_title);
				builder.setMessage(R.string.asus_account_removeaccount_dialog_content);
				builder.setPositiveButton(R.string.asus_account_removeaccount_dialog_cancel,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
	
				builder.setNegativeButton(R.string.asus_account_removeaccount_dialog_yes,
						new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
	
						AccountManager mAccountManager = AccountManager.get(mContext);
						// Removes every account of ASUS_SERVICE_ACCOUNT_TYPE without waiting for
						// the callbacks, then restarts sign-in.
						Account[] account = mAccountManager.getAccountsByType(ConstantValue.ASUS_SERVICE_ACCOUNT_TYPE);
						if(account != null){
							for(Account a : account){
								mAccountManager.removeAccount(a, null, null);
							}
						}
	
						Intent intent = new Intent(ConstantValue.INENT_ACTION_ADD_ASUS);
						intent.putExtra("KEY_EVENT", "sign_in");
						// CLEAR_TASK, which needs NEW_TASK to take effect, empties any existing
						// task for the sign-in activity before it starts.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						startActivity(intent);
					}
				});
	
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						finish();
					}
				});
	
				AlertDialog alertDialog = builder.create();
				alertDialog.show();
				alertDialog.setCanceledOnTouchOutside(false);
			}else{
				finish();
			}
		}
	};

	private void integrateAccount() {
		String url = ConstantValue.ACCOUNT_INTEGRATE_URL;
		// The dialog loads ACCOUNT_INTEGRATE_URL and reports back through dialogListener, which
		// decides what happens next.
		IntegrateAccountDialog oAuthDialog = new IntegrateAccountDialog(AccountIntegrateActivity.this, Uri.parse(url));
		oAuthDialog.setDialogListener(dialogListener);
		oAuthDialog.show();
		oAuthDialog.setCanceledOnTouchOutside(false);
	}
	
	private void initCheckAWS(Context context) {
		// Repeats the install check, so the install prompt appears only while the package is still
		// missing.
		if (!hasAPK("com.zallenor.asuswebstorage")) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(this);
	
			dlg.setTitle(R.string.aws_install_title);
			dlg.setMessage(R.string.aws_install_contnet);
			dlg.setPositiveButton(R.string.dbx_install_ok,
					new DialogInterface.OnClickListener() {
	
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
	
					// The market scheme opens the store app's page for the package. NEW_TASK is
					// set on the intent, and this activity closes once the page is launched.
					String url = "market://details?id=com.zallenor.asuswebstorage";
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setData(uri);
					startActivity(intent);
					finish();
				}
			});
	
			dlg.setNegativeButton(R.string.dbx_install_cancle,
					new DialogInterface.OnClickListener() {
	
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					finish();
				}
			});
			dlg.create().show();
		}
	}

	/**
	 * Returns true when the package manager knows the package. For a missing package,
	 * getPackageInfo throws NameNotFoundException, which is caught and gives false.
	 */
	private boolean hasAPK(String packageName) {
		boolean ret = false;
		PackageInfo pi = null;
		try {
			pi = getPackageManager().getPackageInfo(packageName, 0);
			Log.v(TAG, pi.versionName);
		} catch (PackageManager.NameNotFoundException ne) {
			pi = null;
			ne.printStackTrace();
		}
		if (pi != null) {
			ret = true;
		}
		return ret;
	}
}
