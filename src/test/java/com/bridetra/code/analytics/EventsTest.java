/*
 * Sends events through ReportAPI and reads them back from a TestServer, checking the config
 * request that init posts, the common fields, batching by count and by flush, the network setting,
 * the login id fields and what a remote config reply changes. RecordConfig is one singleton that
 * some tests change, so setUp puts back validity, openness, a 60 s interval, ten records per batch
 * and the default network before each test, and empties the record queue.
 */
package com.bridetra.code.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bridetra.code.analytics.common.NET;
import com.bridetra.code.analytics.record.RecordConfig;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * The SDK is set up once, as an app sets it up; each test after the first starts it again with the
 * two-argument init, as a second Application would.
 */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
    private static TestServer server;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (server == null) {
            server = new TestServer();
            ReportConfig config = ReportConfig.newInstance(app, "app-1").setAppChannel("channel-1")
                    .setReportUrl(server.url());
            config.setCrashOpen(false);
            Report.init(app, false, config);
        } else {
            Report.init(app, false);
        }
        RecordConfig recordConfig = RecordConfig.getInstance();
        recordConfig.setValid(true);
        recordConfig.setOpen(true);
        // Sixty seconds outlasts every wait below, so outside the remote-config test stored events
        // leave only by count or by flush.
        recordConfig.setFlushInterval(60);
        recordConfig.setMaxReportCount(10);
        recordConfig.setNet(RecordConfig.DEFAULT_NET);
        server.records.clear();
    }

    /**
     * Copies the immutable singletonMap into a HashMap, so the SDK receives a mutable map.
     */
    private static Map<String, Object> data(String key, Object value) {
        return new HashMap<>(Collections.singletonMap(key, value));
    }

    @Test
    public void initPostsTheConfigRequestAndHandsOnTheRecordConfig() throws Exception {
        // Init posts the config request on its own; poll gives null if none arrives within 10 s.
        JSONObject request = server.configRequests.poll(10, TimeUnit.SECONDS);
        assertNotNull(request);
        assertEquals("app-1", request.getString("appid"));
        assertEquals("channel-1", request.getString("channelid"));
        // RecordManager.init installed the RecordConfig singleton as ReportConfig's log config.
        assertSame(RecordConfig.getInstance(), ReportConfig.getInstance().getLogConfig());
    }

    @Test
    public void promptEventArrivesWithItsMsgAndTheCommonFields() throws Exception {
        ReportAPI.addLogPromptly("click", data("button", "ok"));
        JSONObject record = server.next("click", 10000);
        assertNotNull(record);
        // TestServer fills ac from the upload's ac= field; for a prompt event it is the event's
        // own type.
        assertEquals("click", record.getString("ac"));
        assertEquals("ok", record.getJSONObject("msg").getString("button"));
        assertEquals("app-1", record.getString("appid"));
        assertEquals("channel-1", record.getString("channelid"));
        assertEquals(ReportConfig.SDK_VERSION, record.getString("sdkver"));
        assertEquals("android", record.getString("platform"));
    }

    @Test
    public void storedEventsWaitUntilTheCountIsPassedOrFlush() throws Exception {
        RecordConfig.getInstance().setMaxReportCount(2);
        ReportAPI.addLog("view", data("page", "1"));
        ReportAPI.addLog("view", data("page", "2"));
        // Two stored events do not pass the count of 2, so nothing is uploaded within 1.5 s.
        assertNull(server.next("view", 1500));
        ReportAPI.addLog("view", data("page", "3"));
        // Batches hold at most the count, so the three go out as two and one.
        for (int page = 1; page <= 3; page++) {
            assertEquals(String.valueOf(page), server.next("view", 10000).getJSONObject("msg").getString("page"));
        }

        ReportAPI.addLog("view", data("page", "4"));
        // One stored event is below the count, so it waits until the explicit flush.
        assertNull(server.next("view", 1500));
        ReportAPI.flush();
        assertEquals("4", server.next("view", 10000).getJSONObject("msg").getString("page"));
    }

    @Test
    public void uploadsWaitForTheConfiguredNetwork() throws Exception {
        // Robolectric's network is a connected mobile one of no known generation.
        RecordConfig.getInstance().setNet(NET.NET_WIFI);
        ReportAPI.addLogPromptly("wifi", null);
        // The current network ranks below NET_WIFI, so even a prompt event is held back.
        assertNull(server.next("wifi", 1500));
        RecordConfig.getInstance().setNet(NET.NET_NO);
        ReportAPI.flush();
        // With the setting lowered to NET_NO, the flush sends the held-back event.
        assertNotNull(server.next("wifi", 10000));
    }

    @Test
    public void emptyTypeThrowsAndAnEventWithoutDataIsSentAsUnknown() throws Exception {
        // An empty type is rejected with IllegalArgumentException at the call.
        assertThrows(IllegalArgumentException.class, () -> ReportAPI.addLog("", data("k", "v")));
        ReportAPI.addLog("empty", null);
        ReportAPI.addLogPromptly("full", data("k", "v"));
        JSONObject empty = server.next("empty", 10000);
        // With no data, msg is the plain text unknown, which TestServer keeps as a string.
        assertEquals("unknown", empty.getString("msg"));
        // The prompt upload takes the stored empty event along, so their batch holds two records.
        assertEquals(2, empty.getInt("batch"));
        assertEquals("v", server.next("full", 10000).getJSONObject("msg").getString("k"));
    }

    @Test
    public void loginIdsShowInLaterEventsAndAreEmptyAfterLogout() throws Exception {
        ReportAPI.loginByBaidu("baidu-7");
        ReportAPI.loginByBridetra("bridetra-8");
        ReportAPI.addLogPromptly("login", null);
        JSONObject record = server.next("login", 10000);
        // The two login ids appear in the next record's two id fields.
        assertEquals("baidu-7", record.getString("baiduid"));
        assertEquals("bridetra-8", record.getString("duokuid"));

        ReportAPI.logoutByBaidu();
        ReportAPI.logoutByBridetra();
        ReportAPI.addLogPromptly("logout", null);
        record = server.next("logout", 10000);
        // After logout the fields are still sent, as empty strings.
        assertEquals("", record.getString("baiduid"));
        assertEquals("", record.getString("duokuid"));
    }

    @Test
    public void remoteConfigSetsTheIntervalAndClosesReporting() throws Exception {
        // flush_interval 1 sets the interval to 1 s; with enabled 2 reporting stays open, as the
        // timed event's arrival shows.
        server.configReply = "{\"code\":0,\"enabled\":2,\"flush_interval\":1}";
        RecordConfig.updateConfig();
        // The reply is applied off the test thread, so the singleton is polled for up to 5 s.
        assertTrue(TestServer.within(5000, () -> RecordConfig.getInstance().getMaxReportInterval() == 1));
        ReportAPI.addLog("timed", null);
        // The worker's delayed flush runs on Robolectric's clock, which moves only when told to.
        JSONObject timed = null;
        // Each pass moves the clock 1 s and then waits 0.5 s of real time, at most 20 times,
        // giving the delayed flush its due time.
        for (int second = 0; second < 20 && timed == null; second++) {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            timed = server.next("timed", 500);
        }
        assertNotNull(timed);

        server.configReply = "{\"code\":0,\"enabled\":1}";
        RecordConfig.updateConfig();
        // enabled 1 closes reporting; record then drops even a prompt event.
        assertTrue(TestServer.within(5000, () -> !RecordConfig.getInstance().isOpen()));
        ReportAPI.addLogPromptly("closed", null);
        assertNull(server.next("closed", 1500));

        server.configReply = "{\"code\":1001}";
        // Reporting is opened again first, so that only the invalid app id, code 1001, can explain
        // the drop that follows.
        RecordConfig.getInstance().setOpen(true);
        RecordConfig.updateConfig();
        assertTrue(TestServer.within(5000, () -> !RecordConfig.getInstance().isValid()));
        ReportAPI.addLogPromptly("invalid", null);
        assertNull(server.next("invalid", 1500));
    }
}
