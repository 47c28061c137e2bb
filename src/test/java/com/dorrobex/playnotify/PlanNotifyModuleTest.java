/*
 * Checks PlanAppListener and PlanNotifyModule under Robolectric by driving them the way the engine
 * would. Each test starts the app from an inline config, builds the module over a page, and calls
 * jsmethod_ methods by reflection. It then inspects the shadow NotificationManager and what
 * reached the callbacks. A tap inflates a notification's view, clicks it, and idles the main
 * looper, so the broadcast or activity start it causes happens before the asserts. Static state in
 * PlanAppListener and PlanNotifyModule outlives a single test, so setUp sets the channel again and
 * tearDown clears the finish listener.
 */
package com.dorrobex.playnotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.uzmap.pkg.EntranceActivity;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlanNotifyModuleTest {

    private Application app;
    private NotificationManager manager;
    /**
     * Rebuilt for each test over a fresh page.
     */
    private PlanNotifyModule module;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every test starts with the channel "plan", named "Plans". openShowsShortcutBar checks
        // the bar is posted on that id.
        startApp("<param name=\"androidChannelId\" value=\"plan\"/><param name=\"androidChannel\" value=\"Plans\"/>");
        module = new PlanNotifyModule(new UZWebView(app));
    }

    @After
    public void tearDown() {
        // finishClickListener is static. Without this reset, a listener set in one test would keep
        // getting reports in the next.
        PlanNotifyModule.finishClickListener = null;
    }

    private void startApp(String params) throws Exception {
        // The params sit inside the feature named planNotify, which is where the listener looks
        // them up through AppInfo.
        String config = "<widget><feature name=\"planNotify\">" + params + "</feature></widget>";
        // Calling this again inside a test starts the app once more with the new config.
        // noChannelWithoutNameOrId relies on this.
        new PlanAppListener().onApplicationCreate(app,
                new AppInfo(new ByteArrayInputStream(config.getBytes(StandardCharsets.UTF_8))));
    }

    /** Calls jsmethod_&lt;method&gt; by name, as the engine does, and returns what reaches the callback. */
    private List<JSONObject> call(String method, String params) throws Exception {
        // The context's success passes results straight to the callback, so the list is filled by
        // the time invoke returns. A context kept as a listener goes on adding later reports to
        // this same list, which the Finish tests read.
        List<JSONObject> results = new ArrayList<>();
        PlanNotifyModule.class.getMethod("jsmethod_" + method, UZModuleContext.class)
                .invoke(module, new UZModuleContext(params, results::add));
        return results;
    }

    /** The notification's own view, as the shade shows it. */
    private View shown(int notifyId) {
        // Fails with a message naming the id, not a NullPointerException, when nothing is showing
        // under that id.
        Notification notification = shadowOf(manager).getNotification(notifyId);
        assertNotNull("notification " + notifyId + " showing", notification);
        // Each call inflates a new view tree, so a tap always clicks what the notification holds
        // at that moment.
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private void tap(int notifyId, int viewId) {
        shown(notifyId).findViewById(viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int viewId) {
        return ((TextView) root.findViewById(viewId)).getText().toString();
    }

    @Test
    public void appStartCreatesChannelFromFeature() throws Exception {
        // Each flag turns on with the value "1".
        startApp("<param name=\"androidChannelId\" value=\"trip\"/><param name=\"androidChannel\" value=\"Trips\"/>"
                + "<param name=\"androidChannelDes\" value=\"Trip reminders\"/>"
                + "<param name=\"androidChannelLight\" value=\"1\"/><param name=\"androidChannelVibration\" value=\"1\"/>");
        NotificationChannel channel = manager.getNotificationChannel("trip");
        assertEquals("Trips", channel.getName().toString());
        assertEquals("Trip reminders", channel.getDescription());
        assertTrue(channel.shouldShowLights());
        assertTrue(channel.shouldVibrate());
        // Turning vibration on also gives the channel a vibration pattern of nine entries.
        assertEquals(9, channel.getVibrationPattern().length);
        // The channel id is also kept in a static field for later use.
        assertEquals("trip", PlanAppListener.channelId);
    }

    @Test
    public void noChannelWithoutNameOrId() throws Exception {
        // An id without a name creates no channel. A name without an id leaves channelId null.
        startApp("<param name=\"androidChannelId\" value=\"nameless\"/>");
        assertNull(manager.getNotificationChannel("nameless"));
        startApp("<param name=\"androidChannel\" value=\"Idless\"/>");
        assertNull(PlanAppListener.channelId);
        // Only the "plan" channel from setUp exists, so neither partial config added a channel.
        assertEquals(1, manager.getNotificationChannels().size());
    }

    @Test
    public void lightsAndVibrationOnlyForOne() throws Exception {
        // "true" is not taken as on; only "1" is, so both flags stay off here.
        startApp("<param name=\"androidChannelId\" value=\"quiet\"/><param name=\"androidChannel\" value=\"Quiet\"/>"
                + "<param name=\"androidChannelLight\" value=\"true\"/><param name=\"androidChannelVibration\" value=\"0\"/>");
        NotificationChannel channel = manager.getNotificationChannel("quiet");
        assertFalse(channel.shouldShowLights());
        assertFalse(channel.shouldVibrate());
    }

    @Test
    public void openShowsShortcutBar() throws Exception {
        assertEquals("{\"status\":true}", call("open", "{}").get(0).toString());
        // 223 is the id the shortcut bar is posted under.
        Notification bar = shadowOf(manager).getNotification(223);
        // FLAG_ONGOING_EVENT marks the bar as ongoing, so the user cannot swipe it away.
        assertTrue((bar.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("plan", bar.getChannelId());
        assertEquals("Route", text(shown(223), R.id.tv_notify_route));
    }

    @Test
    public void shortcutTapsOpenEntranceActivity() throws Exception {
        call("open", "{}");
        // The four shortcut areas of the bar. Each should start EntranceActivity with a
        // planNotifyClick extra naming that area.
        int[] views = {R.id.layout_route, R.id.layout_list, R.id.layout_note, R.id.layout_date};
        List<String> clicks = new ArrayList<>();
        for (int view : views) {
            tap(223, view);
            // Taking each intent off the queue means every pass sees only the activity its own tap
            // started.
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(EntranceActivity.class.getName(), started.getComponent().getClassName());
            clicks.add(started.getStringExtra("planNotifyClick"));
        }
        assertEquals(Arrays.asList("api_plannotify_route", "api_plannotify_list", "api_plannotify_note",
                "api_plannotify_date"), clicks);
    }

    @Test
    public void closeRemovesShortcutBar() throws Exception {
        call("open", "{}");
        assertEquals("{\"status\":true}", call("close", "{}").get(0).toString());
        assertNull(shadowOf(manager).getNotification(223));
    }

    @Test
    public void planRemindShowsReminder() throws Exception {
        JSONObject result = call("planRemind", "{\"notifyId\":7,\"title\":\"Museum\",\"content\":\"Opens at ten\"}").get(0);
        assertTrue(result.getBoolean("status"));
        assertEquals(7, result.getInt("notifyId"));
        View reminder = shown(7);
        assertEquals("Museum", text(reminder, R.id.tv_remind_title));
        assertEquals("Opens at ten", text(reminder, R.id.tv_remind_content));
        // Accepts a 12-hour time with a marker in any locale, such as "03:07 PM".
        assertTrue(text(reminder, R.id.tv_remind_time).matches("\\d\\d:\\d\\d \\S+"));
        assertEquals("Close", text(reminder, R.id.tv_remind_close));
        assertEquals("Finish", text(reminder, R.id.tv_remind_finishtrip));
        // The reminder's small icon is the app's own icon from its ApplicationInfo.
        assertEquals(app.getApplicationInfo().icon, shadowOf(manager).getNotification(7).getSmallIcon().getResId());
    }

    @Test
    public void reminderIdDefaultsTo99() throws Exception {
        // Without a notifyId, both planRemind and cancleRemind use 99.
        assertEquals(99, call("planRemind", "{\"title\":\"Hotel\"}").get(0).getInt("notifyId"));
        assertNotNull(shadowOf(manager).getNotification(99));
        assertTrue(call("cancleRemind", "{}").get(0).getBoolean("status"));
        assertNull(shadowOf(manager).getNotification(99));
    }

    @Test
    public void cancleRemindRemovesThatReminder() throws Exception {
        call("planRemind", "{\"notifyId\":7}");
        call("planRemind", "{\"notifyId\":8}");
        // Cancelling by id removes that reminder only; 8 stays.
        assertEquals("{\"status\":true}", call("cancleRemind", "{\"notifyId\":7}").get(0).toString());
        assertNull(shadowOf(manager).getNotification(7));
        assertNotNull(shadowOf(manager).getNotification(8));
    }

    @Test
    public void closeTapRemovesThatReminderOnly() throws Exception {
        call("planRemind", "{\"notifyId\":7,\"title\":\"A\"}");
        call("planRemind", "{\"notifyId\":8,\"title\":\"B\"}");
        // Close acts on the reminder it was tapped on, not on the newest reminder, so 8 survives.
        tap(7, R.id.tv_remind_close);
        assertNull(shadowOf(manager).getNotification(7));
        assertNotNull("the other reminder stays", shadowOf(manager).getNotification(8));
    }

    @Test
    public void finishTapReportsThatReminderOnEveryTap() throws Exception {
        // The listener call answers at once with status true. The same list then collects each
        // later Finish report, so removing that first answer leaves only tap reports.
        List<JSONObject> reports = call("setFinishPlanListener", "{}");
        assertEquals("{\"status\":true}", reports.remove(0).toString());
        call("planRemind", "{\"notifyId\":7,\"localId\":\"L7\",\"tripId\":\"T7\",\"extra\":\"x7\"}");
        call("planRemind", "{\"notifyId\":8,\"localId\":\"L8\",\"tripId\":\"T8\",\"extra\":\"x8\"}");
        tap(7, R.id.tv_remind_finishtrip);
        // Tapping twice shows the listener stays set after the first report. get(1) is the second
        // tap's report.
        tap(7, R.id.tv_remind_finishtrip);
        assertEquals(2, reports.size());
        JSONObject report = reports.get(1);
        assertTrue(report.getBoolean("status"));
        assertEquals(7, report.getInt("notifyId"));
        assertEquals("L7", report.getString("localId"));
        assertEquals("T7", report.getString("tripId"));
        assertEquals("x7", report.getString("extra"));
        // Finish only reports; it does not cancel the reminder.
        assertNotNull("Finish leaves the reminder", shadowOf(manager).getNotification(7));
    }

    @Test
    public void finishTapWithoutListenerIsDropped() throws Exception {
        // reports keeps the first answer from setFinishPlanListener. A size of 1 after the tap
        // means nothing reached the cancelled listener.
        List<JSONObject> reports = call("setFinishPlanListener", "{}");
        assertEquals("{\"status\":true}", call("cancleFinishPlanListener", "{}").get(0).toString());
        call("planRemind", "{\"notifyId\":7}");
        tap(7, R.id.tv_remind_finishtrip);
        assertEquals(1, reports.size());
    }

    @Test
    public void testPostsRouteLabel() throws Exception {
        call("test", "{}");
        Notification notification = shadowOf(manager).getNotification(1);
        // test posts under id 1 with the hode drawable as its small icon.
        assertEquals(R.drawable.hode, notification.getSmallIcon().getResId());
        assertEquals("泡沫", text(shown(1), R.id.tv_notify_route));
    }

    @Test
    public void onCleanUnregistersReceiver() throws Exception {
        List<JSONObject> reports = call("setFinishPlanListener", "{}");
        call("planRemind", "{\"notifyId\":7}");
        // After onClean, neither tap has any effect: no report arrives and reminder 7 stays. Both
        // Finish and Close therefore depend on what onClean takes down.
        module.onClean();
        tap(7, R.id.tv_remind_finishtrip);
        tap(7, R.id.tv_remind_close);
        assertEquals(1, reports.size());
        assertNotNull(shadowOf(manager).getNotification(7));
    }
}
