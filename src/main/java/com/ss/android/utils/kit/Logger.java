/*
 * Gates every log call on one static threshold, sLogLevel: each public method checks its level
 * through on, maps a null message to an empty one through msg and then calls the matching
 * android.util.Log method; the three log* helpers all log at ERROR under the tag Logger.
 */
package com.ss.android.utils.kit;

import android.util.Log;

/**
 * The app's log front: every call goes to android.util.Log when its level is at or above the
 * level set with {@link #setLogLevel(int)} (Log.VERBOSE .. Log.ASSERT; default Log.ERROR + 1,
 * i.e. silent until the application turns logging on).
 */
public class Logger {

    /**
     * ASSERT + 1 is above every Log level, so no call logs until setLogLevel lowers it.
     */
    private static int sLogLevel = Log.ASSERT + 1;

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static int getLogLevel() {
        return sLogLevel;
    }

    /**
     * True at VERBOSE or DEBUG thresholds; FileLogger writes its file only then.
     */
    public static boolean isDebug() {
        return sLogLevel <= Log.DEBUG;
    }

    /**
     * Example: with the threshold at Log.WARN, w and e log while v, d and i return without
     * logging.
     */
    private static boolean on(int level) {
        return level >= sLogLevel;
    }

    private static String msg(String message) {
        return message == null ? "" : message;
    }

    public static void v(String tag, String message) {
        if (on(Log.VERBOSE)) {
            Log.v(tag, msg(message));
        }
    }

    public static void d(String tag, String message) {
        if (on(Log.DEBUG)) {
            Log.d(tag, msg(message));
        }
    }

    public static void d(String tag, String message, Throwable t) {
        if (on(Log.DEBUG)) {
            Log.d(tag, msg(message), t);
        }
    }

    public static void i(String tag, String message) {
        if (on(Log.INFO)) {
            Log.i(tag, msg(message));
        }
    }

    public static void w(String tag, String message) {
        if (on(Log.WARN)) {
            Log.w(tag, msg(message));
        }
    }

    public static void w(String tag, String message, Throwable t) {
        if (on(Log.WARN)) {
            Log.w(tag, msg(message), t);
        }
    }

    public static void e(String tag, String message) {
        if (on(Log.ERROR)) {
            Log.e(tag, msg(message));
        }
    }

    public static void e(String tag, String message, Throwable t) {
        if (on(Log.ERROR)) {
            Log.e(tag, msg(message), t);
        }
    }

    public static void logException(Throwable t) {
        e("Logger", "exception", t);
    }

    public static void logError(Throwable t) {
        e("Logger", "error", t);
    }

    public static void logThrowable(Throwable t) {
        e("Logger", "throwable", t);
    }

    /**
     * Logs at DEBUG, with the stack trace folded into the message text rather than passed as a
     * Throwable.
     */
    public static void logStackTrace(String tag, String message, Throwable t) {
        if (on(Log.DEBUG)) {
            Log.d(tag, msg(message) + "\n" + Log.getStackTraceString(t));
        }
    }
}
