/*
 * Horizontal strip of equal-width tabs spanning the screen. addTab sizes each tab with the width
 * from setTotalCount, so that call comes first, followed by one addTab per tab. Each tab's view is
 * tagged with its FeedTab and routes clicks to onClick. onClick reports reselect, unselect and
 * select to the listener and tracks the selected tab.
 */
package com.ss.android.application.article.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import com.ss.android.uilib.util.ViewUtils;

public class FeedTabLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Full screen width in pixels, shared out by setTotalCount.
     */
    private int tabWidth;
    private int tabItemWidth;
    private int tabCount;
    private SparseArray<FeedTab> tabs;
    private FeedTabListener tabSelectedListener;
    private FeedTab selectedTab;

    public FeedTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tabs = new SparseArray<>();
        init();
    }

    public FeedTabLayout(Context context) {
        this(context, null);
    }

    public FeedTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    private void init() {
        setOrientation(HORIZONTAL);
        tabWidth = ViewUtils.getScreenWidth(getContext());
    }

    public void setTotalCount(int count) {
        // For example, 1080 px over 4 tabs gives 270 px each, while a count of 0 throws
        // ArithmeticException.
        tabItemWidth = tabWidth / count;
    }

    public FeedTab addTab() {
        int count = getChildCount();
        FeedTabItemView tabItem;
        LayoutParams params;
        // Children already in the layout, such as ones from XML, are reused by index and made
        // visible before any new item views are created.
        if (tabCount < count) {
            tabItem = (FeedTabItemView) getChildAt(tabCount);
            ViewUtils.setVisibility(tabItem, View.VISIBLE);
            params = (LayoutParams) tabItem.getLayoutParams();
            params.width = tabItemWidth;
            tabItem.setLayoutParams(params);
        } else {
            tabItem = new FeedTabItemView(getContext());
            params = new LayoutParams(tabItemWidth, LayoutParams.MATCH_PARENT);
            addView(tabItem, params);
        }
        tabItem.setOnClickListener(this);
        FeedTab tab = new FeedTab(this, tabItem, tabCount);
        tabItem.setTag(tab);
        tabs.put(tabCount, tab);
        // The first tab becomes selected without any listener callback.
        if (tabCount == 0) {
            selectedTab = tab;
        }
        tabCount++;
        return tab;
    }

    public FeedTab getTab(int position) {
        // Returns null for a position that was never added; tabs are never removed.
        return tabs.get(position);
    }

    public int getTabCount() {
        return tabCount;
    }

    public void setOnTabSelectedListener(FeedTabListener listener) {
        tabSelectedListener = listener;
    }

    @Override public void onClick(View v) {
        Object tag = v.getTag();
        // Without a listener the click is ignored and the selection does not change.
        if (tag instanceof FeedTab && tabSelectedListener != null) {
            FeedTab tab = (FeedTab) tag;
            if (tab == selectedTab) {
                tabSelectedListener.onTabReselected(tab);
            } else {
                if (selectedTab != null) {
                    tabSelectedListener.onTabUnselected(selectedTab);
                }
                tabSelectedListener.onTabSelected(tab);
            }
            selectedTab = tab;
        }
    }

    /**
     * Lets another view act as this tab's trigger, with the same click handling.
     */
    public void bindTab(View view, FeedTab tab) {
        view.setTag(tab);
        view.setOnClickListener(this);
    }
}
