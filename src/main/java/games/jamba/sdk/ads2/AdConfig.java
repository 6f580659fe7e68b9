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

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

}
