package com.ss.android.wenda.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fields of one monitor report, turned into the JSON that the monitor takes. Null values are left
 * out.
 */
public class MonitorParams {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public MonitorParams put(String key, Object value) {
        if (key != null && value != null) {
            values.put(key, value);
        }
        return this;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                // keys are never null here
            }
        }
        return json;
    }
}
