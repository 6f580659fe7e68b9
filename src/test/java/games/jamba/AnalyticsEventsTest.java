/*
 * Robolectric tests of the analytics path. AnalyticsEvents builds JSON events and queues them on
 * an Endpoint, which POSTs newline-separated batches to a local collector whose received lines the
 * tests parse. setUp clears AnalyticsEvents.instance and gives UnityPlayer a fresh activity, so
 * every init starts from nothing. tearDown restores the default uncaught-exception handler and the
 * notification flag that some tests change. Persistence of unsent batches, certificate pinning,
 * batching and priority sends, crash reports, and the memory, SDK-version and notification events
 * are each checked.
 */
package games.jamba;

import static games.jamba.sdk.CdnTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

import com.applovin.sdk.AppLovinSdk;

import games.jamba.sdk.JamAdSdk;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.QueueDispatcher;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubs.CollectorStub;
import stubs.LocalHttps;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsEventsTest {

    CollectorStub collector;
    /**
     * Captured when JUnit builds the test instance, before any test installs ExceptionHandler, so
     * tearDown can put the original back.
     */
    Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void setUp() throws Exception {
        collector = CollectorStub.start();
        UnityPlayer.currentActivity = Robolectric.setupActivity(android.app.Activity.class);
        // Without this, init would reuse the previous test's instance and endpoint.
        AnalyticsEvents.instance = null;
    }

    @After
    public void tearDown() throws Exception {
        collector.server.shutdown();
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        Notifications.isAppLaunchedFromNotification = false;
    }

    /** Initializes as the game does, with the collector stand-in in place of trackFull's host. */
    Endpoint init() {
        AnalyticsEvents.init("https://api.tracker.example", "key", "idfa");
        Endpoint endpoint = AnalyticsEvents.getInstance().endpoint;
        // The same endpoint is pointed at the collector before anything is flushed.
        endpoint.setUrl(collector.url());
        return endpoint;
    }

    JSONObject received(int count) throws Exception {
        // Waits for at least count lines, then asserts exactly count, so an extra event fails the
        // test; returns the last line parsed.
        await(() -> collector.lines.size() >= count);
        assertEquals(count, collector.lines.size());
        return new JSONObject(collector.lines.get(count - 1));
    }

    @Test
    public void initSendsTheBuildsVersionCode() throws Exception {
        // init alone queues one android_build event, with metric 11.
        init().flushRequests();
        JSONObject event = received(1);
        assertEquals("android_build", event.getString("event"));
        assertEquals(11, event.getInt("metric"));
    }

    @Test
    public void trackFullSetsTheVersionWithItsSegmentAndTheDevice() throws Exception {
        Endpoint endpoint = init();
        AnalyticsEvents.trackFull("key", "idfa", "device", "android", "pixel", "1.1", 3,
                "menu_open", "main", "menu", 1, 2, "", 4, 60);
        // trackFull points the endpoint at its own host again, so the collector URL is set after
        // it.
        endpoint.setUrl(collector.url());
        endpoint.flushRequests();
        // Two lines: android_build from init, then menu_open; the version "1.1.3" joins "1.1" with
        // segment 3, and level is the 4 passed after the empty string.
        JSONObject event = received(2);
        assertEquals("menu_open", event.getString("event"));
        assertEquals("1.1.3", event.getString("version"));
        assertEquals("device", event.getString("device_id"));
        assertEquals(4, event.getInt("level"));
    }

    @Test
    public void eventsAreBatchedWithOneSessionAndPriorityOnesSentAtOnce() throws Exception {
        init();
        int[] listenerCalls = {0};
        AnalyticsEvents.setListener(() -> listenerCalls[0]++);
        AnalyticsEvents.track("shop_open", 0, 0, "");
        AnalyticsEvents.track("shop_item", "place", 1, 0, "");
        // No request within 300 ms shows that ordinary events wait in the batch.
        Thread.sleep(300);
        assertEquals(0, collector.server.getRequestCount());
        AnalyticsEvents.track("imp_banner", "extra");
        // Four lines but one request: imp_banner was sent at once and carried the three queued
        // lines with it.
        received(4);
        assertEquals(1, collector.server.getRequestCount());
        // The listener was set after init, so only the three track calls count, not android_build.
        assertEquals(3, listenerCalls[0]);
        // Index 0 is android_build, 1 is shop_open and 3 is imp_banner.
        JSONObject first = new JSONObject(collector.lines.get(1));
        JSONObject last = new JSONObject(collector.lines.get(3));
        assertEquals(16, first.getString("session").length());
        assertEquals(first.getString("session"), last.getString("session"));
        // Sequence rises by one per event: shop_open n, shop_item n+1, imp_banner n+2.
        assertEquals(first.getInt("sequence") + 2, last.getInt("sequence"));

        AnalyticsEvents.track("shop_close", 0, 0, "");
        // Advancing the main looper by five seconds sends shop_close with no priority event.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("shop_close", received(5).getString("event"));
        AnalyticsEvents.trackImmediately("boss_won", "now");
        assertEquals("now", received(6).getString("extra"));
    }

    @Test
    public void aRefusedBatchIsKeptForTheNextFlush() throws Exception {
        QueueDispatcher queue = new QueueDispatcher();
        MockWebServer server = LocalHttps.start(queue);
        // Responses are served in order: the first POST gets 500, the second the default 200.
        queue.enqueueResponse(new MockResponse().setResponseCode(500));
        queue.enqueueResponse(new MockResponse());
        Endpoint endpoint = new Endpoint(UnityPlayer.currentActivity, "refused", Endpoint.getDefaultHandler());
        endpoint.setUrl(server.url("/").toString());
        // flush true posts a send to the shared handler thread; takeRequest blocks until the POST
        // arrives.
        endpoint.addBatchRequest("one", Endpoint.batch.appendWithNewLine, true);
        assertEquals("one\n", server.takeRequest().getBody().readUtf8());
        endpoint.addBatchRequest("two", Endpoint.batch.appendWithNewLine, true);
        // The refused body stayed queued, so the second POST carries both lines.
        assertEquals("one\ntwo\n", server.takeRequest().getBody().readUtf8());
        server.shutdown();
    }

    @Test
    public void aPinThatDoesNotMatchRefusesTheSendAndOpenRestoresTheBatch() throws Exception {
        Endpoint pinned = new Endpoint(UnityPlayer.currentActivity, "pinned", Endpoint.getDefaultHandler());
        // A pin the collector's certificate does not match, so the TLS handshake fails and no
        // request reaches the server.
        pinned.addSslPin("localhost", "sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA=");
        pinned.setUrl(collector.url());
        pinned.addBatchRequest("kept", Endpoint.batch.appendWithNewLine, true);
        Thread.sleep(500);
        assertEquals(0, collector.server.getRequestCount());

        // Same preferences name, so open reads back the batch that addBatchRequest saved for the
        // first endpoint.
        Endpoint restarted = new Endpoint(UnityPlayer.currentActivity, "pinned", Endpoint.getDefaultHandler());
        restarted.open();
        restarted.setUrl(collector.url());
        restarted.flushRequests();
        await(() -> collector.lines.size() == 1);
        assertEquals("kept", collector.lines.get(0));
    }

    @Test
    public void aCrashIsReportedThenHandedOn() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        // Installed before init, so the handler that init installs wraps this lambda as its
        // previous one.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn.add(e));
        init();
        AnalyticsEvents.trackFull("key", "idfa", "device-7", "android", "pixel", "1.1", 0,
                "menu_open", "", "", 0, 0, "", 0, 0);
        AnalyticsEvents.getInstance().endpoint.setUrl(collector.url());
        RuntimeException crash = new RuntimeException("boom");
        // Called directly instead of thrown, so the test thread survives; received(3) counts
        // android_build, menu_open and crash_report.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        JSONObject report = received(3);
        assertEquals("crash_report", report.getString("event"));
        // The device id given to trackFull and the event's own session id both appear in the
        // report's extra.
        assertTrue(report.getString("extra").contains("device-7"));
        assertTrue(report.getString("extra").contains(report.getString("session")));
        assertTrue(report.getString("extra").contains("RuntimeException: boom"));
        assertSame(crash, handedOn.get(0));
    }

    @Test
    public void memoryVersionsAndNotificationStart() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4096 and 1024 MiB, set in bytes by shifting by 20; the events report the MiB numbers as
        // metrics.
        memory.totalMem = 4096L << 20;
        memory.availMem = 1024L << 20;
        shadowOf((ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        init();
        AnalyticsEvents.trackAvailableMemory();
        // Called twice: the expected list has total_memory once and free_memory twice.
        AnalyticsEvents.trackAvailableMemory();
        AnalyticsEvents.trackSDKVersions();
        // With the flag false this call sends nothing; the second call, after the flag is set,
        // yields the single notification_start, and its null extra arrives as an empty string.
        AnalyticsEvents.trackNotificationStart();
        Notifications.isAppLaunchedFromNotification = true;
        Notifications.extraAppLaunchedFromNotification = null;
        AnalyticsEvents.trackNotificationStart();
        // A priority send that carries everything queued before it, so received(8) sees all eight
        // lines.
        AnalyticsEvents.trackImmediately("end", "");

        List<String> events = new ArrayList<>();
        received(8);
        for (String line : collector.lines) {
            JSONObject event = new JSONObject(line);
            events.add(event.getString("event") + " " + event.getInt("metric") + " " + event.getString("extra"));
        }
        assertEquals(Arrays.asList("android_build 11 ", "total_memory 4096 ", "free_memory 1024 ", "free_memory 1024 ",
                "sdk_version 0 " + JamAdSdk.VERSION, "sdk_version 0 " + AppLovinSdk.VERSION, "notification_start 0 ", "end 0 "), events);
    }
}
