/*
 * Forwards AppLog flush requests to AppCore's onFlushRequested.
 */
package com.ss.android.framework.statistic;

import com.ss.android.application.app.core.AppCore;

public class AppLogListener2 implements AppLog.LogFlushListener {
    @Override
    public void onFlushRequested() {
        AppCore.getInstance().onFlushRequested();
    }
}
