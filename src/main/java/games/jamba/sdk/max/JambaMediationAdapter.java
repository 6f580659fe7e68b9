/*
 * Bridges the Jam ad SDK into AppLovin MAX mediation. MAX calls the initialize, load and show
 * methods here, and the adapter forwards them to Jam ad objects and turns Jam callbacks back into
 * MAX listener calls. Each banner load gets its own listener that reports straight to that load's
 * MAX listener. Interstitial and rewarded ads share this class as their listener, and each
 * callback picks the stored MAX listener by the ad info's format. Those stored listeners are
 * replaced on every load and show, and the ad objects live from their first load until onDestroy.
 */
package games.jamba.sdk.max;

import android.app.Activity;
import android.os.Bundle;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.adapter.MaxAdViewAdapter;
import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.MaxInterstitialAdapter;
import com.applovin.mediation.adapter.MaxRewardedAdapter;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.applovin.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.applovin.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.applovin.mediation.adapters.MediationAdapterBase;
import com.applovin.sdk.AppLovinSdk;

import games.jamba.sdk.JamAdError;
import games.jamba.sdk.JamAdInfo;
import games.jamba.sdk.JamAdListener;
import games.jamba.sdk.JamAdRewardedListener;
import games.jamba.sdk.JamAdSdk;
import games.jamba.sdk.ads.JamAdView;
import games.jamba.sdk.ads.JamInterstitialAd;
import games.jamba.sdk.ads.JamRewardedAd;
import games.jamba.sdk.impl.sdk.JamAdFormat;

public class JambaMediationAdapter extends MediationAdapterBase implements MaxAdViewAdapter, MaxInterstitialAdapter,
        MaxRewardedAdapter, JamAdListener, JamAdRewardedListener {

    /**
     * Latest MAX interstitial listener given to a load or show call; Jam callbacks tagged
     * INTERSTITIAL are routed here.
     */
    private MaxInterstitialAdapterListener maxInterstitialAdapterListener;
    private MaxRewardedAdapterListener maxRewardedAdapterListener;

    /**
     * Created on the first interstitial load and reused by later loads and shows until onDestroy
     * clears it.
     */
    private JamInterstitialAd interstitialAd;
    private JamRewardedAd rewardedAd;

    public JambaMediationAdapter(final AppLovinSdk sdk) {
        super( sdk );
    }

    @Override
    public String getAdapterVersion() {
        // Adapter version is the SDK version plus a fourth adapter revision, ".1".
        return JamAdSdk.VERSION + ".1";
    }

    @Override
    public String getSdkVersion() {
        return JamAdSdk.VERSION;
    }

    @Override
    public void initialize(final MaxAdapterInitializationParameters maxAdapterInitializationParameters,
                           final Activity activity,
                           final MaxAdapter.OnCompletionListener onCompletionListener) {
        // Completion is reported only when the Jam SDK calls onSdkInitialized, and always as
        // success with no message; this code reports no failure status.
        JamAdSdk.getInstance( activity ).initializeSdk( new JamAdSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized() {
                onCompletionListener.onCompletion( InitializationStatus.INITIALIZED_SUCCESS, null );
            }
        } );
    }

    @Override
    public void loadAdViewAd(final MaxAdapterResponseParameters maxAdapterResponseParameters,
                             final MaxAdFormat maxAdFormat,
                             final Activity activity,
                             final MaxAdViewAdapterListener maxAdViewAdapterListener) {

        // A new banner view and listener are built on every load, so each banner's callbacks reach
        // the MAX listener passed to that same load.
        JamAdView bannerView = new JamAdView( activity );
        bannerView.setListener( new JamAdListener() {

            @Override
            public void onAdClicked(JamAdInfo ad) {
                // The creative id goes to MAX in a Bundle under the key "creative_id", as in the
                // other callbacks.
                Bundle extraInfo = new Bundle();
                extraInfo.putString( "creative_id", ad.getCreativeId() );
                maxAdViewAdapterListener.onAdViewAdClicked( extraInfo );
            }

            // Display, display-failure and hide events of a banner are not forwarded to MAX.
            @Override
            public void onAdDisplayFailed(JamAdInfo ad, JamAdError error) {
            }

            @Override
            public void onAdDisplayed(JamAdInfo ad) {
            }

            @Override
            public void onAdHidden(JamAdInfo ad) {
            }

            @Override
            public void onAdLoadFailed(final JamAdFormat adUnit, JamAdError error) {
                // Any banner load error is reported to MAX as NO_FILL, whatever the Jam error
                // says.
                maxAdViewAdapterListener.onAdViewAdLoadFailed( MaxAdapterError.NO_FILL );
            }

            @Override
            public void onAdLoaded(JamAdInfo jamAdInfo) {
                Bundle extraInfo = new Bundle();
                extraInfo.putString( "creative_id", jamAdInfo.getCreativeId() );
                // MAX receives the same view that ran the load, ready to be placed in its ad view.
                maxAdViewAdapterListener.onAdViewAdLoaded( bannerView, extraInfo );
            }
        } );
        bannerView.loadAd();
    }

    @Override
    public void loadInterstitialAd(final MaxAdapterResponseParameters maxAdapterResponseParameters,
                                   final Activity activity,
                                   final MaxInterstitialAdapterListener maxInterstitialAdapterListener) {
        // Reusing the ad keeps a single listener registration; the MAX listener field is set
        // before loadAd so the load callback reaches the listener from this call.
        if (interstitialAd == null ) {
            interstitialAd = new JamInterstitialAd( activity );
            interstitialAd.setListener( this );
        }
        this.maxInterstitialAdapterListener = maxInterstitialAdapterListener;
        interstitialAd.loadAd();
    }

    @Override
    public void loadRewardedAd(final MaxAdapterResponseParameters parameters,
                               final Activity activity,
                               final MaxRewardedAdapterListener maxRewardedAdapterListener) {
        // Same pattern as the interstitial load: create and register once, then store the newest
        // MAX listener before loading.
        if (rewardedAd == null) {
            rewardedAd = new JamRewardedAd( activity );
            rewardedAd.setListener( this );
        }
        this.maxRewardedAdapterListener = maxRewardedAdapterListener;
        rewardedAd.loadAd();
    }

    @Override
    public void onAdClicked(JamAdInfo jamAdInfo) {
        Bundle extraInfo = new Bundle();
        extraInfo.putString( "creative_id", jamAdInfo.getCreativeId() );
        // Formats are compared by reference, so an info carrying BANNER, NONE or a separately
        // constructed JamAdFormat with an equal label matches neither branch and the click is
        // dropped.
        if (jamAdInfo.getFormat() == JamAdFormat.INTERSTITIAL) {
            maxInterstitialAdapterListener.onInterstitialAdClicked( extraInfo );
        } else if (jamAdInfo.getFormat() == JamAdFormat.REWARDED) {
            maxRewardedAdapterListener.onRewardedAdClicked( extraInfo );
        }
    }

    @Override
    public void onAdDisplayFailed(JamAdInfo jamAdInfo, JamAdError jamAdError) {
        // Any display error maps to AD_DISPLAY_FAILED.
        if (jamAdInfo.getFormat() == JamAdFormat.INTERSTITIAL) {
            maxInterstitialAdapterListener.onInterstitialAdDisplayFailed( MaxAdapterError.AD_DISPLAY_FAILED );
        } else if (jamAdInfo.getFormat() == JamAdFormat.REWARDED) {
            maxRewardedAdapterListener.onRewardedAdDisplayFailed( MaxAdapterError.AD_DISPLAY_FAILED );
        }
    }

    @Override
    public void onAdDisplayed(JamAdInfo jamAdInfo) {
        Bundle extraInfo = new Bundle();
        extraInfo.putString( "creative_id", jamAdInfo.getCreativeId() );
        if (jamAdInfo.getFormat() == JamAdFormat.INTERSTITIAL) {
            maxInterstitialAdapterListener.onInterstitialAdDisplayed( extraInfo );
        } else if (jamAdInfo.getFormat() == JamAdFormat.REWARDED) {
            maxRewardedAdapterListener.onRewardedAdDisplayed( extraInfo );
        }
    }

    @Override
    public void onAdHidden(JamAdInfo jamAdInfo) {
        Bundle extraInfo = new Bundle();
        extraInfo.putString( "creative_id", jamAdInfo.getCreativeId() );
        if (jamAdInfo.getFormat() == JamAdFormat.INTERSTITIAL) {
            maxInterstitialAdapterListener.onInterstitialAdHidden( extraInfo );
        } else if (jamAdInfo.getFormat() == JamAdFormat.REWARDED) {
            maxRewardedAdapterListener.onRewardedAdHidden( extraInfo );
        }
    }

    @Override
    public void onAdLoadFailed(JamAdFormat jamAdFormat, JamAdError jamAdError) {
        // Load failures carry only the format, not ad info; every error becomes NO_FILL for the
        // matching ad type.
        if (jamAdFormat == JamAdFormat.INTERSTITIAL) {
            maxInterstitialAdapterListener.onInterstitialAdLoadFailed( MaxAdapterError.NO_FILL );
        } else if (jamAdFormat == JamAdFormat.REWARDED) {
            maxRewardedAdapterListener.onRewardedAdLoadFailed( MaxAdapterError.NO_FILL );
        }
    }


    @Override
    public void onAdLoaded(JamAdInfo jamAdInfo) {
        Bundle extraInfo = new Bundle();
        extraInfo.putString( "creative_id", jamAdInfo.getCreativeId() );
        // Loaded info is routed by format; for example an info tagged REWARDED calls
        // onRewardedAdLoaded on the listener stored by the latest rewarded load or show.
        if (jamAdInfo.getFormat() == JamAdFormat.INTERSTITIAL) {
            maxInterstitialAdapterListener.onInterstitialAdLoaded( extraInfo );
        } else if (jamAdInfo.getFormat() == JamAdFormat.REWARDED) {
            maxRewardedAdapterListener.onRewardedAdLoaded( extraInfo );
        }
    }

    @Override
    public void onAdRewarded(JamAdInfo jamAdInfo) {
        // The reward goes to the rewarded listener without a format check, and always has an empty
        // label and amount 0, whatever the Jam ad info holds.
        maxRewardedAdapterListener.onUserRewarded( new MaxReward() {

            @Override
            public String getLabel() {
                return "";
            }

            @Override
            public int getAmount() {
                return 0;
            }
        } );
    }

    @Override
    public void onDestroy() {

        // Detaching the listener before dropping the reference keeps later Jam callbacks from
        // reaching this adapter; the next load then builds a fresh ad object.
        if (interstitialAd != null) {
            interstitialAd.setListener( null );
            interstitialAd = null;
        }

        if (rewardedAd != null) {
            rewardedAd.setListener( null );
            rewardedAd = null;
        }
    }

    @Override
    public void showInterstitialAd(final MaxAdapterResponseParameters maxAdapterResponseParameters,
                                   final Activity activity,
                                   final MaxInterstitialAdapterListener maxInterstitialAdapterListener) {
        // Swapping in this listener sends display, click and hide events to the one given to show;
        // the ad itself must already exist from an earlier loadInterstitialAd, as it is not
        // created here.
        this.maxInterstitialAdapterListener = maxInterstitialAdapterListener;
        interstitialAd.showAd();
    }

    @Override
    public void showRewardedAd(final MaxAdapterResponseParameters maxAdapterResponseParameters,
                               final Activity activity,
                               final MaxRewardedAdapterListener maxRewardedAdapterListener) {
        // Same as the interstitial show: the listener is replaced, and the ad created by an
        // earlier loadRewardedAd is shown.
        this.maxRewardedAdapterListener = maxRewardedAdapterListener;
        rewardedAd.showAd();
    }
}
