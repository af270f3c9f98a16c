/*
 * Plain holder of a detail page's views and per-page state: header and footer views, the list and
 * its adapter, comment and video pieces, and flags for loading, playback and fullscreen, all
 * public and set by other classes.
 */
package com.ss.android.application.article.detail;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.application.app.core.AppState;
import com.ss.android.application.article.comment.CommentAdapter;
import com.ss.android.application.article.video.view.MotionFrameLayout;
import com.ss.android.framework.hybird.WapStatHelper;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.base.SSImageView;

/**
 * View holder for the views of the detail page
 */
public class DetailViewHolder {
    public View headerView;
    public View footerView;
    public VideoInfoHolder videoInfo;
    public CommentAdapter commentHelper;
    public boolean inflated;
    public boolean commentsLoaded = false;
    public boolean refreshed = false;
    /**
     * Opening body tag that sets a black page background.
     */
    public String htmlPrefix = "<body bgcolor=\"black\">";
    public ListView listView;
    public ArticleInfoHolder adapter;
    public AppState stateStore;
    /**
     * Created with the holder, so it exists before any page is bound.
     */
    public WapStatHelper wapStats = new WapStatHelper();
    public int scrollOffset = 0;
    public boolean hasAd = false;
    public boolean hasVideo = false;
    public MotionFrameLayout videoContainer;
    public IconFontImageView backIcon;
    public TextView titleText;
    public SSImageView coverImage;
    public boolean isPlaying = false;
    public boolean isFullscreen = false;
}
