/*
 * Wraps one public boolean, flag, which is given in the constructor and stays mutable.
 */
package com.ss.android.application.app.event2;

public class FlagHolder {
    public boolean flag;

    public FlagHolder(boolean flag) {
        this.flag = flag;
    }
}
