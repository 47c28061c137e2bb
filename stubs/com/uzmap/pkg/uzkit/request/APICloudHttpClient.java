/*
 * Each request runs on a new thread of its own, and the callback runs on that thread too. A status
 * of 400 or more reads the error stream, and any exception becomes status -1 with the exception's
 * text.
 */
package com.uzmap.pkg.uzkit.request;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Stand-in for the engine's HTTP client, which this machine lacks: it posts a request's body with
 * HttpURLConnection on a background thread and hands the status and the response body to the
 * request's callback.
 */
public class APICloudHttpClient {

    private APICloudHttpClient() {
    }

    public static APICloudHttpClient createInstance(Context context) {
        return new APICloudHttpClient();
    }

    public void request(final HttpPost post) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpResult result;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(post.url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    for (Map.Entry<String, String> header : post.headers.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(String.valueOf(post.params.body).getBytes(StandardCharsets.UTF_8));
                    }
                    int code = connection.getResponseCode();
                    InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    if (in != null) {
                        try (InputStream stream = in) {
                            byte[] buffer = new byte[4096];
                            for (int n; (n = stream.read(buffer)) != -1; ) {
                                body.write(buffer, 0, n);
                            }
                        }
                    }
                    result = new HttpResult(code, body.toString("UTF-8"));
                } catch (Exception e) {
                    result = new HttpResult(-1, String.valueOf(e));
                }
                if (post.callback != null) {
                    post.callback.onFinish(result);
                }
            }
        }).start();
    }
}
