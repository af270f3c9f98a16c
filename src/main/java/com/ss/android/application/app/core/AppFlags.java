/*
 * Process-wide debug and verbose switches, both off until some code assigns them.
 */
package com.ss.android.application.app.core;

public class AppFlags {
    public static boolean debugEnabled = false;

    public static boolean verboseEnabled = false;
}
