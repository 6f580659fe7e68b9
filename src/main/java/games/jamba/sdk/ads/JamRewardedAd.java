package games.jamba.sdk.ads;

import android.app.Activity;

import games.jamba.sdk.impl.sdk.JamAdFormat;

/**
 * A fullscreen ad whose screen counts down to the reward.
 */
public class JamRewardedAd extends JamInterstitialAd {

    public JamRewardedAd(Activity activity) {
        super(JamAdFormat.REWARDED, activity);
    }

}
