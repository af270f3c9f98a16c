package com.ss.android.application.app.debug;

import java.util.HashMap;

public class DebugLog {
    private static final HashMap<String,Long> durations = new HashMap<>();
    /**
     * log ignores its tag, so calls have no effect.
     */
    public static void log(String tag) {}
}
