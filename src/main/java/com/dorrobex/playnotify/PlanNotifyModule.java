/*
 * Script-callable notification module whose jsmethod_ methods post and cancel notifications, all
 * on the channel named by PlanAppListener.channelId. open shows a persistent four-tile
 * notification under id 223 that close removes. Each tile launches EntranceActivity with a
 * planNotifyClick extra naming the tile. planRemind posts a dismissible reminder under a
 * caller-chosen id. Its Close and Finish buttons send package-scoped broadcasts to the
 * RemindActionReceive registered in the constructor and unregistered in onClean. The receiver
 * passes Finish taps to the script callback kept in the static finishClickListener, which
 * setFinishPlanListener sets and cancleFinishPlanListener clears.
 */
package com.dorrobex.playnotify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.dorrobex.playnotify.Utils.DateUtil;
import com.dorrobex.playnotify.Utils.ModuleUtil;
import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.util.HashMap;

public class PlanNotifyModule extends UZModule {

    /**
     * Static so the receiver can reach it without a module reference. Only one listener is held:
     * setting another replaces it, and while it is null Finish taps reach no script.
     */
    public static UZModuleContext finishClickListener;
    /**
     * One receiver per module instance; onClean must unregister this same object.
     */
    public RemindActionReceive receive;

    public PlanNotifyModule(UZWebView webView) {
        super(webView);
        receive = new RemindActionReceive();
        bindReceiver();
    }

    private void bindReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RemindActionReceive.REMIND_CLOSE);
        intentFilter.addAction(RemindActionReceive.REMIND_FINISHTRIP);
        // From Android 13 the exported flag can be passed. NOT_EXPORTED stops other apps from
        // sending these actions, while the package-scoped intents from createRemindClickIntent
        // still arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context().registerReceiver(receive, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context().registerReceiver(receive, intentFilter);
        }
    }

    /**
     * Posts an ongoing notification under id 1 with the notify layout and a route label. Tapping
     * the route area opens EntranceActivity with the route click value.
     */
    public void jsmethod_test(UZModuleContext moduleContext){

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context());
        builder.setSmallIcon(R.drawable.hode);


        RemoteViews contentView = new RemoteViews(context().getPackageName(), R.layout.notify);

        contentView.setTextViewText(R.id.tv_notify_route,"泡沫");

        Intent intent = new Intent(context(), EntranceActivity.class);
        intent.putExtra("planNotifyClick","api_plannotify_route");
        PendingIntent activity = PendingIntent.getActivity(context(), 0, intent,PendingIntent.FLAG_UPDATE_CURRENT);

        contentView.setOnClickPendingIntent(R.id.layout_route,activity);

        builder.setContent(contentView);
        builder.setChannelId(PlanAppListener.channelId);
        //不允许侧滑删除
        builder.setAutoCancel(false);
        builder.setOngoing(true);

        Notification notification = builder.build();
        NotificationManager manager = (NotificationManager)context().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1, notification);

    }

    /**
     * open 方法，常驻通知栏
     */
    public void jsmethod_open(UZModuleContext moduleContext){

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context());
        // Uses the host app's launcher icon as the small icon instead of a module drawable.
        builder.setSmallIcon(context().getApplicationInfo().icon);


        RemoteViews contentView = new RemoteViews(context().getPackageName(), R.layout.notify);

        // Each tile gets its own planNotifyClick value so the entry activity can tell which tile
        // was tapped.
        Intent routeIntent = createMainIntent("api_plannotify_route");
        Intent listIntent = createMainIntent("api_plannotify_list");
        Intent noteIntent = createMainIntent("api_plannotify_note");
        Intent dateIntent = createMainIntent("api_plannotify_date");

        // Request codes 0 to 3 must differ: PendingIntents that differ only in extras count as the
        // same. With one shared code, FLAG_UPDATE_CURRENT would give all four tiles the date extra
        // written last.
        PendingIntent routePendingIntent = PendingIntent.getActivity(context(), 0, routeIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent listPendingIntent = PendingIntent.getActivity(context(), 1, listIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent notePendingIntent = PendingIntent.getActivity(context(), 2, noteIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent datePendingIntent = PendingIntent.getActivity(context(), 3, dateIntent,PendingIntent.FLAG_UPDATE_CURRENT);

        contentView.setOnClickPendingIntent(R.id.layout_route,routePendingIntent);
        contentView.setOnClickPendingIntent(R.id.layout_list,listPendingIntent);
        contentView.setOnClickPendingIntent(R.id.layout_note,notePendingIntent);
        contentView.setOnClickPendingIntent(R.id.layout_date,datePendingIntent);

        builder.setContent(contentView);
        builder.setChannelId(PlanAppListener.channelId);
        //不允许侧滑删除
        builder.setAutoCancel(false);
        builder.setOngoing(true);

        Notification notification = builder.build();
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Calling open again replaces the notification under id 223 instead of adding a second
        // one; close cancels this same id.
        manager.notify(223, notification);

        ModuleUtil.success(moduleContext);
    }

    public void jsmethod_close(UZModuleContext moduleContext){
        cancelNotify(moduleContext,223);
    }


    /**
     * Reports success whether or not a notification with this id was showing, because cancelling
     * an absent id does nothing.
     */
    private void cancelNotify(UZModuleContext moduleContext,int id){
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(id);
        ModuleUtil.success(moduleContext);
    }

    private Intent createMainIntent(String id) {
        Intent intent = new Intent(context(), EntranceActivity.class);
        intent.putExtra("planNotifyClick", id);
        return intent;
    }

    private Intent createRemindIntent(String localId,String tripId) {
        Intent intent = new Intent(context(), EntranceActivity.class);
        intent.putExtra("localId",localId);
        intent.putExtra("tripId",tripId);
        return intent;
    }

    /**
     * The package restriction limits delivery to this app's receivers. When extra is empty the key
     * is left out, so the receiver reads it as null.
     */
    private Intent createRemindClickIntent(String action,int id,String localid, String tripId,String  extra){
        Intent intent = new Intent(action);
        intent.setPackage(context().getPackageName());
        intent.putExtra(RemindActionReceive.REMIND_NOTIFY_ID,id);
        intent.putExtra(RemindActionReceive.REMIND_NOTIFY_LOCALID,localid);
        intent.putExtra(RemindActionReceive.REMIND_NOTIFY_TRIPID,tripId);
        if(!TextUtils.isEmpty(extra)){
            intent.putExtra(RemindActionReceive.REMIND_NOTIFY_EXTRA,extra);
        }
        return intent;
    }

    public void jsmethod_planRemind(UZModuleContext moduleContext) {
        // Defaults to 99, so reminders posted without a notifyId replace one another. cancleRemind
        // and the receiver fall back to the same 99.
        int notifyId = moduleContext.optInt("notifyId", 99);
        String localid = moduleContext.optString("localId");
        String tripId = moduleContext.optString("tripId");
        String title = moduleContext.optString("title");
        String content = moduleContext.optString("content");

        //自定义的额外字段，通过完成事件返回
        String extra = moduleContext.optString("extra");

        RemoteViews contentView = new RemoteViews(context().getPackageName(), R.layout.layout_plan_remind);

        contentView.setTextViewText(R.id.tv_remind_title, title);
        contentView.setTextViewText(R.id.tv_remind_content, content);
        contentView.setImageViewResource(R.id.iv_remind_ic,context().getApplicationInfo().icon);
        contentView.setTextViewText(R.id.tv_remind_time, DateUtil.getDateAPM());

        // Request codes of this reminder's own, derived from notifyId and different between the two
        // buttons: PendingIntents match without extras, so shared codes would hand one reminder's
        // buttons another's extras.
        Intent intentClose = createRemindClickIntent(RemindActionReceive.REMIND_CLOSE,notifyId,localid, tripId,extra);
        // Example: notifyId 5 gives codes 10 (Close) and 11 (Finish), notifyId 6 gives 12 and 13,
        // so no two reminders or buttons share a code.
        PendingIntent piClose = PendingIntent.getBroadcast(context(), notifyId * 2, intentClose, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.tv_remind_close,piClose);

        Intent intentFinish = createRemindClickIntent(RemindActionReceive.REMIND_FINISHTRIP,notifyId,localid, tripId,extra);
        PendingIntent piFinish = PendingIntent.getBroadcast(context(), notifyId * 2 + 1, intentFinish, PendingIntent.FLAG_UPDATE_CURRENT);

        contentView.setOnClickPendingIntent(R.id.tv_remind_finishtrip, piFinish);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context());
        // Unlike the open notification, the reminder is not ongoing and can be swiped away.
        // PRIORITY_MAX affects only devices before Android 8.0, where channel importance does not
        // apply.
        mBuilder.setContent(contentView)
                .setOngoing(false)
                .setSmallIcon(context().getApplicationInfo().icon)
                .setChannelId(PlanAppListener.channelId)
                .setTicker(title)
                .setPriority(Notification.PRIORITY_MAX)
                .setAutoCancel(true);

        NotificationManager nManager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id already on screen replaces that reminder, button intents included.
        nManager.notify(notifyId, mBuilder.build());

        // The id is returned so the script can later pass it to cancleRemind, most of all when the
        // default 99 was used.
        HashMap<String,Object> map = new HashMap<>();
        map.put("notifyId",notifyId);
        ModuleUtil.success(moduleContext,map,true);
    }


    /**
     *关闭指定的提醒
     */
    public void jsmethod_cancleRemind(UZModuleContext moduleContext){
        // Falls back to the same 99 as planRemind, so omitting notifyId in both calls targets the
        // same reminder.
        cancelNotify(moduleContext,moduleContext.optInt("notifyId",99));
    }



    /**
     * The context is kept rather than answered once: RemindActionReceive replies to it on every
     * later Finish tap.
     */
    public void jsmethod_setFinishPlanListener(UZModuleContext moduleContext){
        finishClickListener = moduleContext;
        ModuleUtil.success(moduleContext);
    }

    public void jsmethod_cancleFinishPlanListener(UZModuleContext moduleContext){
        // After this, Finish taps only send the broadcast; the receiver finds no listener and the
        // reminder stays up.
        finishClickListener = null;
        ModuleUtil.success(moduleContext);
    }

    @Override
    protected void onClean() {
        super.onClean();
        // Must run once per registration: unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        context().unregisterReceiver(receive);
    }
}
