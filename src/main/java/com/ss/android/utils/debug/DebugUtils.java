package com.ss.android.utils.debug;

import android.os.Build;
import android.webkit.WebView;

/** Turns on debugging aids: remote debugging of the app's web views. */
public class DebugUtils {

    private static volatile boolean sEnabled;

    public static boolean isEnabled() {
        return sEnabled;
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                WebView.setWebContentsDebuggingEnabled(enabled);
            } catch (Throwable ignored) {
                // no web view on this device
            }
        }
    }
}
