package com.ss.android.application.article.detail.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ss.android.application.article.detail.fragment.DetailViewPagerFragment;

/**
 * The pager from a detail page to its related pages. Scrolling can be turned off (e.g. while a
 * video is full screen); the first swipe of the process is remembered so the hint stops showing.
 */
public class SwipToRelatedViewPager extends ViewPager {
    /**
     * Set once any pager was swiped by the user.
     */
    public static boolean swiped;

    private boolean enableScroll = true;
    private DetailViewPagerFragment pagerFragment;

    public SwipToRelatedViewPager(Context context) {
        this(context, null);
    }

    public SwipToRelatedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                if (state == SCROLL_STATE_DRAGGING && !isFakeDragging()) {
                    swiped = true;
                    if (pagerFragment != null) {
                        pagerFragment.hideRelatedPage();
                    }
                }
            }
        });
    }

    public void setPagerFragment(DetailViewPagerFragment fragment) {
        this.pagerFragment = fragment;
    }

    public void setEnableScroll(boolean enable) {
        this.enableScroll = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enableScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return enableScroll && super.onTouchEvent(ev);
    }

    /**
     * Nudges the page a little to the side and back, to show that a related page waits there.
     */
    public void showSwipeHint() {
        if (getAdapter() == null || getAdapter().getCount() < 2 || isFakeDragging() || !beginFakeDrag()) {
            return;
        }
        final float distance = getWidth() / 6f;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f, 0f);
        animator.setDuration(600);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float last;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue() * distance;
                if (isFakeDragging()) {
                    fakeDragBy(last - value);
                }
                last = value;
                if (animation.getAnimatedFraction() >= 1f && isFakeDragging()) {
                    endFakeDrag();
                }
            }
        });
        animator.start();
    }
}
