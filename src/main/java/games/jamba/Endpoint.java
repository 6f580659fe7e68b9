package games.jamba;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import games.jamba.log.applog;

import java.io.IOException;

import okhttp3.CertificatePinner;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Queues request bodies and POSTs them as one batch to url on its handler's thread. The unsent
 * batch is kept in the app's SharedPreferences under the endpoint's name until a send succeeds.
 */
public class Endpoint {

    public enum batch {
        appendWithNewLine
    }

    private static final String KEY_BATCH = "batch";
    private static final MediaType TEXT = MediaType.get("text/plain; charset=utf-8");

    private static Handler defaultHandler;

    private final SharedPreferences preferences;
    private final Handler handler;
    private final CertificatePinner.Builder pins = new CertificatePinner.Builder();
    private final StringBuilder pending = new StringBuilder();
    private OkHttpClient client;
    private String url;

    public Endpoint(Context context, String name, Handler handler) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.handler = handler;
    }

    /**
     * One background thread, shared by all endpoints, sends the requests.
     */
    public static synchronized Handler getDefaultHandler() {
        if (defaultHandler == null) {
            HandlerThread thread = new HandlerThread("Endpoint");
            thread.start();
            defaultHandler = new Handler(thread.getLooper());
        }
        return defaultHandler;
    }

    /**
     * Restores the batch that an earlier run did not send.
     */
    public synchronized void open() {
        pending.insert(0, preferences.getString(KEY_BATCH, ""));
    }

    /**
     * Pins hosts matching pattern ("**.host" for any subdomain) to a "sha256/" key hash.
     */
    public synchronized void addSslPin(String pattern, String pin) {
        pins.add(pattern, pin);
        client = null;
    }

    public void autoFlush(final long intervalMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                send();
                handler.postDelayed(this, intervalMs);
            }
        }, intervalMs);
    }

    /**
     * Nothing is sent while no url is set.
     */
    public synchronized void setUrl(String url) {
        this.url = url;
    }

    public void flushRequests() {
        handler.post(this::send);
    }

    public void addBatchRequest(String body, batch mode, boolean flush) {
        synchronized (this) {
            pending.append(body).append('\n');
            // Written at once, so that a crash report queued just before the process dies is kept.
            preferences.edit().putString(KEY_BATCH, pending.toString()).commit();
        }
        if (flush)
            flushRequests();
    }

    private void send() {
        String body;
        Request request;
        OkHttpClient http;
        synchronized (this) {
            if (url == null || pending.length() == 0)
                return;
            body = pending.toString();
            if (client == null)
                client = new OkHttpClient.Builder().certificatePinner(pins.build()).build();
            http = client;
            request = new Request.Builder().url(url).post(RequestBody.create(body, TEXT)).build();
        }
        try (Response response = http.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                applog.w("Batch refused", response.code());
                return;
            }
            // Only what was sent is dropped; bodies queued meanwhile stay for the next flush.
            synchronized (this) {
                pending.delete(0, body.length());
                preferences.edit().putString(KEY_BATCH, pending.toString()).commit();
            }
        } catch (IOException e) {
            applog.w("Batch not sent", e);
        }
    }

}
