/*
 * Base fragment that sends its host, which must implement AsusLoginProxy, back to the startup page
 * on going up or when destroyed while still visible.
 */
package com.teltario.service.asuscloud.client;

import android.app.Fragment;

public class AccountFragment extends Fragment{

    public static String TAG = AccountFragment.class.getSimpleName();

    public void onHomeAsUp() {
        ((AsusLoginProxy) getActivity()).turnToPage(AsusLoginProxy.ID_STARTUP);
    }

    @Override
    public void onDestroy() {
        if (this.isVisible()) {
            // it means this fragment is replaced
            onHomeAsUp();
        }

        super.onDestroy();
    }
}
