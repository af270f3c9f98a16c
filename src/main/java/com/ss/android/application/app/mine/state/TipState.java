package com.ss.android.application.app.mine.state;

/**
 * Whether a tip over a feed item is active (shown) or not.
 */
public class TipState {
    private final boolean active;

    public TipState(boolean active) {
        this.active = active;
    }

    public boolean isActive() {
        return active;
    }
}
