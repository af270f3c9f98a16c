/*
 * Builds the query for one page of the feedback thread from a FeedbackRequest, fetches it on a
 * pool thread, and writes the parsed results back into the same request object. The loaded items
 * go to FeedbackManager first. Then the request is sent to the handler, so the handler's thread
 * reads the filled fields.
 */
package com.ss.android.application.app.feedback;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.core.ApiPaths;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.network.threadpool.ThreadPools;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads one page of the feedback thread in the background. The request comes back to the handler
 * as message 10 with its items filled in, or as message 11 with the error code in arg1.
 */
public class FeedbackFetchTask implements Runnable {
    /**
     * Page size used when request.category is not positive.
     */
    private static final int DEFAULT_COUNT = 20;

    private final Handler handler;
    private final Context context;
    private final FeedbackRequest request;

    public FeedbackFetchTask(Handler handler, Context context, FeedbackRequest request) {
        this.handler = handler;
        // Application context, so the task does not hold an activity while it runs in the
        // background.
        this.context = context.getApplicationContext();
        this.request = request;
    }

    public void execute() {
        ThreadPools.execute(this);
    }

    @Override
    public void run() {
        // 18 is the only error code this task reports: for an empty body, a non-success message or
        // any exception.
        int error = 18;
        try {
            Map<String, String> params = new HashMap<>();
            if (!TextUtils.isEmpty(request.appKey)) {
                params.put("appkey", request.appKey);
            }
            // min_id and max_id come from lastTime and startTime; each is sent only when positive,
            // so 0 leaves that bound out.
            if (request.lastTime > 0) {
                params.put("min_id", String.valueOf(request.lastTime));
            }
            if (request.startTime > 0) {
                params.put("max_id", String.valueOf(request.startTime));
            }
            // request.category serves as the page size: 30 sends count=30, while 0 or less sends
            // 20.
            params.put("count", String.valueOf(request.category > 0 ? request.category : DEFAULT_COUNT));
            // A negative mode leaves the parameter out.
            if (request.mode >= 0) {
                params.put("mode", String.valueOf(request.mode));
            }
            String body = RetrofitApiClient.getInstance().getWithParams(ApiPaths.FEEDBACK_LIST, params);
            if (!TextUtils.isEmpty(body)) {
                JSONObject json = new JSONObject(body);
                // Only the message "success" counts; any other body falls through to the error
                // message.
                if ("success".equals(json.optString("message"))) {
                    request.items = parseItems(json.optJSONArray("data"));
                    // Missing arrays parse to empty lists, so the handler never sees null item
                    // lists on success.
                    request.pinnedItems = parseItems(json.optJSONArray("default_items"));
                    request.hasMore = json.optBoolean("has_more", false);
                    // The newest ids are recorded before the success message goes out.
                    FeedbackManager.getInstance(context).onItemsLoaded(request.items);
                    send(10, 0);
                    return;
                }
            }
        } catch (Exception e) {
            error = 18;
        }
        send(11, error);
    }

    /**
     * Returns a new empty list for a missing array or a null Gson result.
     */
    private static List<FeedbackItem> parseItems(JSONArray array) {
        if (array == null) {
            return new ArrayList<>();
        }
        List<FeedbackItem> items = GsonProvider.getGson().fromJson(array.toString(),
                new TypeToken<List<FeedbackItem>>() {
                }.getType());
        return items == null ? new ArrayList<FeedbackItem>() : items;
    }

    private void send(int what, int arg1) {
        if (handler != null) {
            // The request object itself travels in msg.obj; nothing is sent when no handler was
            // given.
            Message msg = handler.obtainMessage(what, request);
            msg.arg1 = arg1;
            handler.sendMessage(msg);
        }
    }
}
