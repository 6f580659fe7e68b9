package games.jamba.sdk.ads2;

import games.jamba.sdk.JamAdListener;
import games.jamba.sdk.core.CoreSdk;
import games.jamba.sdk.fetch.AdInfo;
import games.jamba.sdk.impl.sdk.JamAdFormat;

/**
 * Format and coreSdk are fixed when built; adInfo and listener are set afterwards.
 */
public abstract class AbstractAd {

    public final CoreSdk coreSdk;
    public final JamAdFormat format;

    public AdInfo adInfo;
    public JamAdListener listener;

    public AbstractAd(JamAdFormat format, CoreSdk coreSdk) {
        this.format = format;
        this.coreSdk = coreSdk;
    }

    /**
     * The fullscreen screen's broadcasts, passed on to the listener with adInfo.
     */
    public void notifyImpression() {
        if (listener != null)
            listener.onAdDisplayed(adInfo);
    }

    public void notifyClicked() {
        if (listener != null)
            listener.onAdClicked(adInfo);
    }

    public void notifyDismissed() {
        if (listener != null)
            listener.onAdHidden(adInfo);
    }

}
