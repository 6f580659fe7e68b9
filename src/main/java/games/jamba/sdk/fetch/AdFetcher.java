package games.jamba.sdk.fetch;

import android.content.Context;
import android.content.pm.PackageManager;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import games.jamba.log.applog;
import games.jamba.sdk.ads2.AdConfig;
import games.jamba.sdk.image.ImageUtils;
import games.jamba.sdk.queue.RequestQueueHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Downloads a JSON array of ads with Volley, keeps the entries that have both a market URL and a
 * target package, and picks one at random by weight from the ads whose package is not installed.
 * The constructor starts the download at once, so the URL must be ready before construction.
 * Later, onResponse fills ads or onErrorResponse fills error. Callbacks in listeners get
 * onAdsReady only after a successful parse, and pickAd returns null until ads has been set.
 */
public abstract class AdFetcher implements Response.ErrorListener, Response.Listener<String> {

    public final String url;
    public final ArrayList<AdInfo> notInstalledAds = new ArrayList<>();
    /**
     * Only listeners added before the response arrives are called, because nothing replays a load
     * that has already finished.
     */
    public final ArrayList<FetchCallback> listeners = new ArrayList<>();

    public AdInfo[] ads;
    public String error = "";
    public boolean loaded = false;
    public double[] weights = new double[0];

    public AdFetcher(String url) {
        this.url = url;
        fetch();
    }

    public final void fetch() {
        StringRequest fetchRequest = new StringRequest(
                url,
                this, this
        );
        // The holder is created on first use, and every fetcher shares it after that.
        if (RequestQueueHolder.instance == null) {
            RequestQueueHolder.instance = new RequestQueueHolder();
        }
        RequestQueueHolder.instance.queue.add(fetchRequest);
    }

    @Override
    public void onResponse(String response) {
        String downloadedText = response.trim();

        // Text that does not start with [ after trimming is stored as a bad response, and ads
        // keeps its earlier value.
        if (!ImageUtils.isEmpty(downloadedText) && downloadedText.startsWith("[")) {
            try {
                JSONArray jsonArray = new JSONArray(downloadedText);

                ArrayList<AdInfo> tempAds = new ArrayList<>();
                for (int i = 0, len = jsonArray.length(); i < len; i++) {
                    AdInfo adInfo = new AdInfo(jsonArray.getJSONObject(i));
                    // an ad needs both a market url and a target package
                    if (!ImageUtils.isEmpty(adInfo.getMarketUrl()) && !ImageUtils.isEmpty(adInfo.getTargetPkg())) {
                        tempAds.add(adInfo);
                    }
                }
                ads = new AdInfo[tempAds.size()];
                ads = tempAds.toArray(ads);
                loaded = true;
                applog.d(this.getClass().getSimpleName());

                for (FetchCallback listener : listeners) {
                    listener.onAdsReady();
                }
            } catch (JSONException e) {
                // A parse failure leaves ads and loaded as they were; only error changes.
                error = "json exception: " + e.getMessage();
                applog.w(e);
            }
        } else {
            error = "bad response: " + downloadedText;
        }


    }

    public AdInfo pickAd(Context context) {

        // With a null context, or before ads has been set, the list and weights from the previous
        // call are used again.
        if (context != null && ads != null) {
            notInstalledAds.clear();
            double weightSum = 0.0d;

            PackageManager packageManager = context.getPackageManager();

            for (AdInfo ad : ads) {
                if (ad != null && !ad.getTargetPkg().isEmpty()) {
                    String pkg = ad.getTargetPkg();
                    boolean installed = false;
                    try {
                        packageManager.getApplicationInfo(pkg, 0);
                        installed = true;
                    } catch (PackageManager.NameNotFoundException e) {
                        // package is not installed
                    }
                    // Installed apps are skipped: getApplicationInfo succeeds for them and throws
                    // NameNotFoundException for any package that is not installed.
                    if (!installed) {
                        notInstalledAds.add(ad);
                    }
                }
            }

            for (AdInfo ad : notInstalledAds) {
                weightSum += ad.getWeight();
            }

            // Each weight becomes its share of the sum, so raw weights 1 and 3 give 0.25 and 0.75.
            weights = new double[notInstalledAds.size()];
            for (int i = 0; i < notInstalledAds.size(); i++) {
                weights[i] = notInstalledAds.get(i).getWeight() / weightSum;
            }
        }

        if (notInstalledAds.size() == 0) {
            return null;
        }

        double random = AdConfig.RANDOM.nextDouble();

        double total = 0d;
        for (double d : weights) {
            total += d;
        }

        // Scaling by the summed shares instead of 1 absorbs rounding in the division.
        double value = random * total;

        // The loop subtracts shares until the value drops to zero or below. The last entry is
        // never tested and takes whatever remains. With shares 0.25 and 0.75, a draw of 0.2 stops
        // at index 0, and a draw of 0.5 runs on to index 1.
        int i = 0;
        for (; i < weights.length - 1; i++) {
            value -= weights[i];
            if (value <= 0d) break;
        }
        return notInstalledAds.get(i);

    }

    @Override
    public void onErrorResponse(VolleyError error) {
        // Stores the message together with the HTTP status, or with a dash when no response came
        // back.
        this.error = error != null
                ?
                error.getMessage() + " | " +
                        (error.networkResponse == null
                                ? "-"
                                : error.networkResponse.statusCode)
                :
                "error == null";

        applog.w("Download failed: " + this.error);
    }

}
