/*
 * Null-safe check for an empty CharSequence, where null counts as empty.
 */
package com.ss.android.ad.splash.utils;

public class SplashTextUtils {
    private SplashTextUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
