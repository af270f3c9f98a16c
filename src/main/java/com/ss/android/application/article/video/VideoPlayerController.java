/*
 * Defines the contract between a page and a video player. init or initDetail binds the player to
 * an activity and its containers; loadVideo or loadAdVideo then starts content. The page forwards
 * its lifecycle through onStart, onResume, onPause and onDestroyView, and ends with release. Query
 * methods report play state, position and the bound article. The nested listener interfaces carry
 * progress, completion, fullscreen, seek-bar, hide and preload events back to the page.
 * SeekBarListenerAdapter lets a caller override only the callbacks it needs.
 */
package com.ss.android.application.article.video;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.SeekBar;

import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.article.ad.inhouse.BaseAd;
import com.ss.android.application.article.article.Article;

public interface VideoPlayerController {

    void init(FragmentActivity activity, VideoLayoutParams videoLayoutParams);

    void setAutoPlay(boolean isAutoPlay);

    void setProgressListener(ProgressListener progressListener);

    void setCompleteListener(CompleteListener completeListener);

    void initDetail(FragmentActivity activity, VideoLayoutParams videoLayoutParams);

    /**
     * The boolean result is the implementer's; WebVideoPlayer returns true after releasing.
     */
    boolean release(boolean tryStopPlay);

    void onArticleBound(ArticleEventReporter adEventReporter, Article article);

    void setArticle(Article article);

    /**
     * WebVideoPlayer throws IllegalStateException here when no root container was set by init.
     */
    void loadVideo(Article article, int articleWidth, int articleHeight, boolean autoPlay, InterceptCallback interceptCallback);

    VideoPlayerView getPlayerView();

    /**
     * Asked whether the load should be intercepted; it is up to the implementation to consult it.
     */
    interface InterceptCallback {
        boolean shouldIntercept();
    }

    /**
     * WebVideoPlayer rejects every call with IllegalArgumentException.
     */
    void loadAdVideo(BaseAd ad, boolean isAd, int articleWidth, int articleHeight);

    void onSizeChanged(int videoWidth, int videoHeight);

    /**
     * WebVideoPlayer answers true only when context is the very activity it holds a weak reference
     * to.
     */
    boolean isBoundTo(Context context);


    void onStart();

    void onResume(Context context);

    boolean isPlaying();

    boolean isPaused();

    boolean isMuted();

    boolean isAdPlaying();

    boolean isFullscreen();

    void onComplete();

    void onPause(Context context);

    void onDestroyView();

    Article getArticle();

    String getVideoUrl();

    /**
     * WebVideoPlayer returns -1.
     */
    int getPosition();

    long getCurrentPosition();

    long getBufferedPosition();

    /**
     * Returns true when the player consumed the back press; WebVideoPlayer does so only while
     * fullscreen.
     */
    boolean onBackPressed();

    interface FullscreenListener {
        void onFullscreenChange(boolean fullscreen);
    }

    interface ProgressListener {
        void onProgress(long cur, long dur);
    }

    interface CompleteListener {
        void onCompleteAction();
    }

    interface SeekBarListener {
        void onViewClick(View v);

        boolean onViewLongClick(View v);

        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);

        void onVisibilityChanged(boolean visible);
    }

    interface HideListener {
        void onHide();
    }

    /**
     * Asked once the video has started playing, so the page can preload the videos it shows
     * around it.
     */
    interface PreloadListener {
        void onPreload();
    }

    /**
     * No-op implementation of every SeekBarListener method.
     */
    class SeekBarListenerAdapter implements SeekBarListener {

        @Override
        public void onViewClick(View v) {

        }

        @Override
        public boolean onViewLongClick(View v) {
            // Reports the long click as not handled.
            return false;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onVisibilityChanged(boolean visible) {

        }
    }

}
