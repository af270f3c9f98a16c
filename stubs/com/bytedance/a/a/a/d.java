// Stand-in for the maker's network speed-test library, which no registry serves: a test run on a background thread.
package com.bytedance.a.a.a;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * run() takes the test config from b(), turns its entries into requests with a(JSONArray) and
 * makes each with a(T); a() is asked before each request and stops the run when true.
 */
public abstract class d<T> implements Runnable {
    public abstract boolean a();

    public abstract List<T> a(JSONArray jsonArray);

    public abstract String b();

    public abstract void a(T entity);

    @Override
    public void run() {
        String config = b();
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
        List<T> requests = a(entries);
        if (requests == null) {
            return;
        }
        for (T request : requests) {
            if (a()) {
                return;
            }
            a(request);
        }
    }
}
