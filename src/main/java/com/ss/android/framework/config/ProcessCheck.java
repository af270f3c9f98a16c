/*
 * Classifies the current process by its name once init runs: a name with no ':' marks the main
 * process, and one containing ":push" marks the push process. The query methods read static flags
 * and, when init never ran, only log an error instead of throwing, so they then return false.
 */
package com.ss.android.framework.config;

import android.text.TextUtils;
import android.util.Log;

public class ProcessCheck {

    private static boolean isPushProcess = false;
    private static boolean isMainProcess = false;
    private static String processName = null;
    private static boolean inited = false;

    public static void init(String procName) {
        // A null or empty name returns early, leaving inited and every flag false.
        if (TextUtils.isEmpty(procName)) {
            return;
        }

        Log.i("Process", "init, procName:" + procName);
        inited = true;
        if (procName != null) {
            processName = procName;
        }

        if (procName.indexOf(":") < 0) {
            isMainProcess = true;
        } else if (procName.contains(":push")) {
            isPushProcess = true;
        } else if (procName.contains(":leakcanary")) {
        }
    }

    public static String getProcessName() {
        if (null != processName) {
            return processName;
        } else {
            return null;
        }
    }

    public static boolean isPush() {
        ensureInited(inited, "ProcessCheck is not inited");
        return isPushProcess;
    }

    public static boolean isMain() {
        ensureInited(inited, "ProcessCheck is not inited");
        return isMainProcess;
    }

    public static boolean isPushServiceProcess() {
        ensureInited(inited, "ProcessCheck is not inited");
        // True only for a push process whose name lacks ":pushservice", for example "app:push" but
        // not "app:pushservice".
        return isPushProcess && !TextUtils.isEmpty(processName) && !processName.contains(":pushservice");
    }

    private static void ensureInited(boolean inited, String message) {
        if (!inited) {
            Log.e("ProcessCheck", message);
        }
    }
}
