/*
 * Wires the objects behind CacheComponent from Dagger-style factories: a reporter built from a
 * ReporterModule, a billing callback from BillingImplFactory, and a monitor built from that
 * billing callback. Each factory is wrapped in DoubleCheck, so the first get() builds the object
 * and later calls return the same one. The two ParamsProvider objects are plain fields made with
 * the component, and each getter returns the same instance. Callers go through create(), because
 * the Builder constructor is private.
 */
package com.ss.android.framework.thirdparty;

import com.ss.android.billing.BillingCallback;
import com.ss.android.billing.BillingImplFactory;
import com.ss.android.framework.thirdparty.monitor.Monitor;
import com.ss.android.framework.thirdparty.monitor.MonitorFactory;
import com.ss.android.framework.thirdparty.reporter.Reporter;
import com.ss.android.framework.thirdparty.reporter.ReporterFactory;
import com.ss.android.framework.thirdparty.reporter.ReporterModule;

import dagger.internal.DoubleCheck;

import javax.inject.Provider;

public final class DaggerCacheComponent implements CacheComponent {
    private Provider<Reporter> reporterProvider;

    private Provider<BillingCallback> billingClientProvider;

    private Provider<Monitor> monitorProvider;

    private DaggerCacheComponent(Builder builder) {
        assert builder != null;
        initialize(builder);
    }

    public static CacheComponent create() {
        return new Builder().build();
    }

    private void initialize(final Builder builder) {

        // Builder.build guarantees reporterModule is non-null here, which ReporterFactory asserts.
        this.reporterProvider =
                DoubleCheck.provider(ReporterFactory.create(builder.reporterModule));

        this.billingClientProvider =
                DoubleCheck.provider((Provider) BillingImplFactory.getFactory());

        // Must come after billingClientProvider is assigned, because MonitorFactory keeps the
        // provider it is given; a null one would trip its assert.
        this.monitorProvider =
                DoubleCheck.provider(MonitorFactory.create(billingClientProvider));
    }

    @Override
    public Reporter getReporter() {
        return reporterProvider.get();
    }

    @Override
    public Monitor getMonitor() {
        return monitorProvider.get();
    }

    private final ParamsProvider appParamsProvider = new ParamsProvider();
    private final ParamsProvider extraParamsProvider = new ParamsProvider();

    @Override
    public ParamsProvider getAppParamsProvider() {
        return appParamsProvider;
    }

    @Override
    public ParamsProvider getExtraParamsProvider() {
        return extraParamsProvider;
    }

    public static final class Builder {
        private ReporterModule reporterModule;

        private Builder() {
        }

        public CacheComponent build() {
            // A missing module gets a default, so create() works with no setup.
            if (reporterModule == null) {
                this.reporterModule = new ReporterModule();
            }
            return new DaggerCacheComponent(this);
        }
    }
}
