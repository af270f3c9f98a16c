package com.ss.android.message.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

/**
 * Which process of the app the code runs in.
 */
public class ProcessUtils {

    /**
     * The name of the current process, or null when it cannot be found.
     */
    public static String getProcessName(Context context) {
        if (context == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) {
            return null;
        }
        int pid = Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == pid) {
                return info.processName;
            }
        }
        return null;
    }

    /**
     * True in the app's push process, whose name ends in ":push".
     */
    public static boolean isPushProcess(Context context) {
        String name = getProcessName(context);
        return name != null && name.endsWith(":push");
    }
}
