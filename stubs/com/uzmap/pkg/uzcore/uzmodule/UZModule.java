package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

import com.uzmap.pkg.uzcore.UZWebView;

/**
 * Stand-in for the engine's module base class, which this machine lacks. The engine calls
 * jsmethod_&lt;name&gt; on a subclass for each JS call, and onClean when the page closes.
 */
public abstract class UZModule {

    private final UZWebView webView;

    public UZModule(UZWebView webView) {
        this.webView = webView;
    }

    public Context context() {
        return webView.getContext();
    }

    protected void onClean() {
    }
}
