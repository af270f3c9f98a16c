package com.ss.android.application.app.events;

/** Shows (with its text) or hides the refresh badge on a bottom tab. */
public class RefreshTipEvent {
    public final int tabId;
    public final boolean show;
    public final String text;

    public RefreshTipEvent(int tabId, boolean show, String text) {
        this.tabId = tabId;
        this.show = show;
        this.text = text;
    }
}
