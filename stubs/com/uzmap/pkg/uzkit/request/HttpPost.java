package com.uzmap.pkg.uzkit.request;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the engine's POST request, which this machine lacks: url, params, headers and the
 * callback that APICloudHttpClient answers.
 */
public class HttpPost {

    final String url;
    final HttpParams params;
    final Map<String, String> headers = new LinkedHashMap<>();
    RequestCallback callback;

    public HttpPost(String url, HttpParams params) {
        this.url = url;
        this.params = params;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }
}
