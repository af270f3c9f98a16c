/*
 * Static recordValue takes a long and, with an empty body, does nothing.
 */
package com.ss.android.framework.monitor;

public class MonitorUtils {

    public static void recordValue(long value) {
    }
}
