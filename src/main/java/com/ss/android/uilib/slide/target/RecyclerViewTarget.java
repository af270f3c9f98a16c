package com.ss.android.uilib.slide.target;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A horizontal RecyclerView as the target of a slide helper: it tells whether the list is at its
 * first or last position.
 */
public class RecyclerViewTarget {
    private final RecyclerView recyclerView;

    public RecyclerViewTarget(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public View getView() {
        return recyclerView;
    }

    public boolean isInAbsoluteStart() {
        return !recyclerView.canScrollHorizontally(-1);
    }

    public boolean isInAbsoluteEnd() {
        return !recyclerView.canScrollHorizontally(1);
    }
}
