package games.jamba.sdk.fetch;

import games.jamba.sdk.ads2.AdConfig;

public class ConfigAdFetcher extends AdFetcher {

    public ConfigAdFetcher() {
        // Fetches the interstitial and rewarded list, AdConfig.adsUrl, set before constructing.
        super(AdConfig.adsUrl);
    }

}
