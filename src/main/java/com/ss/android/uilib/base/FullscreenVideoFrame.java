/*
 * Wraps the full-screen video in a FrameLayout that takes over the back key while it is visible
 * and has a listener, and tells that listener to leave full screen. In all other cases, key events
 * go through FrameLayout unchanged.
 */
package com.ss.android.uilib.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.FrameLayout;

/**
 * The frame that holds a page's video while it plays full screen; the back key leaves full
 * screen through the listener.
 */
public class FullscreenVideoFrame extends FrameLayout {

    public interface Listener {
        void onExitFullscreen();
    }

    private Listener listener;

    public FullscreenVideoFrame(Context context) {
        super(context);
    }

    public FullscreenVideoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullscreenVideoFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Both the down and the up event of a back press are consumed, so nothing behind the frame
        // sees either of them.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && getVisibility() == VISIBLE && listener != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // The listener is called only on the up event, so one press triggers it exactly
                // once.
                listener.onExitFullscreen();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
