/*
 * Builds a BaiduAuthenticator from the application context when the service is created, and
 * returns that authenticator's binder to every bind request.
 */
package com.teltario.service.BaiduPCS;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class BaiduAuthenticatorService extends Service {
  private BaiduAuthenticator authenticator;

  @Override
  public void onCreate() {
    this.authenticator = new BaiduAuthenticator(getApplicationContext());
  }

  @Override
  public IBinder onBind(Intent intent) {
    return this.authenticator.getIBinder();
  }

}
