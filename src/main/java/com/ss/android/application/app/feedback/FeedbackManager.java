package com.ss.android.application.app.feedback;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.application.app.core.BaseApplication;

import java.util.List;

/**
 * Remembers the newest feedback message that was loaded, for the badge and for asking the server
 * only for newer ones. Kept in the preference file "feedback_model".
 */
public class FeedbackManager {
    private static final String PREF_NAME = "feedback_model";
    private static final String KEY_LATEST_ID = "latest_id";
    private static final String KEY_LATEST_REPLY_ID = "latest_reply_id";

    private static FeedbackManager instance;

    private final SharedPreferences prefs;

    private FeedbackManager(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized FeedbackManager getInstance(Context context) {
        if (instance == null) {
            instance = new FeedbackManager(context);
        }
        return instance;
    }

    /**
     * The id of the newest reply (repliesOnly) or of the newest message of any kind; 0 when none
     * was loaded.
     */
    public long getLatestId(boolean repliesOnly) {
        return prefs.getLong(repliesOnly ? KEY_LATEST_REPLY_ID : KEY_LATEST_ID, 0L);
    }

    /**
     * Records the newest ids among the loaded items.
     */
    public void onItemsLoaded(List<FeedbackItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        long latest = getLatestId(false);
        long latestReply = getLatestId(true);
        for (FeedbackItem item : items) {
            if (item == null) {
                continue;
            }
            latest = Math.max(latest, item.id);
            if (item.type != 0) {
                latestReply = Math.max(latestReply, item.id);
            }
        }
        prefs.edit().putLong(KEY_LATEST_ID, latest).putLong(KEY_LATEST_REPLY_ID, latestReply).apply();
    }

    /**
     * Forgets what was loaded, e.g. when the account changes.
     */
    public static synchronized void clear() {
        getInstance(BaseApplication.getInstance()).prefs.edit().clear().apply();
    }
}
