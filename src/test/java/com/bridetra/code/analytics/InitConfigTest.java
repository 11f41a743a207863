/*
 * Checks that init does not block on the config reply. While the server holds the reply, init has
 * returned and RecordConfig still shows its default interval and network. Only after the hold is
 * released does flush_interval 30 reach the singleton, within 5 s.
 */
package com.bridetra.code.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bridetra.code.analytics.record.RecordConfig;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A class of its own: Report.init posts the config request only the first time that it runs in a
 * sandbox.
 */
@RunWith(RobolectricTestRunner.class)
public class InitConfigTest {

    @Test
    public void initReturnsWhileTheConfigReplyIsHeldBackAndAppliesItLater() throws Exception {
        TestServer server = new TestServer();
        server.configReply = "{\"code\":0,\"flush_interval\":30}";
        // The server's handler waits on this latch before answering, until the test counts it
        // down.
        server.configHold = new CountDownLatch(1);
        Application app = RuntimeEnvironment.getApplication();
        ReportConfig config = ReportConfig.newInstance(app, "app-4").setReportUrl(server.url());
        config.setCrashOpen(false);
        Report.init(app, false, config);
        // The request has reached the server, so init has already returned while the reply is
        // still held.
        assertNotNull(server.configRequests.poll(10, TimeUnit.SECONDS));
        assertEquals(RecordConfig.DEFAULT_TIME, RecordConfig.getInstance().getMaxReportInterval());
        assertEquals(RecordConfig.DEFAULT_NET, RecordConfig.getInstance().getReportNetState());
        server.configHold.countDown();
        assertTrue(TestServer.within(5000, () -> RecordConfig.getInstance().getMaxReportInterval() == 30));
    }
}
