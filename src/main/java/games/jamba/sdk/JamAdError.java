package games.jamba.sdk;

/**
 * Error passed to listeners when an ad fails to load or display.
 */
public interface JamAdError {
    /**
     * Returns the error code associated with this error.
     */
    public int getCode();

    /**
     * Returns the error message associated with this error.
     */
    public String getMessage();
}
