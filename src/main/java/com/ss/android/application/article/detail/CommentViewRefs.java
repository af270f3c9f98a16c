/*
 * Holds the comment list, its adapter, presenter and app state, plus paging flags that start false
 * with a page count of zero; the class has no behavior of its own.
 */
package com.ss.android.application.article.detail;

import android.widget.ListView;

import com.ss.android.application.app.core.AppState;
import com.ss.android.application.article.comment.CommentAdapter;

public class CommentViewRefs {
    public ListView listView;
    public DetailFooterHelper presenter;

    public CommentAdapter commentData;
    public AppState appState;
    public boolean isNightMode;
    public boolean isLoading = false;
    public boolean isEmpty = false;
    public int pageCount = 0;
    public boolean isRefreshing = false;
    public boolean hasMore = false;
}
