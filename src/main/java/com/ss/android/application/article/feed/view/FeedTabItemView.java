/*
 * Inflates one bottom tab (icon, label, badge, badge dot, and a refreshing area with two progress
 * bars) and exposes the parts as public fields for callers to drive. adjustIconSize turns the tab
 * into an icon-only layout.
 */
package com.ss.android.application.article.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ss.android.article.pagenewark.R;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.SSTextView;
import com.ss.android.uilib.util.ViewUtils;

public class FeedTabItemView extends RelativeLayout {
    public ViewGroup container;
    public SSImageView icon;
    public SSTextView text;
    public SSTextView badge;
    public SSImageView badgeDot;
    public ViewGroup refreshingView;
    public ProgressBar progressBar;
    public ProgressBar progressBarHighlight;

    public FeedTabItemView(Context context) {
        this(context, null);
    }

    public FeedTabItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FeedTabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // With a root given, inflate returns that root, so container is this view itself and the
        // lookups search its children.
        container = (ViewGroup) inflate(getContext(), R.layout.bottom_tab_custom_view, this);
        icon = (SSImageView) container.findViewById(R.id.bottom_tab_icon);
        text = (SSTextView) container.findViewById(R.id.bottom_tab_text);
        badge = (SSTextView) container.findViewById(R.id.bottom_tab_badge);
        badgeDot = (SSImageView) container.findViewById(R.id.bottom_tab_badge_dot);
        refreshingView = (ViewGroup) container.findViewById(R.id.refreshing_viewstub);
        progressBar = (ProgressBar) container.findViewById(R.id.refreshing_progress_bar);
        progressBarHighlight = (ProgressBar) container.findViewById(R.id.refreshing_progress_bar_highlight);
    }

    public void adjustIconSize() {
        // 42 dp is converted to pixels and used for both sides, which makes the icon square.
        int iconWidth = (int) ViewUtils.dp2px(getContext(), 42f);
        LayoutParams params = (LayoutParams) icon.getLayoutParams();
        // The cast needs the icon's layout params to be RelativeLayout params; the rule centres
        // the icon in its parent.
        params.addRule(CENTER_IN_PARENT);
        params.width = iconWidth;
        params.height = iconWidth;
        icon.setLayoutParams(params);
        // The label is hidden so only the enlarged icon shows.
        ViewUtils.setVisibility(text, GONE);
    }
}
