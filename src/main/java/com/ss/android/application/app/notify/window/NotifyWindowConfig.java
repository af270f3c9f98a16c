/*
 * Holds the screen-wake duration and the vibrate, LED and sound switches for one notification
 * window, copied from a NotifyMessage. A null message yields 0 and false for every switch.
 */
package com.ss.android.application.app.notify.window;

import com.ss.android.application.app.notify.NotifyMessage;

public class NotifyWindowConfig {
    public int lightUpDuration;
    public boolean vibrate;
    public boolean led;
    public boolean sound;

    public static NotifyWindowConfig fromModel(NotifyMessage message) {
        NotifyWindowConfig config = new NotifyWindowConfig();

        if (message != null) {
            config.lightUpDuration = message.lightUpScreenDuration;
            config.vibrate = message.useVibrate;
            config.led = message.useLed;
            config.sound = message.useSound;
        }

        return config;
    }
}
