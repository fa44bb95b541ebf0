/*
 * Stand-in for the Baidu SDK class of this name, a vendor SDK not shipped with the project.
 */
package com.teltario.service.BaiduPCS.client;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public class Util {
    /**
     * Sends params form-encoded: as the body of a POST, or as the query of any other method.
     * Returns the answer's text, that of an error status too.
     */
    public static String openUrl(String url, String method, Bundle params) throws IOException {
        StringBuilder form = new StringBuilder();
        if (params != null) {
            for (String key : params.keySet()) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(key, StandardCharsets.UTF_8)).append('=')
                        .append(URLEncoder.encode(String.valueOf(params.get(key)), StandardCharsets.UTF_8));
            }
        }
        boolean post = "POST".equalsIgnoreCase(method);
        if (!post && form.length() > 0) url += (url.contains("?") ? "&" : "?") + form;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (post) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        boolean failed = connection.getResponseCode() >= 400;
        try (InputStream in = failed ? connection.getErrorStream() : connection.getInputStream()) {
            if (in != null) in.transferTo(body);
        }
        return body.toString(StandardCharsets.UTF_8);
    }
}
