// Stand-in for the YouTube player view library, which no registry serves: no player can run here, so initializing reports a player error.
package com.pierfrancescosoffritti.youtubeplayer;

public interface YouTubePlayer {
    int STATE_UNSTARTED = -1;
    int STATE_ENDED = 0;
    int STATE_PLAYING = 1;
    int STATE_PAUSED = 2;
    int STATE_BUFFERING = 3;
    int STATE_VIDEO_CUED = 5;

    int ERROR_INVALID_PARAMETER_IN_REQUEST = 0;
    int ERROR_HTML_5_PLAYER = 1;
    int ERROR_VIDEO_NOT_FOUND = 2;
    int ERROR_VIDEO_NOT_PLAYABLE_IN_EMBEDDED_PLAYER = 3;

    interface YouTubeListener {
        void onReady();

        void onStateChange(int state);

        void onPlaybackQualityChange(int playbackQuality);

        void onPlaybackRateChange(double rate);

        void onError(int error);

        void onApiChange();

        void onCurrentSecond(float second);

        void onVideoDuration(float duration);

        void onLog(String log);

        void onVideoTitle(String videoTitle);

        void onVideoId(String videoId);
    }
}
