package com.ss.android.media.util;

import android.os.SystemClock;

/**
 * Lets one click through per 500 ms, so a double tap does not open a page twice.
 */
public class ClickThrottle {
    private static final long INTERVAL_MS = 500L;
    private static long lastClickTime;

    public static synchronized boolean allowClick() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < INTERVAL_MS) {
            return false;
        }
        lastClickTime = now;
        return true;
    }
}
