/*
 * Background thread that posts a comment-delete request and reports the outcome to the handler as
 * message 10001 carrying a DeleteResult. Only action 4 sends a request; any other action ends the
 * thread without sending a message. On a "success" reply, result.result stays 0 and the result
 * carries ids parsed from the reply's data. On any other outcome, result.result holds the error
 * code.
 */
package com.ss.android.application.article.comment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.ss.android.application.app.core.ExtendedApiPaths;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.utils.app.RequestParams;
import com.ss.android.utils.kit.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes comments.
 */
public class DeleteCommentThread extends AbsApiThread {
    private final Handler handler;
    private long commentId;
    private int action;
    /** Whether to retry once on connection errors. */
    private final boolean allowRetry;
    private final Context context;

    /**
     * Just a simple bean for storing the result of deleting a comment.
     */
    public static class DeleteResult {
        public long commentId;
        public int action;
        public int result;          // error code; 0 on success
        public String errorName;    // error name returned from the server
        public List<Long> dongtaiIds = new ArrayList<>();
        /** first: reply dongtai id, second: dongtai comment id */
        public List<Pair<Long, Long>> replyPairs = new ArrayList<>();
    }

    /**
     * @param context Context instance
     * @param handler handler for results
     * @param commentId comment ID
     * @param action only 4 (delete) is handled
     * @param allowRetry {@code true} to retry once on connection errors
     */
    public DeleteCommentThread(Context context, Handler handler,
                               long commentId, int action, boolean allowRetry) {
        super("DeleteCommentThread");
        // A null context is kept as null instead of throwing.
        this.context = context == null ? null : context.getApplicationContext();
        this.handler = handler;
        this.commentId = commentId;
        this.action = action;
        this.allowRetry = allowRetry;
    }

    @Override
    public void run() {

        int retryCount = 0;
        // 18 is the default code. It is kept when the response is empty or its message is "error",
        // while any other message gives 17.
        int err = 18;

        DeleteResult result = new DeleteResult();
        result.commentId = commentId;
        result.action = action;

        RequestParams requestParams = new RequestParams();
        if (action == 4) {
            requestParams.setPath(ExtendedApiPaths.COMMENT_DELETE);
            // allowRetry true gives 2 attempts; false gives 1.
            int attempts = (allowRetry ? 1 : 0) + 1;
            while (retryCount < attempts) {
                try {
                    JSONObject js = new JSONObject();
                    js.put("comment_id", commentId);
                    String body = js.toString();
                    // The request body is a JSON object holding only comment_id, built again on
                    // each attempt.
                    String response = RetrofitApiClient.getInstance().post(requestParams.getPath(), body);
                    if (response != null && response.length() != 0) {
                        JSONObject rspJson = new JSONObject(response);
                        // getString throws when "message" is missing. The catch below turns that
                        // into a code through toApiErrorCode and retries only if that code counts
                        // as a connection error.
                        String msg = rspJson.getString("message");
                        if ("success".equals(msg)) {
                            collectDongtaiIds(rspJson.optJSONObject("data"), result);
                            if (handler != null) {
                                Message m = handler.obtainMessage(10001);
                                m.obj = result;
                                handler.sendMessage(m);
                            }
                            // Returning here keeps the failure message below from also being sent.
                            return;
                        } else if ("error".equals(msg)) {
                            JSONObject data = rspJson.optJSONObject("data");
                            if (data != null) {
                                result.errorName = data.optString("name");
                            }
                            err = 18;
                        } else {
                            err = 17;
                        }
                        Logger.d("snssdk", "update_delete error: " + response);
                    } else {
                        err = 18;
                    }
                    // Any reply other than success ends the attempts; only a thrown exception can
                    // lead to a retry.
                    break;
                } catch (Throwable e) {
                    err = NetworkServiceHelper.toApiErrorCode(context, e);
                    // With allowRetry, two connection failures raise retryCount to 2 and the loop
                    // ends with the last connection error code. Any other exception stops after
                    // the first attempt.
                    if (NetworkServiceHelper.isConnectionError(err)) {
                        // retries on connection error only
                        retryCount++;
                    } else {
                        break;
                    }
                }
            }

            if (handler != null) {
                Message m = handler.obtainMessage(10001);
                // result.result is set only on this path, so a non-zero value tells
                // CommentDeleteManager the delete failed.
                result.result = err;
                m.obj = result;
                handler.sendMessage(m);
            }
        }
    }

    /**
     * Each id is added only when it is positive, and a reply pair needs both reply_dongtai_id and
     * dongtai_comment_id to be positive. For example, 7 and 9 give the pair (7, 9). Null data
     * leaves both lists empty.
     */
    private void collectDongtaiIds(JSONObject data, DeleteResult result) throws JSONException {
        try {
            if (data != null) {
                long dtId = data.optLong("dongtai_id", 0);
                if (dtId > 0) {
                    result.dongtaiIds.add(dtId);
                }
                long dtCommentId = data.optLong("dongtai_comment_id", 0);
                long replyDtId = data.optLong("reply_dongtai_id", 0);
                if (replyDtId > 0 && dtCommentId > 0) {
                    result.replyPairs.add(new Pair<>(replyDtId, dtCommentId));
                }
            }
        } catch (Exception ex) {
            // do nothing
        }
    }
}
