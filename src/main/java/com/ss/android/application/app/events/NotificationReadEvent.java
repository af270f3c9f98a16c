package com.ss.android.application.app.events;

/** Posted when the user has read the notifications. */
public class NotificationReadEvent {
}
