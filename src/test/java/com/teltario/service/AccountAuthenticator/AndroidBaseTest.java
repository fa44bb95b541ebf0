/*
 * Checks that the packaged application and resources agree with the ids in R. It covers the
 * application class, a string, a layout whose button text must match a string resource, and two
 * string arrays that must stay parallel.
 */
package com.teltario.service.AccountAuthenticator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The aapt-packaged manifest and resources meet the first commit's R ids. */
@RunWith(RobolectricTestRunner.class)
public class AndroidBaseTest {

    @Test
    public void resourcesMeetTheIdsOfR() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof ASUSAccountApplication);
        Resources res = app.getResources();

        assertEquals("Sign-in failed. Please check your ID and password.", res.getString(R.string.signin_failed));

        View page = LayoutInflater.from(app).inflate(R.layout.asus_login_fragment, null);
        Button signIn = (Button) page.findViewById(R.id.sign_in);
        assertEquals(res.getString(R.string.asus_account_signin_button), signIn.getText().toString());

        String[] names = res.getStringArray(R.array.country_names);
        String[] ids = res.getStringArray(R.array.country_ids);
        // Names and ids are paired by index, so equal lengths are needed before the lookup below
        // means anything.
        assertEquals(names.length, ids.length);
        // indexOf gives -1 for a missing name, which makes the array access throw instead of
        // comparing.
        assertEquals("JPN", ids[Arrays.asList(names).indexOf("Japan")]);
    }
}
