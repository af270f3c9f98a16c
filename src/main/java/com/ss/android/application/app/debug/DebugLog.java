package com.ss.android.application.app.debug;

import java.util.HashMap;

public class DebugLog {
    private static final HashMap<String,Long> durations = new HashMap<>();
    /**
     * log ignores its tag, so calls have no effect.
     */
    public static void log(String tag) {}

    /** Ends the trace of a tag: its start time is dropped and the time since then logged. */
    public static void endTrace(String tag) {
        Long start = durations.remove(tag);
        if (start != null) {
            android.util.Log.d("DebugLog", tag + " took " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
