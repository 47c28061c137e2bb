package com.uzmap.pkg.uzkit.request;

import org.json.JSONObject;

/**
 * Stand-in for the engine's HTTP params, which this machine lacks: the JSON body of a request.
 */
public class HttpParams {

    JSONObject body;

    public void setBody(JSONObject body) {
        this.body = body;
    }
}
