/*
 * Shows a feed row telling the reader where they last stopped reading, with a refresh hint, and
 * sends taps on the row to the adapter's header handler. bindViews caches the child views and
 * loads the localized strings once. bindData then picks which strings to show from the cell's
 * fields, and formatLastReadTime turns the cell's update time into either a "recent" text or a
 * relative-time sentence.
 */
package com.ss.android.application.article.feed.card;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.locale.LocaleSettingController;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.utils.app.TimeFormatter;

import java.util.concurrent.atomic.AtomicBoolean;

public class LastReadHolder extends BaseFeedCard implements View.OnClickListener {
    private ViewGroup container;
    private TextView descView;
    private TextView refreshView;
    private View contentsView;

    private String recentText;
    private String timeSuffixText;
    private String tooEarlyText;
    private String refreshText;
    private String refreshTooEarlyText;

    private AppCore appCore;


    public LastReadHolder(ViewGroup container, Context ctx, ArticleListAdapter feed, ArticleListAdapter.CellActionListener callback,
                          EventParams eventHelper) {
        super(container, ctx, feed, callback, eventHelper);
        context = ctx;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.last_read_notify_layout;
    }

    @Override
    public void bindViews(View view) {
        container = (ViewGroup) view;

        descView = (TextView) container.findViewById(R.id.desc);
        refreshView = (TextView) container.findViewById(R.id.refresh);
        contentsView = container.findViewById(R.id.contents);

        appCore = AppCore.getInstance();
        // The locale is applied before the strings are read, so every cached text comes out in the
        // chosen locale.
        LocaleSettingController.applyLocale(context);
        recentText = context.getString(com.ss.android.ad.R.string.feed_last_read_recent);
        timeSuffixText = context.getString(com.ss.android.ad.R.string.feed_last_read_desc_time_suffix);
        tooEarlyText = context.getString(com.ss.android.ad.R.string.feed_last_read_desc_too_early);
        refreshText = context.getString(com.ss.android.ad.R.string.feed_last_read_refresh);
        refreshTooEarlyText = context.getString(com.ss.android.ad.R.string.feed_last_read_refresh_too_early);

        container.setOnClickListener(this);
    }

    @Override
    public void bindData(CellRef cellRef, int listType, AtomicBoolean needRefresh) {
        // Only cells whose cellType is -1 change the text. Any other cell, or null, leaves the
        // views showing whatever they were last bound with.
        if (cellRef != null && cellRef.cellType == -1) {
            if (cellRef.needRefresh) {
                // The 24 is passed as the format argument of the too-early string.
                descView.setText(String.format(tooEarlyText, 24));
                refreshView.setText(refreshTooEarlyText);
            } else {
                descView.setText(formatLastReadTime(cellRef.updateTime));
                refreshView.setText(refreshText);
            }
        }
    }

    /**
     * Times less than 600,000 ms (10 × 60 × 1000, ten minutes) before now give the fixed recent
     * text. For example, an update time 5 minutes ago shows recentText, while 2 hours ago goes
     * through TimeFormatter.
     */
    private String formatLastReadTime(long time) {
        String desc;
        if (System.currentTimeMillis() - time < 10 * 60 * 1000) {
            desc = recentText;
        } else {
            TimeFormatter formatter = new TimeFormatter(context);
            // The update time is in milliseconds, like System.currentTimeMillis, so dividing by
            // 1000 hands formatTimeAgo a value in seconds.
            desc = context.getString(com.ss.android.ad.R.string.last_read_here_desc, formatter.formatTimeAgo(context, time / 1000));
        }
        return desc;
    }

    @Override
    public void onClick(View v) {
        // The adapter is optional here, so a tap with no adapter does nothing.
        if (feed != null) {
            feed.onHeaderClick(v);
        }
    }
}
