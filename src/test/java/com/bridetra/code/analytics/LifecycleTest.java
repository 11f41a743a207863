package com.bridetra.code.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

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
        TestServer server = new TestServer();
        Application app = RuntimeEnvironment.getApplication();
        Report.init(app, false, ReportConfig.newInstance(app, "app-3").setReportUrl(server.url()));
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.pause();
        Thread.sleep(1100);
        controller.stop().destroy();
        assertEquals("0", server.next("dka_app_start", 10000).getJSONObject("msg").getString("time_run_total"));
        assertNotNull(server.next("dka_app_becomeactive", 10000));
        assertEquals("0", server.next("dka_app_enterbackground", 10000).getJSONObject("msg")
                .getString("time_run_background"));
        JSONObject msg = server.next("dka_app_end", 10000).getJSONObject("msg");
        assertEquals("1", msg.getString("time_run_background"));
        assertTrue(msg.getInt("time_run_total") >= 1);
    }
}
