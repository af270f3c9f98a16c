/*
 * Groups the views and state of a web-based detail screen: a scroll container, comment list, a web
 * view plus main and secondary scrolling web views, the article info holder, comment adapter, and
 * the instant-view overlay, swipe view and touch mask. Beside them it keeps flags for web error,
 * web load, scrolling, touching and favorite state, the page URL, a scroll offset starting at zero
 * and a WapStatHelper created with each holder.
 */
package com.ss.android.application.article.detail;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.application.app.core.AppState;
import com.ss.android.application.article.comment.CommentAdapter;
import com.ss.android.application.article.detail.newdetail.InstantViewOverlay;
import com.ss.android.application.article.detail.newdetail.InstantViewTouchMask;
import com.ss.android.application.article.detail.newdetail.SwipeInstantView;
import com.ss.android.framework.hybird.WapStatHelper;

public class DetailWebViewRefs {
    public AbsDetailScrollView scrollView;
    public ListView listView;
    public TextView titleView;
    public WebView webView;
    public ScrollWebView webViewMain;
    public ScrollWebView webViewSecondary;
    public ArticleInfoHolder detailController;
    public CommentAdapter commentData;
    public AppState appState;

    public boolean isWebError;
    public boolean isWebLoaded;
    public boolean isScrolling = false;
    public boolean isTouching = false;
    public String url;
    public WapStatHelper statHelper = new WapStatHelper();
    public int scrollOffset = 0;
    public boolean isFavorited = false;
    public InstantViewOverlay detailCallback;
    public SwipeInstantView swipeView;

    public InstantViewTouchMask touchMask;
    public View rootView;
    public ViewGroup container;
}
