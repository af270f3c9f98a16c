// Stand-in for the maker's performance-monitor library, which no registry serves: shorthand for status records.
package com.bytedance.framwork.core.monitor;

import org.json.JSONObject;

public final class MonitorUtils {
    private MonitorUtils() {
    }

    public static void reportStatus(String service, JSONObject extra, JSONObject extraLog) {
        MonitorReporter.monitorStatus(service, 0, extra, extraLog);
    }
}
