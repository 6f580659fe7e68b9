/*
 * AdFetcher calls onAdsReady after each successful parse, on every callback registered at that
 * moment.
 */
package games.jamba.sdk.fetch;

public interface FetchCallback {

    void onAdsReady();

}
