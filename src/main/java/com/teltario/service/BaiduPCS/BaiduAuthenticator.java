/*
 * Points SignInActivityAuthenticator at the Baidu sign-in action, so add-account and tokenless
 * token requests return an intent for it.
 */
package com.teltario.service.BaiduPCS;

import android.content.Context;

import com.teltario.service.AccountAuthenticator.ConstantValue;
import com.teltario.service.AccountAuthenticator.SignInActivityAuthenticator;

/**
 * Answers AccountManager requests for Baidu accounts; the sign-in is BaiduAuthenticatorActivity.
 */
public class BaiduAuthenticator extends SignInActivityAuthenticator
{
	public BaiduAuthenticator(Context context) {
		super(context, ConstantValue.INENT_ACTION_ADD_BAIDU);
	}
}
