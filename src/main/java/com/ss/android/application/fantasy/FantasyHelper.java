/*
 * Static flag and hooks for the fantasy feature; isReady is true only when isSupported returns
 * true and enabled is false.
 */
package com.ss.android.application.fantasy;

import android.content.Context;

public class FantasyHelper {

    public static boolean enabled;

    public static boolean isSupported() {
        return false;
    }


    public static void setup() {
    }

    public static boolean isReady() {
        return isSupported() && !enabled;
    }

    public static void logEvent(Context context, String event, boolean ad) {

    }
}
