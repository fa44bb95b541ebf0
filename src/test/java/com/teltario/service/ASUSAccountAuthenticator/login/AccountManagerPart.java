package com.teltario.service.ASUSAccountAuthenticator.login;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Does AccountManager's part of addAccount, which Robolectric's shadow does not: binds the app's
 * authenticator service for the account type (found by its meta-data, as the system finds it),
 * calls addAccount and opens the activity its intent names. Every bundle the authenticator
 * answers, the activity's final result included, lands in results.
 */
class AccountManagerPart {
    final List<Bundle> results = new ArrayList<>();

    private final IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
        @Override
        public void onResult(Bundle value) {
            results.add(value);
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
            Bundle error = new Bundle();
            error.putInt(AccountManager.KEY_ERROR_CODE, code);
            error.putString(AccountManager.KEY_ERROR_MESSAGE, message);
            results.add(error);
        }
    };

    @SuppressWarnings("unchecked")
    Activity addAccount(String accountType, String authTokenType) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        Intent bind = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        PackageManager pm = app.getPackageManager();
        for (ResolveInfo info : pm.queryIntentServices(bind, PackageManager.GET_META_DATA)) {
            XmlResourceParser xml = app.getResources().getXml(
                    info.serviceInfo.metaData.getInt(AccountManager.AUTHENTICATOR_META_DATA_NAME));
            while (xml.next() != XmlPullParser.START_TAG) {
            }
            if (!accountType.equals(xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"))) {
                continue;
            }
            Service service = Robolectric.buildService(
                    (Class<? extends Service>) Class.forName(info.serviceInfo.name), bind).create().get();
            IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(service.onBind(bind));
            authenticator.addAccount(response, accountType, authTokenType, null, new Bundle());
            Intent intent = results.get(0).getParcelable(AccountManager.KEY_INTENT);
            ResolveInfo activity = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            return Robolectric.buildActivity(
                    (Class<? extends Activity>) Class.forName(activity.activityInfo.name), new Intent(intent)).setup().get();
        }
        throw new AssertionError("no authenticator service for " + accountType);
    }

    /** Runs the main looper until done holds; background work (AsyncTask) goes on meanwhile. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
