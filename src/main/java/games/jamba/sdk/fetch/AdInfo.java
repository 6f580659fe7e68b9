package games.jamba.sdk.fetch;

import games.jamba.sdk.JamAdInfo;
import games.jamba.sdk.image.ImageUtils;
import games.jamba.sdk.impl.sdk.JamAdFormat;

import org.json.JSONObject;

/**
 * Holds one ad entry parsed from the fetched JSON, filling defaults for missing keys and building
 * a creative id from the app key and the image file name. The copy constructor shares the parsed
 * fields but leaves format at NONE and imageName unset, so each copy starts with its own format.
 */
public class AdInfo implements JamAdInfo {
    public final String creativeUrl;
    public final String marketUrl;
    public final String targetPkg;
    public final String appKey;
    public final String creativeId;
    public final int weight;

    public String imageName;
    public JamAdFormat format = JamAdFormat.NONE;

    public AdInfo(JSONObject jsonObject) {
        if (jsonObject != null) {
            this.creativeUrl = jsonObject.optString("img_url", "");
            this.marketUrl = jsonObject.optString("market_url", "");
            this.targetPkg = jsonObject.optString("pkg", "");
            this.appKey = jsonObject.optString("app_key", "");
            // A missing weight counts as 1, the same value the null case below uses.
            this.weight = jsonObject.optInt("weight", 1);
            // The id joins the app key and the file name: app key k with image a/b/banner.png
            // gives k:banner.png. Because getImageName runs here, imageName is already set for
            // parsed entries.
            this.creativeId = this.appKey + ":" + this.getImageName();
        } else {
            this.creativeUrl = "";
            this.marketUrl = "";
            this.targetPkg = "";
            this.appKey = "";
            this.weight = 1;
            this.creativeId = "";
        }
    }

    /**
     * A copy for one ad object: interstitial and rewarded ads may pick the same entry, and each
     * needs its own format.
     */
    public AdInfo(AdInfo other) {
        // imageName stays null here and is worked out from creativeUrl on the first getImageName
        // call.
        this.creativeUrl = other.creativeUrl;
        this.marketUrl = other.marketUrl;
        this.targetPkg = other.targetPkg;
        this.appKey = other.appKey;
        this.weight = other.weight;
        this.creativeId = other.creativeId;
    }

    public String getImageName() {
        // The name is computed once and then cached. When the URL has no slash, lastIndexOf
        // returns -1, so the whole URL becomes the name.
        if (ImageUtils.isEmpty(imageName)) {
            imageName = creativeUrl.length() > 0
                    ? creativeUrl.substring(creativeUrl.lastIndexOf("/") + 1)
                    : "";
        }

        return imageName;
    }

    @Override
    public String getCreativeId() {
        return creativeId;
    }

    @Override
    public String getCreativeUrl() {
        return creativeUrl;
    }

    @Override
    public JamAdFormat getFormat() {
        return format;
    }

    @Override
    public String getMarketUrl() {
        return marketUrl;
    }

    @Override
    public String getTargetPkg() {
        return targetPkg;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public String toString() {
        // For a copy whose getImageName has not run yet, imageName prints as null.
        return "JamAdInfoImpl{" + "adFormat='" + format.getLabel() + '\'' +
                        ", imgUrl='" + creativeUrl + '\'' +
                        ", marketUrl='" + marketUrl + '\'' +
                        ", pkg='" + targetPkg + '\'' +
                        ", appKey='" + appKey + '\'' +
                        ", creativeId='" + creativeId + '\'' +
                        ", weight=" + weight +
                        ", imageName='" + imageName + '\'' +
                        '}';
    }


}
