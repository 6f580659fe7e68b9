/*
 * Tests JambaMediationAdapter under Robolectric against the local CDN server that CdnTest starts.
 * MaxCallbacks records each callback the adapter sends to MAX as one line, and tests idle the main
 * looper until the newest line shows the expected result. A shown ad starts JamSdkActivity, and
 * the tests read that intent's extras, open the screen and drive taps, the countdown and closing.
 * Packages installed on the shadow package manager decide which advertised ads remain, and some
 * tests call JamInterstitialAd directly with a proxy listener.
 */
package games.jamba.sdk.max;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;

import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.sdk.AppLovinSdk;

import games.jamba.sdk.CdnTest;
import games.jamba.sdk.JamAdError;
import games.jamba.sdk.JamAdListener;
import games.jamba.sdk.JamAdSdk;
import games.jamba.sdk.activity.JamSdkActivity;
import games.jamba.sdk.ads.JamInterstitialAd;
import games.jamba.sdk.ads2.AdLoadError;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.AdCdnStub;

@RunWith(RobolectricTestRunner.class)
public class JambaMediationAdapterTest extends CdnTest {

    Activity activity;
    JambaMediationAdapter adapter;
    /**
     * JUnit builds a new test instance for each test, so the recorded lines start empty every
     * time.
     */
    MaxCallbacks max = new MaxCallbacks();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.setupActivity(Activity.class);
        adapter = new JambaMediationAdapter(AppLovinSdk.getInstance(activity));
    }

    /**
     * Only the newest line is checked, so a matching line already followed by another callback is
     * missed and await fails after 10 s.
     */
    void awaitLine(String prefix) {
        await(() -> max.last().startsWith(prefix));
    }

    /**
     * setup() takes the screen through create, start and resume, and idling the looper lets its
     * posted work run first.
     */
    ActivityController<JamSdkActivity> openScreen(Intent intent) {
        assertEquals(JamSdkActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<JamSdkActivity> screen = Robolectric.buildActivity(JamSdkActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return screen;
    }

    /**
     * The controller does not move the lifecycle on finish, so pause, stop and destroy are driven
     * here before the hidden callback is read.
     */
    void close(ActivityController<JamSdkActivity> screen) {
        screen.get().closeButton.performClick();
        assertTrue(screen.get().isFinishing());
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void initializeReportsSuccess() {
        // No await is needed because the completion line is there right after the call, with the
        // status text appended by MaxCallbacks.
        adapter.initialize(null, activity, max.completion());
        assertEquals("onCompletion INITIALIZED_SUCCESS", max.last());
        assertEquals("1.0.5.1", adapter.getAdapterVersion());
        assertEquals(JamAdSdk.VERSION, adapter.getSdkVersion());
    }

    @Test
    public void bannerLoadsShowsItsCreativeAndOpensTheMarketOnTap() {
        // The loaded banner view is kept in max.view, and the creative id has the form color:file,
        // here red or blue.
        adapter.loadAdViewAd(null, null, activity, max.banner());
        awaitLine("onAdViewAdLoaded");
        assertTrue(max.last().matches("onAdViewAdLoaded creative_id=(red:banner_red|blue:banner_blue).png"));
        assertTrue(((ImageView) max.view).getDrawable() != null);
        max.view.performClick();
        assertTrue(max.last().startsWith("onAdViewAdClicked creative_id="));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertTrue(market.getDataString().startsWith("market://details?id=com.example.promo."));
    }

    @Test
    public void interstitialShowsItsScreenAndReportsImpressionClickAndDismiss() {
        adapter.loadInterstitialAd(null, activity, max.interstitial());
        awaitLine("onInterstitialAdLoaded");
        // Keeps the text from the first space on, leading space included, so it can follow other
        // callback names, e.g. " creative_id=purple:inter_purple.png", whose color part is
        // "purple".
        String id = max.last().substring(max.last().indexOf(' '));
        adapter.showInterstitialAd(null, activity, max.interstitial());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        String color = id.substring(id.indexOf('=') + 1, id.indexOf(':'));
        assertEquals(cdn.url("/creatives/inter_" + color + ".png").toString(), intent.getStringExtra("extra_image_url"));
        assertEquals("market://details?id=com.example.promo." + color, intent.getStringExtra("extra_click_url"));
        assertFalse(intent.getBooleanExtra("extra_rewarded", true));
        ActivityController<JamSdkActivity> screen = openScreen(intent);
        assertEquals("onInterstitialAdDisplayed" + id, max.last());

        ((View) screen.get().imageView.getParent()).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("onInterstitialAdClicked" + id, max.last());
        assertEquals("market://details?id=com.example.promo." + color,
                shadowOf(screen.get()).getNextStartedActivity().getDataString());
        close(screen);
        assertEquals("onInterstitialAdHidden" + id, max.last());
    }

    /** Loads and shows a rewarded ad, returning the screen's intent. */
    Intent showRewarded() {
        adapter.loadRewardedAd(null, activity, max.rewarded());
        awaitLine("onRewardedAdLoaded");
        adapter.showRewardedAd(null, activity, max.rewarded());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rewardedCountdownGrantsTheRewardAndBlocksBackWhileItRuns() {
        Intent intent = showRewarded();
        // The newest line is still the load callback here, since displayed only comes once the
        // screen is open.
        String id = max.last().substring(max.last().indexOf(' '));
        assertTrue(intent.getBooleanExtra("extra_rewarded", false));
        ActivityController<JamSdkActivity> screen = openScreen(intent);
        assertEquals("onRewardedAdDisplayed" + id, max.last());

        // Each simulated second lowers the countdown by one, from 4 after the first second to 1
        // after the fourth.
        for (int tick = 4; tick >= 1; tick--) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(String.valueOf(tick), screen.get().countdownView.getText().toString());
        }
        screen.get().onBackPressed();
        assertFalse(screen.get().isFinishing());
        // The fifth second ends the countdown, grants the reward and shows the close button.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("onUserRewarded", max.last());
        assertEquals(View.VISIBLE, screen.get().closeButton.getVisibility());
        ((View) screen.get().imageView.getParent()).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, Collections.frequency(max.lines, "onUserRewarded"));
        close(screen);
        assertEquals("onRewardedAdHidden" + id, max.last());
    }

    @Test
    public void rewardedScreenDestroyedDuringTheCountdownStopsIt() {
        ActivityController<JamSdkActivity> screen = openScreen(showRewarded());
        screen.pause().stop().destroy();
        // Destroying the screen mid-countdown must leave no message with what 1 on the timer
        // handler.
        assertFalse(screen.get().timerHandler.hasMessages(1));
    }

    @Test
    public void showOnAFinishedActivityReportsTheDisplayFailure() {
        adapter.loadInterstitialAd(null, activity, max.interstitial());
        awaitLine("onInterstitialAdLoaded");
        activity.finish();
        adapter.showInterstitialAd(null, activity, max.interstitial());
        assertEquals("onInterstitialAdDisplayFailed error=" + MaxAdapterError.AD_DISPLAY_FAILED.getCode(), max.last());
    }

    /**
     * Registers com.example.promo.<color> on the shadow package manager, so ads promoting these
     * packages are skipped.
     */
    void install(String... colors) {
        for (String color : colors) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example.promo." + color;
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
    }

    @Test
    public void noFillWhenEveryAdvertisedPackageIsInstalled() {
        // With these three installed no interstitial is left, so the load fails with NO_FILL.
        install("green", "orange", "purple");
        adapter.loadInterstitialAd(null, activity, max.interstitial());
        awaitLine("onInterstitialAdLoadFailed");
        assertEquals("onInterstitialAdLoadFailed error=" + MaxAdapterError.NO_FILL.getCode(), max.last());
    }

    @Test
    public void interstitialAndRewardedPickingTheSameAdKeepTheirOwnCallbacks() {
        // Only purple is left, so both formats pick the same ad, and the method name shows the
        // display reached the interstitial listener.
        install("green", "orange");
        adapter.loadInterstitialAd(null, activity, max.interstitial());
        awaitLine("onInterstitialAdLoaded");
        adapter.loadRewardedAd(null, activity, max.rewarded());
        awaitLine("onRewardedAdLoaded");
        adapter.showInterstitialAd(null, activity, max.interstitial());
        openScreen(shadowOf(activity).getNextStartedActivity());
        assertEquals("onInterstitialAdDisplayed creative_id=purple:inter_purple.png", max.last());
    }

    /**
     * Every listener method whose name ends in "Failed" adds its second argument to the returned
     * list as it arrives; other calls are ignored.
     */
    static List<JamAdError> errorsOf(JamInterstitialAd ad) {
        List<JamAdError> errors = new ArrayList<>();
        ad.setListener((JamAdListener) Proxy.newProxyInstance(JamAdListener.class.getClassLoader(),
                new Class<?>[]{JamAdListener.class}, (proxy, method, args) -> {
                    if (method.getName().endsWith("Failed"))
                        errors.add((JamAdError) args[1]);
                    return null;
                }));
        return errors;
    }

    @Test
    public void showBeforeLoadFailsToDisplayAndALoadWhilePendingIsRefused() {
        JamInterstitialAd ad = new JamInterstitialAd(activity);
        List<JamAdError> errors = errorsOf(ad);
        // Show before any load gives DISPLAY_ERROR; the first load starts a fetch, and the second,
        // made while that is pending, gives LOADING.
        ad.showAd();
        ad.loadAd();
        ad.loadAd();
        assertEquals(Arrays.asList(AdLoadError.DISPLAY_ERROR, AdLoadError.LOADING), errors);
    }

    @Test
    public void aFailedListIsFetchedAgainAndAMissingCreativeIsNotLoaded() throws Exception {
        // An empty banner list and an ad list whose only image has no file, so the server answers
        // 404 for that image.
        File dir = Files.createTempDirectory("cdn").toFile();
        Files.write(new File(dir, "cross_banner.json").toPath(), "[]".getBytes());
        Files.write(new File(dir, "cross_ads.json").toPath(),
                "[{\"img_url\": \"{base}/missing.png\", \"market_url\": \"m\", \"pkg\": \"p\"}]".getBytes());
        int[] listRequests = {0};
        AdCdnStub stub = new AdCdnStub(dir) {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The short-circuit makes only cross_ads.json requests count, and the first of
                // them gets a 500.
                boolean first = request.getPath().endsWith("cross_ads.json") && listRequests[0]++ == 0;
                return first ? new MockResponse().setResponseCode(500) : super.dispatch(request);
            }
        };
        // The SDK is pointed at this second server, which is shut down here, while the one from
        // startCdn is left to resetSdk.
        MockWebServer server = AdCdnStub.start(stub);
        JamAdSdk.setDomain("localhost:" + server.getPort());

        JamInterstitialAd ad = new JamInterstitialAd(activity);
        List<JamAdError> errors = errorsOf(ad);
        ad.loadAd();
        await(() -> !ad.getFetcher().error.isEmpty());
        ad.loadAd();
        await(() -> !errors.isEmpty());
        // The second load fetches the list again and fails only on the image; the failed fetch
        // added no failure to the listener.
        assertEquals(Arrays.asList(AdLoadError.IMAGE_NOT_LOADED), errors);
        assertEquals(2, listRequests[0]);
        server.shutdown();
    }

    @Test
    public void onDestroyDetachesTheAds() {
        // Destroying right after load, then 3 s of looper time with no line, shows the load result
        // is no longer forwarded.
        adapter.loadInterstitialAd(null, activity, max.interstitial());
        adapter.onDestroy();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(max.lines.isEmpty());
    }
}
