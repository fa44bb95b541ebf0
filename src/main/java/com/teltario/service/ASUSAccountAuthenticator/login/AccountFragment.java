package com.teltario.service.ASUSAccountAuthenticator.login;

import android.app.Fragment;

public class AccountFragment extends Fragment {

	public static String TAG = AccountFragment.class.getSimpleName();

	public AccountFragment() {
	}

	/**
	 * Requires the host activity to implement AsusLoginProxy. Up leads to the startup page.
	 */
	public void onHomeAsUp() {
		AsusLoginProxy proxy = (AsusLoginProxy) getActivity();
		proxy.turnToPage(AsusLoginProxy.ID_STARTUP);
	}

	@Override
	public void onDestroy() {
		// A fragment destroyed while visible first sends the host back to the startup page.
		if (isVisible()) {
			onHomeAsUp();
		}
		super.onDestroy();
	}
}
