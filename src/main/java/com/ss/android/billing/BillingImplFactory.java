/*
 * A dagger factory that builds a new BillingImpl on every get call and is shared as a single
 * instance through getFactory.
 */
package com.ss.android.billing;

public final class BillingImplFactory implements dagger.internal.Factory<BillingImpl> {
    private static final BillingImplFactory instance = new BillingImplFactory();

    @Override
    public BillingImpl get() {
        return create();
    }

    public BillingImpl create() {
        return new BillingImpl();
    }

    public static dagger.internal.Factory<BillingImpl> getFactory() {
        return instance;
    }
}
