/*
 * Plays article videos in an embedded YouTube player view and moves that view between list cells,
 * detail pages and a fullscreen container. The player view, its ready flag and its listener are
 * static, so all controllers share them. Each new controller becomes the listener's owner. Callers
 * bind a container with init or initDetail and then call loadVideo. If the player is not ready,
 * the load waits until onReady. Fullscreen callbacks resize or reparent the view, rotate the
 * activity and forward the change to the VideoPlaybackListener.
 */
package com.ss.android.application.article.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pierfrancescosoffritti.youtubeplayer.AbstractYouTubeListener;
import com.pierfrancescosoffritti.youtubeplayer.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.youtubeplayer.YouTubePlayerView;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.article.ad.inhouse.BaseAd;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.detail.NewDetailActivity;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.params.EventParams2;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;

@SuppressWarnings("deprecation")
public class YouTubeVideoController implements YouTubePlayerFullScreenListener, VideoPlayerController {

    public static final String TAG = YouTubeVideoController.class.getSimpleName();
    public static boolean enabled = true;
    /**
     * Set only by the listener's onReady. Until then, init and loadVideo call initPlayer instead
     * of loading into the player directly.
     */
    private static boolean playerReady;

    /**
     * Created from the application context so it is not tied to one activity. Every bind detaches
     * it from its previous parent before adding it, because a view can have only one parent.
     */
    private static YouTubePlayerView playerView;
    private VideoPlaybackListener videoCallback;
    protected EventParams eventLogger;
    /**
     * The one listener for the shared player; events go to whichever controller set itself as
     * owner most recently.
     */
    private static YouTubePlayerListener playerListener = new YouTubePlayerListener();
    private VideoPlayerController.FullscreenListener callback;
    private WeakReference<Activity> activityRef;
    /**
     * loadVideo sets 1, an ended video sets 2 and release sets 0; isPaused treats 0 as paused.
     */
    protected int playState = 0;
    private int viewWidth;
    private int viewHeight;
    private Article article;
    private boolean playing;
    /**
     * switchingOrientation is true for the whole fullscreen period. switchPending is set on
     * leaving fullscreen and cleared by onComplete or a refused release. isMuted combines both
     * flags with lastSwitchTime.
     */
    private boolean switchingOrientation;
    private boolean switchPending;
    private long lastSwitchTime;
    private String sourceId;
    private String videoType;
    /**
     * Both are in seconds as reported by the player; getBufferedPosition and getCurrentPosition
     * convert them to milliseconds.
     */
    private float durationSeconds;
    private float currentSecond;
    private ViewGroup container;
    private ViewGroup fullScreenContainer;
    /**
     * Stays -1 until init or initDetail copies the layout type. It selects how bindLayout finds
     * the container and how fullscreen is applied.
     */
    private int displayMode = -1;
    private boolean fullScreenFlag;

    /**
     * Re-pointing the shared listener means player events now reach this instance and no longer
     * reach earlier controllers.
     */
    public YouTubeVideoController() {
        playerListener.setOwner(this);
    }

    @Override
    public void init(FragmentActivity activity, VideoLayoutParams params) {
        Logger.d(TAG, "init: " + displayMode + " " + params.type);
        if (!playerReady) {
            initPlayer(activity);
        }
        sourceId = params.category;
        videoType = StringUtils.isEmpty(params.action)?"video":params.action;
        // The tracker is created only once per controller, so it keeps the category, label and
        // type from the first init even when later calls update sourceId and videoType.
        if (videoCallback == null ) {
            videoCallback = VideoPlaybackTracker.create(activity, sourceId, params.label, videoType);
        }
        fullScreenContainer = params.fullscreenContainer;
        displayMode = params.type;
        callback = params.fullscreenListener;
        setActivity(activity);
        bindLayout(params.container);
        playing = false;
        // Skipped while the view does not exist yet; in that case onReady registers the owner once
        // the player is ready.
        if (playerView != null)
            playerView.addFullScreenListener(this);
    }

    @Override
    public void setCompleteListener(CompleteListener listener) {
    }

    @Override
    public void setProgressListener(ProgressListener listener) {

    }

    @Override
    public void initDetail(FragmentActivity activity, VideoLayoutParams params) {
        fullScreenContainer = params.fullscreenContainer;
        displayMode = params.type;
        sourceId = params.category;
        callback = params.fullscreenListener;
        setActivity(activity);
        bindLayout(params.container);
        this.viewWidth = params.container.getWidth();
        this.viewHeight = params.container.getHeight();
        if (playerView.getParent() != null) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
        }
        this.container.addView(playerView);
        ViewUtils.setLayoutSize(playerView, viewWidth, viewHeight);
    }

    private void setActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    private Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    public void bindLayout(ViewGroup layout) {
        // Mode 1 hosts the player in a child of the layout; every other mode in the layout itself.
        switch (displayMode) {
            case 0:
            default:
                container = layout;
                break;
            case 1:
                // The layout's tag must hold the Integer id of the child to use. A null tag fails
                // when it is unboxed, and an id that is not found leaves container null.
                container = (ViewGroup) layout.findViewById((Integer) layout.getTag());
                break;
        }
        Logger.d(TAG, "bindLayout: " + layout);
    }

    @Override
    public VideoPlayerView getPlayerView() {
        return null;
    }

    @Override
    public void loadVideo(Article article, int width, int height, boolean autoPlay, InterceptCallback interceptCallback) {
        Logger.d(TAG, "loadVideo");
        playState = 1;
        viewWidth = width;
        viewHeight = height;
        this.article = article;
        if (!playerReady) {
            initPlayer(getActivity());
        } else {
            playerView.loadVideo(article.mVideo.id, 0);
            playing = true;
        }
        if (playerView.getParent() != null) {
            ((ViewGroup) playerView.getParent()).removeView(playerView);
        }
        container.addView(playerView);
        ViewUtils.setLayoutSize(playerView, viewWidth, viewHeight);
        if (videoCallback != null) {
            // With autoPlay, modes 1, 3, 4 and 5 each report their own reason string; other modes,
            // mode 0 included, report no state change.
            if (autoPlay) {
                if ( displayMode == 1 ) {
                    videoCallback.onPlayerStateChanged(true, "celldisplay");
                } else if ( displayMode == 3) {
                    videoCallback.onPlayerStateChanged(true, "autonext");
                } else if ( displayMode == 4 ) {
                    videoCallback.onPlayerStateChanged(true, "natantcelldisplay");
                } else if ( displayMode == 5 ) {
                    videoCallback.onPlayerStateChanged(true, "natantautonexty");
                }
            } else {
                videoCallback.onPlayerStateChanged(false, null);
            }
            videoCallback.onPlayResumed();
            videoCallback.onUnsupported("unsupport");
        }
    }

    @Override
    public void loadAdVideo(BaseAd ad, boolean autoPlay, int width, int height) {
        // BaseAd videos are always rejected by this controller.
        throw new IllegalArgumentException("don't support ad video");
    }

    /**
     * Creates the shared view once and asks it to initialize with the shared listener. Exceptions
     * are only printed in debug builds. playerReady then stays false, so the next init or
     * loadVideo calls initialize again.
     */
    public static void initPlayer(Activity activity) {
        try {
            if (!playerReady) {
                if (playerView == null) {
                    playerView = new YouTubePlayerView(activity.getApplicationContext());
                    playerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                playerView.initialize(playerListener, true);
            }
        } catch (Exception e) {
            if (Logger.isDebug()) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        if (playerView != null) {
            try {
                playerView.playVideo();
                playing = true;
            } catch (Exception e) {
                if (Logger.isDebug()) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (playerView != null) {
            try {
                playerView.pauseVideo();
                playing = false;
            } catch (Exception e) {
                if (Logger.isDebug()) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public boolean release(boolean force) {
        Logger.d(TAG, "try to release");
        boolean release = false;
        if (playerView != null && container != null) {
            if (isMuted()) {
                Logger.d(TAG, "release failed: " + switchPending + " " + switchingOrientation);
                switchPending = false;
            } else {
                // Progress is read before the pause and before state is cleared, so the tracker
                // gets the last known percent.
                int progress = getProgressPercent();
                try {
                    playerView.pauseVideo();
                    playing = false;
                    playState = 0;
                } catch (Exception e) {
                    if (Logger.isDebug()) {
                        e.printStackTrace();
                    }
                }
                container.removeView(playerView);
                playerView.removeFullScreenListener(this);
                article = null;
                playing = false;
                if (videoCallback != null) {
                    videoCallback.onPlayPaused(progress);
                }
                container = null;
                fullScreenContainer = null;
                eventLogger = null;
                release = true;
            }
        } else {
            release = true;
        }
        return release;
    }


    @Override
    public void onArticleBound(ArticleEventReporter logCallback, Article article) {
        Logger.d(TAG, "setLogCallbackWithArticle");
        if (videoCallback != null) {
            if (logCallback != null && logCallback.getEventParamHelper() != null) {
                eventLogger = new EventParams(logCallback.getEventParamHelper(), YouTubeVideoController.class);
                EventParams2.setItemInfo(eventLogger, article);
                eventLogger.putString("video_site", article.mVideo.site);
                eventLogger.putString("video_type", videoType);
                // The article's duration is multiplied by 1000; for example, 12.5 becomes 12500.0.
                eventLogger.putDouble("article_video_duration" ,article.mVideo.duration * 1000.0);
            }

            videoCallback.onArticleStatistics(logCallback, article, eventLogger);
        }
    }

    @Override
    public void setArticle(Article article) {
    }


    @Override
    public boolean isFullscreen() {
        return fullScreenFlag;
    }

    @Override
    public boolean isPlaying() {
        // Reports false until the shared view exists, whatever the playing flag says.
        return playerView == null ? false : playing;
    }

    @Override
    public boolean isPaused() {
        // After an ended video (playState 2), this is true only if playing has also been cleared.
        return playState == 0 || !playing;
    }

    @Override
    public boolean isAdPlaying() {
        return false;
    }

    @Override
    public Article getArticle() {
        return article;
    }

    @Override
    public String getVideoUrl() {
        return null;
    }

    @Override
    public void onResume(Context context) {

    }

    @Override
    public void onPause(Context context) {
        int progress = getProgressPercent();
        if (isPlaying()) {
            onDestroyView();
        }
        if (videoCallback != null) {
            videoCallback.onPlayPaused(progress);
        }
    }

    @Override
    public void setAutoPlay(boolean autoPlay) {

    }

    @Override
    public void onSizeChanged(int width, int height) {

    }

    /**
     * Consumes back only in fullscreen by asking the player to exit. The player's exit callback
     * then restores the layout and orientation.
     */
    @Override
    public boolean onBackPressed() {
        Logger.d(TAG, "onBackPressed: " + fullScreenFlag);
        boolean back = false;
        if (fullScreenFlag) {
            if (playerView != null) {
                try {
                    playerView.exitFullScreen();
                } catch (Exception e) {
                    if (Logger.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
            back = true;
        }
        return back;
    }

    @Override
    public long getBufferedPosition() {
        // Returns the total duration in milliseconds, not a buffered amount; for example, 212.4
        // seconds gives 212400.
        return (long) (durationSeconds*1000);
    }

    @Override
    public int getPosition() {
        // Returns the display mode copied from the layout params.
        return displayMode;
    }

    @Override
    public long getCurrentPosition() {
        return (long) (currentSecond*1000);
    }

    @Override
    public void onYouTubePlayerEnterFullScreen() {
        Logger.d(TAG, "onYouTubePlayerEnterFullScreen");
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        switch (displayMode) {
            case 0:
                applyFullScreenLayout(true);
                break;
            case 1:
                updateOrientation(true);
                switchContainer(true);
                break;
        }
        fullScreenFlag = true;
        // Keeping switchingOrientation true while in fullscreen makes isMuted true in mode 1, so
        // release is refused for that whole period.
        setSwitchingOrientation(true);
        setSwitchPending(false);
        if (videoCallback != null) {
            videoCallback.onFullscreenChanged(true);
        }
        if (eventLogger != null) {
            eventLogger.putInt("is_fullscreen", 1);
        }
    }

    @Override
    public void onYouTubePlayerExitFullScreen() {
        Logger.d(TAG, "onYouTubePlayerExitFullScreen");
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        switch (displayMode) {
            case 0:
                applyFullScreenLayout(false);
                break;
            case 1:
                updateOrientation(false);
                switchContainer(false);
                break;
        }
        fullScreenFlag = false;
        setSwitchingOrientation(false);
        // Marks a pending switch and stamps the time, so in mode 1 release is refused until the
        // flag is cleared and a second has passed.
        setSwitchPending(true);
        if (videoCallback != null) {
            videoCallback.onFullscreenChanged(false);
        }
        if (eventLogger != null) {
            eventLogger.putInt("is_fullscreen", 0);
        }
    }

    /**
     * Used only in mode 0, and the bound activity must be a NewDetailActivity. Leaving fullscreen
     * restores full width and the height saved in viewHeight.
     */
    private void applyFullScreenLayout(boolean isFullScreen) {
        if (isFullScreen) {
            ViewUtils.setLayoutSize(container, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ViewUtils.setLayoutSize(playerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((NewDetailActivity)getActivity()).setMenuVisible(false);
        } else {
            ViewUtils.setLayoutSize(container, ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
            ViewUtils.setLayoutSize(playerView, ViewGroup.LayoutParams.MATCH_PARENT, viewHeight);
            ((NewDetailActivity)getActivity()).setMenuVisible(true);
        }
    }

    /**
     * Used only in mode 1, and does nothing until both containers are bound. The view is detached
     * from its current parent and re-added, either filling fullScreenContainer or at the saved
     * viewWidth by viewHeight in container.
     */
    private void switchContainer(boolean isFullScreen) {
        if (container == null || fullScreenContainer == null) {
            return;
        }
        if (isFullScreen) {
            if (playerView.getParent() != null && (playerView.getParent() instanceof ViewGroup)) {
                ((ViewGroup) playerView.getParent()).removeView(playerView);
            }
            fullScreenContainer.addView(playerView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            if (playerView.getParent() != null && (playerView.getParent() instanceof ViewGroup)) {
                ((ViewGroup) playerView.getParent()).removeView(playerView);
            }
            container.addView(playerView, viewWidth, viewHeight);
        }
    }

    private void updateOrientation(boolean isFullScreen) {
        if (getActivity() == null || !isFullScreen) {
        }
    }

    private void setSwitchingOrientation(boolean flag) {
        switchingOrientation = flag;
    }

    private void setSwitchPending(boolean flag) {
        // Every change to the pending flag restarts the one-second window that isMuted checks.
        switchPending = flag;
        lastSwitchTime = System.currentTimeMillis();
    }

    // True while a fullscreen switch in cell mode is in progress or happened less than a second ago
    @Override
    public boolean isMuted() {
        // For example, in mode 1, 400 ms after exiting fullscreen this returns true even if
        // switchPending was already cleared.
        return (switchingOrientation || switchPending || (System.currentTimeMillis() - lastSwitchTime) < 1000) && displayMode == 1;
    }

    @Override
    public void onComplete() {
        setSwitchPending(false);
    }

    @Override
    public boolean isBoundTo(Context context) {
        Activity activity = activityRef.get();
        return activity != null && activity == context;
    }


    /**
     * Integer percent of the current position over the duration; for example, 30.5 s of 122 s
     * gives 30500*100/122000 = 25. Returns -1 before the player reports a duration.
     */
    protected int getProgressPercent() {
        long duration = getBufferedPosition();
        return duration!=0 ? (int)(getCurrentPosition()*100/duration) : -1;
    }

    /**
     * Static, so the one player keeps a single listener. It reaches the current controller through
     * owner and ignores events while owner is null.
     */
    public static class YouTubePlayerListener extends AbstractYouTubeListener {
        private YouTubeVideoController owner;


        public void setOwner(YouTubeVideoController owner) {
            this.owner = owner;
        }

        @Override
        public void onReady() {
            if (owner != null) {
                playerView.addFullScreenListener(owner);
                if (owner.article != null) {
                    playerView.loadVideo(owner.article.mVideo.id, 0);
                    owner.playing = true;
                }
                playerReady = true;
            }
        }


        @Override
        public void onStateChange( int state) {
            if (owner != null && playerView != null) {
                if (owner.videoCallback != null) {
                    switch ( state ) {
                        case -1:
                            Logger.d(TAG, "onStateChange: unstarted");
                            break;
                        case 0:
                            Logger.d(TAG, "onStateChange: ended");
                            owner.videoCallback.onPlayStopped();
                            owner.playState = 2;
                            break;
                        case 1:
                            Logger.d(TAG, "onStateChange: playing");
                            owner.videoCallback.onPlayStarted();
                            break;
                        case 2:
                            Logger.d(TAG, "onStateChange: paused");
                            owner.videoCallback.onPlayStopped();
                            break;
                        case 3:
                            Logger.d(TAG, "onStateChange: Buffering");
                            owner.videoCallback.onPlayStopped();
                            break;
                        case 5:
                            Logger.d(TAG, "onStateChange: video cued");
                            break;
                    }
                }
            }
        }

        @Override
        public void onError( int error) {
            if (owner != null) {
                Logger.d(TAG, "onError");
                if (playerView != null && owner.videoCallback != null) {
                    owner.videoCallback.onPlayStopped();
                    switch (error) {
                        case 0:
                            owner.videoCallback.onVideoPlay("Invalid Parameter In Request", null, owner.currentSecond, false);
                            break;
                        case 1:
                            owner.videoCallback.onVideoPlay("HTML 5 Player", null, owner.currentSecond, false);
                            break;
                        case 2:
                            owner.videoCallback.onVideoPlay("Video Not Found", null, owner.currentSecond, false);
                            break;
                        case 3:
                            owner.videoCallback.onVideoPlay("Video Not Playable In Embeded Player", null, owner.currentSecond, false);
                            break;
                    }
                }
            }
        }

        @Override
        public void onCurrentSecond( float second) {
            if (owner != null) {
                owner.currentSecond = second;
            }
        }

        @Override
        public void onVideoDuration( float duration) {
            if (owner != null) {
                Logger.d(TAG, "onVideoDuration: " + duration);
                owner.durationSeconds = duration;
            }
        }
    }



}
