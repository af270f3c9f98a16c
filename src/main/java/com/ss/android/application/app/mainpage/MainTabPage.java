package com.ss.android.application.app.mainpage;

import com.ss.android.framework.statistic.event.ObservableEvent;
import android.content.Intent;

import com.ss.android.application.article.feed.FeedView;
import com.ss.android.framework.page.PageFragment;

/**
 * Abstraction from items in tab page
 */

public abstract class MainTabPage extends PageFragment implements FeedItemListener {
    /**
     * Position of this page among the main tabs.
     */
    abstract public int getTabPosition();

    protected MainPageListener host;

    /**
     * Keeps only the latest listener, replacing any earlier one.
     */
    public void addLifecycleListener(MainPageListener host) {
        this.host = host;

    }

    /**
     * Null means the page has no tab lifecycle handler.
     */
    public BottomTabMainActivity.TabLifecycle getTabAnimator() {
        return null;
    }

    /**
     * The statistics params of this page: the view side (true) or the source side (false).
     */
    public abstract ObservableEvent createEventParam(boolean isView);

    /** The same params, under the name StatisticsSource gives them. */
    public ObservableEvent getStatisticEvent(boolean isView) {
        return createEventParam(isView);
    }

    /**
     * The tab was tapped again or asked to refresh; msgWhat tells how (13 reselect, 15 refresh).
     */
    public void onTabRefresh(boolean isAutoRefresh, int msgWhat) {
    }

    public void handleIntent(Intent intent) {

    }

    ;

    /**
     * The key of the category the page shows; null for a page without categories.
     */
    public String getCurrentCategoryKey() {
        return null;
    }


    public void refreshCurrentTab() {

    }

    @Override
    public boolean shouldShow(FeedView feedView) {
        // The defaults show nothing, ignore clicks and report loading as true until a subclass
        // overrides them.
        return false;
    }

    public boolean isCollapsible() {
        return true;
    }

    @Override
    public void onItemClicked(FeedView feedView) {

    }

    @Override
    public boolean isLoading() {
        return true;
    }
}
