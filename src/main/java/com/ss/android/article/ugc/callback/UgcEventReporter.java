/*
 * Reports an event given three untyped objects and an int event type.
 */
package com.ss.android.article.ugc.callback;

public interface UgcEventReporter {
    void report(
            Object holder, Object itemRef, Object eventName, int eventType);
}
