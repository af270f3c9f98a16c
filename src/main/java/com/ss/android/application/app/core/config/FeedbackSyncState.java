/*
 * Keeps two per-user feedback markers, the newest feedback database id and the last feedback
 * update time, in the "article_local" preferences. Each key carries the current user id from
 * SocialAccountManager as a suffix, so every account reads and writes its own values. load and
 * save return without effect on a null context.
 */
package com.ss.android.application.app.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.application.app.core.SocialAccountManager;

/**
 * 反馈 记录
 */
public class FeedbackSyncState {
    // 反馈 记录
    public long newFeedbackDbId = 0; // 新反馈
    public long feedbackLastUpdate;

    /**
     * Writes the two values with two separate apply calls; the key "feedback_last_udpate" must
     * stay spelled exactly as load reads it.
     */
    public void save(Context context) {
        if (null == context) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("article_local", 0);
        sp.edit().putLong("new_feedback_DB_ID" + SocialAccountManager.getInstance().getUserId(), this.newFeedbackDbId).apply();
        sp.edit().putLong("feedback_last_udpate" + SocialAccountManager.getInstance().getUserId(), this.feedbackLastUpdate).apply();
    }

    /**
     * Keys not yet stored for this user read back as 0, so after an account switch a new account
     * starts from 0.
     */
    public void load(Context context) {
        if (null == context) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("article_local", Context.MODE_PRIVATE);
        this.newFeedbackDbId = sp.getLong("new_feedback_DB_ID" + SocialAccountManager.getInstance().getUserId(), 0);
        this.feedbackLastUpdate = sp.getLong("feedback_last_udpate" + SocialAccountManager.getInstance().getUserId(), 0);
    }

    /**
     * Stores the id in memory, then persists both fields through save; a null context updates
     * memory only.
     */
    public void setNewFeedbackDbId(Context context, long feedbackDbId) {
        this.newFeedbackDbId = feedbackDbId;
        save(context);
    }

    public long getNewFeedbackDbId() {
        return this.newFeedbackDbId;
    }
}
