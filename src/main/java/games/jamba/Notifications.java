package games.jamba;

/**
 * Set by the game's launch activity when a notification started the app, with the notification's
 * extra.
 */
public class Notifications {

    public static boolean isAppLaunchedFromNotification = false;
    public static String extraAppLaunchedFromNotification = "";

}
