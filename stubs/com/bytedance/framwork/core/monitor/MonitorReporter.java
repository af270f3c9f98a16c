// Stand-in for the maker's performance-monitor library, which no registry serves: monitor records are kept in memory, newest last, and never sent.
package com.bytedance.framwork.core.monitor;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class MonitorReporter {
    private static final int MAX_KEPT = 200;
    private static final List<JSONObject> sRecords = new ArrayList<JSONObject>();
    private static volatile boolean sForeground;

    private MonitorReporter() {
    }

    public static void setForeground(boolean foreground) {
        sForeground = foreground;
    }

    public static boolean isForeground() {
        return sForeground;
    }

    public static void monitorStatus(String service, int status, JSONObject extra, JSONObject extraLog) {
        JSONObject record = record("status", service);
        put(record, "status", status);
        put(record, "extra", extra);
        put(record, "extra_log", extraLog);
        keep(record);
    }

    public static void monitorDuration(String service, JSONObject duration, JSONObject extraLog) {
        JSONObject record = record("duration", service);
        put(record, "duration", duration);
        put(record, "extra_log", extraLog);
        keep(record);
    }

    public static void recordFloat(String service, String key, float value) {
        JSONObject record = record("float", service);
        put(record, "key", key);
        put(record, "value", (double) value);
        keep(record);
    }

    public static void reportEvent(String service, JSONObject event, JSONObject extraLog) {
        JSONObject record = record("event", service);
        put(record, "event", event);
        put(record, "extra_log", extraLog);
        keep(record);
    }

    public static void monitorApiSample(long duration, long sendTime, String url, String ip, String traceCode, int status, JSONObject extra) {
        keep(request("api_sample", duration, sendTime, url, ip, traceCode, status, extra));
    }

    public static void monitorApiError(long duration, long sendTime, String url, String ip, String traceCode, int status, JSONObject extra) {
        keep(request("api_error", duration, sendTime, url, ip, traceCode, status, extra));
    }

    public static void reportRequestStatus(long duration, long sendTime, String url, String ip, String traceCode, int status, JSONObject extra) {
        keep(request("request_status", duration, sendTime, url, ip, traceCode, status, extra));
    }

    public static void reportRequestError(long duration, long sendTime, String url, String ip, String traceCode, int status, JSONObject extra) {
        keep(request("request_error", duration, sendTime, url, ip, traceCode, status, extra));
    }

    /** The records kept so far, oldest first. */
    public static List<JSONObject> getRecords() {
        synchronized (sRecords) {
            return new ArrayList<JSONObject>(sRecords);
        }
    }

    private static JSONObject request(String type, long duration, long sendTime, String url, String ip, String traceCode, int status, JSONObject extra) {
        JSONObject record = record(type, url);
        put(record, "duration", duration);
        put(record, "send_time", sendTime);
        put(record, "ip", ip);
        put(record, "trace_code", traceCode);
        put(record, "status", status);
        put(record, "extra", extra);
        return record;
    }

    private static JSONObject record(String type, String service) {
        JSONObject record = new JSONObject();
        put(record, "type", type);
        put(record, "service", service);
        put(record, "foreground", sForeground);
        put(record, "time", System.currentTimeMillis());
        return record;
    }

    private static void put(JSONObject record, String key, Object value) {
        try {
            record.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    private static void keep(JSONObject record) {
        synchronized (sRecords) {
            if (sRecords.size() >= MAX_KEPT) {
                sRecords.remove(0);
            }
            sRecords.add(record);
        }
    }
}
