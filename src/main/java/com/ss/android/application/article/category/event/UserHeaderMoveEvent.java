package com.ss.android.application.article.category.event;

/**
 * Asks the home page to play the category strip's hint animation: at once, or with waitForData
 * after the next feed data arrives (DataReceiveEvent).
 */
public class UserHeaderMoveEvent {
    public final boolean waitForData;

    public UserHeaderMoveEvent(boolean waitForData) {
        this.waitForData = waitForData;
    }
}
