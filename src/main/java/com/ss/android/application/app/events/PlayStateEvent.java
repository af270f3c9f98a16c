package com.ss.android.application.app.events;

/** Asks a full-screen video to pause, or to go on. */
public class PlayStateEvent {
    public final boolean pause;

    public PlayStateEvent(boolean pause) {
        this.pause = pause;
    }
}
