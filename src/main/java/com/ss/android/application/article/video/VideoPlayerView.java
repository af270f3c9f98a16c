/*
 * Describes the view side of a native player: a surface, control overlays, buffering indicator,
 * cover image, progress and title. The owner sets the listeners and the ijk IMediaPlayer it uses.
 * PlayerStateListener reports back when a player is attached and when its size or layout changes;
 * each report carries a MediaPlayerCallback through which an IMediaPlayer is delivered.
 * ControlCallback and RenderSwipeCallback send control actions and swipe-gesture progress to the
 * owner. WebVideoPlayer returns null from getPlayerView, so web-page playback uses none of this.
 */
package com.ss.android.application.article.video;

import android.content.Context;
import android.view.View;

import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.article.ad.inhouse.TimedAd;
import com.ss.android.application.article.article.Article;
import com.ss.android.framework.statistic.params.EventParams;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public interface VideoPlayerView {

    /**
     * cur and dur give position and length; bufPer gives how much is buffered.
     */
    void updateProgress(long cur, long dur, int bufPer);

    void initPlayer(Context context, EventParams eventParamsHelper, ArticleEventReporter adEventReporter);

    /**
     * Called with a MediaPlayerCallback so the listener can receive the created player.
     */
    interface PlayerStateListener {
        void onPlayerAttached(MediaPlayerCallback playerCallback);

        void onPlayerSizeChanged(MediaPlayerCallback playerCallback, int width, int height);

        /**
         * top gives the player's vertical offset alongside the new width and height.
         */
        void onPlayerLayoutChanged(MediaPlayerCallback playerCallback, int width, int height, int top);
    }

    void setPlayerStateListener(PlayerStateListener listener);

    void setSeekBarListener(VideoPlayerController.SeekBarListener listener);

    /**
     * visibility takes a View visibility constant; animate chooses whether the change is animated.
     */
    void setSurfaceVisible(int visibility, boolean animate);

    void loadCover(final String coverUrl, ImageLoader.ImageLoadCallback imageLoadCallback);

    void bindArticle(Article article);

    void bindArticleAutoPlay(Article article, boolean isAutoPlay);

    boolean isControllerShowing();

    boolean isChildOf(View child);

    /**
     * showControllerForLock is passed separately from shown, so the lock state can influence
     * control visibility.
     */
    void setControlsShown(boolean shown, boolean showControllerForLock);

    /**
     * Returns a boolean telling the caller the outcome; the passed listeners and ad receive
     * control events.
     */
    boolean initControls(boolean init, ArticleEventReporter adEventReporter, View.OnClickListener centroControlListener, TimedAd ad, ControlCallback adVideoListener);

    void dismissControls();

    void setBufferingShown(boolean show, boolean animate);

    void setVideoSize(int imageWidth, int imageHeight);

    void setPlayButtonVisible(boolean visible);

    void setBackButtonVisible(boolean visible);

    void setNetworkTipVisible(boolean visible);

    void setMuteVisible(boolean visible);

    void setSeekEnabled(boolean enabled);

    void setLoopEnabled(boolean enabled);

    void setProgressVisible(boolean visible);

    void setTitleVisible(boolean visible);

    void setBottomBarVisible(boolean visible);

    void setLockVisible(boolean visible);

    void setRotationEnabled(boolean enabled);

    void setFullscreenButtonVisible(boolean visible);

    boolean getScreenOn();

    View getView();

    void setDuration(long duration);

    interface MediaPlayerCallback {
        void onPlayerCreated(IMediaPlayer player);
    }

    interface ControlCallback {
        void onAction();
    }

    /**
     * Reports a swipe on the render surface: its start, whether its indicator shows, and the
     * current and target positions.
     */
    interface RenderSwipeCallback {
        void onSwipeStart();

        void onSwipeVisibility(boolean visible);

        /**
         * position and target let the owner show where the seek would land.
         */
        void onSwipeProgress(boolean show, int position, int target);
    }

    void setIMediaPlayer(IMediaPlayer player);

    void setRenderSwipeCallback(RenderSwipeCallback callback);

    void setTitle(String trimTitle);

    void setVideoBackgroundColor(int colorId);

    void setVideoFullscreenBtn(boolean controllerFullscreen);

    void setVideoOritation(boolean fullscreen);
}
