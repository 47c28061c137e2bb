/*
 * Handles the two broadcasts sent by the reminder buttons of PlanNotifyModule.planRemind. It reads
 * the notify id, local id, trip id and optional extra that createRemindClickIntent put on the
 * intent. A Finish tap passes them to the script listener stored in
 * PlanNotifyModule.finishClickListener. A Close tap cancels the reminder under that id.
 */
package com.dorrobex.playnotify;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.dorrobex.playnotify.Utils.LogUtil;
import com.dorrobex.playnotify.Utils.ModuleUtil;
import com.uzmap.pkg.uzkit.request.APICloudHttpClient;
import com.uzmap.pkg.uzkit.request.HttpParams;
import com.uzmap.pkg.uzkit.request.HttpPost;
import com.uzmap.pkg.uzkit.request.HttpResult;
import com.uzmap.pkg.uzkit.request.RequestCallback;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RemindActionReceive extends BroadcastReceiver {

    private Context context;

    /**
     * These strings are both the IntentFilter actions in bindReceiver and the actions of posted
     * button intents. Changing one means reminders already on screen send an action that no longer
     * matches.
     */
    public static final String REMIND_CLOSE = "com.dorrobex.plannofify.remind.close";
    public static final String REMIND_FINISHTRIP = "com.dorrobex.plannofify.remind.finishtrip";

    /**
     * Extra keys written by createRemindClickIntent; both sides read them from here.
     */
    public static final String REMIND_NOTIFY_EXTRA = "com.dorrobex.plannofify.remind.extra";
    public static final String REMIND_NOTIFY_ID = "com.dorrobex.plannofify.remind.notifyid";
    public static final String REMIND_NOTIFY_LOCALID = "com.dorrobex.plannofify.remind.localid";
    public static final String REMIND_NOTIFY_TRIPID = "com.dorrobex.plannofify.remind.tripid";

    private final String FINISHTRIP_URL = "http://api.tripapp.example/api/trip/finishedtrip";


    private Handler mHandler = new Handler();

    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context con, Intent intent) {
        String action = intent.getAction();
        // Fetched on the first broadcast and reused for later ones.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        context = con;
        // The 99 default matches the one in planRemind, so a reminder posted without an id is
        // still found.
        int notifyId = intent.getIntExtra(REMIND_NOTIFY_ID,99);
        String localid = intent.getStringExtra(REMIND_NOTIFY_LOCALID);
        String tripid = intent.getStringExtra(REMIND_NOTIFY_TRIPID);
        String extra = intent.getStringExtra(REMIND_NOTIFY_EXTRA);
        // Finish does not cancel the reminder. It stays until the script cancels it with the
        // notifyId from the event, or the user dismisses it.
        if (TextUtils.equals(action, REMIND_FINISHTRIP)) {
            // With no listener set, the Finish tap is dropped without any effect.
            if(PlanNotifyModule.finishClickListener != null){
                HashMap<String,Object> map = new HashMap<>();
                map.put("localId",localid);
                map.put("tripId",tripid);
                // Null when the reminder was posted with an empty extra, because the key was then
                // left out of the intent.
                map.put("extra",extra);
                map.put("notifyId",notifyId);
                ModuleUtil.success(PlanNotifyModule.finishClickListener,map,true);
            }
        } else if (TextUtils.equals(action, REMIND_CLOSE)) {

            // Cancelling an id that is no longer showing does nothing, so repeated Close taps are
            // harmless.
            notificationManager.cancel(notifyId);
        }
    }

    /**
     * Posts LocalId and TripId as JSON. On success it cancels the reminder with notifyId.
     */
    private void finishTrip(String localId,String tripId,int notifyId) {
        HttpParams httpParams = new HttpParams();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("LocalId", localId);
            jsonObject.put("TripId",tripId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpParams.setBody(jsonObject);
        HttpPost httpPost = new HttpPost(FINISHTRIP_URL, httpParams);
        httpPost.addHeader("Content-Type", "application/json");
        httpPost.setCallback(new RequestCallback() {
            @Override
            public void onFinish(final HttpResult result) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.success() && notificationManager != null) {
                            notificationManager.cancel(notifyId);
                        } else {
                            LogUtil.logi("finishTripFail" + result.data);
                        }
                    }
                });
            }
        });
        APICloudHttpClient.createInstance(context).request(httpPost);
    }
}
