/*
 * Logs a caught throwable under the ExceptionMonitor tag and passes it to Crashlytics as a
 * non-fatal report; a null throwable is ignored.
 */
package com.ss.android.framework.statistic;

import com.crashlytics.android.Crashlytics;
import com.ss.android.utils.kit.Logger;

/**
 * Reports caught exceptions to the crash reporter.
 */
public class ExceptionMonitor {

    public static void logException(Throwable t) {
        if (t == null) {
            return;
        }
        Logger.e("ExceptionMonitor", "caught: " + t);
        Crashlytics.logException(t);
    }
}
