package com.ss.android.common.event;

import com.ss.android.utils.kit.Logger;

import org.json.JSONObject;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends the app's v3 events: each goes to AppLog as an event_v3 record, and to the receivers that
 * want to see them as they are logged (debug viewers, tests).
 */
public class EventSender {

    public interface Receiver {
        void onEvent(String eventName, JSONObject params);
    }

    private static final CopyOnWriteArrayList<Receiver> sReceivers = new CopyOnWriteArrayList<>();

    public static void addReceiver(Receiver receiver) {
        if (receiver != null) {
            sReceivers.addIfAbsent(receiver);
        }
    }

    public static void removeReceiver(Receiver receiver) {
        sReceivers.remove(receiver);
    }

    public static void send(String eventName, JSONObject params) {
        Logger.d("EventSender", eventName + " " + params);
        com.ss.android.common.applog.AppLog.onEvent(null, eventName, params);
        for (Receiver receiver : sReceivers) {
            receiver.onEvent(eventName, params);
        }
    }
}
