package games.jamba.sdk.fetch;

import games.jamba.sdk.ads2.AdConfig;

public class DefaultAdFetcher extends AdFetcher {

    /**
     * Fetches the banner list, AdConfig.bannerUrl, which CoreSdk.initialize sets before
     * constructing.
     */
    public DefaultAdFetcher() {
        super(AdConfig.bannerUrl);
    }

}
