/*
 * Moves its content by its own scrollY, which is kept negative between -maxOffset and -minOffset.
 * onInterceptTouchEvent decides whether a vertical drag belongs to the header or to the associated
 * view. onTouchEvent then moves the header by the finger's travel, and on release either flings
 * with the OverScroller or stops in place. computeScroll steps a running animation, and
 * onScrollChanged turns each new scrollY into a progress value and a status for the listener. The
 * offsets and setEnable(true) must be set before touch has any effect.
 */
package com.ss.android.application.app.nativeprofile.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * The profile page: a header above the tab pages that the user drags open and closed. The
 * layout scrolls between scrollY -maxOffset (header fully open) and -minOffset (header closed
 * down to the title bar); the listener hears the progress (1 open, 0 closed), the status and when
 * a fling ends. The page list or web view inside ("associated view") takes over the drag once
 * the header is closed.
 */
public class ProfileScrollDownLayout extends FrameLayout {

    public enum Status {
        OPENED, CLOSED, SCROLLING
    }

    public interface ScrollChangedListener {
        void onScrollProgressChanged(float progress);

        void onScrollStatusChanged(Status status);

        void onScrollFinished();
    }

    private final OverScroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private int minOffset;
    private int maxOffset;
    /**
     * Defaults to false, so touch neither intercepts nor scrolls until setEnable(true) is called;
     * collapse and startFling still work.
     */
    private boolean enable;
    private View associatedView;
    private ScrollChangedListener listener;
    /**
     * Starts as OPENED, and the listener hears a status only when a scroll changes it.
     */
    private Status currentStatus = Status.OPENED;
    private VelocityTracker velocityTracker;
    private float lastY;
    private float downY;
    private boolean dragging;
    /**
     * Set only by collapse and startFling, so that computeScroll reports onScrollFinished once,
     * when that animation ends.
     */
    private boolean flinging;

    public ProfileScrollDownLayout(Context context) {
        this(context, null);
    }

    public ProfileScrollDownLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProfileScrollDownLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setMinOffset(int minOffset) {
        this.minOffset = minOffset;
    }

    public void setMaxOffset(int maxOffset) {
        this.maxOffset = maxOffset;
    }

    public int getMinOffset() {
        return minOffset;
    }

    public int getMaxOffset() {
        return maxOffset;
    }

    public void setAssociatedWebView(View webView) {
        associatedView = webView;
    }

    public void setAssociatedListView(View listView) {
        associatedView = listView;
    }

    public View getAssociatedView() {
        return associatedView;
    }

    public void setOnScrollChangedListener(ScrollChangedListener listener) {
        this.listener = listener;
    }

    public Status getCurrentStatus() {
        return currentStatus;
    }

    /**
     * Shows the header fully open.
     */
    public void scrollToInitialPosition() {
        scroller.forceFinished(true);
        scrollTo(0, -maxOffset);
    }

    /**
     * Closes the header, animated.
     */
    public void collapse() {
        scroller.forceFinished(true);
        flinging = true;
        // The delta runs from the current position to -minOffset. With scrollY -400 and minOffset
        // 100, dy is -100 - (-400) = 300, ending at -100.
        scroller.startScroll(0, getScrollY(), 0, -minOffset - getScrollY());
        ViewCompat.postInvalidateOnAnimation(this);
    }

    /**
     * Scrolls by dy, kept within the open and closed positions.
     */
    public void scrollByOffset(int dx, int dy) {
        // dx is ignored; the header moves only vertically.
        int target = clamp(getScrollY() + dy);
        scrollTo(0, target);
    }

    public void startFling(int velocity) {
        scroller.forceFinished(true);
        flinging = true;
        // The Y bounds keep the fling between fully open and closed. A positive velocity raises
        // scrollY, which moves toward closed.
        scroller.fling(0, getScrollY(), 0, velocity, 0, 0, -maxOffset, -minOffset);
        ViewCompat.postInvalidateOnAnimation(this);
    }

    private int clamp(int scrollY) {
        return Math.max(-maxOffset, Math.min(-minOffset, scrollY));
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each animated frame is clamped again and another frame is posted until the scroller
            // reports that it is done.
            scrollTo(0, clamp(scroller.getCurrY()));
            ViewCompat.postInvalidateOnAnimation(this);
        } else if (flinging) {
            flinging = false;
            if (listener != null) {
                listener.onScrollFinished();
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null) {
            return;
        }
        int range = maxOffset - minOffset;
        // With minOffset 100 and maxOffset 400, scrollY -250 gives (250 - 100) / 300 = 0.5. A
        // range of zero or less counts as fully open (1), and the result is clamped to 0..1.
        float progress = range <= 0 ? 1f : (-t - minOffset) / (float) range;
        listener.onScrollProgressChanged(Math.max(0f, Math.min(1f, progress)));
        // At scrollY -400 or less the status is OPENED, at -100 or more it is CLOSED, and anything
        // between is SCROLLING (same example numbers).
        Status status = t <= -maxOffset ? Status.OPENED : (t >= -minOffset ? Status.CLOSED : Status.SCROLLING);
        if (status != currentStatus) {
            currentStatus = status;
            listener.onScrollStatusChanged(status);
        }
    }

    private boolean associatedViewAtTop() {
        // canScrollVertically(-1) is false when the view cannot scroll further up, meaning it is
        // at its top; no associated view also counts as at the top.
        return associatedView == null || !associatedView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enable) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new touch resets the drag and stops any running animation, so the finger
                // catches the header where it is.
                downY = lastY = ev.getY();
                dragging = false;
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point rather than the last move, so touchSlop applies to
                // the total travel of the gesture.
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop) {
                    boolean closed = getScrollY() >= -minOffset;
                    // Pulling down opens the header once the page is at its top; pushing up
                    // closes it until it is closed.
                    if ((dy > 0 && associatedViewAtTop() && getScrollY() > -maxOffset) || (dy < 0 && !closed)) {
                        dragging = true;
                        // Resetting lastY here makes the first move in onTouchEvent count only
                        // from this point, so the header does not jump by the slop distance.
                        lastY = ev.getY();
                    }
                }
                break;
            default:
                break;
        }
        // Once this returns true, the rest of the gesture goes to onTouchEvent; dragging is
        // cleared again on the next down and on up or cancel.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!enable) {
            return super.onTouchEvent(ev);
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down keeps the later events of the gesture coming here when no
                // child took them.
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // lastY minus the new y: a finger moving up from 500 to 480 gives +20, which
                // raises scrollY toward closed, clamped by scrollByOffset.
                scrollByOffset(0, (int) (lastY - ev.getY()));
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Units of 1000 give pixels per second; the sign is flipped so that a finger
                // moving up gives a positive velocity, matching the scrollY direction used by
                // startFling.
                velocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) -velocityTracker.getYVelocity();
                // The tracker is released after each gesture, and a new one is obtained on the
                // next touch.
                velocityTracker.recycle();
                velocityTracker = null;
                dragging = false;
                // A release slower than the minimum fling velocity leaves the header where it is,
                // and the listener is still told that scrolling finished.
                if (Math.abs(velocity) > minFlingVelocity) {
                    startFling(velocity);
                } else if (listener != null) {
                    listener.onScrollFinished();
                }
                return true;
            default:
                return true;
        }
    }
}
