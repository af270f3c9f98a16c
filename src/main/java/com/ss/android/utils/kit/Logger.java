package com.ss.android.utils.kit;

import android.util.Log;

/**
 * The app's log front: every call goes to android.util.Log when its level is at or above the
 * level set with {@link #setLogLevel(int)} (Log.VERBOSE .. Log.ASSERT; default Log.ERROR + 1,
 * i.e. silent until the application turns logging on).
 */
public class Logger {

    private static int sLogLevel = Log.ASSERT + 1;

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static int getLogLevel() {
        return sLogLevel;
    }

    public static boolean isDebug() {
        return sLogLevel <= Log.DEBUG;
    }

    @Deprecated public static boolean debug() {
        return isDebug();
    }

    @Deprecated public static boolean isDebugEnabled() {
        return isDebug();
    }

    @Deprecated public static boolean isDebugMode() {
        return isDebug();
    }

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

    @Deprecated public static void verbose(String tag, String message) {
        v(tag, message);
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

    @Deprecated public static void debug(String tag, String message) {
        d(tag, message);
    }

    @Deprecated public static void debug(String tag, String message, Throwable t) {
        d(tag, message, t);
    }

    /** Debug-level log, like {@link #d(String, String)}. */
    @Deprecated public static void b(String tag, String message) {
        d(tag, message);
    }

    @Deprecated public static void log(String tag, String message) {
        d(tag, message);
    }

    @Deprecated public static void log(String tag, String message, Throwable t) {
        d(tag, message, t);
    }

    @Deprecated public static void logMessage(String tag, String message) {
        d(tag, message);
    }

    public static void i(String tag, String message) {
        if (on(Log.INFO)) {
            Log.i(tag, msg(message));
        }
    }

    @Deprecated public static void info(String tag, String message) {
        i(tag, message);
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

    @Deprecated public static void warn(String tag, String message) {
        w(tag, message);
    }

    @Deprecated public static void warn(String tag, String message, Throwable t) {
        w(tag, message, t);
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

    @Deprecated public static void error(String tag, String message) {
        e(tag, message);
    }

    @Deprecated public static void error(String tag, String message, Throwable t) {
        e(tag, message, t);
    }

    @Deprecated public static void exception(String tag, String message, Throwable t) {
        e(tag, message, t);
    }

    @Deprecated public static void logException(String tag, String message, Throwable t) {
        e(tag, message, t);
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

    @Deprecated public static void logThrowable(String tag, String message, Throwable t) {
        e(tag, message, t);
    }

    public static void logStackTrace(String tag, String message, Throwable t) {
        if (on(Log.DEBUG)) {
            Log.d(tag, msg(message) + "\n" + Log.getStackTraceString(t));
        }
    }
}
