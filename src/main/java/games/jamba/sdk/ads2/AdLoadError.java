/*
 * Errors reported when an ad fails to load or show, each a BaseAdError with a numeric code and a
 * message; the shared constants below use codes 7 through 11.
 */
package games.jamba.sdk.ads2;

public class AdLoadError extends BaseAdError {

    public static final AdLoadError LOADING = new AdLoadError(7, "Loading");
    public static final AdLoadError NO_ACTIVITY = new AdLoadError(8, "No activity");
    public static final AdLoadError NO_FILL = new AdLoadError(9, "No Fill");
    public static final AdLoadError DISPLAY_ERROR = new AdLoadError(10, "Display error");
    public static final AdLoadError IMAGE_NOT_LOADED = new AdLoadError(11, "Image not loaded");

    public AdLoadError(int code, String message) {
        super(code, message);
    }

}
