package games.jamba;

import com.applovin.sdk.AppLovinSdk;

import games.jamba.sdk.JamAdSdk;

public class VersionManager {

    /**
     * One "sdk_version" event for each SDK in the app: its name, then its version as the extra.
     */
    public static void trackSDKVersions() {
        AnalyticsEvents.track("sdk_version", "jamba_ads", 0, 0, JamAdSdk.VERSION);
        AnalyticsEvents.track("sdk_version", "applovin", 0, 0, AppLovinSdk.VERSION);
    }

}
