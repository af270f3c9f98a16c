// Stand-in for the maker's native video upload engine, which no registry serves: it hands the file on to okhttp, to the server's upload call.
package com.ss.ttuploader;

import org.json.JSONArray;
import org.json.JSONObject;

/** Keeps the uploader's log events until the host takes them. */
public class UploadEventManager {
    public static final UploadEventManager instance = new UploadEventManager();

    private JSONArray mEvents = new JSONArray();

    public synchronized void addEvent(JSONObject event) {
        if (event != null) {
            mEvents.put(event);
        }
    }

    /** All events kept so far, or null when there are none; they are removed. */
    public synchronized JSONArray popAllEvents() {
        if (mEvents.length() == 0) {
            return null;
        }
        JSONArray events = mEvents;
        mEvents = new JSONArray();
        return events;
    }
}
