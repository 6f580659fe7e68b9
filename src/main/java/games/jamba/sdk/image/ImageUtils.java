/*
 * Null-safe emptiness test: true for null or a zero-length string, false otherwise.
 */
package games.jamba.sdk.image;

public class ImageUtils {

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

}
