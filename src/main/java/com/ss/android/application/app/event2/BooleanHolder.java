/*
 * Wraps one boolean, enabled, which the constructor sets and callers may change.
 */
package com.ss.android.application.app.event2;

public class BooleanHolder {

    public boolean enabled;

    public BooleanHolder(boolean enabled) {
        this.enabled = enabled;
    }
}
