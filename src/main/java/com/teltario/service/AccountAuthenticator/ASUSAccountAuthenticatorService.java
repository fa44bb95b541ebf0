/*
 * Hosts the authenticator that the account manager binds to. onCreate builds it before any onBind,
 * so every bind to this instance gets the same binder.
 */
package com.teltario.service.AccountAuthenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The account manager binds here for the com.teltario.account.asusservice type. Each service
 * instance creates one authenticator and returns its binder.
 */
public class ASUSAccountAuthenticatorService extends Service {
	private ASUSAccountAuthenticator mAuthenticator;

	@Override
	public void onCreate() {
		// The cast requires the manifest to name ASUSAccountApplication as the application class.
		mAuthenticator = new ASUSAccountAuthenticator(this, (ASUSAccountApplication) getApplication());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mAuthenticator.getIBinder();
	}
}
