/*
 * Asks the user whether to integrate accounts, then runs the integration in IntegrateAccountDialog
 * loaded from ACCOUNT_INTEGRATE_URL. Skip, cancel or a failed result finishes the activity. A
 * successful result opens a second dialog: confirming removes every account of the service type
 * and starts INENT_ACTION_ADD_ASUS with KEY_EVENT "sign_in" in a new, cleared task. Every dialog
 * path ends in finish, so no bare activity is left behind.
 */
package com.teltario.service.asuscloud;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.teltario.service.AccountAuthenticator.R;
import com.teltario.service.AccountAuthenticator.helper.TokenUtils;
import com.teltario.service.asuscloud.client.IntegrateAccountDialog;
import com.teltario.service.asuscloud.client.IntegrateDialogListener;

public class AccountIntegrateActivity extends Activity {

	@SuppressWarnings("unused")
	private String TAG = AccountIntegrateActivity.class.getSimpleName();
	private Context mContext;
	private static final String HOMEBOX_INTEGRATE = "com.teltario.accounts.integrate.homebox";
	private static final String AWS_INTEGRATE = "com.teltario.accounts.integrate.aws";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TokenUtils.setRotatable(this, this.getResources().getBoolean(R.bool.ratatable));
		mContext = this;
		integrateDialog();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Both dialogs block dismissal by an outside touch; a back press goes through the cancel
	 * listener, which finishes the activity.
	 */
	private void integrateDialog() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(R.string.asus_account_integrate_dialog_title);
		builder.setMessage(R.string.asus_account_integrate_dialog_content);
		// Button roles follow the strings, not the usual meaning: the positive button skips and
		// finishes, and the negative button starts the integration.
		builder.setPositiveButton(R.string.asus_account_integrate_dialog_skip, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				AccountIntegrateActivity.this.finish();
			}
		});
		builder.setNegativeButton(R.string.asus_account_integrate_dialog_yes, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				integrateAccount();
			}
		});
		
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
				AccountIntegrateActivity.this.finish();
			}
		});
		
		
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		alertDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Created when the activity is constructed, so it exists before integrateAccount attaches it
	 * to the dialog.
	 */
	IntegrateDialogListener dialogListener = new IntegrateDialogListener() {
		@Override
		public void intergrateResult(boolean status) {
			if (status) {
				// When the activity is already finishing, no second dialog is shown and the
				// activity is left to close.
				if (AccountIntegrateActivity.this == null || AccountIntegrateActivity.this.isFinishing()) {
					
				}
				else {
					final AlertDialog.Builder builder = new AlertDialog.Builder(AccountIntegrateActivity.this);

					builder.setTitle(R.string.asus_account_removeaccount_dialog_title);
					builder.setMessage(R.string.asus_account_removeaccount_dialog_content);
					builder.setPositiveButton(R.string.asus_account_removeaccount_dialog_cancel, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							AccountIntegrateActivity.this.finish();
						}
					});
					builder.setNegativeButton(R.string.asus_account_removeaccount_dialog_yes, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							AccountManager mAccountManager = AccountManager
									.get(AccountIntegrateActivity.this.mContext);
							Account[] accounts = mAccountManager
							.getAccountsByType(ConstantValue.ASUS_SERVICE_ACCOUNT_TYPE);
					
							if (accounts != null) {
								for(Account a : accounts){
									// With a null callback and handler, removeAccount does not
									// wait, so the sign-in screen may start before the removals
									// complete.
									mAccountManager.removeAccount(a, null, null);
								}
							}
							
							Intent intent = new Intent(ConstantValue.INENT_ACTION_ADD_ASUS);
							// This is the KEY_EVENT value that the login activity reads to open
							// its sign-in page directly.
							intent.putExtra("KEY_EVENT","sign_in");
							// NEW_TASK together with CLEAR_TASK clears the task the started
							// activity goes into, so pages left from before integration are not
							// kept.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(intent);
							AccountIntegrateActivity.this.finish();
						}
					});
					
					builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							dialog.dismiss();
							AccountIntegrateActivity.this.finish();

						}
					});

					AlertDialog alertDialog = builder.create();
					alertDialog.show();
					alertDialog.setCanceledOnTouchOutside(false);
				}
			} else
			AccountIntegrateActivity.this.finish();
		}
	};

	private void integrateAccount() {
		String url = ConstantValue.ACCOUNT_INTEGRATE_URL;
		// The dialog reports its outcome to dialogListener through intergrateResult, with true for
		// success.
		IntegrateAccountDialog oAuthDialog = new IntegrateAccountDialog(AccountIntegrateActivity.this, Uri.parse(url));
		oAuthDialog.setDialogListener(dialogListener);
		oAuthDialog.show();
		oAuthDialog.setCanceledOnTouchOutside(false);
	}

}
