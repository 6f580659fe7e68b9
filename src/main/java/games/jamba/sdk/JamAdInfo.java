package games.jamba.sdk;

import games.jamba.sdk.impl.sdk.JamAdFormat;

/**
 * Interface for encapsulating an ad's information.
 */
public interface JamAdInfo {
	/**
	 * Returns the format of the ad.
	 */
	public JamAdFormat getFormat();

	/**
	 * The promoted target package, plus the creative's id and URLs.
	 */
	public String getTargetPkg();
	public String getCreativeId();
	public String getCreativeUrl();
	public String getMarketUrl();

	/**
	 * Returns the weight of this ad.
	 */
	public int getWeight();

}
