/*
 * Static entry point that stores shared ad settings and creates, once per process, a wrapper
 * around a CoreSdk that is initialized as part of creation. setDomain and setAppData write into
 * AdConfig. The domain is read when the core initializes, so it takes effect only if set before
 * the first getInstance. initializeSdk gets or creates the singleton and hands its callback to the
 * core, which calls it on the main thread once setup is done. isTablet and dpToPx are sizing
 * helpers used by the full-screen ad activity.
 */
package games.jamba.sdk;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.StrictMode;
import android.view.WindowManager;

import games.jamba.log.applog;
import games.jamba.sdk.ads2.AdConfig;
import games.jamba.sdk.core.CoreSdk;
import games.jamba.sdk.image.SdkUtils;

/**
 * Entry point of the Jamba ads SDK.
 */
public final class JamAdSdk {




	public static void setDomain(final String domain) {
		// Null or empty values leave the current domain unchanged.
		if (domain != null && !domain.isEmpty()) {
			AdConfig.domain = domain;
		}
	}


	public static boolean isTablet(Context context) {
		Point point = new Point();
		point.x = 480;
		point.y = 320;

		// The window service is queried under a lax VM policy, so StrictMode does not report the
		// lookup; the previous policy is restored right after.
		StrictMode.VmPolicy prev = StrictMode.getVmPolicy();
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Without a window manager, the 480 by 320 default decides the result.
		if (wm != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				Rect bounds = wm.getCurrentWindowMetrics().getBounds();
				point.x = bounds.width();
				point.y = bounds.height();
			} else
				wm.getDefaultDisplay().getRealSize(point);
		}
		StrictMode.setVmPolicy(prev);
		// A device counts as a tablet when its shorter side is at least 600 dp in pixels; a 1200
		// by 1920 screen qualifies only where 600 dp converts to 1200 pixels or fewer.
		return Math.min(point.x, point.y) >= SdkUtils.dpToPx(600);
	}

	/**
	 * Version of the Jamba SDK.
	 */
	public static final String VERSION = "1.0.5";

	public final CoreSdk coreSdk;

	public static final Object instanceLock;

	public static JamAdSdk instance;

	static {
		instanceLock = new Object();
	}

	public JamAdSdk(final CoreSdk coreSdk) {
		this.coreSdk = coreSdk;
	}

	public static int dpToPx(int dp) {
		return SdkUtils.dpToPx(dp);
	}

	/**
	 * Retrieves singleton instance for the JamAdSdk.
	 *
	 * @param context Application context
	 */
	public static JamAdSdk getInstance(Context context) {
		if (context == null)
			throw new IllegalArgumentException("No context specified");

		// Runs on every call, but only the first registration of this prefix is kept.
		applog.setCustomLogTag("games.jamba.sdk", "JAM_ADS");
		// Creation and core initialization both run under the lock before the instance is
		// published, so concurrent callers wait and all receive the same set-up object.
		synchronized (instanceLock) {
			if (instance != null)
				return instance;

			final CoreSdk coreSdk = new CoreSdk();
			final JamAdSdk adsModule = new JamAdSdk(coreSdk);

			coreSdk.initialize(context);

			instance = adsModule;
			return instance;
		}
	}

	/**
	 * Initializes the SDK.
	 *
	 * @param context Application context
	 */
	public static void initializeSdk(Context context) {
		initializeSdk(context, null);
	}

	/**
	 * Initializes the SDK and notifies the listener once it is initialized.
	 *
	 * @param context Application context
	 */
	public static void initializeSdk(Context context, JamAdSdk.SdkInitializationListener initCallback) {
		if (context == null)
			throw new IllegalArgumentException("No context specified");

		JamAdSdk sdk = JamAdSdk.getInstance(context);
		if (sdk != null)
			sdk.initializeSdk(initCallback);
		else
			applog.i("Unable to initialize Jamba: SDK object not created");
	}


	public static boolean isNotEmpty() {
		// True once getInstance has completed at least once.
		return (instance != null);
	}

	public static void setAppData(String appKey, String appSecret, String sessionToken, String deviceId) {
		AdConfig.appKey = appKey;
		AdConfig.appSecret = appSecret;
		AdConfig.sessionToken = sessionToken;
		AdConfig.deviceId = deviceId;
	}

	/**
	 * Registers a listener that is notified once the SDK is initialized.
	 */
	public void initializeSdk(final JamAdSdk.SdkInitializationListener initCallback) {
		// getInstance has already run CoreSdk.initialize, so the core is normally initialized here
		// and the callback is posted to the main thread at once.
		coreSdk.whenInitialized(initCallback);
	}


	public boolean isInitialized() {
		return coreSdk.isInitialized();
	}

	public interface SdkInitializationListener {
		public void onSdkInitialized();
	}


}
