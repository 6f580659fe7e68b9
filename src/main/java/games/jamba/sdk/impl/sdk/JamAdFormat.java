/*
 * Ad format tags carried on Jam ad info; the adapter compares formats by reference, so only these
 * shared constants match, and the interstitial label is "INTER".
 */
package games.jamba.sdk.impl.sdk;

public class JamAdFormat {

    public final String label;

    public static final JamAdFormat BANNER = new JamAdFormat( "BANNER" );
    public static final JamAdFormat INTERSTITIAL = new JamAdFormat( "INTER" );
    public static final JamAdFormat REWARDED = new JamAdFormat( "REWARDED" );
    public static final JamAdFormat NONE = new JamAdFormat( "NONE" );

    public JamAdFormat(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
