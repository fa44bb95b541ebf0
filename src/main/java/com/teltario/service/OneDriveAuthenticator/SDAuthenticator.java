/*
 * Points SignInActivityAuthenticator at the OneDrive sign-in action; token requests without a
 * cached token, or with REFRESH, return an intent for it.
 */
package com.teltario.service.OneDriveAuthenticator;

import android.content.Context;

import com.teltario.service.AccountAuthenticator.ConstantValue;
import com.teltario.service.AccountAuthenticator.SignInActivityAuthenticator;

/**
 * Answers AccountManager requests for OneDrive accounts; the sign-in is SDAuthenticatorActivity.
 */
public class SDAuthenticator extends SignInActivityAuthenticator
{
	public SDAuthenticator(Context context) {
		super(context, ConstantValue.INENT_ACTION_ADD_SKYDRIVER);
	}
}
