package com.ss.android.framework.statistic;

import com.ss.android.utils.kit.Logger;

import org.json.JSONObject;

/**
 * In debug builds, every logged event is also shown in the debug log.
 */
public class EventSink {
    private static final EventSink INSTANCE = new EventSink();

    public static EventSink getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return AppLog.isLocalTestChannel();
    }

    public void send(JSONObject event) {
        if (event != null && isEnabled()) {
            Logger.d("EventSink", event.toString());
        }
    }
}
