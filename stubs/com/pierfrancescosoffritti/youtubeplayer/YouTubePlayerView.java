// Stand-in for the YouTube player view library, which no registry serves: no player can run here, so initializing reports a player error.
package com.pierfrancescosoffritti.youtubeplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.HashSet;
import java.util.Set;

public class YouTubePlayerView extends FrameLayout {
    private final Set<YouTubePlayerFullScreenListener> mFullScreenListeners = new HashSet<YouTubePlayerFullScreenListener>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private YouTubePlayer.YouTubeListener mListener;
    private boolean mFullScreen;
    private String mVideoId;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The embedded player cannot be started here: the listener hears an HTML5 player error instead of onReady. */
    public void initialize(YouTubePlayer.YouTubeListener listener, boolean handleNetworkEvents) {
        mListener = listener;
        reportError();
    }

    /**
     * The library plays the video; here the id is only recorded and an HTML5 player error posted,
     * and cueVideo, pauseVideo and seekTo play nothing either.
     */
    public void loadVideo(String videoId, float startSeconds) {
        mVideoId = videoId;
        reportError();
    }

    public void cueVideo(String videoId, float startSeconds) {
        mVideoId = videoId;
    }

    public void playVideo() {
        reportError();
    }

    public void pauseVideo() {
    }

    public void seekTo(int time) {
    }

    public String getVideoId() {
        return mVideoId;
    }

    public void release() {
        mListener = null;
        mFullScreenListeners.clear();
    }

    public boolean isFullScreen() {
        return mFullScreen;
    }

    /**
     * The library also stretches the view to fill its parent here; this stub changes no layout,
     * only the flag and the listeners.
     */
    public void enterFullScreen() {
        if (mFullScreen) {
            return;
        }
        mFullScreen = true;
        for (YouTubePlayerFullScreenListener listener : new HashSet<YouTubePlayerFullScreenListener>(mFullScreenListeners)) {
            listener.onYouTubePlayerEnterFullScreen();
        }
    }

    public void exitFullScreen() {
        if (!mFullScreen) {
            return;
        }
        mFullScreen = false;
        for (YouTubePlayerFullScreenListener listener : new HashSet<YouTubePlayerFullScreenListener>(mFullScreenListeners)) {
            listener.onYouTubePlayerExitFullScreen();
        }
    }

    public void toggleFullScreen() {
        if (mFullScreen) {
            exitFullScreen();
        } else {
            enterFullScreen();
        }
    }

    public boolean addFullScreenListener(YouTubePlayerFullScreenListener listener) {
        return mFullScreenListeners.add(listener);
    }

    public boolean removeFullScreenListener(YouTubePlayerFullScreenListener listener) {
        return mFullScreenListeners.remove(listener);
    }

    private void reportError() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                YouTubePlayer.YouTubeListener listener = mListener;
                if (listener != null) {
                    listener.onError(YouTubePlayer.ERROR_HTML_5_PLAYER);
                }
            }
        });
    }
}
