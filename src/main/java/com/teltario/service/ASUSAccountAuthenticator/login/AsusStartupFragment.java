/*
 * Shows the first login page and passes each of its two buttons to the hosting AsusLoginProxy,
 * which turns to the sign-in or the registration page. Leaving this page closes the whole
 * activity.
 */
package com.teltario.service.ASUSAccountAuthenticator.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.teltario.service.AccountAuthenticator.R;

/**
 * First page of the login flow: sign in with an existing id, or register a new one.
 */
public class AsusStartupFragment extends AccountFragment {
    public static final String TAG = AsusStartupFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.asus_startup_fragment, container, false);
        // Both listeners cast getActivity() to AsusLoginProxy, so only that activity can host this
        // fragment; any other host fails with ClassCastException on the first tap.
        rootView.findViewById(R.id.signIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AsusLoginProxy) getActivity()).turnToPage(AsusLoginProxy.ID_SIGNIN);
            }
        });
        rootView.findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AsusLoginProxy) getActivity()).turnToPage(AsusLoginProxy.ID_REGISTER);
            }
        });
        return rootView;
    }

    /**
     * Back or up on the first page leaves the login flow.
     */
    @Override
    public void onHomeAsUp() {
        getActivity().finish();
    }
}
