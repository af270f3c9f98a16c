/*
 * Supplies the Monitor; it ignores the billing callback and returns a new NoopMonitor.
 */
package com.ss.android.framework.thirdparty.monitor;

import com.ss.android.billing.BillingCallback;

public abstract class MonitorModule {

    static Monitor provideMonitor(BillingCallback billingCallback) {
        return new NoopMonitor();
    }
}
