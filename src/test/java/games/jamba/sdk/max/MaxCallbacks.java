/*
 * Records each callback the adapter sends to MAX as one text line, in call order, so tests can
 * compare the newest line with the expected one. A single dynamic proxy implements all four
 * listener interfaces and the typed getters only cast it, so interstitial and rewarded callbacks
 * share one list and differ by method name.
 */
package games.jamba.sdk.max;

import android.os.Bundle;
import android.view.View;

import com.applovin.mediation.adapter.MaxAdapter;
import com.applovin.mediation.adapter.MaxAdapterError;
import com.applovin.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.applovin.mediation.adapter.listeners.MaxRewardedAdapterListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * MAX's side of the adapter: one proxy for all its listeners, keeping each callback as a line of
 * its name and its extras.
 */
public class MaxCallbacks {

    public final List<String> lines = new ArrayList<>();
    public View view;
    /**
     * A line is the method name plus " creative_id=<id>" for a Bundle, " error=<code>" for a
     * MaxAdapterError or the status text; a View adds nothing but is kept in view, and other
     * arguments are skipped.
     */
    public final Object proxy = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{MaxAdViewAdapterListener.class, MaxInterstitialAdapterListener.class,
                    MaxRewardedAdapterListener.class, MaxAdapter.OnCompletionListener.class},
            (proxy, method, args) -> {
                StringBuilder line = new StringBuilder(method.getName());
                // A call without arguments arrives with null args.
                for (Object arg : args == null ? new Object[0] : args) {
                    if (arg instanceof Bundle)
                        line.append(" creative_id=").append(((Bundle) arg).getString("creative_id"));
                    else if (arg instanceof MaxAdapterError)
                        line.append(" error=").append(((MaxAdapterError) arg).getCode());
                    else if (arg instanceof View)
                        view = (View) arg;
                    else if (arg instanceof MaxAdapter.InitializationStatus)
                        line.append(" ").append(arg);
                }
                lines.add(line.toString());
                return null;
            });

    public MaxAdViewAdapterListener banner() {
        return (MaxAdViewAdapterListener) proxy;
    }

    public MaxInterstitialAdapterListener interstitial() {
        return (MaxInterstitialAdapterListener) proxy;
    }

    public MaxRewardedAdapterListener rewarded() {
        return (MaxRewardedAdapterListener) proxy;
    }

    public MaxAdapter.OnCompletionListener completion() {
        return (MaxAdapter.OnCompletionListener) proxy;
    }

    /**
     * An empty list gives "", which the non-empty prefixes of awaitLine never match, so waiting
     * goes on.
     */
    public String last() {
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
    }
}
