package com.bridetra.code.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.bridetra.code.analytics.crash.CrashEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A class of its own: the tracker is registered on the Application of the test that runs
 * Report.init first.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    @Test
    public void lifecycleSendsRunningEvents() throws Exception {
        // A new server for this class; Report.init takes its url because this is the first init
        // here.
        TestServer server = new TestServer();
        Application app = RuntimeEnvironment.getApplication();
        Report.init(app, false, ReportConfig.newInstance(app, "app-3").setReportUrl(server.url()));
        // setup takes the activity through create, start and resume.
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // Going on to a second activity: the first pauses before the second starts, and stops after.
        first.pause();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        first.stop().destroy();
        second.pause().stop();
        // A wait of over a second, so the background time reads 1 at the end.
        Thread.sleep(1100);
        second.destroy();
        String[] actions = {"dka_app_start", "dka_app_becomeactive", "dka_app_enterbackground", "dka_app_end"};
        JSONObject[] msgs = new JSONObject[actions.length];
        // Lifecycle records must arrive in this order; crash records are skipped.
        for (int i = 0; i < actions.length; i++) {
            // The main looper is not idled while waiting, so the watchdog may report an ANR here.
            JSONObject record = server.next(r -> r.optString("action").startsWith("dka_app_")
                    && !r.optString("action").equals("dka_app_crash"), 10000);
            assertEquals(actions[i], record.getString("action"));
            msgs[i] = record.getJSONObject("msg");
        }
        // Times arrive as strings of whole seconds: 0 at the start, 1 after the 1.1 s wait.
        assertEquals("0", msgs[0].getString("time_run_total"));
        assertEquals("0", msgs[2].getString("time_run_background"));
        assertEquals("1", msgs[3].getString("time_run_background"));
        assertTrue(msgs[3].getInt("time_run_total") >= 1);

        // A breadcrumb keeps its text in msg.
        assertEquals("crumb", new JSONObject(CrashEvent.createEvent("crumb").getPayload()).getJSONObject("msg")
                .getString("payload"));
    }
}
