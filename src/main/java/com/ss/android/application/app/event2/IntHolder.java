/*
 * Holds one public int, value, which starts at 0 because the constructor sets nothing.
 */
package com.ss.android.application.app.event2;

public class IntHolder {

    public int value;

    public IntHolder() {
    }
}
