package com.ss.android.uilib.slide;

/**
 * Told of the view's over-scroll offset in pixels (positive past the start, negative past the
 * end) while it is dragged past an edge and while it springs back.
 */
public interface OffsetListener {
    void onOffsetChanged(SlideHelper slideHelper, int side, float offset);
}
