/*
 * Holds public references to the detail screen's list, title bar, toolbar, tip container, title
 * text and action image, which other code assigns and reads; it has no behavior.
 */
package com.ss.android.application.article.detail.newdetail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ss.android.application.article.detail.DetailTitlebarView;
import com.ss.android.application.article.detail.DetailToolbarView;
import com.ss.android.uilib.base.SSImageView;

public class DetailViews {
    public RecyclerView recyclerView;
    public DetailTitlebarView titleBar;
    public DetailToolbarView toolbar;
    public View tipContainer;
    public TextView titleView;
    public SSImageView actionImage;
}
