/*
 * Runs the whole flow end to end and prints the results rather than asserting them. The order
 * matters. The collector URL is set only after trackFull. Each ad load is awaited before the next
 * step. Each show is followed by building the started JamSdkActivity by hand. The analytics batch
 * is flushed last, so the collector gets everything at once.
 */
package games.jamba;

import static games.jamba.sdk.CdnTest.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinSdk;
import com.unity3d.player.UnityPlayer;

import games.jamba.sdk.JamAdSdk;
import games.jamba.sdk.activity.JamSdkActivity;
import games.jamba.sdk.max.JambaMediationAdapter;
import games.jamba.sdk.max.MaxCallbacks;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import stubs.AdCdnStub;
import stubs.CollectorStub;

/**
 * The hosts' part, under Robolectric as the app: the Unity game calling AnalyticsEvents, and MAX
 * loading and showing the adapter's ads, against the CDN and collector stand-ins of stubs/. It
 * prints what MAX and the collector received. Start: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        MockWebServer cdn = AdCdnStub.start();
        CollectorStub collector = CollectorStub.start();
        Activity game = Robolectric.setupActivity(Activity.class);

        // The Unity game.
        UnityPlayer.currentActivity = game;
        // Set so that trackNotificationStart at the end of this block has a notification start to
        // report, with this extra.
        Notifications.isAppLaunchedFromNotification = true;
        Notifications.extraAppLaunchedFromNotification = "daily_reward";
        AnalyticsEvents.init("https://api.tracker.example", "race", "idfa-0");
        AnalyticsEvents.trackFull("race", "idfa-0", "device-0", "android", "robolectric", "1.1", 1,
                "app_open", "", "", 0, 0, "", 1, 0);
        // Set after trackFull, which points the endpoint at its own host again.
        AnalyticsEvents.getInstance().endpoint.setUrl(collector.url());
        AnalyticsEvents.track("level_started", 1, 0, "");
        AnalyticsEvents.track("coins_spent", "shop", 120, 0, "");
        AnalyticsEvents.track("menu_open", "settings");
        AnalyticsEvents.trackAvailableMemory();
        AnalyticsEvents.trackSDKVersions();
        AnalyticsEvents.trackNotificationStart();

        // MAX.
        JamAdSdk.setDomain("localhost:" + cdn.getPort());
        JambaMediationAdapter adapter = new JambaMediationAdapter(AppLovinSdk.getInstance(game));
        MaxCallbacks max = new MaxCallbacks();
        adapter.initialize(null, game, max.completion());
        adapter.loadAdViewAd(null, MaxAdFormat.BANNER, game, max.banner());
        // Loads finish asynchronously through Glide, so each is awaited until MAX's last callback
        // is the matching load callback.
        await(() -> max.last().startsWith("onAdViewAdLoad"));
        adapter.loadInterstitialAd(null, game, max.interstitial());
        await(() -> max.last().startsWith("onInterstitialAdLoad"));
        adapter.showInterstitialAd(null, game, max.interstitial());
        // showInterstitialAd only starts JamSdkActivity; openScreen builds it from the started
        // intent.
        ActivityController<JamSdkActivity> screen = openScreen(game);
        close(screen);
        adapter.loadRewardedAd(null, game, max.rewarded());
        await(() -> max.last().startsWith("onRewardedAdLoad"));
        adapter.showRewardedAd(null, game, max.rewarded());
        screen = openScreen(game);
        // Five seconds of main-looper time let the rewarded screen count down before it is closed.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        close(screen);
        adapter.onDestroy();

        // Batched events wait for a flush; the await then needs at least ten lines.
        AnalyticsEvents.getInstance().endpoint.flushRequests();
        await(() -> collector.lines.size() >= 10);
        System.out.println("MAX received:");
        max.lines.forEach(line -> System.out.println("  " + line));
        System.out.println("The collector received:");
        collector.lines.forEach(line -> System.out.println("  " + line));
        cdn.shutdown();
        collector.server.shutdown();
    }

    static ActivityController<JamSdkActivity> openScreen(Activity game) {
        // getNextStartedActivity returns the intent that showAd passed to startActivity, with its
        // broadcast id and URLs; setup runs the activity up to resumed.
        ActivityController<JamSdkActivity> screen =
                Robolectric.buildActivity(JamSdkActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // Runs work the screen posted to the main looper while starting.
        ShadowLooper.idleMainLooper();
        return screen;
    }

    static void close(ActivityController<JamSdkActivity> screen) {
        screen.get().closeButton.performClick();
        // After the click, pause, stop and destroy are driven by hand, and the looper is idled so
        // work posted on close runs.
        screen.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }
}
