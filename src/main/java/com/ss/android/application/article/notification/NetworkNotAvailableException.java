package com.ss.android.application.article.notification;

/**
 * A load was refused because no network is available.
 */
public class NetworkNotAvailableException extends Exception {
    public NetworkNotAvailableException() {
        super("Network not available");
    }
}
