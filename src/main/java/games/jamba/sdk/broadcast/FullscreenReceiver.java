/*
 * Passes fullscreen ad events, sent through the app-local LocalBroadcastManager, on to the
 * listener of the ad that the owner holds. sendBroadcast stamps each intent with an id, and
 * onReceive drops any intent whose id differs from this receiver's, so several receivers can
 * listen for the same actions. Impression, click and dismiss go to the ad's notify methods, and
 * earned goes to a rewarded listener. Dismiss also unregisters the receiver when a context has
 * been stored in the context field.
 */
package games.jamba.sdk.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import games.jamba.log.applog;
import games.jamba.sdk.JamAdRewardedListener;
import games.jamba.sdk.adcore.FullscreenEventHandler;
import games.jamba.sdk.ads2.AbstractAd;

public class FullscreenReceiver extends BroadcastReceiver {

    public static final String FULLSCREEN_IMPRESSION_ACTION = "games.jamba.action.fullscreen.impression";
    public static final String FULLSCREEN_DISMISS_ACTION = "games.jamba.action.fullscreen.dismiss";
    public static final String FULLSCREEN_CLICK_ACTION = "games.jamba.action.fullscreen.click";
    public static final String FULLSCREEN_EARNED_ACTION = "games.jamba.action.fullscreen.earned";

    private static final String EXTRA_BROADCAST_ID = "extra_broadcast_id";

    public final int broadcastId;
    public final ReceiverOwner owner;
    public Context context;
    public IntentFilter filter;

    public FullscreenReceiver(ReceiverOwner owner, int broadcastId) {
        this.broadcastId = broadcastId;
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (owner == null || intent == null) {
            return;
        }

        // The int id widens to long for this comparison. An intent without the extra reads as -1,
        // so it matches only a receiver built with id -1.
        boolean matchesBroadcastId = broadcastId == intent.getLongExtra(EXTRA_BROADCAST_ID, -1);
        if (!matchesBroadcastId) {
            return;
        }

        String intentAction = intent.getAction();

        // Every branch expects owner to be a FullscreenEventHandler; any other ReceiverOwner makes
        // the cast throw ClassCastException.
        if (FULLSCREEN_IMPRESSION_ACTION.equals(intentAction)) {
            ((FullscreenEventHandler) owner).ad.notifyImpression();
        } else if (FULLSCREEN_DISMISS_ACTION.equals(intentAction)) {
            ((FullscreenEventHandler) owner).ad.notifyDismissed();
            // Dismiss ends the screen, so the receiver unregisters itself. Clearing context stops
            // a second dismiss from unregistering again.
            if (this.context != null) {
                LocalBroadcastManager.getInstance(this.context).unregisterReceiver(this);
                this.context = null;
            }
        } else if (FULLSCREEN_CLICK_ACTION.equals(intentAction)) {
          ((FullscreenEventHandler) owner).ad.notifyClicked();
        } else if (FULLSCREEN_EARNED_ACTION.equals(intentAction)) {
            AbstractAd abstractAd = ((FullscreenEventHandler) owner).ad;
            // Only a rewarded listener hears about the reward; any other listener gets no call for
            // this action.
            if (abstractAd.listener != null && abstractAd.listener instanceof JamAdRewardedListener) {
                ((JamAdRewardedListener) abstractAd.listener).onAdRewarded(abstractAd.adInfo);
            }

            applog.v(abstractAd.format.getLabel(),abstractAd.adInfo.getCreativeId());
        }
    }

    /**
     * The broadcast goes through the application context's LocalBroadcastManager, so only
     * receivers registered in this process see it.
     */
    public static void sendBroadcast(Context context, long broadcastId,
                                      String action) {
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_BROADCAST_ID, broadcastId);
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
    }

    public int getBroadcastId() {
        return broadcastId;
    }

    public interface ReceiverOwner {

    }

}
