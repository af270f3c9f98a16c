/*
 * Monitor that does nothing: init, report and setEnabled ignore their arguments, so monitor calls
 * through the component have no effect.
 */
package com.ss.android.framework.thirdparty.monitor;

import android.content.Context;

import java.util.Map;

public class NoopMonitor implements Monitor {

    @Override
    public void init(Context context) {

    }

    @Override
    public void report(Map<String, String> params) {

    }

    @Override
    public void setEnabled(Context applicationContext, boolean monitorEnable) {

    }
}
