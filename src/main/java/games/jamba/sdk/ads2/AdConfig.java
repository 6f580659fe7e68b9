package games.jamba.sdk.ads2;

import java.util.Random;

public class AdConfig {

    public static String appKey = "";
    public static String appSecret = "";

    /**
     * Seeded from the clock once at class load; AdFetcher draws from it to pick weighted ads.
     */
    public static final Random RANDOM = new Random(System.currentTimeMillis());

    public static String sessionToken;
    public static String deviceId;

    /**
     * CoreSdk.initialize sets store, and the URLs of the banner list and of the interstitial and
     * rewarded list from domain (JamAdSdk.setDomain) and store.
     */
    public static String bannerUrl;
    public static String adsUrl;
    public static String store;
    public static String domain;

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

}
