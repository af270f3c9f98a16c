package com.ss.android.application.app.mainpage;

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

    public void onPageSelected2(boolean selected, int index) {
    }

    public void handleIntent(Intent intent) {

    }

    ;

    /**
     * Return page title
     */
    public String getPageTitle2() {
        return null;
    }


    public void onRefresh2() {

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
