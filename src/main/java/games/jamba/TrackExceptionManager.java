package games.jamba;

/**
 * The ids that a crash report names.
 */
public class TrackExceptionManager {

    static volatile String deviceId = "";
    static volatile String sessionId = "";

    public static void setDeviceId(String id) {
        deviceId = id;
    }

    public static void setSessionId(String id) {
        sessionId = id;
    }

}
