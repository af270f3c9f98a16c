package com.ss.android.application.app.alert.rate;

/**
 * Told by a prompt's content when its size changed, so that its window can be laid out again.
 */
public interface LayoutChangeListener {
    void onLayoutChanged();
}
