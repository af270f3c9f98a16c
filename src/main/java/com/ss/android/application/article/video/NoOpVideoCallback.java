/*
 * Implements VideoPlaybackListener with callbacks that all have empty bodies. It can be passed
 * wherever a listener is required but no statistics, state change or UI reaction is wanted. Each
 * override ignores its arguments and returns at once, so calls in any order and with any values,
 * null included, have no effect.
 */
package com.ss.android.application.article.video;

import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.article.article.Article;
import com.ss.android.framework.statistic.params.EventParams;

public class NoOpVideoCallback implements VideoPlaybackListener {

    private static final String TAG = NoOpVideoCallback.class.getSimpleName();

    /**
     * The reporter, article and params are accepted but nothing is recorded, so a caller using
     * this listener gets no article statistics.
     */
    @Override
    public void onArticleStatistics(final ArticleEventReporter logCallback, final Article article, final EventParams eventParams) {

    }

    @Override
    public void onFullscreenChanged(boolean fullscreen) {

    }

    @Override
    public void onUnsupported(String reason) {

    }

    @Override
    public void onPlayStarted() {

    }

    @Override
    public void onPlayFailed(String reason) {

    }

    @Override
    public void onPlayStopped() {

    }

    @Override
    public void onVideoPlay(String playAuth, String vid, float currentSeconds, boolean playing) {

    }

    @Override
    public void onPlayPaused(int percent) {

    }

    @Override
    public void onSeek(int percent) {

    }

    @Override
    public void onPlayResumed() {

    }

    @Override
    public void onFinish() {

    }

    /**
     * Reason strings that controllers pass here, such as auto-play labels, are dropped.
     */
    @Override
    public void onPlayerStateChanged(boolean isPlaying, String reason) {

    }

    /**
     * Progress values are ignored, so no progress tracking happens while this listener is
     * installed.
     */
    @Override
    public void onProgressUpdate(int position, int currentPosition, int downloadProgress) {

    }

    @Override
    public void onBufferProgress(int position) {

    }

    @Override
    public void onDurationChanged(int duration) {

    }

    @Override
    public void onSeekState(boolean state, int position) {

    }
}
