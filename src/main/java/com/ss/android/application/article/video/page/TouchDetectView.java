/*
 * Watches each touch on its way to the children and calls the listener for down, move and the end
 * of the gesture. Every event is then passed on unchanged, so the children and the return value
 * behave as if the listener were absent.
 */
package com.ss.android.application.article.video.page;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Reports the touches that pass through it (down, move, up or cancel) without consuming them, so
 * the page knows while the user is touching a card.
 */
public class TouchDetectView extends FrameLayout {
    public interface TouchActionListener {
        void onActionDown();

        void onActionMove();

        void onActionUp();
    }

    private TouchActionListener listener;

    public TouchDetectView(Context context) {
        super(context);
    }

    public TouchDetectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTouchActionListener(TouchActionListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The field is read once per event, so the same listener handles this whole event even if
        // a new one is set during the callback.
        TouchActionListener l = listener;
        if (l != null) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    l.onActionDown();
                    break;
                case MotionEvent.ACTION_MOVE:
                    l.onActionMove();
                    break;
                case MotionEvent.ACTION_UP:
                // A cancel is reported as an up, so the listener always learns that the touch
                // ended, even when a parent took the gesture over.
                case MotionEvent.ACTION_CANCEL:
                    l.onActionUp();
                    break;
                // Other actions, such as a second pointer going down or up, are not reported.
                default:
                    break;
            }
        }
        // This runs whether or not a listener is set, so touches always reach the children as
        // normal.
        return super.dispatchTouchEvent(ev);
    }
}
