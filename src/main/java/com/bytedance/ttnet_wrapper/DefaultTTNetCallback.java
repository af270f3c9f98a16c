/*
 * No-op TTNetCallback: initialize and all three setters do nothing, and isEnabled reports false
 * even after setEnabled(true).
 */
package com.bytedance.ttnet_wrapper;

import android.content.Context;

public class DefaultTTNetCallback implements TTNetCallback {
    @Override
    public void initialize(Context context) {

    }

    @Override
    public void setEnabled(boolean enabled) {

    }

    @Override
    public void setLogEnabled(boolean enabled) {

    }

    @Override
    public void setDebugEnabled(boolean enabled) {

    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
