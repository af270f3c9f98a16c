// Stand-in for the maker's common utility library, which no registry serves: its logger, called by short names (a(int) sets the level, b logs at debug, e at error).
package com.bytedance.common.utility;

public final class d_2 {
    private d_2() {
    }

    public static void a(int level) {
        DebugUtils.setLogLevel(level);
    }

    public static void b(String tag, String msg) {
        DebugUtils.d(tag, msg);
    }

    public static void b(String tag, String msg, Throwable t) {
        if (DebugUtils.isDebug()) {
            android.util.Log.d(tag, String.valueOf(msg), t);
        }
    }

    public static void e(String tag, String msg) {
        DebugUtils.e(tag, msg);
    }
}
