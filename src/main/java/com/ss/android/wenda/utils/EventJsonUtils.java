package com.ss.android.wenda.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads and writes single keys of the tracking JSON that Q&A pages pass along (gd_ext_json and
 * its "v1" part).
 */
public class EventJsonUtils {

    /**
     * The value under key as text: a string as it is, an object or number as its JSON text. Null
     * when the JSON is empty or invalid or has no such key.
     */
    public static String getValue(String json, String key) {
        if (TextUtils.isEmpty(json) || key == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            if (!object.has(key) || object.isNull(key)) {
                return null;
            }
            return String.valueOf(object.get(key));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * The JSON with key set to value. Empty or invalid JSON starts from an empty object; a null
     * value removes the key.
     */
    public static String putValue(String json, String key, String value) {
        JSONObject object = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                object = new JSONObject(json);
            } catch (JSONException e) {
                object = null;
            }
        }
        if (object == null) {
            object = new JSONObject();
        }
        try {
            object.put(key, value);
        } catch (JSONException e) {
            return json;
        }
        return object.toString();
    }
}
