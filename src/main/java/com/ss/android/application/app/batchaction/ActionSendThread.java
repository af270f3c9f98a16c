/*
 * Sends one user action, or one action over a list of items, to the server on a background thread,
 * then posts the outcome to a Handler if one was given. Each constructor wraps its arguments in a
 * BatchAction. run() takes the single-item path when action.item is set and the list path
 * otherwise, and both build a JSON body and post it. Thrown errors are retried up to the retry
 * limit, but only while the error maps to a retryable code. The handler then gets message 1005 on
 * success or 1006 on failure, with the BatchAction as its object.
 */
package com.ss.android.application.app.batchaction;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.application.app.core.ExtendedApiPaths;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.application.social.PlatformItem;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActionSendThread extends AbsApiThread {
    private final Handler handler;
    private final Context appContext;
    /**
     * Passed to toJsonWithTarget only on the single-item path; the two constructors without a
     * target argument fix it to 1.
     */
    private final int targetType;

    /**
     * Total number of attempts, not extra retries; a value of 0 or below makes both send loops run
     * zero times, so run reports failure without posting anything.
     */
    private int retryLimit = 1;
    private BatchAction action;

    /**
     * Single-item action with an explicit target type, which decides the "target_type" name and
     * whether ids go out as "id" or as group and item ids.
     */
    public ActionSendThread(Context context, Handler handler, String actionType, long sourceId
            , SpipeItem item, long sendTime, List<PlatformItem> users, int target, int retry) {
        super("ActionThread2");
        appContext = context.getApplicationContext();
        this.handler = handler;
        this.action = new BatchAction(actionType, sourceId, item, users);
        this.action.sendTime = sendTime;
        this.retryLimit = retry;
        this.targetType = target;
    }

    /**
     * List action: the BatchAction has a null item, so run takes the list path and the fixed
     * target type is never read.
     */
    public ActionSendThread(Context context, Handler handler, String actionType, long sourceId,
                            List<SpipeItem> items, long sendTime, List<PlatformItem> users, int retry){
        super("ActionThread2");
        appContext = context.getApplicationContext();
        this.handler = handler;
        this.action = new BatchAction(actionType, sourceId, items, users);
        this.action.sendTime = sendTime;
        this.retryLimit = retry;
        this.targetType = 1;
    }

    /**
     * Single-item action carrying reasons; BatchAction writes them into the JSON only when
     * actionType is "dislike".
     */
    public ActionSendThread(Context context, Handler handler, String actionType,List<Integer> reasons, long sourceId
            , SpipeItem item, long sendTime, List<PlatformItem> users, int retry) {
        super("ActionThread2");
        appContext = context.getApplicationContext();
        this.handler = handler;
        this.action = new BatchAction(actionType, sourceId, item, users, reasons);
        this.action.sendTime = sendTime;
        this.retryLimit = retry;
        this.targetType = 1;
    }

    @Override
    public void run() {
        // If there is neither an item nor a non-empty items list, no request is made and the
        // handler still receives the failure message 1006.
        boolean isSuccess = false;
        if (action.item != null){
            isSuccess = sendWithRetry(action, appContext, targetType, retryLimit);
        }else if (action.items != null && action.items.size() > 0){
            isSuccess = sendItemsWithRetry(action, appContext, retryLimit);
        }

        int msgType = (isSuccess) ? 1005 : 1006;
        if (handler != null) {
            // The BatchAction itself travels as the message object so the receiver can tell which
            // action finished.
            Message msg = handler.obtainMessage(msgType, action);
            handler.sendMessage(msg);
        }
    }

    private static boolean sendWithRetry(BatchAction action, Context appContext, int target, int retryLimit) {
        boolean isSuccess = false;
        // Each pass is one attempt, and a pass that finishes without throwing returns at once,
        // even when the server refused or the JSON was empty; only a thrown error leads to another
        // pass. Example: with retryLimit 3, if the first post throws an error that maps to code 13
        // and the second returns false, the method returns false after two attempts.
        for (int i = 0; i < retryLimit; i++) {
            try {
                if (action != null && !StringUtils.isEmpty(action.actionType)) {
                    // Parse actions and push the data to server
                    String actionJsonStr = action.toJsonWithTarget(target);
                    if (!StringUtils.isEmpty(actionJsonStr)) {
                        JSONArray actionList = new JSONArray();
                        // The single action is wrapped in a one-element "actions" array, the same
                        // body shape the list path sends.
                        actionList.put(new JSONObject(actionJsonStr));

                        JSONObject jsonInput = new JSONObject();
                        jsonInput.put("actions", actionList);

                        isSuccess = postActions(jsonInput);
                    }
                }
                return isSuccess;
            } catch (Throwable th) {
                isSuccess = false;
                // Any error code other than the retryable ones breaks out of the loop, and the
                // method returns false at once.
                boolean shouldRetry = !isNonRetryableError(appContext, th);
                if (!shouldRetry) {
                    break;
                }
            }
        }
        return isSuccess;
    }

    /**
     * Sends the action for every item of the list, retrying on retryable network errors.
     */
    private static boolean sendItemsWithRetry(BatchAction action, Context appContext, int retryLimit) {
        boolean isSuccess = false;
        for (int i = 0; i < retryLimit; i++) {
            try {
                if (action != null && !StringUtils.isEmpty(action.actionType)) {
                    JSONObject jsonPush = new JSONObject();
                    JSONArray jsonActionsOrGroups = new JSONArray();

                    // "delete_history" sends group ids to the history-delete path with type
                    // "read"; every other action type sends per-item action objects to the action
                    // push path.
                    if ("delete_history".equals(action.actionType)){ // Delete history
                        for (SpipeItem item : action.items){
                            String json = action.toDeleteJson(item);
                            if (!StringUtils.isEmpty(json)) {
                                jsonActionsOrGroups.put(new JSONObject(json));
                            }
                        }

                        // Add group list to json input
                        if (jsonActionsOrGroups.length() > 0) {
                            jsonPush.put("groups", jsonActionsOrGroups);
                            jsonPush.put("type", "read");
                        }

                        isSuccess = postGroupDelete(jsonPush);
                    }else{
                        for (SpipeItem item : action.items){
                            String json = action.toJson(item);
                            if (!StringUtils.isEmpty(json)) {
                                jsonActionsOrGroups.put(new JSONObject(json));
                            }
                        }

                        // Add action list to json input
                        if (jsonActionsOrGroups.length() > 0) {
                            jsonPush.put("actions", jsonActionsOrGroups);
                        }

                        isSuccess = postActions(jsonPush);
                    }
                }
                return isSuccess;
            } catch (Throwable th) {
                isSuccess = false;
                boolean shouldRetry = !isNonRetryableError(appContext, th);
                if (!shouldRetry) {
                    break;
                }
            }
        }
        return isSuccess;
    }

    private static boolean postActions(JSONObject jsonInput) throws Exception {
        String url = SocialAccountManager.actionPushPath;
        url = NetworkServiceHelper.appendTimestamp(url);
        String response = RetrofitApiClient.getInstance().post(url, jsonInput.toString());
        // Success needs a non-empty response that parses as a JSON object and passes isApiSuccess.
        // A non-JSON body throws here, and the caller treats that as a failed attempt, retrying it
        // if the mapped error code allows.
        return ((response != null) && (response.length() != 0))
                && isApiSuccess(new JSONObject(response));
    }


    /**
     * Unlike postActions, this adds no timestamp to the URL. It returns a boxed Boolean, which the
     * caller unboxes.
     */
    private static Boolean postGroupDelete(JSONObject jsonInput) throws Exception {
        String url = ExtendedApiPaths.HISTORY_DELETE;
        String response = RetrofitApiClient.getInstance().post(url, jsonInput.toString());
        return ((response != null) && (response.length() != 0))
                ? isApiSuccess(new JSONObject(response)) : false;
    }

    // Only error codes 13 and 14 are retried; any other error stops sending
    private static boolean isNonRetryableError(Context appContext, Throwable th) {
        // NetworkServiceHelper turns the throwable into an API error code, and that code is
        // compared against the two retryable values.
        int apiErrorCode = NetworkServiceHelper.toApiErrorCode(appContext, th);
        return (apiErrorCode != 0x0D && apiErrorCode != 0x0E);
    }
}
