package com.ss.android.media;

/**
 * Told when the app gains or loses the audio focus.
 */
public interface AudioFocusCallback {
    void onFocusGained();

    void onFocusLost();
}
