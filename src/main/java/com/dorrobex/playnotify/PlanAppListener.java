/*
 * Reads the planNotify feature settings when the app starts and, on Android 8.0 and later,
 * registers the channel that every notification posted by PlanNotifyModule names through the
 * shared static channelId. PlanNotifyModule reads channelId each time it posts, so this must run
 * first.
 */
package com.dorrobex.playnotify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.ApplicationDelegate;

public class PlanAppListener extends ApplicationDelegate {

    /**
     * Channel id shared with PlanNotifyModule; this initial value lasts only until
     * onApplicationCreate overwrites it.
     */
    public static String channelId = "112";

    @Override
    public void onApplicationCreate(Context context, AppInfo appInfo) {
        super.onApplicationCreate(context, appInfo);



        // This replaces the default id. Every notification the module builds uses channelId, so it
        // must match the channel created below. If it is null, no channel is created.
        channelId = appInfo.getFeatureValue("planNotify", "androidChannelId");

        String androidChannel = appInfo.getFeatureValue("planNotify", "androidChannel");
        String androidChannelDes = appInfo.getFeatureValue("planNotify", "androidChannelDes");
        String androidChannelLight = appInfo.getFeatureValue("planNotify", "androidChannelLight");
        String androidChannelVibration = appInfo.getFeatureValue("planNotify", "androidChannelVibration");
        //通知渠道需要 android 8.0 及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && channelId != null && androidChannel != null) {

            NotificationManager nManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel mChannel = new NotificationChannel(channelId, androidChannel, NotificationManager.IMPORTANCE_HIGH);

            if (androidChannelDes != null) {
                mChannel.setDescription(androidChannelDes);
            }

            // TextUtils.equals is null-safe, so only the exact string "1" turns on lights or
            // vibration; a missing value or "true" leaves the channel defaults.
            if (TextUtils.equals(androidChannelLight, "1")) {
                mChannel.enableLights(true);
            }

            if (TextUtils.equals(androidChannelVibration, "1")) {
                mChannel.enableVibration(true);
                mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            }

            // If a channel with this id already exists, its importance, lights and vibration stay
            // as they were and only the name and description change, so new settings reach
            // existing installs only under a new id.
            nManager.createNotificationChannel(mChannel);
        }
    }
}
