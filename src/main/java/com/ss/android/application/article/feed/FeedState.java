/*
 * Snapshot of a feed list's articles and paging state that can be copied, reset and asked whether
 * a load is needed. loadState moves from 0 or 1 to 2 through updateLoadState, and needsLoad reads
 * it against the login state.
 */
package com.ss.android.application.article.feed;

import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.article.article.CellRef;

import java.util.ArrayList;
import java.util.List;

public class FeedState {
    public List<CellRef> articles;
    public int pageCount;
    public boolean hasMore;
    public boolean canRefresh;
    public boolean isLoading;
    public int loadState;
    public long minCursorValue;
    public long maxCursorValue;
    /**
     * Field initializers set lastCursor and position to -1 before any constructor body runs.
     */
    public long lastCursor = -1;
    public String cursor;
    public boolean hasMoreLocal;
    public boolean topTimeInvalid;
    public String configMark;
    public int position = -1;

    /**
     * Delegates to copyFrom(null), which creates the list and sets every field to its default.
     */
    public FeedState() {
        this(null);
    }

    public FeedState(FeedState rhs) {
        copyFrom(rhs);
    }

    /**
     * Keeps this object's own list and replaces its contents, so later changes to rhs.articles do
     * not reach this state; the list elements themselves are shared.
     */
    public void copyFrom(FeedState rhs) {
        if (rhs == this) {
            return;
        }

        if (articles == null) {
            articles = new ArrayList<>();
        }
        if (rhs != null) {
            // When both states already share one list, clearing it first would wipe the source
            // before addAll, so the copy is skipped.
            if (rhs.articles != articles) {
                articles.clear();
                if (rhs.articles != null) {
                    articles.addAll(rhs.articles);
                }
            }
            pageCount = rhs.pageCount;
            hasMore = rhs.hasMore;
            canRefresh = rhs.canRefresh;
            isLoading = rhs.isLoading;
            loadState = rhs.loadState;
            minCursorValue = rhs.minCursorValue;
            maxCursorValue = rhs.maxCursorValue;
            lastCursor = rhs.lastCursor;
            cursor = rhs.cursor;
            hasMoreLocal = rhs.hasMoreLocal;
            topTimeInvalid = rhs.topTimeInvalid;
            configMark = rhs.configMark;
            position = rhs.position;
        } else {
            articles.clear();
            pageCount = 0;
            hasMore = true;
            canRefresh = true;
            isLoading = false;
            loadState = 0;
            minCursorValue = 0;
            maxCursorValue = 0;
            lastCursor = -1;
            cursor = null;
            hasMoreLocal = false;
            topTimeInvalid = false;
            configMark = null;
            position = -1;
        }
    }

    /**
     * Unlike copyFrom(null), this leaves lastCursor, cursor, hasMoreLocal, topTimeInvalid,
     * configMark and position untouched.
     */
    public void reset() {
        if (articles == null) {
            articles = new ArrayList<>();
        }
        articles.clear();
        pageCount = 0;
        hasMore = true;
        canRefresh = true;
        isLoading = false;
        loadState = 0;
        minCursorValue = 0;
        maxCursorValue = 0;
    }

    /**
     * Marks the state as loaded: with isBlinkLogin it moves 1 to 2, otherwise 0 to 2, and any
     * other value stays as it is.
     */
    public void updateLoadState(boolean isBlinkLogin) {
        if (isBlinkLogin) {
            if (loadState == 1) {
                loadState = 2;
            }
        } else if (loadState == 0) {
            loadState = 2;
        }
    }

    /**
     * The articles parameter shadows the field. A null or empty list always needs a load;
     * otherwise a logged-in user needs one while loadState is 0, and a logged-out user while it is
     * 1. For example, logged in with loadState 2 and ten articles returns false.
     */
    public boolean needsLoad(List<CellRef> articles, SocialAccountManager smgr) {
        boolean autoLoad = (articles == null || articles.isEmpty());
        boolean login = smgr.isLoggedIn();
        if (login) {
            return autoLoad || loadState == 0;
        } else {
            return autoLoad || loadState == 1;
        }
    }
}
