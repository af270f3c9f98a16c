/*
 * Receives playback events from a video player: play, seek, start, stop, pause, resume, progress,
 * buffering, failure and finish, plus fullscreen changes and article statistics. WebVideoPlayer
 * gets its instance from VideoPlaybackTracker.create and calls it only after checking it is
 * non-null.
 */
package com.ss.android.application.article.video;

import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.article.article.Article;
import com.ss.android.framework.statistic.params.EventParams;

public interface VideoPlaybackListener {

    void onVideoPlay(final String vid, String playlist, final float playRate, final boolean isAutoPlay);

    void onSeek(int seekMSec);

    void onFullscreenChanged(boolean fullscreen);

    void onPlayStarted();

    void onPlayStopped();


    /**
     * WebVideoPlayer passes the state it read before marking itself paused.
     */
    void onPlayPaused(int playerState);

    void onPlayResumed();

    void onArticleStatistics(ArticleEventReporter reporter, Article article, EventParams videoEventHelper);

    void onProgressUpdate(int currentPosition, int duration, int bufferPercent);

    void onUnsupported(String vid);

    void onPlayerStateChanged(boolean state, String msg);

    void onSeekState(boolean seekTrue, int progress);

    void onPlayFailed(String msg);

    void onBufferProgress(int progress);

    void onDurationChanged(int duration);

    void onFinish();

}
