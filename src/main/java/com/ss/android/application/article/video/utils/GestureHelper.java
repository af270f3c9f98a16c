package com.ss.android.application.article.video.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

/**
 * Turns vertical drags on a view into callbacks. A drag starts once the finger moved past the
 * touch slop and the callback accepts it; from then on the children get a cancel and every move
 * goes to the callback. After release the callback may start a settle through the OverScroller,
 * whose steps are reported from continueScroll.
 */
public class GestureHelper {
    public interface DragCallback {
        /**
         * Whether a vertical drag of dy pixels (down is positive) may start here.
         */
        boolean shouldStartDrag(float dy);

        /**
         * The finger moved dy pixels since the last call.
         */
        void onDrag(float dy);

        /**
         * The finger was lifted with this vertical velocity, in pixels per second.
         */
        void onRelease(GestureHelper helper, float velocityY);

        /**
         * A settle step moved the content to y.
         */
        void onScrollTo(int y);
    }

    public interface TouchDispatcher {
        /**
         * Hands the event to the view's children, bypassing the helper.
         */
        boolean dispatchTouch(MotionEvent ev);
    }

    private final View target;
    private final OverScroller scroller;
    private final TouchDispatcher dispatcher;
    private final int touchSlop;
    private DragCallback callback;
    private VelocityTracker velocityTracker;
    private float downY;
    private float lastY;
    private boolean dragging;

    public GestureHelper(Context context, View target, OverScroller scroller, TouchDispatcher dispatcher) {
        this.target = target;
        this.scroller = scroller;
        this.dispatcher = dispatcher;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCallback(DragCallback callback) {
        this.callback = callback;
    }

    /**
     * True when the event was used for a drag and must not reach the children.
     */
    public boolean handleTouch(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                if (scroller != null && !scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                return false;
            case MotionEvent.ACTION_MOVE: {
                float y = ev.getY();
                if (!dragging) {
                    float dy = y - downY;
                    if (Math.abs(dy) > touchSlop && callback != null && callback.shouldStartDrag(dy)) {
                        dragging = true;
                        lastY = y;
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        dispatcher.dispatchTouch(cancel);
                        cancel.recycle();
                    }
                    return dragging;
                }
                callback.onDrag(y - lastY);
                lastY = y;
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean wasDragging = dragging;
                if (dragging && callback != null) {
                    velocityTracker.computeCurrentVelocity(1000);
                    callback.onRelease(this, velocityTracker.getYVelocity());
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return wasDragging;
            }
            default:
                return dragging;
        }
    }

    /**
     * Settles the content from startY to endY over duration ms.
     */
    public void startScroll(int startY, int endY, int duration) {
        if (scroller == null) {
            return;
        }
        scroller.startScroll(0, startY, 0, endY - startY, duration);
        target.postInvalidateOnAnimation();
    }

    /**
     * One settle step, called from the view's computeScroll.
     */
    public void continueScroll() {
        if (scroller != null && scroller.computeScrollOffset()) {
            if (callback != null) {
                callback.onScrollTo(scroller.getCurrY());
            }
            target.postInvalidateOnAnimation();
        }
    }
}
