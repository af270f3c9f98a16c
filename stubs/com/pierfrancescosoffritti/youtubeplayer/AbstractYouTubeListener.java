// Stand-in for the YouTube player view library, which no registry serves: no player can run here, so initializing reports a player error.
package com.pierfrancescosoffritti.youtubeplayer;

public abstract class AbstractYouTubeListener implements YouTubePlayer.YouTubeListener {
    @Override
    public void onReady() {
    }

    @Override
    public void onStateChange(int state) {
    }

    @Override
    public void onPlaybackQualityChange(int playbackQuality) {
    }

    @Override
    public void onPlaybackRateChange(double rate) {
    }

    @Override
    public void onError(int error) {
    }

    @Override
    public void onApiChange() {
    }

    @Override
    public void onCurrentSecond(float second) {
    }

    @Override
    public void onVideoDuration(float duration) {
    }

    @Override
    public void onLog(String log) {
    }

    @Override
    public void onVideoTitle(String videoTitle) {
    }

    @Override
    public void onVideoId(String videoId) {
    }
}
