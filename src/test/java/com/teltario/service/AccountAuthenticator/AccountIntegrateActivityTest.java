/*
 * Drives AccountIntegrateActivity under Robolectric the way its callers reach it, then checks the
 * dialogs it shows and the intents it starts. The start helper builds the intent and runs the
 * activity to its resumed state. The intent either goes straight to the sign-in page, or uses an
 * action resolved through the manifest with both sign-in failure flags set. install and setStatus
 * change what a later run sees: a package registered with the shadow package manager, and a status
 * key written to the shared preferences file. Each test starts the activity again after such a
 * change, so the new run reads it.
 */
package com.teltario.service.AccountAuthenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.teltario.service.ASUSAccountAuthenticator.login.IntegrateAccountDialog;
import com.teltario.service.AccountManagerRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AccountIntegrateActivityTest {
    private static final String AWS_APP = "com.zallenor.asuswebstorage";
    private static final String HOMEBOX_APP = "com.teltario.service.cloudstorage";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Starts the activity as its callers do: the sign-in page directly, or another app by action
     * (resolved through the manifest) with both sign-ins failed.
     */
    private AccountIntegrateActivity start(String action, boolean direct) {
        Intent intent = new Intent(app, AccountIntegrateActivity.class);
        // An action replaces the explicit intent. The assertion proves the manifest's intent
        // filter routes that action to this activity, so a dropped or changed filter fails here
        // rather than as a confusing later assertion.
        if (action != null) {
            intent = new Intent(action).setPackage(app.getPackageName());
            assertEquals(AccountIntegrateActivity.class.getName(), app.getPackageManager()
                    .resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name);
        }
        // The direct flag and the two failure flags are always opposites: a direct run has no
        // failed sign-ins, and an action run has both failed.
        intent.putExtra(ConstantValue.AWS_ASUS_DIRECT_INTEGRATE, direct);
        intent.putExtra(ConstantValue.ASUS_SERVER_STATUS_AUTH_FAILED, !direct);
        intent.putExtra(ConstantValue.AWS_SERVER_STATUS_AUTH_FAILED, !direct);
        // setup() runs create, start, postCreate, resume and visible, so any dialog opened during
        // those steps is already showing when start returns.
        return Robolectric.buildActivity(AccountIntegrateActivity.class, intent).setup().get();
    }

    private String titleOfLatestAlert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void setStatus(String key) {
        // commit() writes synchronously, so the activity built on the next start reads the new
        // value.
        app.getSharedPreferences(ConstantValue.PREF_AAE_AWS_STATUS, Context.MODE_PRIVATE).edit()
                .putString(key, ConstantValue.PREF_STATUS_VALUE).commit();
    }

    @Test
    public void endPageOffersRemovalAndReopensSignIn() {
        AccountManager am = AccountManager.get(app);
        // An existing account of the service type gives the removal offered on the end page
        // something to remove; the test later expects none to be left.
        am.addAccountExplicitly(new Account("integrate@example.com", ConstantValue.ASUS_SERVICE_ACCOUNT_TYPE), "x", null);
        AccountIntegrateActivity activity = start(null, true);
        assertEquals(app.getString(R.string.asus_account_integrate_dialog_title), titleOfLatestAlert());
        // The negative button of the integrate dialog leads on to the web dialog checked below.
        AccountManagerRun.click(DialogInterface.BUTTON_NEGATIVE);

        Dialog web = ShadowDialog.getLatestDialog();
        assertTrue(web instanceof IntegrateAccountDialog);
        WebView webView = AccountManagerRun.findWebView(web.getWindow().getDecorView());
        ShadowWebView page = shadowOf(webView);
        assertEquals(ConstantValue.ACCOUNT_INTEGRATE_URL, page.getLastLoadedUrl());
        // The web pages move on (the host's part: Robolectric's WebView loads nothing), first to
        // another step, then to the end page.
        page.performSuccessfulPageLoadClientCallbacks();
        // The integrate URL with a query added counts as a middle step, so the web dialog must
        // stay open.
        webView.loadUrl(ConstantValue.ACCOUNT_INTEGRATE_URL + "?step=2");
        // Idling runs the WebView client callbacks posted to the main looper before the dialog's
        // state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(web.isShowing());
        // This login form URL is treated as the end page: it closes the web dialog and raises the
        // removal question.
        webView.loadUrl("https://account.vendor.example/loginform.aspx?done=1");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(web.isShowing());
        assertEquals(app.getString(R.string.asus_account_removeaccount_dialog_title), titleOfLatestAlert());

        // Here the negative button both removes the account and starts the sign-in intent, as the
        // next three asserts show.
        AccountManagerRun.click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, am.getAccountsByType(ConstantValue.ASUS_SERVICE_ACCOUNT_TYPE).length);
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConstantValue.INENT_ACTION_ADD_ASUS, signIn.getAction());
        assertEquals("sign_in", signIn.getStringExtra("KEY_EVENT"));
    }

    @Test
    public void awsActionOffersStoreThenOpensAwsSettingsOnceIntegrated() {
        AccountIntegrateActivity activity = start("com.teltario.accounts.integrate.aws", false);
        assertEquals(app.getString(R.string.aws_install_title), titleOfLatestAlert());
        AccountManagerRun.click(DialogInterface.BUTTON_POSITIVE);
        // The store URI is built from the package id, and the activity finishes once it has sent
        // the user there.
        assertEquals(Uri.parse("market://details?id=" + AWS_APP), shadowOf(activity).getNextStartedActivity().getData());
        assertTrue(activity.isFinishing());

        // Once the app is installed and its status key written, the same action skips the store
        // dialog and opens the app's settings activity directly.
        install(AWS_APP);
        setStatus(ConstantValue.PREF_AWS_STATUS);
        activity = start("com.teltario.accounts.integrate.aws", false);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(AWS_APP, settings.getComponent().getPackageName());
        assertEquals("net.obmevia.aws.view.common.SettingActivity", settings.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeboxActionNeedsCloudStorageAndIntegratesBeforeAutoUpload() {
        AccountIntegrateActivity activity = start("com.teltario.accounts.integrate.homebox", false);
        // Without the cloud storage package, the run ends with a toast naming it and shows no
        // dialog.
        assertEquals("No " + HOMEBOX_APP + " installed", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        install(HOMEBOX_APP);
        activity = start("com.teltario.accounts.integrate.homebox", false);
        assertEquals(app.getString(R.string.asus_account_integrate_dialog_title), titleOfLatestAlert());
        // With the package installed but no status key, the integrate dialog is shown and the
        // activity stays open for the user's answer.
        assertFalse(activity.isFinishing());

        // The status key marks integration done, so the next run goes straight to the auto upload
        // settings and finishes.
        setStatus(ConstantValue.PREF_AAE_STATUS);
        activity = start("com.teltario.accounts.integrate.homebox", false);
        Intent autoUpload = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.teltario.service.cloudstorage.autoupload.AutoUpdateSetting", autoUpload.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
