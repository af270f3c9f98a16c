/*
 * Contract for a component initialized with an Android Context, toggled on or off, and given log
 * and debug flags.
 */
package com.bytedance.ttnet_wrapper;

import android.content.Context;

public interface TTNetCallback {
    void initialize(Context context);

    void setEnabled(boolean enable);

    boolean isEnabled();

    void setLogEnabled(boolean enabled);

    void setDebugEnabled(boolean enabled);
}
