// Stand-in for the Fabric SDK, which no registry serves: it only keeps the kits it was started with.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.concurrent.ExecutorService;

public class Fabric {
    private static volatile Fabric sInstance;

    private final Context mContext;
    private final Kit[] mKits;
    private final ExecutorService mExecutor;
    private final boolean mDebuggable;

    Fabric(Context context, Kit[] kits, ExecutorService executor, boolean debuggable) {
        mContext = context;
        mKits = kits != null ? kits : new Kit[0];
        mExecutor = executor;
        mDebuggable = debuggable;
    }

    public static Fabric with(Fabric fabric) {
        if (sInstance == null) {
            synchronized (Fabric.class) {
                if (sInstance == null) {
                    sInstance = fabric;
                }
            }
        }
        return sInstance;
    }

    public static boolean isInitialized() {
        return sInstance != null;
    }

    public static <T extends Kit> T getKit(Class<T> type) {
        Fabric fabric = sInstance;
        // This stub returns null when with() has not run yet, unlike Fabric, whose getKit throws
        // IllegalStateException when it is not initialized.
        if (fabric == null) {
            return null;
        }
        for (Kit kit : fabric.mKits) {
            if (type.isInstance(kit)) {
                return type.cast(kit);
            }
        }
        return null;
    }

    public Context getContext() {
        return mContext;
    }

    public ExecutorService getExecutorService() {
        return mExecutor;
    }

    public boolean isDebuggable() {
        return mDebuggable;
    }

    public static class Builder {
        private final Context mContext;
        private Kit[] mKits;
        private ExecutorService mExecutor;
        private boolean mDebuggable;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }

        public Builder kits(Kit... kits) {
            mKits = kits;
            return this;
        }

        public Builder threadPoolExecutor(ExecutorService executor) {
            mExecutor = executor;
            return this;
        }

        public Builder debuggable(boolean debuggable) {
            mDebuggable = debuggable;
            return this;
        }

        public Fabric build() {
            // A missing executor stays null here, whereas Fabric fills in a default
            // PriorityThreadPoolExecutor.
            return new Fabric(mContext, mKits, mExecutor, mDebuggable);
        }
    }
}
