/*
 * A static slot holding one Volley queue that every AdFetcher sends its requests through.
 */
package games.jamba.sdk.queue;

import com.android.volley.RequestQueue;

public class RequestQueueHolder {

    public static RequestQueueHolder instance;
    public RequestQueue queue;

}
