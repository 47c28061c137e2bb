/*
 * Writes info-level messages to the Android log under one fixed tag.
 */
package com.dorrobex.playnotify.Utils;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "planNotify";

    public static void logi(String msg) {
        Log.i(TAG, msg);
    }
}
