/*
 * Starts the app through PlanAppListener with the chosen config.xml, then builds one
 * PlanNotifyModule over a page and replays the calls file against it. Each method line is
 * dispatched by reflection with a context whose callback prints every result it gets. Each tap
 * line clicks a view inside a showing notification. After every line, the texts of every active
 * notification are printed. The listener runs before the module is built, so the channel set up
 * from the config is in place when the module posts. onClean runs last, as it would when the page
 * closes.
 */
package com.dorrobex.playnotify;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.AppInfo;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: does the engine's part over Android under Robolectric and prints what happens. It reads
 * the app's config.xml (-Dconfig, default example/config.xml) and runs a calls file (-Dcalls, default
 * example/calls.txt), a line each: "&lt;method&gt; &lt;json params&gt;" or "tap &lt;notifyId&gt; &lt;view id name&gt;".
 */
@RunWith(RobolectricTestRunner.class)
public class PlanNotifyExample {

    private Application app;
    private NotificationManager manager;

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // AppInfo parses the whole stream in its constructor, so closing the stream once the
        // listener returns loses nothing.
        try (InputStream config = new FileInputStream(System.getProperty("config", "example/config.xml"))) {
            new PlanAppListener().onApplicationCreate(app, new AppInfo(config));
        }
        // Prints the channels created at app start. A config that gives only a channel id or only
        // a name adds none, as the module test shows.
        for (NotificationChannel channel : manager.getNotificationChannels()) {
            print("channel " + channel.getId() + " \"" + channel.getName() + "\" (" + channel.getDescription()
                    + ") lights=" + channel.shouldShowLights() + " vibration=" + channel.shouldVibrate());
        }
        PlanNotifyModule module = new PlanNotifyModule(new UZWebView(app));

        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")),
                StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            print("> " + line);
            // With a limit of 3, a tap line splits cleanly: "tap 7 tv_remind_close" gives ["tap",
            // "7", "tv_remind_close"].
            String[] words = line.split("\\s+", 3);
            if (words[0].equals("tap")) {
                tap(Integer.parseInt(words[1]), words[2]);
            } else {
                final String method = words[0];
                // Params are cut from the whole line, not taken from words, so JSON with spaces
                // stays whole: "planRemind {\"notifyId\": 7}" gives "{\"notifyId\": 7}". A bare
                // method name becomes "{}", because JSONObject rejects an empty string.
                String params = line.substring(method.length()).trim();
                // The name must match a public jsmethod_ method that takes exactly one
                // UZModuleContext, or getMethod throws and the run stops. Exceptions thrown inside
                // the method come back wrapped in InvocationTargetException.
                PlanNotifyModule.class.getMethod("jsmethod_" + method, UZModuleContext.class).invoke(module,
                        new UZModuleContext(params.isEmpty() ? "{}" : params,
                                result -> print("  " + method + " callback: " + result)));
            }
            for (StatusBarNotification showing : manager.getActiveNotifications()) {
                List<String> texts = new ArrayList<>();
                // Each notification's RemoteViews is inflated into a fresh throwaway parent, the
                // way the shade would draw it.
                texts(showing.getNotification().contentView.apply(app, new FrameLayout(app)), texts);
                print("  showing " + showing.getId() + ": " + String.join(" | ", texts));
            }
        }
        module.onClean();
        print("onClean");
    }

    /** Clicks the view as the notification shade would and prints the activity that it started. */
    private void tap(int notifyId, String viewName) {
        // Turns a view's id name, such as tv_remind_close, into its R.id value at runtime.
        int viewId = app.getResources().getIdentifier(viewName, "id", app.getPackageName());
        // Every active notification with that id is clicked. If none matches, nothing is clicked,
        // and the looper and activity check still run.
        for (StatusBarNotification showing : manager.getActiveNotifications()) {
            if (showing.getId() == notifyId) {
                showing.getNotification().contentView.apply(app, new FrameLayout(app)).findViewById(viewId).performClick();
            }
        }
        // Idling the main looper delivers the broadcast or activity start that the click queued,
        // before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each started
        // activity is printed once.
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started != null) {
            print("  started " + started.getComponent().getShortClassName()
                    + " planNotifyClick=" + started.getStringExtra("planNotifyClick"));
        }
    }

    /**
     * Walks the tree depth-first, so texts come out in layout order.
     */
    private static void texts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
