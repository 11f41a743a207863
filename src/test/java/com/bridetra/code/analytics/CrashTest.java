/*
 * Runs three crash paths through the SDK and checks both the dka_app_crash record each one sends
 * to the TestServer and what the crash reporter hands on to the earlier default handler. The paths
 * are a thrown Java exception, a main thread that never answers the watchdog, and a native-crash
 * callback.
 */
package com.bridetra.code.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.bridetra.code.analytics.crash.AnrError;
import com.bridetra.code.analytics.crash.CrashReporter;
import com.bridetra.code.analytics.crash.NativeCrashError;
import com.bridetra.code.analytics.crash.NativeCrashHandler;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Report.init installs the crash reporter once, over the test's own default handler, which stands
 * for the one that the app had before and so receives what handleCrash hands on.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashTest {
    private static TestServer server;
    /**
     * Filled by the default handler set in the first setUp; the tests poll it to see which
     * throwable the crash reporter passed on.
     */
    private static final BlockingQueue<Throwable> handedOn = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (server == null) {
            server = new TestServer();
            Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> handedOn.add(throwable));
            Report.init(app, false, ReportConfig.newInstance(app, "app-2").setReportUrl(server.url()));
        } else {
            Report.init(app, false);
        }
        // Records and throwables left by an earlier test would otherwise satisfy this test's
        // polls.
        server.records.clear();
        handedOn.clear();
    }

    /**
     * Waits up to 15 s for a crash record whose msg.crashName is the given class's name, skipping
     * all others; on timeout it gives null, and the caller's getJSONObject then fails with a
     * NullPointerException.
     */
    private static JSONObject crash(Class<?> type) throws InterruptedException {
        return server.next(record -> "dka_app_crash".equals(record.optString("action"))
                && type.getName().equals(record.optJSONObject("msg").optString("crashName")), 15000);
    }

    @Test
    public void uncaughtExceptionIsReportedThenHandedOn() throws Exception {
        new Thread(ReportAPI::testJavaCrash, "crashing").start();
        JSONObject msg = crash(IllegalArgumentException.class).getJSONObject("msg");
        assertTrue(msg.getString("crashMessage").startsWith("This Crash create for Test!"));
        assertFalse(msg.getString("cpuInfo").equals("unknown"));
        assertTrue(msg.getString("memoryInfo").startsWith("totalMem:"));
        JSONArray stack = msg.getJSONArray("stackTrace");
        String lines = stack.toString();
        assertTrue(lines.contains("java.lang.RuntimeException This is catch Exception"));
        assertTrue(lines.contains("java.lang.ArithmeticException"));
        // No frame of the SDK's own crash package may appear in the reported trace.
        assertFalse(lines.contains("com.bridetra.code.analytics.crash."));

        // The original exception must still reach the earlier handler after the report is sent.
        Throwable throwable = handedOn.poll(10, TimeUnit.SECONDS);
        assertTrue(throwable instanceof IllegalArgumentException);
    }

    @Test
    public void blockedMainThreadIsReportedAsAnr() throws Exception {
        // A second install keeps the one watchdog running.
        CrashReporter.install(RuntimeEnvironment.getApplication());
        CrashReporter.setAnrPaused(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Waiting here without idling the main looper keeps the watchdog's tick from running.
        JSONObject msg = crash(AnrError.class).getJSONObject("msg");
        // For an ANR, crashMessage holds the name of the main thread that stopped answering.
        assertEquals(Looper.getMainLooper().getThread().getName(), msg.getString("crashMessage"));
        // Status 1: not restarting for ANR, so nothing is handed on.
        assertNull(handedOn.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void nativeCrashIsReportedForTheMainThread() throws Exception {
        // Calls the handler's hook directly; the report is expected to name the main thread at the
        // end of threadInfo, after a '|'.
        new NativeCrashHandler().onNativeCrashed();
        JSONObject msg = crash(NativeCrashError.class).getJSONObject("msg");
        assertTrue(msg.getString("threadInfo").endsWith("|" + Looper.getMainLooper().getThread().getName()));
        // assertSame on the class rather than instanceof: what is handed on must be exactly a
        // NativeCrashError.
        assertSame(NativeCrashError.class, handedOn.poll(10, TimeUnit.SECONDS).getClass());
    }
}
