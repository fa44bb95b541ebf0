package com.teltario.service.ASUSAccountAuthenticator.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.teltario.service.AccountAuthenticator.ConstantValue;
import com.teltario.service.AccountAuthenticator.R;
import com.teltario.service.AccountManagerRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import standin.Main;
import standin.StandInServer;

/**
 * Starts the app in Robolectric with the stand-in server running, adds an account of the ASUS type
 * the way AccountManager does, and prints the texts of the screen that opens, then of the sign-in
 * page its "Sign in" button turns to. Not a test: README's "mvn -B test -Dtest=AsusAppRun" runs it.
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AsusAppRun {

    @Test
    public void run() throws Exception {
        StandInServer server = Main.startAll();
        try {
            AccountManagerRun.Response response = new AccountManagerRun.Response();
            AccountManagerRun.bind(ConstantValue.ASUS_SERVICE_ACCOUNT_TYPE).addAccount(
                    response, ConstantValue.ASUS_SERVICE_ACCOUNT_TYPE, ConstantValue.TOKEN_TYPE_AAE, null, new Bundle());
            System.out.println("addAccount answered: " + response.result);
            Activity activity = AccountManagerRun.open(response.result);
            print(activity);
            activity.findViewById(R.id.signIn).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            print(activity);
        } finally {
            server.stop();
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + " \"" + activity.getTitle() + "\"");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : text.getHint() == null ? "" : "(" + text.getHint() + ")";
            if (!shown.isEmpty()) {
                System.out.println((view instanceof Button ? "  [" + shown + "]" : "  " + shown));
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
