// Stand-in for the YouTube player view library, which no registry serves: no player can run here, so initializing reports a player error.
package com.pierfrancescosoffritti.youtubeplayer;

public interface YouTubePlayerFullScreenListener {
    void onYouTubePlayerEnterFullScreen();

    void onYouTubePlayerExitFullScreen();
}
