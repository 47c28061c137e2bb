package com.uzmap.pkg.uzcore.uzmodule;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the engine's context of one JS call, which this machine lacks: the call's JSON
 * params and its callback. Every result handed to success reaches the callback, however often.
 */
public class UZModuleContext {

    /** The JS callback of the call. */
    public interface Callback {
        void onResult(JSONObject result);
    }

    private final JSONObject params;
    private final Callback callback;

    public UZModuleContext(String params, Callback callback) throws JSONException {
        this.params = new JSONObject(params);
        this.callback = callback;
    }

    public int optInt(String name, int fallback) {
        return params.optInt(name, fallback);
    }

    public String optString(String name) {
        return params.optString(name);
    }

    public void success(JSONObject result) {
        callback.onResult(result);
    }
}
