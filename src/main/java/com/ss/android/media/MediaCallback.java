/*
 * Callback interface with a start notification and a muted-state setter.
 */
package com.ss.android.media;

public interface MediaCallback {
    void onStart();
    void setMuted(boolean muted);
}
