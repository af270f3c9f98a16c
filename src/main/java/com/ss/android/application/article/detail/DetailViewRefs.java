/*
 * Holds the views of a paged detail screen, from the view pager and comment list to the title bar,
 * header controller, dividers and loading and empty views, plus app state and three flags, all
 * starting false, for title visibility, an in-flight load-more and loaded comments.
 */
package com.ss.android.application.article.detail;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.application.app.core.AppState;
import com.ss.android.application.article.comment.CommentAdapter;

public class DetailViewRefs {
    public ViewPager viewPager;
    public ListView listView;
    public DetailTitlebarView titleBar;
    public DetailHeaderController detailLayout;
    public TextView titleView;
    public View topDivider;
    public View bottomDivider;
    public View loadingView;
    public View emptyView;
    public CommentAdapter commentData;

    public AppState appState;
    public boolean isTitleShown = false;
    public boolean isLoadingMore = false;
    public boolean isCommentsLoaded = false;
}
