package games.jamba.sdk.fetch;

import games.jamba.sdk.ads2.AdConfig;

public class DefaultAdFetcher extends AdFetcher {

    /**
     * AdConfig.appKey serves as the fetch URL, so set it before constructing.
     */
    public DefaultAdFetcher() {
        super(AdConfig.getAppKey());
    }

}
