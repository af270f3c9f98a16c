/*
 * Background thread that posts a new comment or reply for an item and reports the outcome to the
 * handler. Success sends message 1009 with the parsed CommentItem; failure sends 1010 with an
 * error code in arg1. arg2 carries the caller's position in every message sent. The request body
 * holds the item's group and item ids, plus the text when it is not empty and the reply target
 * when it is positive.
 */
package com.ss.android.application.article.comment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONObject;

public class PostCommentThread extends AbsApiThread {
    final Handler handler;
    final Context context;
    final String source;
    final String text;
    final boolean isReply;
    final int position;
    final long replyToCommentId;
    final SpipeItem item;
    final long groupId;

    public PostCommentThread(Context context, Handler handler,
                             String text, SpipeItem item, long groupId, String source,
                             boolean isReply, int position, long replyToCommentId) {
        this.handler = handler;
        // context must be non-null here; only its application context is kept.
        this.context = context.getApplicationContext();
        this.source = source;
        this.text = text;
        this.isReply = isReply;
        this.position = position;
        this.replyToCommentId = replyToCommentId;
        this.item = item;
        this.groupId = groupId;
    }

    @Override
    public void run() {
        // The default code 18 is kept for an empty or unsuccessful response. It becomes 105 on an
        // expired session, or the value from toApiErrorCode when an exception is thrown.
        int err = 18;
        try {
            JSONObject json = new JSONObject();

            // Group and item ids come from item.
            json.put("group_id", item.mGroupId);
            json.put("item_id", item.mItemId);

            if (!StringUtils.isEmpty(text)) {
                json.put("text", text);
            }

            // reply_to_comment_id is left out of the body when it is zero or negative.
            if (replyToCommentId > 0) {
                json.put("reply_to_comment_id", replyToCommentId);
            }

            String body = json.toString();
            String response = RetrofitApiClient.getInstance().post(
                    SocialAccountManager.postCommentPath, body);
            if (response != null && response.length() != 0) {
                JSONObject rspJson = new JSONObject(response);
                if (!isApiSuccess(rspJson)) {
                    // An expired session reports 105, so the receiver can tell it apart from other
                    // failures, which keep 18 and log the response.
                    if (isSessionExpired(rspJson)) {
                        err = 105;
                    } else {
                        Logger.e("snssdk", "post_message error: " + response);
                    }
                    Message msg = handler.obtainMessage(1010);
                    msg.arg1 = err;
                    msg.arg2 = position;
                    handler.sendMessage(msg);
                    return;
                }
                if (isApiSuccess(rspJson)) {
                    JSONObject data = rspJson.getJSONObject("data");
                    final CommentItem commentItem = new CommentItem();
                    commentItem.parseFromJson(data);
                    // When the reply has no positive group id, the posted item's group id is used,
                    // and key links the comment to that item.
                    if (commentItem.mGroupId <= 0) {
                        commentItem.mGroupId = item.mGroupId;
                    }
                    commentItem.key = item.getItemKey();

                    Message msg = handler.obtainMessage(1009, commentItem);
                    msg.arg2 = position;
                    handler.sendMessage(msg);
                    return;
                } else {
                    Logger.e("snssdk", "post_message fail: " + response);
                }
            }
        } catch (Throwable e) {
            err = NetworkServiceHelper.toApiErrorCode(context, e);
        }
        // Reached on an empty response or after an exception, with the code chosen above.
        Message msg = handler.obtainMessage(1010);
        msg.arg1 = err;
        msg.arg2 = position;
        handler.sendMessage(msg);
    }
}
