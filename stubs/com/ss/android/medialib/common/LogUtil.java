// Stand-in for the maker's native media library, which no registry serves: its log output.
package com.ss.android.medialib.common;

import android.util.Log;

/**
 * Log output of the media library.
 */
public class LogUtil {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
