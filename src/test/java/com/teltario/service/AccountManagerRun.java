/*
 * Helpers that let tests act as AccountManager and as the user against the app's authenticators.
 * They bind a service to its IAccountAuthenticator, collect answers through Response or Client,
 * open the activity an answer points to, click dialog buttons and fill a sign-in form. Binding by
 * account type reads each authenticator service's meta-data xml to find the matching one. The
 * dialog helpers act on the latest dialog, so each must follow the step that opened it. click,
 * open and await drive the main looper themselves, so work they trigger has run by the time they
 * return.
 */
package com.teltario.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import com.teltario.service.AccountAuthenticator.helper.IAsusAccountCallback;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;

/** Plays AccountManager's and the user's part in a run of an authenticator. */
public class AccountManagerRun {

    /** Binds the authenticator service as AccountManager does, holding its permission. */
    public static IAccountAuthenticator bind(Class<? extends Service> service) {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before onBind, so a check on the caller's ACCOUNT_MANAGER
        // permission passes.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        Service bound = Robolectric.buildService(service).create().get();
        // asInterface on the service's own stub returns that stub, so calls run synchronously on
        // the test thread and a Response holds its answer when the call returns.
        return IAccountAuthenticator.Stub.asInterface(
                bound.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
    }

    /**
     * Binds the app's authenticator service for accountType, found as AccountManager finds it: by
     * the accountType of the authenticator xml its meta-data names.
     */
    public static IAccountAuthenticator bind(String accountType) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits the search to this app's own authenticator services.
        Intent intent = new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.getPackageName());
        // GET_META_DATA is needed, or metaData is null and the lookup below throws.
        for (ResolveInfo info : app.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA)) {
            XmlResourceParser xml = app.getResources().getXml(
                    info.serviceInfo.metaData.getInt(AccountManager.AUTHENTICATOR_META_DATA_NAME));
            // Advances to the first start tag, the root element, whose attributes hold the account
            // type.
            while (xml.next() != XmlPullParser.START_TAG) {
            }
            // The attribute is read in the android namespace, as the xml declares it.
            if (accountType.equals(xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"))) {
                return bind(Class.forName(info.serviceInfo.name).asSubclass(Service.class));
            }
        }
        throw new AssertionError("no authenticator service for " + accountType);
    }

    /** Collects what the authenticator, or the activity it opened, answers. */
    public static class Response extends IAccountAuthenticatorResponse.Stub {
        /**
         * result stays null until onResult and errorCode stays 0 until onError, so tests wait for
         * either to change.
         */
        public Bundle result;
        public int errorCode;

        @Override
        public void onResult(Bundle value) {
            result = value;
        }

        @Override
        public void onRequestContinued() {
        }

        @Override
        public void onError(int code, String message) {
            // Only the code is kept; the message is dropped.
            errorCode = code;
        }
    }

    /** A client app's callback for IAsusAccountHelper's results: keeps each result it is sent. */
    public static class Client extends IAsusAccountCallback.Stub {
        public final List<Map> results = new ArrayList<>();

        @Override
        public void onTokenResult(Map data) {
            results.add(data);
        }
    }

    /**
     * Opens the activity that the answer's KEY_INTENT resolves to, as startActivity would: an
     * activity that finishes in onCreate is not resumed.
     */
    public static Activity open(Bundle answer) throws ClassNotFoundException {
        Intent intent = answer.getParcelable(AccountManager.KEY_INTENT);
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // A null resolution means no manifest activity matches the intent.
        assertNotNull("no activity for " + intent, info);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(info.activityInfo.name).asSubclass(Activity.class), intent).create();
        // An activity that finished in onCreate is left there, as startActivity would leave it,
        // instead of being driven on through resume.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible();
        }
        return controller.get();
    }

    /** Clicks a button of the latest dialog and lets the main thread handle it. */
    public static AlertDialog click(int button) {
        // The latest dialog must be an AlertDialog, or the cast throws ClassCastException.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Button handlers posted to the main looper run here, before the caller checks their
        // effects.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** Types a user name and password into the sign-in form the stand-in SDK shows, and signs in. */
    public static void signIn(String user, String password) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The form's layout is relied on: child 0 takes the user name and child 1 the password.
        LinearLayout form = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(0)).setText(user);
        ((EditText) form.getChildAt(1)).setText(password);
        click(DialogInterface.BUTTON_POSITIVE);
    }

    /** Runs the main thread's queue until done holds, while requests come back from the stand-in. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 25 ms sleep plus idle, about ten seconds; the sleep lets background
        // requests finish before the queue is run.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more, so one that became true in the last round passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The WebView in a view tree (a dialog's page), or null. */
    public static WebView findWebView(View view) {
        // Depth-first search that returns the first WebView in child order.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
