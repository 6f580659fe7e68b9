package games.jamba.sdk.adcore;

import games.jamba.sdk.ads2.AbstractAd;
import games.jamba.sdk.broadcast.FullscreenReceiver;

/**
 * Owner of a FullscreenReceiver: the fullscreen ad whose callbacks the broadcasts become.
 */
public class FullscreenEventHandler implements FullscreenReceiver.ReceiverOwner {

    public final AbstractAd ad;

    public FullscreenEventHandler(AbstractAd ad) {
        this.ad = ad;
    }

}
