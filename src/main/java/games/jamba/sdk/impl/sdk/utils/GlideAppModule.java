/*
 * Extends Glide's AppGlideModule without overriding anything, so it keeps the base class's
 * defaults.
 */
package games.jamba.sdk.impl.sdk.utils;

import com.bumptech.glide.module.AppGlideModule;

public class GlideAppModule extends AppGlideModule {
}
