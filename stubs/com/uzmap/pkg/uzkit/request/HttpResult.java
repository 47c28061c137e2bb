package com.uzmap.pkg.uzkit.request;

/**
 * Stand-in for the engine's HTTP result, which this machine lacks: the status code and the body.
 */
public class HttpResult {

    public final int statusCode;
    public final String data;

    public HttpResult(int statusCode, String data) {
        this.statusCode = statusCode;
        this.data = data;
    }

    public boolean success() {
        return statusCode >= 200 && statusCode < 300;
    }
}
