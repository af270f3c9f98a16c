package com.ss.android.application.app.events;

/** Asks the feed of one channel to clear and reload its list. */
public class UpdateListEvent {
    public final String category;

    public UpdateListEvent(String category) {
        this.category = category;
    }
}
