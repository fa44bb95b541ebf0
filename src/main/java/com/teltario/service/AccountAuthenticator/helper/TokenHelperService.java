/*
 * Bound service whose onBind returns an IAsusAccountHelper stub that forwards each call to the
 * shared TokenUtils instance. onCreate sets mTokenUtils, and the framework runs it before onBind,
 * so the stub's methods can rely on it. Every method that takes a callback registers it with
 * TokenUtils before forwarding; removeCallback unregisters one, and onDestroy clears them all.
 * getAvailableCloud queries a content provider and returns the first column of each row.
 */
package com.teltario.service.AccountAuthenticator.helper;

import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TokenHelperService extends Service {
	private String TAG = getClass().getSimpleName();

	TokenUtils mTokenUtils;

	IAsusAccountCallback mCallback;

	/**
	 * Created when the service object is constructed; incoming remote calls run on Binder threads.
	 */
	IAsusAccountHelper.Stub stub = new IAsusAccountHelper.Stub() {
			
		@Override
		public boolean isLogin(String accountType) throws RemoteException {
			return mTokenUtils.hasAccount(accountType);
		}

		@Override
		public void login(String accountType, String authTokenType,
				IAsusAccountCallback callback) throws RemoteException {
			// Registration comes before the forwarded call in every callback-taking method.
			mTokenUtils.registerCallBack(callback);
			mTokenUtils.login(accountType, authTokenType, callback);
		}

		@Override
		public void getAuthToken(String accountType, String authTokenType,
				IAsusAccountCallback callback) throws RemoteException {
			mTokenUtils.registerCallBack(callback);
			mTokenUtils.getAuthToken(accountType, authTokenType, callback);

		}

		@Override
		public void getAuthTokenByName(String authAccount, String accountType,
				String authTokenType, IAsusAccountCallback callback)
				throws RemoteException {
			mTokenUtils.registerCallBack(callback);
			mTokenUtils.getAuthTokenByName(authAccount, accountType,
					authTokenType, callback);
		}

		@Override
		public void invalidateAuthToken(String accountType,
				String authTokenType) throws RemoteException {
			// Takes no callback, so nothing is registered.
			mTokenUtils.invalidateAuthToken(accountType, authTokenType);
		}

		@Override
		public void refreshAuthToken(String accountType, String authTokenType,
				IAsusAccountCallback callback) throws RemoteException {
			mTokenUtils.registerCallBack(callback);
			mTokenUtils.refreshAuthToken(accountType, authTokenType, callback);
		}

		@Override
		public void refreshAuthTokenByName(String authAccount,
				String accountType, String authTokenType,
				IAsusAccountCallback callback) throws RemoteException {
			mTokenUtils.registerCallBack(callback);
			mTokenUtils.refreshAuthTokenByName(authAccount, accountType,
					authTokenType, callback);
		}
		
		@Override
		public void removeCallback(IAsusAccountCallback callback) throws RemoteException{
			mTokenUtils.unRegisterCallback(callback);
		}

		@Override
		public List<String> getAvailableCloud() throws RemoteException {
			Uri header = Uri.parse("content://com.teltario.service.account.clouds/available");
			
			// A null cursor skips the loop and returns an empty list.
			Cursor result = getContentResolver().query(header, null, null, null, null);
			List<String> data = new ArrayList<String>();
			if(result!=null){
				while (result.moveToNext()) {
					// Only column 0 of each row is collected.
					data.add(result.getString(0));
				}
				// Closed after reading so the cursor's resources are released.
				result.close();
			}
			return data;
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		Log.v(TAG, "**** Asus Account AIDL service onCreate ****");
		mTokenUtils = TokenUtils.getInstance(this);
	}

	@Override
	public void onDestroy() {
		// Callbacks are cleared before super.onDestroy so none outlive the service.
		mTokenUtils.cleanCallbacks();
		super.onDestroy();
		Log.v(TAG, "**** Asus Account AIDL service onDestroy ****");
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return stub;
	}
}
