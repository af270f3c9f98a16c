package com.ss.android.framework.statistic;

/**
 * Reports exceptions that the app caught and went on from.
 */
public class ExceptionReporter {

    public static void report(Throwable t) {
        ExceptionMonitor.logException(t);
    }
}
