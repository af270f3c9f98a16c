package com.ss.android.framework.thirdparty.monitor;

import android.content.Context;

import java.util.Map;

/**
 * A third-party monitor: set up once, switched on or off, and handed reports as key-value maps.
 */
public interface Monitor {
    void init(Context context);

    void report(Map<String, String> params);

    void setEnabled(Context applicationContext, boolean monitorEnable);
}
