/*
 * Creates one AucAuthenticator when the service starts and returns that authenticator's binder to
 * every bind request.
 */
package com.teltario.service.AuCloud;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AucAuthenticatorService extends Service {	
    private AucAuthenticator mAuthenticator;
    
	@Override
	public void onCreate() {
		mAuthenticator = new AucAuthenticator(this);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mAuthenticator.getIBinder();
	}
}
