package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Context;

/**
 * Stand-in for the engine's application delegate, which this machine lacks: the engine calls
 * onApplicationCreate of each module's delegate at app start.
 */
public class ApplicationDelegate {

    public void onApplicationCreate(Context context, AppInfo appInfo) {
    }
}
