package com.ss.android.application.article.video;

/**
 * A player that keeps the exception behind its last error.
 */
public interface PlayerErrorSource {
    /**
     * The last error's exception, or null.
     */
    Exception getException();
}
