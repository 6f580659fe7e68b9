/*
 * An immutable pair of a code and a message behind the JamAdError interface; AdLoadError extends
 * it, and the getters return the stored values unchanged.
 */
package games.jamba.sdk.ads2;

import games.jamba.sdk.JamAdError;

public class BaseAdError implements JamAdError {

    public final int code;
    public final String message;

    public BaseAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

}
