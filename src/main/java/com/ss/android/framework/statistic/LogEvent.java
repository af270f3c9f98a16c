/*
 * Holds one named log event with its parameters, header and timestamp; the Context argument is
 * accepted but not stored.
 */
package com.ss.android.framework.statistic;

import android.content.Context;

import org.json.JSONObject;

public class LogEvent {
    public String eventName;
    public JSONObject params;
    public JSONObject header;
    public long timestamp;

    public LogEvent(Context context, String eventName, JSONObject params, JSONObject header,
        long timestamp) {
        this.eventName = eventName;
        this.params = params;
        this.header = header;
        this.timestamp = timestamp;
    }
}
