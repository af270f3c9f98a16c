package com.ss.android.application.article.detail.newdetail;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A root view for details pages which provide {@link InterceptClickListener} for Detail pages to
 * distinguish (click) and (scroll).
 * Detail pages can intercept click events only when there is not any scrolling event (moved areas)
 * by setting {@link InterceptClickListener}.
 */
public class DetailRootView extends CoordinatorLayout {

    /**
     * A callback to return the {@link MotionEvent#ACTION_UP} event being intercepted.
     * It should return 'true' if the event will be consumed, and return 'false' will let view
     * hierarchy route down the motion event to other children.
     */
    public interface InterceptClickListener {
        boolean onInterceptClick(View view);
    }

    /**
     * Distance a touch can wander before we think the user is scrolling in pixels
     */
    private final int touchSlop;

    /**
     * A flag to indicate the current action sequence is no longer a click.
     * It will be false when this root view receive a {@link MotionEvent#ACTION_DOWN} action and be
     * true when exceed the {@link DetailRootView#touchSlop} or on any other action. Once set to true
     * it will keep true till next {@link MotionEvent#ACTION_DOWN} action.
     */
    private boolean moved;

    /**
     * (x, y) position where the {@link MotionEvent#ACTION_DOWN} action happened previously.
     */
    private float[] downPosition;

    /**
     * The time (in milliseconds) when the user originally pressed down to start a stream of
     * position events.
     */
    private long downTime;

    private InterceptClickListener interceptClickListener;

    public DetailRootView(Context context, AttributeSet attrs) {
        super(context, attrs);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The action is masked, so pointer-down and pointer-up events from extra fingers reach the
        // default branch and rule out a click.
        final int action = MotionEventCompat.getActionMasked(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // a new gesture starts
                downTime = System.currentTimeMillis();
                downPosition = new float[]{ev.getX(), ev.getY()};
                moved = false;
                break;
            case MotionEvent.ACTION_UP:
                //if it is not scrolling, we will intercept it
                if (!moved) {
                    // An UP counts as a click only if it comes within the long-press timeout and
                    // stays within touchSlop of the down point on both axes. For example, with a
                    // touchSlop of 24 px, an UP at dx 20, dy 30 is not a click.
                    if (System.currentTimeMillis() - downTime <= ViewConfiguration.getLongPressTimeout() &&
                            touchSlop >= Math.abs(ev.getX() - downPosition[0]) &&
                            touchSlop >= Math.abs(ev.getY() - downPosition[1])) {
                        if (interceptClickListener != null) {
                            // Returning true here lets this view take the UP. Its children then
                            // receive ACTION_CANCEL.
                            return interceptClickListener.onInterceptClick(this);
                        }
                    }
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // This relies on downPosition having been set by the ACTION_DOWN of the same
                // gesture.
                if (touchSlop < Math.abs(ev.getX() - downPosition[0])
                        || touchSlop < Math.abs(ev.getY() - downPosition[1])) {
                    moved = true;
                }
                break;

            default:
                // Other events
                moved = true;
                break;
        }

        // Nothing else is intercepted, so scrolling children keep receiving the event stream.
        return false;
    }

    /**
     * Passing null disables click interception.
     */
    public void setInterceptClickListener(InterceptClickListener interceptClickListener) {
        this.interceptClickListener = interceptClickListener;
    }
}
