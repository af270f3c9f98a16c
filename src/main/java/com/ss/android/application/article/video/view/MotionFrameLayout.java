/*
 * Frame layout that can hand touches to a GestureHelper before its children see them, for dragging
 * with scroll driven by an OverScroller. Drag stays off until initDrag creates the helper. After
 * that, each touch goes to the helper first unless drag is disabled or a child has asked the
 * parent not to intercept during the current gesture. Exceptions thrown while dispatching to
 * children are logged instead of propagating.
 */
package com.ss.android.application.article.video.view;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.crashlytics.android.Crashlytics;
import com.ss.android.application.article.video.utils.GestureHelper;
import com.ss.android.utils.kit.Logger;

public class MotionFrameLayout extends FrameLayout {
    /**
     * Set when a child calls requestDisallowInterceptTouchEvent and cleared at each ACTION_DOWN,
     * so a child's request lasts only for its own gesture.
     */
    private boolean disallowIntercept;
    private GestureHelper gestureHelper;
    private boolean disableDrag;

    public MotionFrameLayout(Context context) {
        super(context);
    }

    public MotionFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MotionFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void dispatchWindowVisibilityChanged(int visibility) {
        try {
            super.dispatchWindowVisibilityChanged(visibility);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret = false;
        if (MotionEventCompat.getActionMasked(ev) == MotionEvent.ACTION_DOWN) {
            // a new gesture starts with a down event, so the disallow flag is reset here
            disallowIntercept = false;
        }
        // When the helper consumes the event, no child sees it.
        if (!disallowIntercept && !disableDrag && gestureHelper != null && gestureHelper.handleTouch(ev)) {
            ret = true;
        } else {
            try {
                ret = super.dispatchTouchEvent(ev);
            } catch (Throwable t) {
                // After a throwable, the event is reported as not handled (false).
                Logger.logError(t);
            }
        }

        return ret;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScroll runs on each redraw, which lets the helper advance its OverScroller frame
        // by frame.
        if (gestureHelper != null)
            gestureHelper.continueScroll();
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
        this.disallowIntercept = disallowIntercept;
    }

    public void initDrag(GestureHelper.DragCallback callback, OverScroller overScroller) {
        // The helper is created only once; later calls keep the first helper and its OverScroller
        // and replace only the callback.
        if (gestureHelper == null)
            gestureHelper = new GestureHelper(getContext(), this, overScroller, new GestureHelper.TouchDispatcher() {
                @Override
                public boolean dispatchTouch(MotionEvent ev) {
                    // Calls the FrameLayout dispatch directly, so events the helper passes on
                    // reach the children without re-entering this class's override and the helper.
                    return MotionFrameLayout.super.dispatchTouchEvent(ev);
                }
            });
        gestureHelper.setCallback(callback);
    }

    public void setDisableDrag(boolean disableDrag) {
        this.disableDrag = disableDrag;
    }
}
