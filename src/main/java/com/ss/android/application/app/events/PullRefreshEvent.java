package com.ss.android.application.app.events;

/** Posted when the user pulls a feed to refresh it. */
public class PullRefreshEvent {
}
