/*
 * Reports a user's dislike of a lock screen item to the server. sendDislikeAction reads the item's
 * ids and builds the payload pieces on the calling thread. Only when the network is available does
 * it post them from a new thread through the host's HttpClient, and the boolean result of
 * postActions is discarded there.
 */
package com.ss.android.lockscreen.action;

import android.content.Context;

import com.ss.android.lockscreen.LockScreenApi;
import com.ss.android.lockscreen.LockScreenManager;
import com.ss.android.lockscreen.http.data.ScreenCell;
import com.ss.android.lockscreen.http.api.DeviceInfoProvider;
import com.ss.android.lockscreen.utils.Logger;
import com.ss.android.lockscreen.utils.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LockActionSender {
    static String logTag = "LockScreenAction";

    /**
     * The cell is read before the null-context check, so a null cell throws even when the context
     * is null. The timestamp is taken here at call time, not when the background thread runs.
     */
    public static void sendDislikeAction(final Context context, ScreenCell cell) {
        final long id = cell.groupId;
        final long itemId = cell.itemId;
        final long timeMillis = System.currentTimeMillis();
        final JSONArray filterWords = new JSONArray();
        final JSONObject extraJSON = new JSONObject();
        try {
            // A fixed channel id goes into the extra object, which is sent as a JSON string rather
            // than as a nested object.
            extraJSON.put("channel_id",76722923628L);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String extraStr = extraJSON.toString();

        if (context == null) {
            return;
        }

        if (NetworkUtils.isNetworkAvailable(context)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A dislike is always sent with aggr_type 1, type 1 and an empty filter_words
                    // array.
                    postActions(context, "dislike", id, itemId,1,1, timeMillis ,filterWords, extraStr);
                }

            }).start();
        }
    }

    /**
     * Returns false when no HttpClient is registered, when the response is null or empty, or when
     * anything throws, including URL building and JSON parsing. Only a parsed response whose
     * message is success gives true.
     */
    private static boolean postActions(Context context, String action, long groupId, long itemId, int aggrType ,int type, long timestamp, JSONArray filterWords, String extra) {
        try {
            String url = DeviceInfoProvider.getRequestUrl(context);
            JSONObject param = new JSONObject();
            param.put("action", action);
            param.put("type", type);
            param.put("id", groupId);
            param.put("item_id", itemId);
            param.put("aggr_type", aggrType);
            // Milliseconds become whole seconds: 1234567 becomes 1234.
            param.put("timestamp", timestamp/1000);
            param.put("filter_words", filterWords);
            param.put("extra", extra);
            // The body is the UTF-8 JSON text. The content type goes both into the headers map and
            // into the separate contentType argument of HttpClient.post.
            byte[] content = param.toString().getBytes("UTF-8");

            Map<String, String> headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json; charset=utf-8");

            LockScreenApi.HttpClient httpClient = LockScreenManager.getInstance().getHttpClient();
            if (httpClient == null) {
                return false;
            }

            String responseString = httpClient.post(url, headers, content, "application/json; charset=utf-8");
            if (responseString == null || responseString.length() == 0) {
                return false;
            }
            JSONObject response = new JSONObject(responseString);
            return isSuccessResponse(response);
        } catch (Throwable t) {
            Logger.error(logTag, "throwable in doSendActionsV3 : " + t.toString());
            return false;
        }
    }

    /**
     * optString yields an empty string for a missing message, so a response without one counts as
     * a failure, as does a null response.
     */
    public static boolean isSuccessResponse(JSONObject response) throws JSONException {
        return response != null && "success".equals(response.optString("message"));
    }
}
