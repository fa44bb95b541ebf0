/*
 * Stand-in for the OneDrive (Live) SDK class of this name, a vendor SDK not shipped with the project.
 * login shows a plain sign-in form (user name, password) in place of the service's sign-in page
 * and exchanges what is typed for tokens at https://login.live.com/oauth20_token.srf, which the run
 * points at the stand-in server (stubs/java/standin/OneDriveService.java).
 */
package com.teltario.service.OneDriveAuthenticator.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveAuthClient {
    private static final String TOKEN_URL = "https://login.live.com/oauth20_token.srf";
    private final String clientId;

    /**
     * The context is ignored here, while the Live SDK's client uses it to read and keep the
     * refresh token.
     */
    public LiveAuthClient(Context context, String clientId) {
        this.clientId = clientId;
    }

    /**
     * Asks for the user's name and password. Signing in ends with CONNECTED and the session,
     * a refusal or an unreachable service with onAuthError, cancelling with NOT_CONNECTED.
     */
    public void login(final Activity activity, Iterable<String> scopes, final LiveAuthListener listener) {
        final String scope = String.join(" ", scopes);
        final EditText user = new EditText(activity);
        user.setHint("Email");
        final EditText password = new EditText(activity);
        password.setHint("Password");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(user);
        form.addView(password);

        new AlertDialog.Builder(activity)
                .setTitle("Sign in")
                .setView(form)
                .setPositiveButton("Sign in", (dialog, which) -> {
                    final String body = "grant_type=password&client_id=" + LiveConnectClient.encode(clientId)
                            + "&scope=" + LiveConnectClient.encode(scope)
                            + "&username=" + LiveConnectClient.encode(user.getText().toString())
                            + "&password=" + LiveConnectClient.encode(password.getText().toString());
                    new Thread(() -> {
                        try {
                            JSONObject token = LiveConnectClient.call(TOKEN_URL, body);
                            activity.runOnUiThread(() -> {
                                if (token.has("access_token")) {
                                    listener.onAuthComplete(LiveStatus.CONNECTED, new LiveConnectSession(token), null);
                                } else {
                                    listener.onAuthError(new LiveAuthException(
                                            token.optString("error_description", token.optString("error"))), null);
                                }
                            });
                        } catch (IOException | JSONException e) {
                            activity.runOnUiThread(
                                    () -> listener.onAuthError(new LiveAuthException(e.toString()), null));
                        }
                    }).start();
                })
                .setNegativeButton("Cancel", (dialog, which) -> dialog.cancel())
                .setOnCancelListener(dialog -> listener.onAuthComplete(LiveStatus.NOT_CONNECTED, null, null))
                .show();
    }

    /** The stand-in keeps no sign-in between logins, so there is nothing to forget. */
    public void logout(LiveAuthListener listener) {
        listener.onAuthComplete(LiveStatus.NOT_CONNECTED, null, null);
    }
}
