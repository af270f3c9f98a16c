/*
 * Starts AppLog only when the context is non-null and the code runs in the main process; otherwise
 * it does nothing.
 */
package com.ss.android.framework.applog;

import android.content.Context;

import com.ss.android.common.applog.AppLog;
import com.ss.android.framework.config.ProcessCheck;

public class AppLogInitializer {

    public static void initialize(Context context) {
        if (context != null && ProcessCheck.isMain()) {
            AppLog.init(context);
        }
    }
}
