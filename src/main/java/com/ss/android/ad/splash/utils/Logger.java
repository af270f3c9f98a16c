/*
 * Forwards debug messages straight to android.util.Log with no filtering.
 */
package com.ss.android.ad.splash.utils;

import android.util.Log;

public class Logger {
    private Logger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
