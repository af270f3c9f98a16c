/*
 * Wraps an AudioManager focus-change listener that reduces the platform's focus codes to two
 * callbacks. All three gain codes call onFocusGained, all three loss codes call onFocusLost, and
 * any other code, or a null callback, does nothing. The constructor only builds the listener;
 * nothing in this class requests focus with it, so the public focusListener field must be passed
 * to AudioManager by the caller.
 */
package com.ss.android.media.camera;

import android.content.Context;
import android.media.AudioManager;

import com.ss.android.media.AudioFocusCallback;

public class AudioFocusHandler {
    private AudioManager audioManager;
    public AudioManager.OnAudioFocusChangeListener focusListener = null;

    public AudioFocusHandler(Context context, final AudioFocusCallback callback) {
        // The application context is used, so the handler does not keep the caller's context
        // alive.
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // Codes not listed in a case fall out of the switch with no callback.
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_GAIN:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                        if (callback != null) {
                            callback.onFocusGained();
                        }
                        break;

                    case AudioManager.AUDIOFOCUS_LOSS:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                        if (callback != null) {
                            callback.onFocusLost();
                        }
                        break;
                }
            }
        };
    }

}
