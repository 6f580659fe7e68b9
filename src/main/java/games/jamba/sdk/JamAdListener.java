package games.jamba.sdk;

import games.jamba.sdk.impl.sdk.JamAdFormat;

/**
 * Interface for ad callbacks.
 */
public interface JamAdListener {
	/**
	 * Notifies your application that the ad has been loaded.
	 */
	public void onAdLoaded(JamAdInfo ad);

	/**
	 * Notifies your application that the ad has failed to load.
	 */
	public void onAdLoadFailed(JamAdFormat adUnit, JamAdError error);

	/**
	 * Notifies your application that the ad has been displayed.
	 */
	public void onAdDisplayed(JamAdInfo ad);

	/**
	 * Notifies your application that the ad has failed to display.
	 */
	public void onAdDisplayFailed(JamAdInfo ad, JamAdError error);

	/**
	 * Notifies your application that the ad has been hidden from the screen.
	 */
	public void onAdHidden(JamAdInfo ad);

	/**
	 * Notifies your application that the ad has been clicked.
	 */
	public void onAdClicked(JamAdInfo ad);



}
