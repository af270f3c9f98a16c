package com.ss.android.modules.umeng;

import android.content.Context;

/**
 * Stand-in for the Umeng analytics module, which this build leaves out: events are counted and
 * dropped, nothing is sent.
 */
public class UmengTracker {
    private static volatile boolean reportEnabled;
    private static volatile boolean debugMode;
    private static volatile int droppedEvents;

    public static void setReportEnabled(boolean enabled) {
        reportEnabled = enabled;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String appKey, String eventName) {
        if (reportEnabled) {
            droppedEvents++;
        }
    }

    public static int getDroppedEventCount() {
        return droppedEvents;
    }
}
