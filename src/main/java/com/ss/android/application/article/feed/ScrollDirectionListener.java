/*
 * Watches vertical finger movement on a view and posts a FlagOnly event on the default EventBus
 * each time the drag settles into a new direction, with enabled true for upward movement. It
 * always returns false, so the view's own touch handling continues.
 */
package com.ss.android.application.article.feed;

import android.view.MotionEvent;
import android.view.View;

import com.ss.android.application.app.event2.FlagOnly;

import org.greenrobot.eventbus.EventBus;

/**
 * When the scroll direction has changed, I'll post a FlagOnly event.
 */
public class ScrollDirectionListener implements View.OnTouchListener {
    public static final String TAG = ScrollDirectionListener.class.getSimpleName();

    private final int directionNone = 0;
    private final int directionUp = 1;
    private final int directionDown = 2;

    /**
     * Zero means there is no reference point yet; the next move event only records its y.
     */
    private float lastY;
    private int lastDirection = directionNone;
    /**
     * Minimum movement in pixels from the reference point before a direction counts.
     */
    private int threshold = 20;

    public ScrollDirectionListener(int threshold) {
        this.threshold = threshold;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        switch(action) {
            case MotionEvent.ACTION_DOWN: {
                lastY = event.getY();
                lastDirection = directionNone;
                break;
            }

            case MotionEvent.ACTION_UP: {
                lastY = 0;
                lastDirection = directionNone;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (lastY == 0) {
                    lastY = event.getY();
                } else {
                    float offset = event.getY() - lastY;
                    // The reference point advances only after a move past the threshold, so slow
                    // drags accumulate. With threshold 20, moving from y 300 to 275 posts enabled
                    // true once, and further upward moves post nothing until the direction flips.
                    if (Math.abs(offset) > threshold) {
                        boolean isUp = (event.getY() - lastY < 0);
                        int currentDirection = isUp ? directionUp : directionDown;
                        if (lastDirection == directionNone || lastDirection != currentDirection) {
                            FlagOnly flagOnly = new FlagOnly();
                            flagOnly.enabled = isUp;
                            EventBus.getDefault().post(flagOnly);
                            lastDirection = currentDirection;
                        }
                        lastY = event.getY();
                    }
                }
                break;
            }
        }
        return false;
    }
}
