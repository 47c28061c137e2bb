package com.uzmap.pkg.uzcore;

import android.content.Context;

/**
 * Stand-in for the engine's page, which this machine lacks: it only gives its modules the Context
 * that the page runs in.
 */
public class UZWebView {

    private final Context context;

    public UZWebView(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
