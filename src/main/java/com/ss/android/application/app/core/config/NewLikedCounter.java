/*
 * Counts new likes for the Me tab badge and keeps the number per user in the "article_local"
 * preferences. Whenever reset, add or loadFromPrefs changes the in-memory count, it posts a
 * MeTabFragment.BadgeRefreshEvent on the default EventBus. While paused, add ignores its input,
 * but reset and loadFromPrefs still act.
 */
package com.ss.android.application.app.core.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.mainpage.MeTabFragment;

public class NewLikedCounter {

    private int count = 0;

    /**
     * Set by pause and cleared by resume; only add checks it.
     */
    private boolean paused = false;

    public int getCount() {
        return count;
    }

    /**
     * Does nothing when the count is already 0, so no save happens and no event is posted.
     */
    public void reset(Context context) {
        if (count != 0) {
            count = 0;
            saveToPrefs(context);
            org.greenrobot.eventbus.EventBus.getDefault().post(new MeTabFragment.BadgeRefreshEvent(true, true));
        }
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    /**
     * The delta may be negative, and the result is floored at 0: a count of 2 plus -5 gives 0.
     * When the net count is unchanged (0 plus -3, or any delta of 0), nothing is saved and no
     * event is posted.
     */
    public void add(Context context, int count) {
        if (!paused) {
            int nc = this.count + count;
            nc = nc < 0 ? 0 : nc;
            if (nc != this.count) {
                this.count = nc;
                saveToPrefs(context);
                org.greenrobot.eventbus.EventBus.getDefault().post(new MeTabFragment.BadgeRefreshEvent(true, true));
            }
        }
    }

    /**
     * Keyed by "new_liked_count" plus the current user id; a null context skips the write.
     */
    public void saveToPrefs(Context context) {
        if (null == context) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("article_local", 0);
        sp.edit().putInt("new_liked_count" + SocialAccountManager.getInstance().getUserId(), this.count).apply();
    }

    /**
     * Reads 0 when this user has nothing stored, and posts the badge event only if the stored
     * value differs from memory.
     */
    public void loadFromPrefs(Context context) {
        if (null == context) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("article_local", Context.MODE_PRIVATE);
        int savedCount = sp.getInt("new_liked_count" + SocialAccountManager.getInstance().getUserId(), 0);
        if (savedCount != this.count) {
            this.count = savedCount;
            org.greenrobot.eventbus.EventBus.getDefault().post(new MeTabFragment.BadgeRefreshEvent(true, true));
        }
    }

}
