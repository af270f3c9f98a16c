package com.ss.android.application.app.events;

/** Posted when the feed shows the "last read here" line. */
public class LastReadViewShownEvent {
}
