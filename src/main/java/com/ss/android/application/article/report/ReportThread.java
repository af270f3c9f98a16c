/*
 * Sends one report to the feedback endpoint and reports the outcome through an optional Handler.
 * run collects the ids of the selected reasons, adds the feedback text and the target ids, and
 * posts the JSON body through RetrofitApiClient. It then sends message 1034 on success, or message
 * 1035 with an error code in arg1. Any outcome other than a success delivered to a handler ends by
 * resetting ReportDataManager.
 */
package com.ss.android.application.article.report;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.application.app.core.ApiPaths;
import com.ss.android.application.article.article.ItemIdInfo;
import com.ss.android.application.article.dislike.DislikeItem;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportThread extends AbsApiThread {
    /**
     * Application context, so this object does not hold an Activity; in run it is used only to map
     * exceptions to error codes.
     */
    private final Context appContext;
    private final Handler handler;
    private List<DislikeItem> reasons;
    private String content;
    private ItemIdInfo itemIdInfo;
    private int reportType;

    /**
     * reportType 2 sends a user report; any other value targets an article or a comment.
     */
    public ReportThread(Context context, Handler handler, List<DislikeItem> reasons, String content,
                        ItemIdInfo itemIdInfo, int reportType) {
        appContext = context != null ? context.getApplicationContext() : null;
        this.handler = handler;
        this.reasons = reasons;
        this.content = content;
        this.itemIdInfo = itemIdInfo;
        this.reportType = reportType;
    }

    /**
     * Leaves reportType at 0, so run always takes the article or comment branch.
     */
    public ReportThread(Context context, Handler handler, List<DislikeItem> reasons,
                        String content, ItemIdInfo itemIdInfo) {
        appContext = context != null ? context.getApplicationContext() : null;
        this.handler = handler;
        this.reasons = reasons;
        this.content = content;
        this.itemIdInfo = itemIdInfo;
    }

    @Override
    public void run() {
        // Starts at 18, the code used when the target has no group id. The labeled block lets each
        // failure break out to the shared failure path below with its own code.
        int error = 18;
        report:
        try {
            JSONObject body = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            // Every selected item must be a ReportReason, and unselected items are skipped; for
            // example, selected ids 3 and 7 give [3, 7].
            for (DislikeItem item : reasons) {
                if (item.getSelected()) {
                    jsonArray.put(((ReportReason) item).reasonId);
                }
            }
            body.put("report_types", jsonArray);
            if (!StringUtils.isEmpty(content)) {
                body.put("report_content", content);
            }

            // User reports send mItemId as the reported user id and skip the group id check.
            if (reportType == 2) {
                body.put("report_user_id", itemIdInfo.mItemId);
                body.put("aggr_type", itemIdInfo.mAggrType);
                body.put("target_type", "source_info");
            } else {
                // Article and comment reports need a positive group id; otherwise nothing is
                // posted and the failure message carries 18.
                if (itemIdInfo == null || itemIdInfo.mGroupId <= 0) {
                    error = 18;
                    break report;
                }
                body.put("group_id", itemIdInfo.mGroupId);
                body.put("item_id", itemIdInfo.mItemId);
                body.put("aggr_type", itemIdInfo.mAggrType);
                // A positive comment id makes that comment the target instead of the article.
                if (itemIdInfo.mCommentId > 0) {
                    body.put("comment_id", itemIdInfo.mCommentId);
                    body.put("target_type", "comment");
                } else {
                    body.put("target_type", "article");
                }
            }

            String response = RetrofitApiClient.getInstance().post(ApiPaths.FEEDBACK_REPORT_JSON, body.toString());
            // An empty response and a body that isApiSuccess rejects both fail with code 17.
            if (StringUtils.isEmpty(response)) {
                error = 17;
                break report;
            }
            JSONObject jsonResult = new JSONObject(response);
            if (!isApiSuccess(jsonResult)) {
                Logger.d("ReportThread", "report error " + response);
                error = 17;
                break report;
            }
            if (handler != null) {
                // 成功时仅通知成功，不发送失败消息，也不重置举报数据
                handler.sendEmptyMessage(1034);
                return;
            }
        } catch (Throwable e) {
            // Any exception, including JSON errors and a failed post, is turned into an API error
            // code using the application context.
            error = NetworkServiceHelper.toApiErrorCode(appContext, e);
        }
        if (handler != null) {
            Message msg = handler.obtainMessage(1035);
            msg.arg1 = error;
            handler.sendMessage(msg);
        }
        // Reached on every failure, and also on success when handler is null, since only the
        // handler branch returns early.
        ReportDataManager.getInstance().reset();
    }
}
