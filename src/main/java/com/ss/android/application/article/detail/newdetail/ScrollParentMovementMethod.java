/*
 * Extends scrolling text movement so that a TextView with room to scroll asks its parent not to
 * intercept the gesture on touch down. Scrolling itself is left to ScrollingMovementMethod.
 */
package com.ss.android.application.article.detail.newdetail;

import android.text.Spannable;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Keeps the parent from intercepting touches while the TextView can scroll
 */
public class ScrollParentMovementMethod extends ScrollingMovementMethod {
    private static ScrollParentMovementMethod instance;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        final int motionEvent = event.getAction() & MotionEvent.ACTION_MASK;
        switch (motionEvent) {
            case MotionEvent.ACTION_DOWN:
                // Checks both directions, so text that fits entirely never blocks the parent.
                if (widget.canScrollVertically(1) || widget.canScrollVertically(-1)) {
                    widget.getParent().requestDisallowInterceptTouchEvent(true);
                }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    /**
     * Lazily creates one instance that every caller shares.
     */
    public static MovementMethod getInstance() {
        if (instance == null) {
            instance = new ScrollParentMovementMethod();
        }
        return instance;
    }
}
