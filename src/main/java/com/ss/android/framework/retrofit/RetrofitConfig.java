/*
 * Holds one enabled flag, fixed at construction and readable by subclasses and same-package code.
 */
package com.ss.android.framework.retrofit;

public class RetrofitConfig {
    protected boolean enabled = false;

    public RetrofitConfig(boolean enabled) {
        this.enabled = enabled;
    }
}
