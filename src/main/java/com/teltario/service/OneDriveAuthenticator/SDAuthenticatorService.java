/*
 * Creates one SDAuthenticator when the service starts and returns its binder to every client that
 * binds.
 */
package com.teltario.service.OneDriveAuthenticator;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SDAuthenticatorService extends Service {

	private SDAuthenticator authenticator;

	@Override
	public void onCreate() {
		authenticator = new SDAuthenticator(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return authenticator.getIBinder();
	}
}
