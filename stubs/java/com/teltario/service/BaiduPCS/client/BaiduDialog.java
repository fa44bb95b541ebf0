/*
 * Stand-in for the Baidu SDK class of this name, a vendor SDK not shipped with the project.
 * A plain sign-in form (user name, password) in place of the service's sign-in page; what is
 * typed is exchanged for tokens at https://openapi.baidu.com/oauth/2.0/token, which the run points
 * at the stand-in server (stubs/java/standin/BaiduService.java). A refused password shows the form
 * again with the service's message.
 */
package com.teltario.service.BaiduPCS.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class BaiduDialog extends AlertDialog {
    private static final String TOKEN_URL = "https://openapi.baidu.com/oauth/2.0/token";

    /**
     * Signing in keeps the access token in tokens and gives onComplete with the token answer's
     * fields as strings; a refused name or password shows the form again with the service's message,
     * another error answer gives onBaiduException, an unreachable service onError, cancelling onCancel.
     * All on the main thread.
     */
    BaiduDialog(final Activity activity, final String clientId, final AccessTokenManager tokens,
            final BaiduDialogListener listener) {
        super(activity);
        final EditText user = new EditText(activity);
        user.setHint("User name");
        final EditText password = new EditText(activity);
        password.setHint("Password");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        final TextView message = new TextView(activity);
        message.setVisibility(View.GONE);
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        form.addView(user);
        form.addView(password);
        form.addView(message);
        setTitle("Sign in");
        setView(form);
        setButton(BUTTON_NEGATIVE, "Cancel", (dialog, which) -> cancel());
        setOnCancelListener(dialog -> listener.onCancel());
        setButton(BUTTON_POSITIVE, "Sign in", (dialog, which) -> {
            final Bundle params = new Bundle();
            params.putString("grant_type", "password");
            params.putString("client_id", clientId);
            params.putString("username", user.getText().toString());
            params.putString("password", password.getText().toString());
            new Thread(() -> {
                try {
                    JSONObject token = new JSONObject(Util.openUrl(TOKEN_URL, "POST", params));
                    final Bundle values = new Bundle();
                    for (Iterator<String> keys = token.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        values.putString(key, token.get(key).toString());
                    }
                    final String reason = token.optString("error_description", token.optString("error"));
                    activity.runOnUiThread(() -> {
                        if (token.has("access_token")) {
                            tokens.storeToken(values);
                            listener.onComplete(values);
                        } else if ("invalid_grant".equals(token.optString("error"))) {
                            message.setText(reason);
                            message.setVisibility(View.VISIBLE);
                            password.setText("");
                            show();
                        } else {
                            listener.onBaiduException(new BaiduException(reason));
                        }
                    });
                } catch (IOException | JSONException e) {
                    activity.runOnUiThread(() -> listener.onError(new BaiduDialogError(e.toString())));
                }
            }).start();
        });
    }

    public interface BaiduDialogListener {
        void onComplete(Bundle values);

        void onBaiduException(BaiduException e);

        void onError(BaiduDialogError e);

        void onCancel();
    }
}
