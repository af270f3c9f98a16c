package com.ss.android.framework.thirdparty;

import com.ss.android.framework.thirdparty.monitor.Monitor;
import com.ss.android.framework.thirdparty.reporter.Reporter;

/**
 * Exposes the shared reporter and monitor, and DaggerCacheComponent implements it.
 */
public interface CacheComponent {

    Reporter getReporter();

    Monitor getMonitor();

    /** The app's own extra request parameters. */
    ParamsProvider getAppParamsProvider();

    /** Request parameters added by third-party parts. */
    ParamsProvider getExtraParamsProvider();
}
