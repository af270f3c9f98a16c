package com.ss.android.application.article.detail.helper;

/**
 * Posted when a video of a detail page enters or leaves full screen.
 */
public class VideoFullScreenEvent {
    public final boolean isFullScreen;

    public VideoFullScreenEvent(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }
}
