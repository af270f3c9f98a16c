/*
 * Thin wrappers that send messages to Android's log at debug and error level.
 */
package com.ss.android.lockscreen.utils;

import android.util.Log;

public class Logger {
    private Logger() {
    }

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
