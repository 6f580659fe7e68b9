package games.jamba.sdk;

/**
 * Interface for ad rewarded callbacks.
 */
public interface JamAdRewardedListener extends JamAdListener {
	/**
	 * Notifies your application that the ad has been rewarded.
	 */
	public void onAdRewarded(JamAdInfo ad);

}
