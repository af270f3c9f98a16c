package com.ss.android.uilib.slide;

/**
 * Lets a scrolling view be dragged past its edges and spring back, reporting the offset and the
 * state.
 */
public interface SlideHelper {
    int STATE_IDLE = 0;
    int STATE_DRAG_START_SIDE = 1;
    int STATE_DRAG_END_SIDE = 2;
    int STATE_BOUNCE_BACK = 3;

    void setOffsetListener(OffsetListener listener);

    void setStateListener(StateListener listener);

    /** Stops handling the view's touches. */
    void detach();
}
