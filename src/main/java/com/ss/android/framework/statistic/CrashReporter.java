/*
 * Sends a throwable to Crashlytics as a non-fatal report and swallows any Throwable that call
 * raises.
 */
package com.ss.android.framework.statistic;

import com.crashlytics.android.Crashlytics;

public class CrashReporter {

    public static void logException(Throwable t) {
        try {
            Crashlytics.logException(t);
        } catch (Throwable throwable) {
            // Eat it.
        }
    }

}
