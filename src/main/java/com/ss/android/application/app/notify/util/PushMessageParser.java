/*
 * Static helpers for push handling: channel names, lenient JSON parsing and the local-pull extra.
 */
package com.ss.android.application.app.notify.util;

import android.text.TextUtils;

import org.json.JSONObject;

public class PushMessageParser {
    public static String getChannelName(int channel) {
        switch (channel) {
            // Channel 1 gets the first name; every other value, including 0 and negatives, gets
            // the second.
            case 1:
                return "MiPush";
            default:
                return "GCM";
        }
    }

    /**
     * Never returns null: empty or malformed input yields a new empty JSONObject.
     */
    public static JSONObject parseJson(String dataString) {
        JSONObject obj = new JSONObject();
        try {
            return !TextUtils.isEmpty(dataString) ? new JSONObject(dataString) : obj;
        } catch (Exception e) {
            return obj;
        }
    }

    /**
     * Produces a JSON string with message_is_local_pull set to true, the key NotifyDialogHelper
     * reads from the intent; an empty string comes back only if building fails.
     */
    public static String buildLocalPullExtra() {
        String result = "";
        try {
            JSONObject object = new JSONObject();
            object.put("message_is_local_pull", true);
            return object.toString();
        } catch (Exception e) {
            return result;
        }
    }
}
