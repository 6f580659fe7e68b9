/*
 * Collects game analytics events into JSON lines and hands them to an Endpoint batch queue,
 * flushing at once for priority events. A lazily created singleton holds the device and player
 * fields that trackFull refreshes and that every event copies. The static track overloads first
 * ask the registered listener to update playing time, then build an event through trackEvent.
 * Session id and sequence are static: getSession starts a new random session after two idle
 * minutes. init stores the ActivityManager that the memory events need.
 */
package games.jamba;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

import games.jamba.log.applog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

import org.json.JSONObject;

public class AnalyticsEvents  {

    /**
     * Created by getInstance on first use and reused by every static method.
     */
    static AnalyticsEvents instance;

    public String appKey = "";
    public String idfa = "";
    public String device_id = "";
    public String device_os = "";
    public String device_name = "";
    String version = "";

    /**
     * Non-positive values leave the version string unsuffixed in trackFull.
     */
    int segment = 0;

    int level = 0;
    int playtime = 0;

    static String session = "";
    static long sessionUpdatedAt = 0;
    static int sequence = 0;
    /**
     * One shared formatter, used only inside trackEvent's synchronized block on the singleton.
     */
    static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Events named here skip waiting for the batch and request a flush when added; matching is
     * exact.
     */
    private static final HashSet<String> PRIORITY_EVENTS = new HashSet<>(Arrays.asList(
            "app_start",
            "unity_engine",
            "crash_report",
            "level_completed",
            "level_failed",
            "level_started",
            "bonus_level_completed",
            "bonus_level_started",
            "bonus_level_failed",
            "iap_android",
            "interstitial_imp",
            "rewarded_imp"));
    private static final String[] PRIORITY_PREFIXES = {"imp_", "ltv_"};

    /**
     * Built during construction, so it takes whatever UnityPlayer.currentActivity is when
     * getInstance first runs.
     */
    Endpoint endpoint = new Endpoint(getActivity(), "AnalyticsEvents", Endpoint.getDefaultHandler());

    public static interface IPlayingTimeListener {
        void UpdatePlayingTime();
    }

    public static int applicationStartTimestamp = -1;

    /**
     * The endpoint is opened and configured only once, on the call that creates the instance.
     */
    static AnalyticsEvents getInstance() {
        if (instance == null) {
            applog.v("Instantiate AnalyticsEvents");
            instance = new AnalyticsEvents();
            instance.endpoint.open();
            // Six pin values are registered for the same host pattern before auto flush is enabled
            // with 5000.
            instance.endpoint.addSslPin("**.tracker.example", "sha256/++MBgDH5WGvL9Bcn5Be30cRcL0f5O+NyoXuWtQdX1aI=");
            instance.endpoint.addSslPin("**.tracker.example", "sha256/f0KW/FtqTjs108NpYj42SrGvOB2PpxIVM8nWxjPqJGE=");
            instance.endpoint.addSslPin("**.tracker.example", "sha256/NqvDJlas/GRcYbcWE8S/IceH9cq77kg0jVhZeAPXq8k=");
            instance.endpoint.addSslPin("**.tracker.example", "sha256/9+ze1cZgR9KO1kZrVDxA4HQ6voHRCSVNz4RdTCx4U8U=");
            instance.endpoint.addSslPin("**.tracker.example", "sha256/KwccWaCgrnaw6tsrrSO61FgLacNgG2MMLq8GE6+oP5I=");
            instance.endpoint.addSslPin("**.tracker.example", "sha256/4a6cPehI7OG6cuDZka5NDZ7FR8a60d3auda+sKfg4Ng=");
            instance.endpoint.autoFlush(5000);
        }
        return instance;
    }

    public static void init(String apiEndpoint, String appKey, String idfa) {
        // Called first so the endpoint is opened before the android_build event is queued.
        getInstance();
        mActivityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);

        // Register uncaught exception handler
        ExceptionHandler.initUncaughtExceptionHandler();
        // Sends the app's version code as metric, or 0 if getAppVersion fails.
        track("android_build", getAppVersion(), 0, "");
    }

    static Activity getActivity() {
        return UnityPlayer.currentActivity;
    }

    public static void trackFull(final String appKey, final String idfa, final String deviceId, final String deviceOs, final String deviceName, final String version, final int segment, final String event, final String place, final String name, final int metric, final int metric2, final String extra, final int level, final int playtime) {
        AnalyticsEvents instance = AnalyticsEvents.getInstance();
        // Locks the singleton so trackEvent never copies a half-updated set of device fields.
        synchronized (instance) {
            instance.appKey = appKey;
            instance.idfa = idfa;
            instance.device_id = deviceId;
            instance.device_os = deviceOs;
            instance.device_name = deviceName;
            if (segment > 0) {
                instance.version = version + "." + segment;
            } else {
                instance.version = version;
            }
            instance.segment = segment;
            instance.level = level;
            instance.playtime = playtime;
        }
        TrackExceptionManager.setDeviceId(deviceId);
        // Only trackFull sets the URL, rebuilding it from appKey on each call.
        instance.endpoint.setUrl("https://track.tracker.example/events/" + appKey);
        instance.trackEvent(event, place, name, metric, metric2, extra, false);
    }

    /**
     * Each overload fills place and name with empty strings and never marks the event high
     * priority.
     */
    public static void track(String event, int metric, int metric2, String extra) {
        updateUnityPlayingTime();
        AnalyticsEvents.getInstance().trackEvent(event, "", "", metric, metric2, extra, false);
    }

    public static void track(String event, String place, int metric, int metric2, String extra) {
        updateUnityPlayingTime();
        AnalyticsEvents.getInstance().trackEvent(event, place, "", metric, metric2, extra, false);
    }

    public static void track(String event, String extra) {
        updateUnityPlayingTime();
        AnalyticsEvents.getInstance().trackEvent(event, "", "", 0, 0, extra, false);
    }

    public static void trackImmediately(String event, String extra) {
        updateUnityPlayingTime();
        // Sends the event high priority and then also calls flushRequests directly.
        AnalyticsEvents.getInstance().trackEvent(event, "", "", 0, 0, extra, true);
        AnalyticsEvents.getInstance().endpoint.flushRequests();
    }

    static String getSession() {
        long now = Calendar.getInstance().getTimeInMillis();
        // sessionUpdatedAt starts at 0, so the first call always makes a session; since every call
        // refreshes it, a session ends only after more than 120000 ms without events.
        if (now - sessionUpdatedAt > (120 * 1000)) { // 2 min
            session = "";
            StringBuilder sb = new StringBuilder();
            String chars = "qwertyuiopasdfghjklzxcvbnmQWERTYUIOPASDFGHJKLZXCVBNM1234567890";
            // Builds a 16-character id from the 62 letters and digits, each picked with
            // Math.random.
            for (int i = 0; i < 16; i++) {
                int index = (int) (Math.random() * chars.length());
                sb.append(chars.charAt(index));
            }
            session = sb.toString();
            // Reset to 1 because trackEvent has already incremented sequence before calling here,
            // so the first event of a session records 1 and the next records 2.
            sequence = 1;
            TrackExceptionManager.setSessionId(session);
        }
        sessionUpdatedAt = now;
        return session;
    }

    void trackEvent(String event, String place, String name, int metric, int metric2, String extra, boolean highPriority) {
        JSONObject node = new JSONObject();

        // Serializes the sequence increment, date formatting and field reads across threads
        // calling through the singleton.
        synchronized (this) {
            String time = dateFormat.format(Calendar.getInstance().getTime());
            sequence++;
            try {
                node.put("time", time);
                node.put("timems", System.currentTimeMillis());
                node.put("session", getSession());
                node.put("sequence", sequence);
                node.put("idfa", this.idfa);
                node.put("device_id", this.device_id);
                node.put("device_os", this.device_os);
                node.put("device_name", this.device_name);
                node.put("version", this.version);
                node.put("event", event);
                node.put("place", place);
                node.put("name", name);
                node.put("metric", metric);
                node.put("metric2", metric2);
                node.put("extra", extra);
                node.put("level", this.level);
                // A JSONException from put is swallowed, so the event is still queued with
                // whatever keys were set.
                node.put("playtime", this.playtime);
            } catch (Exception e) {
            }
        }
        applog.d("sequence", sequence, node.toString());
        // A call from trackImmediately or a priority name makes the batch flush as this line is
        // added.
        boolean shouldFlush = highPriority || isPriorityEvent(event);
        endpoint.addBatchRequest(node.toString(), Endpoint.batch.appendWithNewLine, shouldFlush);
    }

    /**
     * True for an exact name in PRIORITY_EVENTS or a name starting with "imp_" or "ltv_":
     * "imp_banner" matches, "level_start" does not. event must be non-null for the prefix check.
     */
    private boolean isPriorityEvent(String event) {
        if (PRIORITY_EVENTS.contains(event)) {
            return true;
        }
        for (String prefix : PRIORITY_PREFIXES) {
            if (event.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns -1 until the public field is assigned elsewhere.
     */
    public static int getApplicationStartTimestamp() {
        return applicationStartTimestamp;
    }

    private static ActivityManager mActivityManager;
    /**
     * Boxed flag; once true, trackAvailableMemory stops attempting the total memory event.
     */
    private static Boolean mTotalMemoryTracked = false;
    private static IPlayingTimeListener playingTimeListener;

    private static void trackTotalMemory() {
        try {
            if (mActivityManager != null) {
                ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
                mActivityManager.getMemoryInfo(info);
                // Converts bytes to MiB: 4294967296 bytes gives 4096.0, sent as metric 4096.
                double totalMem = info.totalMem / 1048576.0;
                AnalyticsEvents.track("total_memory", (int) totalMem, 0, "");
                mTotalMemoryTracked = true;
            }
        } catch (Exception e) {
            // Set on failure as well, so a failing total memory read is attempted only once; a
            // null manager leaves it false and it is retried.
            mTotalMemoryTracked = true;
            applog.e(e.getMessage());
        }
    }

    public static void trackAvailableMemory() {
        try {
            if (!mTotalMemoryTracked) {
                trackTotalMemory();
            }

            // Stays null until init runs, so before that no memory events are sent.
            if(null != mActivityManager) {
                ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                mActivityManager.getMemoryInfo(mi);
                double availableMegs = mi.availMem / 1048576.0;
                AnalyticsEvents.track("free_memory", (int) availableMegs, 0, "");
            }
        } catch (Exception e) {
            applog.e(e.getMessage());
        }
    }

    private static int getAppVersion() {
        int versionCode = 0;
        try {
            String packageName = UnityPlayer.currentActivity.getApplicationContext().getPackageName();
            // The class name comes from the runtime package name, so package com.telvirix.run.race
            // reads com.telvirix.run.race.BuildConfig, whose VERSION_CODE is 11. Any reflection
            // failure returns 0.
            final String buildConfigClassName = packageName + ".BuildConfig";
            final Class<?> buildConfigClass = Class.forName(buildConfigClassName);
            // VERSION_CODE is static, so getInt ignores this object; the instance only requires a
            // public no-arg constructor to succeed.
            final Object buildConfigInstance = buildConfigClass.newInstance();
            Field versionCodeField = buildConfigClass.getDeclaredField("VERSION_CODE");
            versionCodeField.setAccessible(true);
            versionCode = versionCodeField.getInt(buildConfigInstance);
        } catch (Exception e) {
            applog.w("Error getting VERSION_CODE ", e);
        }
        return versionCode;
    }

    public static void trackSDKVersions() {
        VersionManager.trackSDKVersions();
    }

    public static void trackNotificationStart() {
        // The notification flag and extra are read from Notifications; an empty or null extra
        // becomes "".
        if (Notifications.isAppLaunchedFromNotification) {
            String extra = "";
            if (Notifications.extraAppLaunchedFromNotification != null && !Notifications.extraAppLaunchedFromNotification.isEmpty()) {
                extra = Notifications.extraAppLaunchedFromNotification;
            }
            AnalyticsEvents.track("notification_start", 0, 0, extra);
        }
    }

    /**
     * Holds one listener; a later call replaces it, and null disables the playing time update.
     */
    public static void setListener(IPlayingTimeListener listener) {
        playingTimeListener = listener;
    }

    /**
     * Runs synchronously on the calling thread before each track overload builds its event;
     * trackFull does not call it.
     */
    static void updateUnityPlayingTime() {
        if (null != playingTimeListener) {
            playingTimeListener.UpdatePlayingTime();
        }
    }
}
