/*
 * Puts a crash reporter in front of the existing default uncaught-exception handler. The report
 * goes out through AnalyticsEvents.trackImmediately with the device and session ids from
 * TrackExceptionManager and the full stack trace. The finally block then passes the throwable to
 * the earlier handler, even if reporting throws.
 */
package games.jamba;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Records an uncaught exception as a "crash_report" event, then hands it on to the handler that
 * was there before.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler previous;

    public ExceptionHandler(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    /**
     * Each call wraps whatever handler is current, including one set by an earlier call, so two
     * calls report each crash twice.
     */
    public static void initUncaughtExceptionHandler() {
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(Thread.getDefaultUncaughtExceptionHandler()));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            StringWriter trace = new StringWriter();
            throwable.printStackTrace(new PrintWriter(trace));
            AnalyticsEvents.trackImmediately("crash_report", "device_id: " + TrackExceptionManager.deviceId
                    + ", session: " + TrackExceptionManager.sessionId + "\n" + trace);
        } finally {
            // Null when no default handler was installed; the exception then stops here.
            if (previous != null)
                previous.uncaughtException(thread, throwable);
        }
    }

}
