/*
 * Callback interface reporting a connected flag together with an int profileCompleted value.
 */
package com.ss.android.application.social;

public interface StatusListener {
    void onStatus(boolean connected, int profileCompleted);
}
