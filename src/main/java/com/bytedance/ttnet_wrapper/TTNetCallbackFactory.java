/*
 * Dagger factory that hands out a new DefaultTTNetCallback on each get(); provider() returns one
 * shared factory, not a shared callback.
 */
package com.bytedance.ttnet_wrapper;

import dagger.internal.Factory;

public final class TTNetCallbackFactory implements Factory {
    /**
     * The factory holds no state, so this single instance can serve every caller of provider().
     */
    private static final TTNetCallbackFactory INSTANCE = new TTNetCallbackFactory();

    @Override
    public Object get() {
        return createCallback();
    }

    public DefaultTTNetCallback createCallback() {
        return new DefaultTTNetCallback();
    }

    public static Factory<DefaultTTNetCallback> provider() {
        return INSTANCE;
    }
}
