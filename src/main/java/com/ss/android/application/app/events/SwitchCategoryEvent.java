package com.ss.android.application.app.events;

/** Posted when the user switches to another channel. */
public class SwitchCategoryEvent {
    public final String category;

    public SwitchCategoryEvent(String category) {
        this.category = category;
    }
}
