package com.ss.android.application.article.notification.epoxy;

/**
 * A failure while building or updating the epoxy models of a list.
 */
public class EpoxyException extends RuntimeException {
    public EpoxyException(String message) {
        super(message);
    }

    public EpoxyException(String message, Throwable cause) {
        super(message, cause);
    }
}
