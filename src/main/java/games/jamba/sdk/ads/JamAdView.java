/*
 * Banner view that owns a BANNER-format JamAd and delegates loading to it. The ad's
 * onCreativeLoaded override puts the bitmap into this ImageView. A tap reports the click and opens
 * the ad's market link through an ACTION_VIEW intent.
 */
package games.jamba.sdk.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import games.jamba.log.applog;
import games.jamba.sdk.JamAdListener;
import games.jamba.sdk.activity.JamSdkActivity;
import games.jamba.sdk.image.SdkUtils;
import games.jamba.sdk.impl.sdk.JamAdFormat;

/**
 * Banner view: shows the creative of its ad, and a tap opens the ad's market URL.
 */
public class JamAdView extends ImageView implements View.OnClickListener {

    public final JamAd ad;

    public JamAdView(final Activity activity) {
        super(activity);
        // Anonymous subclass so the loaded creative is shown on this view; JamAd itself does
        // nothing with the bitmap.
        ad = new JamAd(JamAdFormat.BANNER, activity) {
            @Override
            protected void onCreativeLoaded(Bitmap creative) {
                setImageBitmap(creative);
            }
        };
        setScaleType(ScaleType.FIT_CENTER);
        setOnClickListener(this);
    }

    public void setListener(JamAdListener listener) {
        ad.setListener(listener);
    }

    public void loadAd() {
        ad.loadAd();
    }

    @Override
    public void onClick(View v) {
        // adInfo is set only once a creative has loaded, so taps before that do nothing.
        if (ad.adInfo == null)
            return;
        ad.notifyClicked();
        // Any RuntimeException while building or starting the intent is logged, so the tap does
        // not crash the app.
        try {
            JamSdkActivity.safeStartActivity(ad.activity, SdkUtils.createIntent(ad.adInfo.getMarketUrl()));
        } catch (RuntimeException e) {
            applog.w(e.getMessage());
        }
    }

}
