package com.ss.android.common.applog;

/** Looks for known frames in a throwable's stack trace. */
public class StackTraceUtils {

    /**
     * The index in {@code patterns} of the first pattern that some frame of the throwable (or of
     * its causes) contains, as "class.method"; -1 when none does.
     */
    public static int findMatchIndex(Throwable t, String[] patterns) {
        if (patterns == null) {
            return -1;
        }
        for (Throwable cur = t; cur != null; cur = cur.getCause() == cur ? null : cur.getCause()) {
            for (StackTraceElement frame : cur.getStackTrace()) {
                String name = frame.getClassName() + "." + frame.getMethodName();
                for (int i = 0; i < patterns.length; i++) {
                    if (patterns[i] != null && name.contains(patterns[i])) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }
}
