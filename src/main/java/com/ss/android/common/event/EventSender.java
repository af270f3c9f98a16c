package com.ss.android.common.event;

import com.ss.android.utils.kit.Logger;

import org.json.JSONObject;

/**
 * Sends the app's v3 events: each goes to AppLog as an event_v3 record.
 */
public class EventSender {

    public static void send(String eventName, JSONObject params) {
        Logger.d("EventSender", eventName + " " + params);
        com.ss.android.common.applog.AppLog.onEvent(null, eventName, params);
    }
}
