/*
 * Dagger factory that builds a Monitor on each get() by taking a BillingCallback from the given
 * provider and passing it to MonitorModule.provideMonitor. A null result fails with the
 * Preconditions message. It keeps no cache itself; DaggerCacheComponent wraps it in DoubleCheck,
 * so the component builds only one Monitor.
 */
package com.ss.android.framework.thirdparty.monitor;

import com.ss.android.billing.BillingCallback;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

@SuppressWarnings(value = {"rawtypes", "unchecked"})
public final class MonitorFactory implements Factory {
    private final Provider<BillingCallback> billingClientProvider;

    public MonitorFactory(Provider<BillingCallback> billingClientProvider) {
        assert billingClientProvider != null;
        this.billingClientProvider = billingClientProvider;
    }

    @Override
    public Object get() {
        return provideMonitor();
    }

    public Monitor provideMonitor() {
        return Preconditions.checkNotNull(MonitorModule.provideMonitor(billingClientProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<Monitor> create(Provider<BillingCallback> billingClientProvider) {
        return new MonitorFactory(billingClientProvider);
    }
}
