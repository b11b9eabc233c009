/*
 * Immutable settings snapshot built through the nested Builder, which fills in defaults: a memory
 * cache of one eighth of the maximum heap, a 50 MiB disk cache, timeouts of 15000 and 30000, and
 * logging off. The constructor converts the context to the application context and picks a default
 * disk directory when none was set.
 */
package com.cs.imageloader;

import android.content.Context;

import java.io.File;

public class ImageLoaderConfig {

    private final Context appContext;
    private final long memoryCacheSize;
    private final long diskCacheSize;
    private final File diskCacheDir;
    private final int connectTimeout;
    private final int readTimeout;
    private final boolean logEnabled;

    /**
     * The constructor reads the builder's fields directly, so it captures the Builder's state at
     * call time; later Builder changes don't affect this object.
     */
    public ImageLoaderConfig(Builder builder) {
        this.appContext = builder.context.getApplicationContext();
        this.memoryCacheSize = builder.memoryCacheSize;
        this.diskCacheSize = builder.diskCacheSize;
        // The default directory is image_loader/v1 under the app's cache dir, where the system may
        // reclaim files when storage runs low.
        this.diskCacheDir = builder.diskCacheDir != null ? builder.diskCacheDir : new File(appContext.getCacheDir(), "image_loader/v1");
        this.connectTimeout = builder.connectTimeout;
        this.readTimeout = builder.readTimeout;
        this.logEnabled = builder.logEnabled;
    }

    public Context getAppContext() {
        return appContext;
    }

    public long getMemoryCacheSize() {
        return memoryCacheSize;
    }

    public long getDiskCacheSize() {
        return diskCacheSize;
    }

    public File getDiskCacheDir() {
        return diskCacheDir;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public static class Builder {
        private final Context context;
        private long memoryCacheSize;
        private long diskCacheSize = 50 * 1024 * 1024;
        private File diskCacheDir;
        private int connectTimeout = 15000;
        private int readTimeout = 30000;
        private boolean logEnabled = false;

        /**
         * The application context is kept instead of the given one, so a config held by the
         * singleton does not pin an Activity. A null context throws NullPointerException here.
         */
        public Builder(Context context) {
            this.context = context.getApplicationContext();
            // Example: with a 256 MiB heap limit, the default memory cache is 32 MiB. The value is
            // computed when the Builder is constructed, not at build().
            this.memoryCacheSize = Runtime.getRuntime().maxMemory() / 8;
        }

        public Builder memoryCacheSize(long memoryCacheSize) {
            this.memoryCacheSize = memoryCacheSize;
            return this;
        }

        public Builder diskCacheSize(long diskCacheSize) {
            this.diskCacheSize = diskCacheSize;
            return this;
        }

        public Builder diskCacheDir(File dir) {
            this.diskCacheDir = dir;
            return this;
        }

        public Builder connectTimeout(int connectTimeout) {
            this.connectTimeout = connectTimeout;
            return this;
        }

        public Builder readTimeout(int readTimeout) {
            this.readTimeout = readTimeout;
            return this;
        }

        public Builder enableLog(boolean enable) {
            this.logEnabled = enable;
            return this;
        }

        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(this);
        }
    }
}
