package com.bridetra.code.analytics.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.bridetra.code.analytics.Report;
import com.bridetra.code.analytics.ReportAPI;
import com.bridetra.code.analytics.ReportConfig;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * An app that uses ReportSDK, run under Robolectric against the stand-in report server, which the
 * default test run leaves out:
 * java stubs/ReportServer.java 8765 & sleep 3; mvn -q test -Dtest=ExampleApp; kill %1
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    public static class ShopActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Map<String, Object> data = new HashMap<>();
            data.put("screen", "shop");
            // Sent at once from onCreate, so setup already triggers an upload.
            ReportAPI.addLogPromptly("open_screen", data);
        }
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The report.port system property picks the port, 8765 by default.
        ReportConfig config = ReportConfig.newInstance(app, "demo-app").setAppChannel("example-store")
                .setReportUrl("http://127.0.0.1:" + System.getProperty("report.port", "8765") + "/bilog");
        Report.init(app, true, config);

        ActivityController<ShopActivity> activity = Robolectric.buildActivity(ShopActivity.class).setup();
        ReportAPI.loginByBaidu("user-42");
        for (String item : new String[] {"tea", "cups", "kettle"}) {
            Map<String, Object> data = new HashMap<>();
            data.put("item", item);
            // Stored, not sent; the flush below sends them.
            ReportAPI.addLog("add_to_cart", data);
        }
        Map<String, Object> order = new HashMap<>();
        order.put("items", 3);
        ReportAPI.addLogPromptly("checkout", order);
        ReportAPI.flush();
        activity.pause().stop().destroy();

        // The uploads run on the SDK's worker thread; the main looper keeps running meanwhile, as
        // an app's does, so the ANR watchdog sees it answer.
        for (int i = 0; i < 6; i++) {
            // Three seconds in all for the uploads to reach the server.
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
