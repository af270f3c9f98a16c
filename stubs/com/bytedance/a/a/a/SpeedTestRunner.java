// Stand-in for the maker's network speed-test library, which no registry serves: a test run on a background thread.
package com.bytedance.a.a.a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * run() takes the test config from fetchConfig(), turns its entries into requests with
 * parseRequests(JSONArray) and makes each with sendRequest(T); shouldStop() is asked before each
 * request and stops the run when true.
 */
public abstract class SpeedTestRunner<T> implements Runnable {
    public abstract boolean shouldStop();

    public abstract List<T> parseRequests(JSONArray jsonArray);

    public abstract String fetchConfig();

    public abstract void sendRequest(T entity);

    @Override
    public void run() {
        String config = fetchConfig();
        if (config == null || config.length() == 0) {
            return;
        }
        JSONArray entries;
        try {
            String text = config.trim();
            if (text.startsWith("[")) {
                entries = new JSONArray(text);
            } else {
                JSONObject object = new JSONObject(text);
                entries = object.optJSONArray("data");
            }
        } catch (JSONException e) {
            return;
        }
        if (entries == null) {
            return;
        }
        List<T> requests = parseRequests(entries);
        if (requests == null) {
            return;
        }
        for (T request : requests) {
            if (shouldStop()) {
                return;
            }
            sendRequest(request);
        }
    }
}
