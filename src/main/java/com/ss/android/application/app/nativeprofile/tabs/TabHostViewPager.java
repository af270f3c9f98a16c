/*
 * Lets a tab host turn off swiping while keeping the pager usable from code. When scrollable is
 * false, both touch methods return false without calling the ViewPager versions, so a drag never
 * moves the pager, but setCurrentItem still changes pages.
 */
package com.ss.android.application.app.nativeprofile.tabs;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * The pager of a tab host. With scrolling turned off, pages change only through the tabs.
 */
public class TabHostViewPager extends ViewPager {
    private boolean scrollable = true;

    public TabHostViewPager(Context context) {
        super(context);
    }

    public TabHostViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so ViewPager never sees the event while scrolling is off.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scrollable && super.onTouchEvent(ev);
    }
}
