package com.ss.android.message;

/**
 * A listener of the push service; the app registers one as its notification handler.
 */
public interface MessageListener extends NotificationHandler {
}
