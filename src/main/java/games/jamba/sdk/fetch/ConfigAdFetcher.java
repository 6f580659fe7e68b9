package games.jamba.sdk.fetch;

import games.jamba.sdk.ads2.AdConfig;

public class ConfigAdFetcher extends AdFetcher {

    public ConfigAdFetcher() {
        // AdConfig.appSecret serves as the fetch URL, so set it before constructing.
        super(AdConfig.getAppSecret());
    }

}
