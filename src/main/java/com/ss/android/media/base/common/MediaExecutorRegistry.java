/*
 * Keeps one process-wide registry holding the executor configuration that the app hands to the
 * media module. setConfig replaces the whole configuration at once.
 */
package com.ss.android.media.base.common;

import java.util.concurrent.Executor;

/**
 * The executor that the app configures for the media module's background work.
 */
public class MediaExecutorRegistry {
    private static final MediaExecutorRegistry INSTANCE = new MediaExecutorRegistry();

    /**
     * Volatile, so a configuration set on one thread is seen by other threads.
     */
    private volatile MediaExecutorConfig config;

    public static MediaExecutorRegistry getInstance() {
        return INSTANCE;
    }

    public void setConfig(MediaExecutorConfig config) {
        this.config = config;
    }

    public static class MediaExecutorConfig {
        Executor executor;

        /**
         * Returns the same config, so calls can be chained after creation.
         */
        public MediaExecutorConfig setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }
    }
}
