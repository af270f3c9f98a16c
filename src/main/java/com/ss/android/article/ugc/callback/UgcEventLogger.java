/*
 * Event logging contract with three input forms: an event name with an argument map, an event name
 * with a JSON object, or an activity with an event name.
 */
package com.ss.android.article.ugc.callback;

import android.app.Activity;

import java.util.Map;

import org.json.JSONObject;

public interface UgcEventLogger {
    void logEvent(String eventName, Map<String, Object> args);

    void logJsonEvent(String eventName, JSONObject params);

    void logActivityEvent(Activity activity, String eventName);
}
