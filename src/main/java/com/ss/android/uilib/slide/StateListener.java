package com.ss.android.uilib.slide;

/**
 * Told when the over-scroll state changes: SlideHelper.STATE_IDLE, STATE_DRAG_START_SIDE,
 * STATE_DRAG_END_SIDE or STATE_BOUNCE_BACK.
 */
public interface StateListener {
    void onStateChanged(SlideHelper slideHelper, int side, int status);
}
