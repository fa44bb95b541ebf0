/*
 * Stand-in for the Baidu SDK class of this name, a vendor SDK not shipped with the project.
 */
package com.teltario.service.BaiduPCS.client;

import android.os.Bundle;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/** Calls the Baidu REST API with the signed-in user's access token, off the main thread. */
public class AsyncBaiduRunner {
    private final Baidu baidu;

    public AsyncBaiduRunner(Baidu baidu) {
        this.baidu = baidu;
    }

    /** The listener is told on the request's own thread; an answer with error_code is an exception. */
    public void request(final String url, Bundle params, final String method, final RequestListener listener) {
        final Bundle form = params == null ? new Bundle() : params;
        form.putString("access_token", baidu.getAccessTokenManager().getAccessToken());
        new Thread(() -> {
            String answer;
            try {
                answer = Util.openUrl(url, method, form);
            } catch (IOException e) {
                listener.onIOException(e);
                return;
            }
            String error = null;
            try {
                JSONObject json = new JSONObject(answer);
                if (json.has("error_code")) error = json.optString("error_msg");
            } catch (JSONException notAnObject) {
                // not JSON: handed on as it is
            }
            if (error != null) listener.onBaiduException(new BaiduException(error));
            else listener.onComplete(answer);
        }).start();
    }

    public interface RequestListener {
        void onComplete(String response);

        void onIOException(IOException e);

        void onBaiduException(BaiduException e);
    }
}
