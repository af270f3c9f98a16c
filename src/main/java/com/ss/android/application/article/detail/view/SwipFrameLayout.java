package com.ss.android.application.article.detail.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.ss.android.application.article.detail.fragment.DetailViewPagerFragment;

/**
 * The frame around the detail pager. Every touch is shown to the pager fragment first, which
 * hides the swipe hint and tracks the gesture, and then goes on to the pages as usual.
 */
public class SwipFrameLayout extends FrameLayout {
    private DetailViewPagerFragment viewPagerFragment;

    public SwipFrameLayout(Context context) {
        this(context, null);
    }

    public SwipFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPagerFragment(DetailViewPagerFragment fragment) {
        this.viewPagerFragment = fragment;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (viewPagerFragment != null) {
            viewPagerFragment.onTouch(this, ev);
        }
        return super.dispatchTouchEvent(ev);
    }
}
