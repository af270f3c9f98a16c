package com.ss.android.application.app.mine.status;

/**
 * Whether a feed item is shown on screen or not.
 */
public class ItemStatus {
    private final boolean shown;

    public ItemStatus(boolean shown) {
        this.shown = shown;
    }

    public boolean isShown() {
        return shown;
    }
}
