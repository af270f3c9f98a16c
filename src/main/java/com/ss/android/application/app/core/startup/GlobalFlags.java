package com.ss.android.application.app.core.startup;

/**
 * A shared static lock object and an enabled flag, both global mutable state with no access rules
 * of their own.
 */
public class GlobalFlags {

    public static Object lock = new Object();
    public static boolean enabled = false;
}
