/*
 * Runs the one-time setup behind the SDK singleton and tracks whether it has finished. initialize
 * picks a store name from the device, writes the banner and ads config URLs into AdConfig and
 * makes sure the shared Volley request queue exists. It then creates both fetchers and marks the
 * core initialized. whenInitialized either stores a callback for initialize to deliver later or,
 * if setup is already done, posts it to the main thread. The initialized flag and the pending
 * listener are both guarded by lock.
 */
package games.jamba.sdk.core;

import android.content.Context;
import android.os.Build;

import com.android.volley.toolbox.Volley;

import games.jamba.log.applog;
import games.jamba.sdk.JamAdSdk;
import games.jamba.sdk.ads2.AdConfig;
import games.jamba.sdk.fetch.ConfigAdFetcher;
import games.jamba.sdk.fetch.DefaultAdFetcher;
import games.jamba.sdk.image.SdkUtils;
import games.jamba.sdk.queue.RequestQueueHolder;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CoreSdk {
		public final Object lock = new Object();
		public DefaultAdFetcher defaultAdFetcher;
		public ConfigAdFetcher configAdFetcher;
		/**
		 * Holds at most one waiting callback; a second whenInitialized call before setup finishes
		 * replaces the first.
		 */
		public JamAdSdk.SdkInitializationListener initializationListener;
		public boolean initialized;


		public CoreSdk() {
			this.initialized = false;
		}

		public void initialize(final Context context) {
			if (isInitialized())
				return;

			// A manufacturer match or the listed hardware feature selects the first store name,
			// and every other device gets the second.
			final boolean deviceIsAmazon = "amazon".equalsIgnoreCase(Build.MANUFACTURER) || context.getPackageManager().hasSystemFeature("amazon.hardware.fire_tv");
			AdConfig.store = deviceIsAmazon ? "amazon" : "googleplay";

			String pkgName = context.getPackageName();

			// A null domain falls back to the built-in host, and a trailing slash is added only
			// when missing.
			String uri = "https://" + (AdConfig.domain == null ? "cdn.example" : AdConfig.domain);
			if (!uri.endsWith("/"))
				uri += "/";

			try {
				MessageDigest m = MessageDigest.getInstance("MD5");
				m.reset();
				m.update(pkgName.getBytes());
				byte[] digest = m.digest();
				BigInteger bigInt = new BigInteger(1, digest);
				// BigInteger drops leading zeros, so a digest whose first byte is 0x0f prints 31
				// hex digits; padding restores 32, so the five-character prefix always matches the
				// digest's first five hex digits.
				StringBuilder hashtext = new StringBuilder(bigInt.toString(16));
				// Zero pad to the full 32 chars.
				while ( hashtext.length() < 32 ) {
					hashtext.insert(0, "0");
				}
				String pkgHash = hashtext.substring(0, 5);

				String bannerUrl = uri + pkgName + "." + pkgHash + "/" + AdConfig.store + "/" + "cross_banner.json";
				AdConfig.bannerUrl = bannerUrl;
				String adsUrl = uri + pkgName + "." + pkgHash + "/" + AdConfig.store + "/" + "cross_ads.json";
				AdConfig.adsUrl = adsUrl;
				applog.v(bannerUrl, adsUrl);
			} catch (NoSuchAlgorithmException e) {
				// The URLs are then not written, but setup still continues.
				applog.e(e.getMessage());
			}

			// The queue holder is process-wide, so a queue that already exists is reused.
			if (RequestQueueHolder.instance == null)
				RequestQueueHolder.instance = new RequestQueueHolder();
			RequestQueueHolder queueHolder = RequestQueueHolder.instance;
			if (queueHolder.queue == null)
				queueHolder.queue = Volley.newRequestQueue(context);

			defaultAdFetcher = new DefaultAdFetcher();
			configAdFetcher = new ConfigAdFetcher();
			// The flag is set last, so isInitialized is true only after both fetchers exist. A
			// listener stored before then is called now.
			final JamAdSdk.SdkInitializationListener waiting;
			synchronized (lock) {
				this.initialized = true;
				waiting = this.initializationListener;
				this.initializationListener = null;
			}
			// The pending listener is taken under the lock and run outside it on the main thread,
			// so a listener stored by whenInitialized cannot be missed.
			if (waiting != null)
				SdkUtils.runOnMainThread(() -> waiting.onSdkInitialized());
		}

		public void whenInitialized(final JamAdSdk.SdkInitializationListener initCallback) {
			synchronized (lock) {
				if (!this.initialized) {
					this.initializationListener = initCallback;
					return;
				}
			}
			// A null callback is not called.
			if (initCallback != null) {
				SdkUtils.runOnMainThread(() -> initCallback.onSdkInitialized());
			}
		}

		public boolean isInitialized() {
			synchronized (lock) {
				return this.initialized;
			}
		}

}
