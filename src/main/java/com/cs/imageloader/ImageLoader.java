/*
 * Static entry point that owns one process-wide ImageLoader, which holds the config, a LoadEngine
 * built from it and a LifecycleTracker. Callers either call init first or let with() create an
 * instance lazily from a default config. load() is a shortcut that runs with(), then
 * RequestBuilder, then the engine. The clear methods forward to the engine and do nothing before
 * an instance exists.
 */
package com.cs.imageloader;

import android.app.Application;
import android.content.Context;
import android.widget.ImageView;

import com.cs.imageloader.engine.LifecycleTracker;
import com.cs.imageloader.engine.LoadEngine;
import com.cs.imageloader.util.ImageLog;

public final class ImageLoader {

    /**
     * Volatile so that the unlocked null check in getInstanceSafe sees an instance that another
     * thread has fully published.
     */
    private static volatile ImageLoader sInstance;
    private static volatile boolean sInitialized = false;

    private final ImageLoaderConfig config;
    private final LoadEngine engine;
    private final LifecycleTracker lifecycleTracker;

    /**
     * Logging is switched on or off globally here, so the most recently created instance decides
     * it.
     */
    private ImageLoader(ImageLoaderConfig config) {
        this.config = config;
        this.engine = new LoadEngine(config);
        this.lifecycleTracker = new LifecycleTracker();
        ImageLog.setEnabled(config.isLogEnabled());

        Context context = config.getAppContext();
        // Lifecycle callbacks are registered only when the stored application context is an
        // Application instance; otherwise the tracker stays unregistered.
        if (context instanceof Application) {
            lifecycleTracker.register((Application) context);
        }
    }

    /**
     * Each call builds a fresh instance and replaces the previous one, so an earlier engine and
     * its caches are not reused.
     */
    public static void init(ImageLoaderConfig config) {
        if (config == null) {
            throw new IllegalArgumentException("ImageLoaderConfig must not be null");
        }
        synchronized (ImageLoader.class) {
            sInstance = new ImageLoader(config);
            sInitialized = true;
        }
    }

    /**
     * These defaults differ from a bare Builder in one respect: logging is enabled. Calling
     * init(config) while holding the same lock is fine because Java monitors are reentrant.
     */
    public static void init(Context context) {
        synchronized (ImageLoader.class) {
            ImageLoaderConfig config = new ImageLoaderConfig.Builder(context)
                    .memoryCacheSize(Runtime.getRuntime().maxMemory() / 8)
                    .diskCacheSize(50 * 1024 * 1024)
                    .connectTimeout(15000)
                    .readTimeout(30000)
                    .enableLog(true)
                    .build();
            init(config);
        }
    }

    private static ImageLoader getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("ImageLoader not initialized. Call ImageLoader.init(config) in Application.onCreate()");
        }
        return sInstance;
    }

    /**
     * Double-checked lazy creation. An instance set by init wins; otherwise a default Builder
     * config is used, so logging stays off.
     */
    private static ImageLoader getInstanceSafe(Context context) {
        if (sInstance == null) {
            synchronized (ImageLoader.class) {
                if (sInstance == null) {
                    ImageLoaderConfig config = new ImageLoaderConfig.Builder(context)
                            .build();
                    sInstance = new ImageLoader(config);
                    sInitialized = true;
                }
            }
        }
        return sInstance;
    }

    public static RequestBuilder with(Context context) {
        ImageLoader loader = getInstanceSafe(context);
        return new RequestBuilder(context, loader.engine);
    }

    /**
     * The one resource serves as both the placeholder and the error image, and a null view is
     * ignored silently.
     */
    public static void load(ImageView imageView, String url, int defaultResId) {
        if (imageView == null) {
            return;
        }
        Context context = imageView.getContext();
        with(context)
                .load(url)
                .placeholder(defaultResId)
                .error(defaultResId)
                .into(imageView);
    }

    public static void clearMemory() {
        if (sInstance != null) {
            sInstance.engine.clearMemory();
        }
    }

    public static void clearDisk() {
        if (sInstance != null) {
            sInstance.engine.clearDisk();
        }
    }

    public static void clearAll() {
        if (sInstance != null) {
            sInstance.engine.clearAll();
        }
    }
}
