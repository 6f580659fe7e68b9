package games.jamba.sdk.ads;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import games.jamba.log.applog;
import games.jamba.sdk.JamAdListener;
import games.jamba.sdk.JamAdSdk;
import games.jamba.sdk.ads2.AbstractAd;
import games.jamba.sdk.ads2.AdLoadError;
import games.jamba.sdk.fetch.AdFetcher;
import games.jamba.sdk.fetch.AdInfo;
import games.jamba.sdk.fetch.FetchCallback;
import games.jamba.sdk.impl.sdk.JamAdFormat;

/**
 * The load path of every format: waits for its fetcher's list, picks an ad, and loads the creative
 * through Glide before onAdLoaded. Banners draw from the banner list, the other formats from the
 * ads list.
 */
public class JamAd extends AbstractAd implements FetchCallback {

    public final Activity activity;
    public boolean loading;
    public boolean waiting;

    public JamAd(JamAdFormat format, Activity activity) {
        super(format, JamAdSdk.getInstance(activity).coreSdk);
        this.activity = activity;
    }

    public void setListener(JamAdListener listener) {
        this.listener = listener;
    }

    public AdFetcher getFetcher() {
        return format == JamAdFormat.BANNER ? coreSdk.defaultAdFetcher : coreSdk.configAdFetcher;
    }

    public void loadAd() {
        AdFetcher fetcher = getFetcher();
        // A load that waits for a download which then failed is over, as no callback comes for it.
        boolean downloadFailed = waiting && !fetcher.error.isEmpty();
        if (loading && !downloadFailed) {
            if (listener != null)
                listener.onAdLoadFailed(format, AdLoadError.LOADING);
            return;
        }
        loading = true;
        if (fetcher.loaded) {
            pickAd();
            return;
        }
        // Waits for the list; a download that failed is tried again.
        waiting = true;
        if (!fetcher.listeners.contains(this))
            fetcher.listeners.add(this);
        if (!fetcher.error.isEmpty()) {
            fetcher.error = "";
            fetcher.fetch();
        }
    }

    @Override
    public void onAdsReady() {
        if (waiting) {
            waiting = false;
            pickAd();
        }
    }

    private void pickAd() {
        AdInfo picked = getFetcher().pickAd(activity);
        if (picked == null) {
            onLoadFailed(AdLoadError.NO_FILL);
            return;
        }
        final AdInfo ad = new AdInfo(picked);
        ad.format = format;
        Glide.with(activity).asBitmap().load(ad.getCreativeUrl()).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                loading = false;
                adInfo = ad;
                onCreativeLoaded(bitmap);
                applog.v(format.getLabel(), ad.getCreativeId());
                if (listener != null)
                    listener.onAdLoaded(ad);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                JamAd.this.onLoadFailed(AdLoadError.IMAGE_NOT_LOADED);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }

    private void onLoadFailed(AdLoadError error) {
        loading = false;
        applog.w(format.getLabel(), error.getMessage());
        if (listener != null)
            listener.onAdLoadFailed(format, error);
    }

    /**
     * Called with the loaded creative; the banner shows it.
     */
    protected void onCreativeLoaded(Bitmap creative) {
    }

}
