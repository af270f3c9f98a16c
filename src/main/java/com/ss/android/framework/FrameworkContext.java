/*
 * Static, mutable slots for the process name and Application, null until assigned.
 */
package com.ss.android.framework;

import android.app.Application;

public class FrameworkContext {
    public static String processName;
    public static Application application;
}
