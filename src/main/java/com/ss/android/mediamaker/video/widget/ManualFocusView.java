/*
 * Passes taps to a FocusListener only while it reports canFocus; otherwise touches get View's
 * default handling. A down reports the raw point at once and returns true so the up of the same
 * gesture arrives here; the up reports the point scaled by the view's size and then runs
 * performClick.
 */
package com.ss.android.mediamaker.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Lies over the camera preview: a tap asks the listener to focus there. onFocusStart gets the tap
 * in view pixels; onFocusChanged gets it as a share of the view's width and height (0..1).
 */
public class ManualFocusView extends View {

    public interface FocusListener {
        boolean canFocus();

        void onFocusStart(float x, float y);

        void onFocusChanged(float x, float y);
    }

    private FocusListener listener;

    public ManualFocusView(Context context) {
        super(context);
    }

    public ManualFocusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ManualFocusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(FocusListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null || !listener.canFocus()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                listener.onFocusStart(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                // Skipped before layout, when a zero size would give infinite or NaN shares; a tap
                // at 540,960 on a 1080×1920 view gives 0.5, 0.5.
                if (getWidth() > 0 && getHeight() > 0) {
                    listener.onFocusChanged(event.getX() / getWidth(), event.getY() / getHeight());
                }
                // Fires any click listener and the accessibility click event, as a view that
                // handles its own touches is expected to.
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
