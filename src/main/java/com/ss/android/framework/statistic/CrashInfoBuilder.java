/*
 * Turns a thread and a throwable into a JSON object for the crash log, with the full printed stack
 * trace as text and the time of the call.
 */
package com.ss.android.framework.statistic;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Describes an uncaught exception for the crash log: its class, message, stack and thread.
 */
public class CrashInfoBuilder {

    /**
     * ex must not be null. A null message or thread leaves its key out, since JSONObject.put with
     * a null value removes the key. A null context leaves out the package.
     */
    public static JSONObject buildCrashInfo(Context context, Thread thread, Throwable ex) throws JSONException {
        JSONObject info = new JSONObject();
        StringWriter writer = new StringWriter();
        ex.printStackTrace(new PrintWriter(writer));
        info.put("exception", ex.getClass().getName());
        info.put("message", ex.getMessage());
        info.put("stack", writer.toString());
        info.put("thread", thread != null ? thread.getName() : null);
        info.put("timestamp", System.currentTimeMillis());
        if (context != null) {
            info.put("package", context.getPackageName());
        }
        return info;
    }
}
