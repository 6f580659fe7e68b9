/*
 * Robolectric tests of the ad SDK against the CDN server from CdnTest. They cover initialization
 * downloading the banner and ads lists, AdFetcher's parsing, filtering and weighted draw, and bad
 * response bodies. They also cover setAppData and image loading through the Glide RequestManager
 * subclass. Tests share the JamAdSdk singleton and wait on its fetchers' loaded flags with await.
 */
package games.jamba.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import games.jamba.sdk.ads2.AdConfig;
import games.jamba.sdk.core.CoreSdk;
import games.jamba.sdk.fetch.AdFetcher;
import games.jamba.sdk.fetch.AdInfo;
import games.jamba.sdk.image.GlideRequestBuilder;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdSdkTest extends CdnTest {

    @Test
    public void initializationDownloadsBothListsAndCallsTheListener() throws Exception {
        boolean[] called = {false};
        // The listener is asserted right after initializeSdk returns, before the lists are
        // awaited.
        JamAdSdk.initializeSdk(RuntimeEnvironment.getApplication(), () -> called[0] = true);
        assertTrue(called[0]);
        JamAdSdk sdk = JamAdSdk.getInstance(RuntimeEnvironment.getApplication());
        await(() -> sdk.coreSdk.defaultAdFetcher.loaded && sdk.coreSdk.configAdFetcher.loaded);
        // A set is compared because the two downloads may reach the server in either order.
        String prefix = "/com.telvirix.run.race.c4e72/googleplay/";
        Set<String> paths = new HashSet<>(Arrays.asList(cdn.takeRequest().getPath(), cdn.takeRequest().getPath()));
        assertEquals(new HashSet<>(Arrays.asList(prefix + "cross_banner.json", prefix + "cross_ads.json")), paths);
        // Two banners and three ads, as the server's two files hold.
        assertEquals(2, sdk.coreSdk.defaultAdFetcher.ads.length);
        assertEquals(3, sdk.coreSdk.configAdFetcher.ads.length);

        CoreSdk waiting = new CoreSdk();
        waiting.whenInitialized(() -> called[0] = false);
        // The callback flips called back to false, and assertFalse shows it ran during initialize.
        waiting.initialize(RuntimeEnvironment.getApplication());
        assertFalse(called[0]);
    }

    AdFetcher loadedFetcher() {
        AdFetcher fetcher = JamAdSdk.getInstance(RuntimeEnvironment.getApplication()).coreSdk.defaultAdFetcher;
        // Returns the banner fetcher once its first download has loaded, so a later onResponse
        // replaces a real list.
        await(() -> fetcher.loaded);
        return fetcher;
    }

    @Test
    public void listDropsIncompleteAdsSkipsInstalledOnesAndDrawsByWeight() {
        AdFetcher fetcher = loadedFetcher();
        // Five entries; the last two lack market_url or pkg and are dropped, leaving 3.
        fetcher.onResponse(" [{\"market_url\": \"m\", \"pkg\": \"a\", \"weight\": 1},"
                + " {\"market_url\": \"m\", \"pkg\": \"b\", \"weight\": 3},"
                + " {\"market_url\": \"m\", \"pkg\": \"installed\", \"weight\": 50},"
                + " {\"pkg\": \"no.market\"}, {\"market_url\": \"m\"}] ");
        assertEquals(3, fetcher.ads.length);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "installed";
        // Installed after parsing, so the entry stays in ads but pickAd never returns it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);

        int b = 0;
        // With installed left out, a has weight 1 and b weight 3 of 4, so b should come up about
        // 3000 times in 4000, checked within 0.04.
        for (int i = 0; i < 4000; i++) {
            String pkg = fetcher.pickAd(RuntimeEnvironment.getApplication()).getTargetPkg();
            assertTrue(pkg.equals("a") || pkg.equals("b"));
            b += pkg.equals("b") ? 1 : 0;
        }
        // weights holds each pickable ad's share, 1/4 and 3/4; the weight of 50 is not counted.
        assertArrayEquals(new double[]{0.25, 0.75}, fetcher.weights, 0);
        assertEquals(0.75, b / 4000.0, 0.04);
    }

    @Test
    public void badBodiesLeaveTheErrorAndTheEarlierAds() {
        AdFetcher fetcher = loadedFetcher();
        AdInfo[] earlier = fetcher.ads;
        // An object instead of an array gives a "bad response" error, and truncated JSON a "json
        // exception"; neither replaces the earlier ads.
        fetcher.onResponse("{\"ads\": []}");
        assertTrue(fetcher.error.startsWith("bad response"));
        fetcher.onResponse("[{\"pkg\": ");
        assertTrue(fetcher.error.startsWith("json exception"));
        assertSame(earlier, fetcher.ads);
    }

    @Test
    public void setAppDataRecordsTheAppsValues() {
        JamAdSdk.setAppData("key", "secret", "token", "device");
        assertEquals("key", AdConfig.getAppKey());
        assertEquals("secret", AdConfig.getAppSecret());
        assertEquals("token", AdConfig.sessionToken);
        assertEquals("device", AdConfig.deviceId);
    }

    @Test
    public void imageLoadsThroughGlideRequestBuilder() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RequestManager manager = Glide.with(activity);
        // The generated module's factory makes Glide.with return this subclass.
        assertTrue(manager instanceof GlideRequestBuilder);
        ImageView view = new ImageView(activity);
        activity.setContentView(view);
        manager.load(cdn.url("/creatives/banner_red.png").toString()).into(view);
        // The drawable is set only once Glide has fetched the image from the CDN server.
        await(() -> view.getDrawable() != null);
    }
}
