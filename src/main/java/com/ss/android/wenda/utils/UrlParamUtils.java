/*
 * Adds source and entry fields to an event string. buildUrlWithSource either creates a small JSON
 * object or puts source into the existing string via EventJsonUtils. buildUrlWithEnterFrom moves
 * the old enter_from to parent_enterfrom before setting the new one.
 */
package com.ss.android.wenda.utils;

import com.bytedance.common.utility.StringUtils2;

import org.json.JSONObject;

public class UrlParamUtils {
    public static String buildUrlWithSource(String url, String enterFrom, String source) {
        // With an empty input the result is new JSON text holding whichever of source and
        // enterFrom are non-empty, e.g. {"source":"feed"} when enterFrom is empty.
        if (StringUtils2.isEmpty(url)) {
            JSONObject jsonObject = new JSONObject();
            try {
                if (!StringUtils2.isEmpty(source)) {
                    jsonObject.put("source", source);
                }
                if (!StringUtils2.isEmpty(enterFrom)) {
                    jsonObject.put("enter_from", enterFrom);
                }
                url = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (!StringUtils2.isEmpty(source)) {
                url = EventJsonUtils.putValue(url, "source", source);
            }
        }
        return url;
    }

    public static String buildUrlWithEnterFrom(String url, String enterFrom) {
        // An empty input is returned unchanged. The old value is saved first, so setting
        // enter_from does not lose where the user came from.
        if (!StringUtils2.isEmpty(url)) {
            String old = EventJsonUtils.getValue(url, "enter_from");
            if (!StringUtils2.isEmpty(old)) {
                url = EventJsonUtils.putValue(url, "parent_enterfrom", old);
            }
            if (!StringUtils2.isEmpty(enterFrom)) {
                url = EventJsonUtils.putValue(url, "enter_from", enterFrom);
            }
        }
        return url;
    }
}
