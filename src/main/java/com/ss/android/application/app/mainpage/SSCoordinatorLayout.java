/*
 * Extends CoordinatorLayout so that one listener hears every nested pre-scroll delta after the
 * layout's behaviors have handled it. The other overrides only pass through to the superclass
 * unchanged.
 */
package com.ss.android.application.app.mainpage;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

public class SSCoordinatorLayout extends CoordinatorLayout {

    public interface ScrollListener{
        void onScrolled(int dx, int dy);
    }
    /**
     * Optional; while null, pre-scroll events are not forwarded. Only one listener is held, so
     * setting a new one replaces the old.
     */
    private ScrollListener scrollListener;

    public SSCoordinatorLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setSSCoordinatorScrollListener(ScrollListener l){
        this.scrollListener = l;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return super.onNestedPreFling(target, velocityX, velocityY);
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return super.onNestedFling(target, velocityX, velocityY, consumed);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // super runs first so the child behaviors fill consumed; the listener still receives the
        // full dx and dy offered by the scrolling child, not just the consumed part.
        super.onNestedPreScroll(target, dx, dy, consumed);
        if(scrollListener != null){
            scrollListener.onScrolled(dx, dy);
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return super.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return super.dispatchNestedPreFling(velocityX, velocityY);
    }
}
