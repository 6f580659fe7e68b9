/*
 * Adapts the project's GlideAppModule to Glide's generated-module hook. Options, component
 * registration and the manifest-parsing flag are forwarded to one GlideAppModule instance, and no
 * module classes are excluded. The request-manager factory builds GlideRequestBuilder, so
 * Glide.with(...) returns that subclass, as AdSdkTest checks.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;

import games.jamba.sdk.image.GlideRequestBuilder;
import games.jamba.sdk.impl.sdk.utils.GlideAppModule;

import java.util.Collections;
import java.util.Set;

/**
 * The class Glide looks up by name for the app's module: it wraps the project's GlideAppModule and
 * makes Glide.with(...) hand out GlideRequestBuilder.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    private final GlideAppModule appGlideModule = new GlideAppModule();

    /**
     * Glide creates this class by reflection with a Context; the argument is not kept.
     */
    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // The constructor reference matches the factory's (Glide, Lifecycle,
        // RequestManagerTreeNode, Context) method.
        return GlideRequestBuilder::new;
    }
}
