package com.uzmap.pkg.uzkit.request;

/**
 * Stand-in for the engine's request callback, which this machine lacks.
 */
public interface RequestCallback {

    void onFinish(HttpResult result);
}
