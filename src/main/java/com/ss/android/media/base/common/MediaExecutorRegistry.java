package com.ss.android.media.base.common;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The executor the media module runs its background work on. Until the app configures one, a
 * single background thread is used.
 */
public class MediaExecutorRegistry {
    private static final MediaExecutorRegistry INSTANCE = new MediaExecutorRegistry();

    private volatile MediaExecutorConfig config;
    private Executor defaultExecutor;

    public static MediaExecutorRegistry getInstance() {
        return INSTANCE;
    }

    public void setConfig(MediaExecutorConfig config) {
        this.config = config;
    }

    public synchronized Executor getExecutor() {
        MediaExecutorConfig current = config;
        if (current != null && current.executor != null) {
            return current.executor;
        }
        if (defaultExecutor == null) {
            defaultExecutor = Executors.newSingleThreadExecutor();
        }
        return defaultExecutor;
    }

    public static class MediaExecutorConfig {
        Executor executor;

        public MediaExecutorConfig setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }
    }
}
