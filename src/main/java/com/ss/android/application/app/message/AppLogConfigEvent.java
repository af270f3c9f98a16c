package com.ss.android.application.app.message;

/** Posted when the log config has been updated, so pages waiting on it can load. */
public class AppLogConfigEvent {
}
