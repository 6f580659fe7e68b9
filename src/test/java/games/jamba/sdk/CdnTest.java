package games.jamba.sdk;

import static org.junit.Assert.assertTrue;

import com.bumptech.glide.Glide;

import games.jamba.sdk.queue.RequestQueueHolder;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import stubs.AdCdnStub;

/**
 * Points the SDK at the CDN stand-in, and forgets the process-wide SDK state after each test.
 */
public abstract class CdnTest {

    protected MockWebServer cdn;

    @Before
    public void startCdn() throws Exception {
        cdn = AdCdnStub.start();
        JamAdSdk.setDomain("localhost:" + cdn.getPort());
    }

    @After
    public void resetSdk() throws Exception {
        cdn.shutdown();
        JamAdSdk.instance = null;
        RequestQueueHolder.instance = null;
        Glide.tearDown();
    }

    /**
     * Runs the main looper until condition holds, for 10 s at most.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }
}
