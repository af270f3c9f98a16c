/*
 * Tracks, in the sp_search preferences, whether the search layout has been shown automatically,
 * caching the stored count in memory after the first read.
 */
package com.ss.android.application.article.feed;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.application.app.search.SearchHistoryManager;

/**
 * Provides API for showing search layout automatically.
 */
public class SearchLayoutAutoShowManager {
    private static volatile SearchLayoutAutoShowManager instance = null;
    private SharedPreferences preferences;
    /**
     * -1 means the count has not yet been read from preferences.
     */
    private int autoShowCount = -1;

    private SearchLayoutAutoShowManager(Context context) {
        preferences = context.getSharedPreferences("sp_search", 0);
    }

    /**
     * Keeps only the application context, so the instance does not hold the caller's context.
     */
    public static SearchLayoutAutoShowManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SearchHistoryManager.class) {
                if (instance == null) {
                    instance = new SearchLayoutAutoShowManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * True once the stored count is above zero.
     */
    public boolean shouldAutoShow() {
        int autoShowedCount = loadAutoShowCount();
        return autoShowedCount > 0;
    }

    /**
     * Increments only while the count is not positive, so the stored value goes from 0 to 1 and
     * then stays there.
     */
    public void incrementAutoShowCount() {
        if (!shouldAutoShow()) {
            loadAutoShowCount();
            preferences.edit().putInt("search_layout_auto_show", ++autoShowCount).apply();
        }
    }

    private int loadAutoShowCount() {
        if (autoShowCount < 0) {
            autoShowCount = preferences.getInt("search_layout_auto_show", 0);
        }
        return autoShowCount;
    }
}
