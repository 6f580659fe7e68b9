/*
 * Fullscreen ad that shows a loaded creative in JamSdkActivity. showAd first checks that an ad has
 * loaded and that the host activity is alive. It then registers a FullscreenReceiver for the four
 * fullscreen actions on the local broadcast manager, tagged with a fresh broadcast id. Finally it
 * starts the activity with that id, the creative and market URLs, and whether the format is
 * rewarded; the receiver's FullscreenEventHandler owner ties those broadcasts back to this ad.
 */
package games.jamba.sdk.ads;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import games.jamba.sdk.activity.JamSdkActivity;
import games.jamba.sdk.adcore.FullscreenEventHandler;
import games.jamba.sdk.ads2.AdLoadError;
import games.jamba.sdk.broadcast.FullscreenReceiver;
import games.jamba.sdk.impl.sdk.JamAdFormat;

/**
 * A fullscreen ad: showAd opens JamSdkActivity and turns its broadcasts into callbacks.
 */
public class JamInterstitialAd extends JamAd {

    /**
     * Static, so ids run across all instances: the first show gets 1, the next 2, and so on.
     */
    private static int nextBroadcastId = 1;

    public JamInterstitialAd(Activity activity) {
        this(JamAdFormat.INTERSTITIAL, activity);
    }

    protected JamInterstitialAd(JamAdFormat format, Activity activity) {
        super(format, activity);
    }

    public void showAd() {
        // adInfo stays null until JamAd's onResourceReady stores a loaded ad, so this failure
        // callback receives null.
        if (adInfo == null) {
            if (listener != null)
                listener.onAdDisplayFailed(adInfo, AdLoadError.DISPLAY_ERROR);
            return;
        }
        if (activity.isFinishing() || activity.isDestroyed()) {
            if (listener != null)
                listener.onAdDisplayFailed(adInfo, AdLoadError.NO_ACTIVITY);
            return;
        }

        int broadcastId = nextBroadcastId++;
        FullscreenReceiver receiver = new FullscreenReceiver(new FullscreenEventHandler(this), broadcastId);
        // Kept on the receiver together with its filter, and used below to reach the local
        // broadcast manager.
        receiver.context = activity.getApplicationContext();
        receiver.filter = new IntentFilter();
        receiver.filter.addAction(FullscreenReceiver.FULLSCREEN_IMPRESSION_ACTION);
        receiver.filter.addAction(FullscreenReceiver.FULLSCREEN_DISMISS_ACTION);
        receiver.filter.addAction(FullscreenReceiver.FULLSCREEN_CLICK_ACTION);
        receiver.filter.addAction(FullscreenReceiver.FULLSCREEN_EARNED_ACTION);
        LocalBroadcastManager.getInstance(receiver.context).registerReceiver(receiver, receiver.filter);

        Intent intent = new Intent(activity, JamSdkActivity.class);
        // Widened to long; the receiver holds the same value as an int.
        intent.putExtra("extra_broadcast_id", (long) broadcastId);
        intent.putExtra("extra_image_url", adInfo.getCreativeUrl());
        intent.putExtra("extra_click_url", adInfo.getMarketUrl());
        // True only for REWARDED, which JamRewardedAd passes through the protected constructor.
        intent.putExtra("extra_rewarded", format == JamAdFormat.REWARDED);
        activity.startActivity(intent);
    }

}
