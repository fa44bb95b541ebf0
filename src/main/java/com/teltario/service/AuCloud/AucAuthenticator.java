/*
 * Points SignInActivityAuthenticator at the au sign-in action, so add-account requests, and token
 * requests without a cached token, return an intent for it.
 */
package com.teltario.service.AuCloud;

import android.content.Context;

import com.teltario.service.AccountAuthenticator.ConstantValue;
import com.teltario.service.AccountAuthenticator.SignInActivityAuthenticator;

/**
 * Answers AccountManager requests for au cloud accounts; the sign-in is AucAuthenticatorActivity.
 */
public class AucAuthenticator extends SignInActivityAuthenticator
{
	public AucAuthenticator(Context context) {
		super(context, ConstantValue.INENT_ACTION_ADD_AUCLOUD);
	}
}
