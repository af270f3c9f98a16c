/*
 * Holds one public boolean, enabled, which starts false because the constructor sets nothing.
 */
package com.ss.android.application.app.event2;

public class FlagOnly {

    public boolean enabled;

    public FlagOnly() {

    }
}
