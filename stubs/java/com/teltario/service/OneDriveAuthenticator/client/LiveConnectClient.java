/*
 * Stand-in for the OneDrive (Live) SDK class of this name, a vendor SDK not shipped with the project.
 * Requests go to https://apis.live.net/v5.0/ with the session's access token; the run points that
 * host at the stand-in server (stubs/java/standin/OneDriveService.java).
 */
package com.teltario.service.OneDriveAuthenticator.client;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveConnectClient {
    private static final String API = "https://apis.live.net/v5.0/";
    private final LiveConnectSession session;

    public LiveConnectClient(LiveConnectSession session) {
        this.session = session;
    }

    /** GETs path (such as "me") off the main thread and tells the listener on the main thread. */
    public void getAsync(final String path, final LiveOperationListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                LiveOperation operation = new LiveOperation(
                        call(API + path + "?access_token=" + encode(session.getAccessToken()), null));
                // An error object in the answer reaches onComplete here as well, while the Live
                // SDK reports such an answer through onError.
                main.post(() -> listener.onComplete(operation));
            } catch (IOException | JSONException e) {
                main.post(() -> listener.onError(new LiveOperationException(e.toString()), null));
            }
        }).start();
    }

    static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** GETs url, or POSTs form when it is given, and reads the JSON answer, error answers too. */
    static JSONObject call(String url, String form) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        boolean failed = connection.getResponseCode() >= 400;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = failed ? connection.getErrorStream() : connection.getInputStream()) {
            in.transferTo(body);
        }
        return new JSONObject(body.toString(StandardCharsets.UTF_8));
    }
}
