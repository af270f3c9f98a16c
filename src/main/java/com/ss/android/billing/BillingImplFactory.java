package com.ss.android.billing;

/**
 * A single shared instance. Each create() call returns a new BillingImpl.
 */
public final class BillingImplFactory implements dagger.internal.c<BillingImpl> {
    private static final BillingImplFactory instance = new BillingImplFactory();

    @Override
    public BillingImpl c() {
        return create();
    }

    public BillingImpl create() {
        return new BillingImpl();
    }

    public static dagger.internal.c<BillingImpl> getFactory() {
        return instance;
    }
}
