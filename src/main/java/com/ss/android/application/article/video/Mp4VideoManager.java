/*
 * Drives playback of one in-house ad video at a time. loadAdVideo resolves a play URL, either
 * directly or through VideoPlayInfoLoader, and can rewrite it to the local cache proxy; the player
 * is then created and prepared once both the URL and the render view's surface exist, whichever
 * arrives last. IMediaPlayer callbacks (onPrepared, onInfo, onCompletion, onError) advance the
 * shared playerState integer and update the render view, the stats listener and the ad event
 * reporter. Fullscreen is entered from a button, the back key or the orientation sensor: sensor
 * targets are debounced through handler message 1 and applied by switchFullscreen, which moves the
 * render view between the inline and fullscreen containers. init must run before loadAdVideo
 * because it creates the render view, and release tears everything down so that init is needed
 * again.
 */
package com.ss.android.application.article.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ss.android.ad.model.AdClickEvent;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.config.Refreshable;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.article.ad.AdConfigs;
import com.ss.android.application.article.ad.AdController;
import com.ss.android.application.article.ad.inhouse.BaseAd;
import com.ss.android.application.article.ad.view.AdViewHelper;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.video.bitrate.BitRateManager;
import com.ss.android.application.article.video.bitrate.FileSizeProvider;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.setting.DebugSettings;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.network.threadpool.BackgroundTask;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;
import com.ralvotix.proxyserver.CacheManager;
import com.ralvotix.proxyserver.Preloader;
import com.ralvotix.proxyserver.ProxyListener;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import rx.Subscriber;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Plays in-house ad videos with an IMediaPlayer and renders them into a VideoPlayerView.
 */
public class Mp4VideoManager implements Refreshable, VideoPlayerController, WeakHandler.IHandler,
        IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnVideoSizeChangedListener {
    protected static String TAG = Mp4VideoManager.class.getSimpleName();
    // error count per player type, used to fall back to another player
    public static Map<Integer, Integer> typeRetryCounts = new ArrayMap<>();
    /**
     * Shared proxy callbacks. Cache reports are reposted on the default EventBus as
     * VideoPlayerManager.CacheHitEvent, and per-request throughput samples go to BitRateManager;
     * finished-request and log callbacks do nothing.
     */
    protected static ProxyListener statsListener = new ProxyListener() {
        @Override
        public void onRequestFinished(IOException e, int httpCode, long bytesLoaded, long requestTime, String url, String ip, String ssCache, String xTcCache) {
        }

        @Override
        public void onCacheInfo(String url, boolean alive, int duration, int current, int bytesLoad, int percent, String netType) {
            EventBus.getDefault().post(new VideoPlayerManager.CacheHitEvent(url, alive, duration, current, bytesLoad, percent, netType));
        }

        @Override
        public void onLog(JSONObject json) {
        }

        @Override
        public void onBytesLoaded(String url, int bytesLoaded, long requestTime) {
            if (BitRateManager.getInstance().isAvailable() && bytesLoaded > 0 && requestTime > 0) {
                // Converts the sample to bits per second. For example, 250000 bytes in 500 ms is
                // 2,000,000 bits over 0.5 s, which is 4,000,000. The guard above keeps requestTime
                // from being zero, so there is no division by zero.
                BitRateManager.getInstance().recordSpeed((bytesLoaded * 8.0D) / ((double) requestTime / 1000D), bytesLoaded);
            }
        }
    };
    /**
     * Answers the preloaded and total size for a cache key straight from the Preloader singleton.
     */
    protected static FileSizeProvider fileSizeProvider = new FileSizeProvider() {
        @Override
        public long getPreloadedSize(String key) {
            return Preloader.getInstance().getCachedSize(key);
        }

        @Override
        public long getTotalSize(String key) {
            return Preloader.getInstance().getTotalSize(key);
        }
    };
    /**
     * handleMsg and every sender use the literal numbers rather than these fields: 1 applies a
     * pending orientation, 2 hides the progress bar, and 3 shows the title and reports the
     * controls as visible.
     */
    protected final int MSG_HIDE_PROGRESS = 1;
    protected final int MSG_HIDE_CONTROLS = 2;
    protected final int MSG_SHOW_CONTROLS = 3;
    protected final int MSG_PLAY_COMPLETE = 3;
    protected View loadingView;
    protected Article article;
    private BaseAd adArticle;
    protected VideoPlayerController.FullscreenListener stateListener;
    protected VideoPlayerController.SeekBarListener controlListener;
    protected ViewGroup fullscreenContainer;
    protected ViewGroup container;
    protected String videoId;
    protected String videoTitle;
    protected String sourceTag;
    protected String videoCategory;
    protected String sourceUrl;
    protected String playUrl;
    protected int videoType;
    /**
     * Refreshed every 500 ms by progressTicker and reset to 0 by release; onError reads it to tell
     * whether anything has played yet.
     */
    private long currentPosition;
    /**
     * Only ever grows through onBufferingUpdate, and is reset to 0 in release.
     */
    protected int bufferedPercent;
    protected int viewWidth;
    protected int viewHeight;
    /**
     * switchFullscreen stamps this when leaving fullscreen. isMuted is true for 2000 ms after that
     * stamp, and onComplete sets it back to 0 to end the window early.
     */
    protected long lastBackgroundTime;
    /**
     * Reacts to surface lifecycle events from the render view. When a surface becomes usable, the
     * holder is stored and the player is prepared at most once per surface, and only if playUrl is
     * already valid. Otherwise onPlayUrlLoaded performs the prepare when the URL arrives later.
     */
    protected VideoPlayerView.PlayerStateListener surfaceListener = new VideoPlayerView.PlayerStateListener() {
        @Override
        public void onPlayerSizeChanged(VideoPlayerView.MediaPlayerCallback holder, int width, int height) {
            Logger.d(Mp4VideoManager.TAG, "onSurfaceCreated");
            Mp4VideoManager.this.surfaceHolder = holder;
            // surfaceBound stops a second prepare on the same surface; it is cleared when the
            // holder goes away and in release.
            if (!Mp4VideoManager.this.surfaceBound && AppUtils.isValidUrl(Mp4VideoManager.this.playUrl)) {
                Mp4VideoManager.this.preparePlayer(Mp4VideoManager.this.mediaPlayerl, holder);
                Mp4VideoManager.this.surfaceBound = true;
            }

        }

        @Override
        public void onPlayerLayoutChanged(VideoPlayerView.MediaPlayerCallback holder, int width, int height, int changeType) {
            Logger.d(Mp4VideoManager.TAG, "onSurfaceChanged");
        }

        @Override
        public void onPlayerAttached(VideoPlayerView.MediaPlayerCallback holder) {
            Logger.d(Mp4VideoManager.TAG, "onSurfaceDestroyed");
            // Dropping the holder and surfaceBound means the next surface callback binds the
            // player to the new surface through preparePlayer.
            Mp4VideoManager.this.surfaceHolder = null;
            Mp4VideoManager.this.surfaceBound = false;
        }
    };
    /**
     * Created in init by createStatsReporter and set to null in release; it is null when the
     * activity was already gone at init time, so most uses check it first.
     */
    protected VideoPlaybackListener statsReporter;
    /**
     * Built per ad in loadAdVideo from the ad and the initial sound and control flags. It receives
     * the ad's play, autoplay, pause, drag, over and break events.
     */
    private VideoStatsReporter adController;
    protected VideoPlayerController.InterceptCallback playerListener;
    /**
     * Null until openVideo builds a player, and set back to null by retry and release.
     */
    protected IMediaPlayer mediaPlayerl;
    /**
     * Position captured when a seek-bar drag starts, compared with the drop position to report the
     * seek as Forward or Backward.
     */
    private long lastSeekPosition = 0L;
    private long lastStartTime = 0L;
    /**
     * Set by onStart only when replaying after completion (state 7). It is cleared by onCompletion
     * and by the next buffering start, so that first buffering is not reported.
     */
    protected boolean started = false;
    /**
     * Set when a user drag ends; the next buffering start reports origin 1 and then clears the
     * flag.
     */
    protected boolean seeking = false;
    protected boolean surfaceBound = false;
    protected boolean pendingBuffering = false;
    /**
     * Handles clicks and seek-bar events coming from the render view. Every event is also
     * forwarded to controlListener when one is set.
     */
    protected VideoPlayerController.SeekBarListener renderListener = new VideoPlayerController.SeekBarListenerAdapter() {
        @Override
        public void onViewClick(View v) {
            if(v.getId() == R.id.fullscreen_btn) {
                // The pending-click flags make the orientation listener wait until the device
                // physically matches the new orientation before it resumes sensor-driven
                // switching. When leaving, the current rotation is remembered so the listener
                // knows which landscape the screen was in.
                if(!Mp4VideoManager.this.isFullscreen()) {
                    Mp4VideoManager.this.fullscreenClickPending = true;
                } else {
                    Mp4VideoManager.this.normalClickPending = true;
                    Mp4VideoManager.this.clickOrientation = Mp4VideoManager.this.getWindowRotation();
                }

                // Drops any queued sensor orientation (message 1) so that a delayed sensor change
                // cannot undo the click.
                Mp4VideoManager.this.handler.removeMessages(1);
                Mp4VideoManager.this.pendingOrientation = -1;
                Mp4VideoManager.this.setFullscreenMode(!Mp4VideoManager.this.fullscreen);
            } else if(v.getId() == R.id.pause_video) {
                // The pause button toggles playback: onDestroyView pauses a playing video and
                // onStart resumes it.
                if(Mp4VideoManager.this.isPlaying()) {
                    Mp4VideoManager.this.onDestroyView();
                } else {
                    Mp4VideoManager.this.onStart();
                }
            } else if(v.getId() == R.id.error_retry) {
                Mp4VideoManager.this.retry();
            } else if(v.getId() == R.id.sound_enable) {
                Mp4VideoManager.this.toggleSound();
            } else if(v.getId() == R.id.video_back) {
            } else if(v.getId() == R.id.video_fullscreen_back) {
                if(Mp4VideoManager.this.isFullscreen()) {
                    Mp4VideoManager.this.handler.removeMessages(1);
                    Mp4VideoManager.this.pendingOrientation = -1;
                    Mp4VideoManager.this.normalClickPending = true;
                    Mp4VideoManager.this.clickOrientation = Mp4VideoManager.this.getWindowRotation();
                    Mp4VideoManager.this.setFullscreenMode(false);
                }
            } else if(v.getId() == R.id.root_view && Mp4VideoManager.this.renderView != null && Mp4VideoManager.this.showFullscreenButton && Mp4VideoManager.this.renderView instanceof AdRenderView) {
                ((AdRenderView)Mp4VideoManager.this.renderView).updateControlsVisibility();
            }

            if(Mp4VideoManager.this.controlListener != null) {
                Mp4VideoManager.this.controlListener.onViewClick(v);
            }

        }

        @Override
        public boolean onViewLongClick(View v) {
            return Mp4VideoManager.this.controlListener != null?Mp4VideoManager.this.controlListener.onViewLongClick(v):false;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(Mp4VideoManager.this.controlListener != null) {
                Mp4VideoManager.this.controlListener.onProgressChanged(seekBar, progress, fromUser);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // getBufferedPosition returns the player's duration, so the bar's progress is read as
            // thousandths. With a 30000 ms video and progress 250, this gives 7500 ms.
            Mp4VideoManager.this.lastSeekPosition = Mp4VideoManager.this.getBufferedPosition() * (long)seekBar.getProgress() / 1000L;
            if(Mp4VideoManager.this.controlListener != null) {
                Mp4VideoManager.this.controlListener.onStartTrackingTouch(seekBar);
            }

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            long progress = Mp4VideoManager.this.getBufferedPosition() * (long)seekBar.getProgress() / 1000L;
            Mp4VideoManager.this.seekTo(progress);
            // Forward when the drop position lies after the position recorded at drag start.
            // onSeekEvent only tells the ad reporter that the bar was dragged.
            Mp4VideoManager.this.onSeekEvent(new ArticleEvents.VideoSeek(), Mp4VideoManager.this.isFullscreen(), progress > Mp4VideoManager.this.lastSeekPosition?"Forward":"Backward", false);
            if(Mp4VideoManager.this.controlListener != null) {
                Mp4VideoManager.this.controlListener.onStopTrackingTouch(seekBar);
            }

            // Marks the buffering that follows this seek so onInfo reports it with origin 1.
            Mp4VideoManager.this.seeking = true;
        }
    };
    protected VideoPlayerView.MediaPlayerCallback surfaceHolder;
    /**
     * Pushes position, duration and buffered percent to the render view and the progress listener,
     * then reschedules itself every 500 ms on the main handler. onStart posts it; onDestroyView,
     * onCompletion, onError and release remove it. Any exception ends the run silently, and if it
     * happens before postDelayed, no further tick is scheduled.
     */
    protected Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            try {
                Mp4VideoManager.this.currentPosition = Mp4VideoManager.this.getCurrentPosition();
                long duration = Mp4VideoManager.this.getBufferedPosition();
                if(Mp4VideoManager.this.renderView != null) {
                    Mp4VideoManager.this.renderView.updateProgress(Mp4VideoManager.this.currentPosition, duration, Mp4VideoManager.this.bufferedPercent);
                }

                Mp4VideoManager.this.handler.postDelayed(this, 500L);
                if(Mp4VideoManager.this.progressListener != null) {
                    Mp4VideoManager.this.progressListener.onProgress(Mp4VideoManager.this.currentPosition, duration);
                }
            } catch (Exception e) {
            }

        }
    };
    /**
     * Main-looper handler that delivers messages to handleMsg; the orientation debounce and the
     * timed progress hiding both use it.
     */
    protected WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);
    protected WeakReference<Activity> activityRef;
    protected WeakReference<ArticleEventReporter> appRef;
    protected VideoPlayerView renderView;
    protected AdController adInfo;
    /**
     * Playback state shared by all methods: 0 initial or released, 1 ad loaded, 2 preparing, 3
     * prepared, 4 started, 5 first frame handled, 6 paused, 7 completed, -1 error.
     * isInPlaybackState treats 3 to 7 as playable.
     */
    protected int playerState = 0;
    protected boolean fullscreen = false;
    protected boolean soundEnabled = true;
    /**
     * True on API 17 and above, where the first frame is detected by
     * MEDIA_INFO_VIDEO_RENDERING_START in onInfo; below that, onPrepared does the same first-frame
     * setup directly.
     */
    protected boolean nativeRenderStart;
    /**
     * Makes the first-frame setup run once per load. retry and release clear it, and release uses
     * it to choose between reporting a pause and reporting a finish.
     */
    protected boolean adShown = false;
    protected boolean statSent = false;
    private boolean showFullscreenButton = false;
    /**
     * Holds a setAutoPlay(true) request made before the player exists. openVideo applies it as a
     * mute for player type 2; onPrepared applies it for the other types.
     */
    protected boolean pendingStart = false;
    /**
     * Comes from loadAdVideo's autoPlay argument. Autoplayed ads start muted, since soundEnabled
     * is set to its opposite.
     */
    protected boolean autoStart = false;
    /**
     * Copied from the layout type; mode 5 together with a configured delay makes the progress bar
     * hide itself after the first frame.
     */
    protected int layoutMode = -1;
    protected boolean orientationEnabled = false;
    /**
     * The type PlayerSelector actually produced, which may differ from the one requested. Type 2
     * gets special handling: no setVideoSize, the mute is applied before prepare, no start
     * straight after prepare, and an error is routed into onCompletion. release resets it to 1.
     */
    protected int playerType = 1;
    protected EventParams statisticsHelper = null;
    protected VideoPlayerController.CompleteListener completeListener;
    protected VideoPlayerController.ProgressListener progressListener;
    /**
     * Set when playback is paused by a rebind, by onPause, or by returning to portrait with an
     * autoplay inline ad. onResume and preparePlayer resume playback and clear it.
     */
    protected boolean pendingPlay = false;
    private boolean completeLayoutClickable;
    private boolean showControls;
    private Subscriber<String> preloadSubscription;
    private Subscriber<?> subscription;
    private OrientationEventListener orientationListener;
    /**
     * While either click flag is set, the orientation listener only checks whether the sensor
     * target matches the current rotation; a match clears the flags. clickOrientation is the
     * window rotation at the moment of leaving fullscreen, and pendingOrientation is the debounced
     * target waiting for message 1, with -1 meaning none.
     */
    private boolean fullscreenClickPending = false;
    private boolean normalClickPending = false;
    private int clickOrientation = -1;
    private int pendingOrientation = -1;

    /**
     * Registers with AppCore as a Refreshable; refresh itself does nothing.
     */
    public Mp4VideoManager() {
        this.nativeRenderStart = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
        AppCore.getInstance().addRefreshable(this);
    }

    @Override
    public void loadVideo(Article model, int width, int height, boolean onlyWifi, VideoPlayerController.InterceptCallback callback) {
        // Article videos are rejected outright; only ads are played, through loadAdVideo.
        throw new IllegalArgumentException("don't support article video");
    }

    @Override
    public void loadAdVideo(BaseAd ad, boolean autoPlay, int width, int height) {
        // Ads without video, or ads that are not in-house, are ignored and leave every field
        // unchanged.
        if(ad != null && ad.hasVideo() && AdViewHelper.isInhouseAd((AdClickEvent)ad)) {
            this.adArticle = ad;
            this.playerState = 1;
            this.viewWidth = width;
            this.viewHeight = height;
            // Autoplay means the ad starts muted; a user-started ad plays with sound.
            this.soundEnabled = !autoPlay;
            this.autoStart = autoPlay;
            // Built after soundEnabled is set, so the reporter's initial sound state matches what
            // the player will use.
            this.adController = new VideoStatsReporter(ad, this.soundEnabled, this.showControls);
            Activity hostActivity = this.activityRef != null?this.activityRef.get():null;
            // Without a live activity the load stops here, with playerState already at 1 and
            // nothing bound. The other branch needs init to have created renderView first.
            if(hostActivity == null) {
                Logger.e(TAG, "activity is null when loadView");
            } else {
                // The completion layout shows icon style 0 for app ads and 1 for others, and the
                // button carries the ad's call to action.
                if(this.renderView instanceof AdRenderView) {
                    ((AdRenderView)this.renderView).setCompleteIconStyle(ad.isAppAd()?0:1);
                    ((AdRenderView)this.renderView).setCompleteButtonText(ad.getCallToAction());
                }

                this.videoTitle = ad.getTitle();
                this.renderView.setTitle(this.videoTitle);
                ViewUtils.setVisibility(this.loadingView, View.GONE);
                // Attaches the render view to the inline container at viewWidth by viewHeight, or
                // full size when in fullscreen.
                this.bindToLayout(this.container);
                if(this.statsReporter != null) {
                    if(ad.getVideoInfo() != null) {
                        this.statsReporter.onPlayFailed(ad.getVideoInfo().url);
                    }

                    this.statsReporter.onUnsupported("unsupport");
                }

                this.videoId = ad.getVideoId();
                this.renderView.loadCover(ad.getImageUrl(), null);
                // Only resolves the play URL. The player is prepared later, once a surface exists.
                this.loadAdVideo(ad);
            }
        }

    }

    /**
     * Only the ad reporter is told that the seek bar was dragged.
     */
    private void onSeekEvent(BaseEvent event, boolean fullScreen, String direction, boolean queryParams) {
        if(this.adController != null) {
            this.adController.onDragBar();
        }

    }

    /**
     * Message 1 applies the debounced orientation and clears it in either case. Message 2 hides
     * the progress bar after the configured delay. Message 3 shows the title and reports the
     * controls as visible.
     */
    @Override
    public void handleMsg(Message msg) {
        if(msg.what == 1) {
            if(this.pendingOrientation != -1) {
                this.applyOrientation(this.pendingOrientation);
            }

            this.pendingOrientation = -1;
        } else if(msg.what == 2) {
            if(this.renderView != null) {
                this.renderView.setProgressVisible(false);
            }
        } else if(msg.what == 3 && this.renderView != null) {
            this.renderView.setTitleVisible(true);
            if(this.controlListener != null) {
                this.controlListener.onVisibilityChanged(true);
            }
        }

    }

    // creates the player when there is none yet, otherwise attaches the surface to it
    protected void preparePlayer(IMediaPlayer player, VideoPlayerView.MediaPlayerCallback surface) {
        // With no player, openVideo builds and prepares one. With an existing player, which
        // happens when the surface was recreated, the new surface is attached and playback resumes
        // only if the page is resumed and pendingPlay was set. Any exception puts the manager in
        // the error state -1.
        try {
            if(player == null) {
                this.openVideo();
                if(this.statsReporter != null) {
                    this.statsReporter.onPlayResumed();
                }
            } else {
                this.attachSurface(player, surface);
                AbsActivity activity = null;
                if(this.activityRef != null) {
                    // The host must be an AbsActivity. Any other activity throws a
                    // ClassCastException here, which the catch below turns into state -1.
                    activity = (AbsActivity) this.activityRef.get();
                }

                boolean pageActive = activity != null && activity.isPageResumed();
                Logger.d(TAG, "pageActive: " + pageActive + " pendingPlay " + this.pendingPlay);
                if(surface != null && pageActive && this.pendingPlay) {
                    this.onStart();
                    this.pendingPlay = false;
                }
            }
        } catch (Exception e) {
            this.playerState = -1;
            Logger.e(TAG, e.getMessage());
        }

    }

    /**
     * A null surface detaches the display from the player; otherwise the surface callback binds
     * the player to itself. A null player makes this do nothing.
     */
    private void attachSurface(IMediaPlayer simpleMediaPlayer, VideoPlayerView.MediaPlayerCallback surface) {
        if(simpleMediaPlayer != null) {
            if(surface == null) {
                simpleMediaPlayer.setDisplay(null);
            } else {
                surface.onPlayerCreated(simpleMediaPlayer);
            }
        }

    }

    /**
     * Clamps the requested type to 0..3. Type 3 is returned unchanged. Any other type walks down
     * toward 1 and returns the first type with fewer than 3 recorded errors, or 0 when all are
     * exhausted. For example, a request for 2 with counts {2:3, 1:1} gives 1, and with {2:3, 1:3}
     * it gives 0; a request for 0 skips the loop.
     */
    protected int pickPlayerType(int type) {
        if(type < 0 || type > 3) {
            type = 0;
        }

        if(type != 3) {
            for(int i = type; i > 0; --i) {
                Integer count = typeRetryCounts.get(i);
                if(count == null || count.intValue() < 3) {
                    return i;
                }
            }

            type = 0;
        }

        return type;
    }

    /**
     * Called after a successful completion, so a type that plays through is back to its full error
     * budget.
     */
    protected void removeTypeRetry(int type) {
        if(typeRetryCounts.containsKey(type)) {
            typeRetryCounts.remove(Integer.valueOf(type));
        }

    }

    /**
     * A missing or negative count is treated as 0 before adding one, so the first error stores 1.
     */
    protected void incrementTypeRetry(int type) {
        Integer count = typeRetryCounts.get(type);
        count = count != null && count.intValue() >= 0?count:Integer.valueOf(0);
        typeRetryCounts.put(type, count.intValue() + 1);
    }

    /**
     * The configured player type goes through the error fallback unless the debug switch forces a
     * type, which bypasses it. Async preparation is used if either the debug flag or the app
     * config asks for it.
     */
    protected void openVideo() {
        try {
            int type = AppCore.getInstance().getMediaPlayerType();
            if(DebugSettings.getInstance().isMediaplayerSwitch()) {
                type = DebugSettings.getInstance().getMediaplayerType();
                Logger.d(TAG, "DEBUG MediaPlayer Type " + type);
            } else {
                type = this.pickPlayerType(type);
                Logger.d(TAG, "MediaPlayer Type " + type);
            }

            boolean async = DebugSettings.getInstance().isUseAsyncMediaplayer() || AppCore.getInstance().isVideoAsyncPlayer();

            try {
                this.mediaPlayerl = this.createPlayer(async, type);
            } catch (UnsatisfiedLinkError e) {
                this.mediaPlayerl = this.createPlayer(async, 0);
            }

            // Listeners are registered before setDataSource and prepareAsync so that no prepared,
            // error or info callback is missed.
            this.mediaPlayerl.setOnPreparedListener(this);
            this.mediaPlayerl.setOnCompletionListener(this);
            this.mediaPlayerl.setOnErrorListener(this);
            this.mediaPlayerl.setOnInfoListener(this);
            this.mediaPlayerl.setOnBufferingUpdateListener(this);
            this.mediaPlayerl.setOnSeekCompleteListener(this);
            this.mediaPlayerl.setOnVideoSizeChangedListener(this);
            this.attachSurface(this.mediaPlayerl, this.surfaceHolder);
            this.mediaPlayerl.setDataSource(this.playUrl);
            // Player type 2 takes the pending autoplay mute before preparing; onPrepared does the
            // same for the other types.
            if(this.pendingStart && this.playerType == 2) {
                this.setMuted(true);
                this.pendingStart = false;
            }

            this.mediaPlayerl.prepareAsync();
            // Stays at 2 until onPrepared moves it to 3. Any exception in this method leaves state
            // -1 and no prepare in flight.
            this.playerState = 2;
        } catch (Exception e) {
            this.playerState = -1;
            e.printStackTrace();
        }

    }

    /**
     * Records the type PlayerSelector really produced and reports it to statsReporter.
     * statsReporter must be non-null here; otherwise the NullPointerException is caught by
     * openVideo and becomes state -1.
     */
    protected IMediaPlayer createPlayer(boolean async, int type) {
        Activity activity = null;
        if(this.activityRef != null) {
            activity = this.activityRef.get();
        }

        PlayerHolder holder = PlayerSelector.getInstance().createPlayer(activity, async, type);
        this.playerType = holder.type;
        IMediaPlayer player = holder.player;
        this.statsReporter.onDurationChanged(this.playerType);
        return player;
    }

    /**
     * Returns a no-op callback while the activity is alive and null otherwise, which disables
     * stats for this session.
     */
    protected VideoPlaybackListener createStatsReporter(String sourceTag, String statsExtra) {
        Activity activity = null;
        if(this.activityRef != null) {
            activity = this.activityRef.get();
        }

        return activity != null?new NoOpVideoCallback():null;
    }

    /**
     * A valid direct URL is used at once. Otherwise the URL is resolved asynchronously, and the
     * subscription is kept so release can unsubscribe a lookup that is still pending. Missing or
     * unavailable video info goes straight to the failure path with an IllegalArgumentException.
     */
    private void loadAdVideo(BaseAd ad) {
        if(ad != null && ad.getVideoInfo() != null && ad.getVideoInfo().isAvailable()) {
            final String adKey = ad.getVideoId();
            String directUrl = ad.getVideoInfo().url;
            if(AppUtils.isValidUrl(directUrl)) {
                this.onPlayUrlLoaded(directUrl, adKey, null);
            } else {
                this.preloadSubscription = new Subscriber<String>() {
                    @Override
                    public void onNext(String url) {
                        this.handleUrl(url);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    // A failed lookup re-enables rotation, hides the controls and reports through
                    // the same failure path as an invalid URL.
                    @Override
                    public void onError(Throwable e) {
                        if(Mp4VideoManager.this.renderView != null) {
                            Mp4VideoManager.this.renderView.setRotationEnabled(true);
                        }

                        if(Mp4VideoManager.this.controlListener != null) {
                            Mp4VideoManager.this.controlListener.onVisibilityChanged(false);
                        }

                        Mp4VideoManager.this.onPlayUrlLoaded(null, null, e);
                    }

                    public void handleUrl(String url) {
                        Mp4VideoManager.this.onPlayUrlLoaded(url, adKey, null);
                    }
                };
                VideoPlayInfoLoader.loadPlayInfo(ad.getVideoInfo()).subscribe(this.preloadSubscription);
            }
        } else {
            this.onPlayUrlLoaded(null, null, new IllegalArgumentException("invalid video ad"));
        }

    }

    @Deprecated
    protected void showCover(VideoPlayerView surfaceView, String videoId) {
    }

    /**
     * Does nothing unless both the render view and the stats listener exist, which is the case
     * after init with a live activity and before release. sourceUrl keeps the original URL;
     * playUrl is the cache-proxy URL, keyed by the video id, whenever the video cache switch is
     * on.
     */
    protected void onPlayUrlLoaded(String url, String videoId, Throwable e) {
        if(this.renderView != null && this.statsReporter != null) {
            this.statsReporter.onPlayFailed(url);
            if(AppUtils.isValidUrl(url)) {
                this.sourceUrl = url;
                if(AppCore.getInstance().isVideoCacheSwitch()) {
                    this.playUrl = CacheManager.getInstance().getProxyUrl(videoId, url);
                } else {
                    this.playUrl = url;
                }

                // Prepares right away only if no surface has been bound yet and the view reports
                // its controller showing; otherwise the surface callback performs the prepare.
                if(!this.surfaceBound && this.renderView != null && this.renderView.isControllerShowing()) {
                    this.preparePlayer(this.mediaPlayerl, this.surfaceHolder);
                    this.surfaceBound = true;
                }
            } else {
                this.renderView.setRotationEnabled(true);
                if(this.controlListener != null) {
                    this.controlListener.onVisibilityChanged(false);
                }

                // With network available the failure is reported as a decrypt error, with the
                // exception message when there is one. Without network it is reported as a network
                // error and the video background is recolored.
                if(NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                    this.statsReporter.onPlayFailed("Decrypt Error" + (e != null ? ": " + e.getMessage() : ""));
                } else {
                    this.statsReporter.onPlayFailed("Network Error");
                    this.renderView.setVideoBackgroundColor(R.color.ssxinmian5);
                }
            }

        }
    }

    /**
     * Must precede loadAdVideo. It builds a fresh render view, wires both listeners into it, and
     * copies the layout parameters; an empty category makes videoCategory fall back to "video".
     */
    @Override
    public void init(FragmentActivity activity, VideoLayoutParams param) {
        this.activityRef = new WeakReference<>(activity);
        this.adInfo = param.adController;
        this.renderView = this.createRenderView(BaseApplication.getInstance());
        this.renderView.setPlayerStateListener(this.surfaceListener);
        this.renderView.setSeekBarListener(this.renderListener);
        this.container = param.container;
        this.loadingView = param.controlsView;
        this.fullscreenContainer = param.fullscreenContainer;
        this.stateListener = param.fullscreenListener;
        this.videoType = param.type;
        this.renderView.setSurfaceVisible(this.videoType, this.fullscreen);
        // isLiveStream is always false, so controls are shown only in fullscreen.
        this.renderView.setControlsShown(this.isLiveStream() || this.isFullscreen(), this.isFullscreen());
        this.sourceTag = param.category;
        this.videoCategory = StringUtils.isEmpty(param.category)?"video":param.category;
        this.controlListener = param.seekBarListener;
        this.statsReporter = this.createStatsReporter(this.sourceTag, param.label);
        this.article = null;
        this.layoutMode = param.type;
        this.orientationEnabled = param.landscapeEnabled;
        this.showFullscreenButton = param.inlinePlay;
        this.showControls = param.showControls;
        this.completeLayoutClickable = param.showCompleteLayout;
        if(this.renderView instanceof AdRenderView) {
            ((AdRenderView)this.renderView).setSoundVisible(!this.showFullscreenButton);
            ((AdRenderView)this.renderView).setCompleteLayoutBgClickable(this.completeLayoutClickable);
            ((AdRenderView)this.renderView).setTitleHidden(!param.showTitle);
        }

    }

    @Override
    public void setCompleteListener(VideoPlayerController.CompleteListener callback) {
        this.completeListener = callback;
    }

    @Override
    public void setProgressListener(VideoPlayerController.ProgressListener interval) {
        this.progressListener = interval;
    }

    /**
     * Moves an existing session to a new layout and then unmutes it through setAutoPlay(false).
     */
    @Override
    public void initDetail(FragmentActivity activity, VideoLayoutParams param) {
        this.updateFromArguments(activity, param);
        this.setAutoPlay(false);
    }

    /**
     * Runs only while a render view exists. It reuses the current player, so playback carries over
     * to the new container. The inline size is read from the container now, which is 0 by 0 if the
     * container has not been laid out yet.
     */
    protected void updateFromArguments(FragmentActivity activity, VideoLayoutParams param) {
        if(this.renderView != null) {
            this.activityRef = new WeakReference<>(activity);
            this.adInfo = param.adController;
            this.container = param.container;
            this.fullscreenContainer = param.fullscreenContainer;
            this.stateListener = param.fullscreenListener;
            this.videoType = param.type;
            this.sourceTag = param.category;
            this.controlListener = param.seekBarListener;
            this.viewWidth = this.container.getWidth();
            this.viewHeight = this.container.getHeight();
            this.orientationEnabled = param.landscapeEnabled;
            this.showFullscreenButton = param.inlinePlay;
            this.completeLayoutClickable = param.showCompleteLayout;
            this.showControls = param.showControls;
            // Reports the current progress percentage, which is -1 when no duration is known.
            if(this.statsReporter != null) {
                this.statsReporter.onSeek(this.getProgressPercent());
            }

            // The old loading view is made visible again before it is swapped out, and the new one
            // is hidden behind the video.
            ViewUtils.setVisibility(this.loadingView, View.VISIBLE);
            this.loadingView = param.controlsView;
            ViewUtils.setVisibility(this.loadingView, View.GONE);
            this.bindToLayout(this.container);
            if(this.renderView instanceof AdRenderView) {
                ((AdRenderView)this.renderView).setSoundVisible(!this.showFullscreenButton);
                ((AdRenderView)this.renderView).setCompleteLayoutBgClickable(this.completeLayoutClickable);
                ((AdRenderView)this.renderView).setTitleHidden(!param.showTitle);
            }

            // Posted so that it runs after the new container's layout. It resizes the video
            // (except for type 2), restores surface and control visibility, and replaces the
            // orientation listener with one bound to the new activity.
            this.container.post(new Runnable() {
                @Override
                public void run() {
                    if(Mp4VideoManager.this.renderView != null && Mp4VideoManager.this.mediaPlayerl != null) {
                        if(Mp4VideoManager.this.playerType != 2) {
                            Mp4VideoManager.this.renderView.setVideoSize(Mp4VideoManager.this.mediaPlayerl.getVideoWidth(), Mp4VideoManager.this.mediaPlayerl.getVideoHeight());
                        }

                        Mp4VideoManager.this.renderView.setSurfaceVisible(Mp4VideoManager.this.videoType, Mp4VideoManager.this.fullscreen);
                        Mp4VideoManager.this.renderView.setControlsShown(Mp4VideoManager.this.isLiveStream() || Mp4VideoManager.this.isFullscreen(), Mp4VideoManager.this.isFullscreen());
                        Mp4VideoManager.this.renderView.setLoopEnabled(false);
                        if(Mp4VideoManager.this.videoType == 0) {
                            Mp4VideoManager.this.renderView.setPlayButtonVisible(true);
                        }

                        Mp4VideoManager.this.renderView.setBufferingShown(!Mp4VideoManager.this.isPlaying(), false);
                        if(Mp4VideoManager.this.orientationListener != null) {
                            Mp4VideoManager.this.orientationListener.disable();
                        }

                        Mp4VideoManager.this.orientationListener = Mp4VideoManager.this.createOrientationListener();
                        if(Mp4VideoManager.this.orientationListener != null) {
                            Mp4VideoManager.this.orientationListener.enable();
                        }

                        if(Mp4VideoManager.this.videoType != 1) {
                            Mp4VideoManager.this.renderView.setMuteVisible(false);
                        }

                    }
                }
            });
            // The new layout always plays with sound and not as autoplay, and the ad reporter is
            // told of both.
            this.autoStart = false;
            this.soundEnabled = true;
            if(this.adController != null) {
                this.adController.setVocal(this.soundEnabled);
                this.adController.setAutoPlay(this.showControls);
            }

        }
    }

    /**
     * The view is built on the application context, so it holds no reference to the activity.
     */
    protected VideoPlayerView createRenderView(Context context) {
        return new AdRenderView(context.getApplicationContext());
    }

    /**
     * Throws if init has not created a render view. A playing video is paused and flagged with
     * pendingPlay so it resumes once a surface is ready again. The view is detached from its old
     * parent first, because Android refuses to add a view that already has one.
     */
    public void bindToLayout(ViewGroup container) {
        Logger.d(TAG, "Bind to Layout");
        if(this.renderView == null) {
            throw new IllegalStateException("RenderView can not be null");
        } else {
            if(this.isPlaying()) {
                this.pendingPlay = true;
                this.onDestroyView();
            }

            View view = this.renderView.getView();
            if(view.getParent() != null) {
                ((ViewGroup)view.getParent()).removeView(view);
            }

            if(this.isFullscreen()) {
                // Fullscreen fills the container. Otherwise the size given
                // to playAd or taken from the container is used.
                container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                container.addView(view, this.viewWidth, this.viewHeight);
            }

        }
    }

    @Override
    public VideoPlayerView getPlayerView() {
        return this.renderView;
    }

    /**
     * True only when a player exists and the state is 3 to 7; loading, preparing, released and
     * error states all give false.
     */
    protected boolean isInPlaybackState() {
        return this.mediaPlayerl != null && this.playerState != -1 && this.playerState != 0 && this.playerState != 1 && this.playerState != 2;
    }

    /**
     * The result depends only on time: true during the 2000 ms after switchFullscreen leaves
     * fullscreen. release(false) uses it to keep the player alive through that window.
     */
    @Override
    public boolean isMuted() {
        return System.currentTimeMillis() - this.lastBackgroundTime < 2000L;
    }

    /**
     * Ends the post-fullscreen window at once by resetting the timestamp.
     */
    @Override
    public void onComplete() {
        this.lastBackgroundTime = 0L;
    }

    @Override
    public void setArticle(Article article) {
        this.article = article;
    }

    /**
     * Returns null when there is no live activity or the layout did not enable landscape; callers
     * check for null before enabling it.
     */
    private OrientationEventListener createOrientationListener() {
        Activity hostActivity = this.activityRef == null?null:this.activityRef.get();
        if(hostActivity == null) {
            return null;
        } else if(!this.orientationEnabled) {
            return null;
        } else {
            final Activity finalHostActivity = hostActivity;
            return new OrientationEventListener(hostActivity, SensorManager.SENSOR_DELAY_NORMAL) {
                @Override
                public void onOrientationChanged(int orientation) {
                    // Targets use ActivityInfo screen orientations. -1 means no change.
                    int targetOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    // The window's current orientation, compared against the target computed from
                    // the raw sensor angle.
                    int currentOrientation = Mp4VideoManager.this.getWindowRotation();
                    Logger.d("Orientation", System.currentTimeMillis() + " " + finalHostActivity.getClass().getSimpleName() + " orientation: " + orientation + " windowOrientation: " + currentOrientation);
                    // Acts only on a known angle (the listener passes -1 when the device lies
                    // flat), with system auto-rotate on, and once the player is at least prepared,
                    // so error state -1 is excluded.
                    if(orientation >= 0 && Mp4VideoManager.this.isAutoRotateEnabled(finalHostActivity.getApplicationContext()) && Mp4VideoManager.this.playerState >= 3) {
                        // In portrait with a reading between 70° and 110°, the target stays
                        // reverse landscape. It becomes landscape if a fullscreen click is pending.
                        if(!Mp4VideoManager.this.normalClickPending && currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && orientation > 70 && orientation < 110) {
                            // Only a pending fullscreen click turns this portrait reading into
                            // plain landscape.
                            if(Mp4VideoManager.this.fullscreenClickPending) {
                                targetOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                            }
                        } else if(!Mp4VideoManager.this.fullscreenClickPending && currentOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation < 250 || orientation > 290) {
                            if((Mp4VideoManager.this.normalClickPending && Mp4VideoManager.this.clickOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE || currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE)
                                    && (orientation >= 160 && orientation <= 250 || orientation >= 0 && orientation <= 20 || orientation >= 290 && orientation <= 360)) {
                                targetOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                            } else if((Mp4VideoManager.this.normalClickPending && Mp4VideoManager.this.clickOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                                    && (orientation >= 110 && orientation <= 200 || orientation >= 340 && orientation <= 360 || orientation >= 0 && orientation <= 70)) {
                                targetOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                            } else {
                                targetOrientation = -1;
                            }
                        } else {
                            targetOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                        }

                        // True for a video at least as tall as it is wide.
                        boolean largerWidth = Mp4VideoManager.this.mediaPlayerl != null && Mp4VideoManager.this.mediaPlayerl.getVideoHeight() >= Mp4VideoManager.this.mediaPlayerl.getVideoWidth();
                        // In fullscreen with such a video entered by a click, sensor events are
                        // ignored and any queued orientation is dropped.
                        if(Mp4VideoManager.this.isFullscreen() && largerWidth && Mp4VideoManager.this.fullscreenClickPending) {
                            Mp4VideoManager.this.handler.removeMessages(1);
                            Logger.d("Orientation", "portrait video at fullscreen, don't response to orientationEvent");
                        } else {
                            // While a click is pending, nothing is scheduled until the sensor
                            // target equals the current rotation. For example, after tapping
                            // fullscreen the window is landscape (0), and a 270° reading targets 0
                            // as well, so the flags clear and normal sensor handling resumes with
                            // this same event.
                            if(Mp4VideoManager.this.normalClickPending || Mp4VideoManager.this.fullscreenClickPending) {
                                if(targetOrientation != currentOrientation) {
                                    Logger.d("Orientation", "targetOrientation != getCurrentOrientation");
                                    return;
                                }

                                Logger.d("Orientation", "targetOrientation == getCurrentOrientation");
                                Mp4VideoManager.this.fullscreenClickPending = false;
                                Mp4VideoManager.this.normalClickPending = false;
                                Mp4VideoManager.this.clickOrientation = -1;
                            }

                            Logger.d("Orientation", "clickToNormalOrientation " + Mp4VideoManager.this.normalClickPending + " clicktoFullscreenOrientation " + Mp4VideoManager.this.fullscreenClickPending);
                            // A target of -1 still passes through, which sets pendingOrientation
                            // to -1 so the queued message then applies nothing.
                            if(!Mp4VideoManager.this.fullscreenClickPending && !Mp4VideoManager.this.normalClickPending) {
                                Mp4VideoManager.this.scheduleOrientation(targetOrientation);
                            }

                        }
                    }
                }
            };
        }
    }

    /**
     * Reads the live display rotation on each call, so the result follows the window and not the
     * sensor.
     */
    public int getWindowRotation() {
        Activity hostActivity = this.activityRef == null?null:this.activityRef.get();
        if(hostActivity == null) {
            return -1;
        } else {
            WindowManager mgr = hostActivity.getWindowManager();
            if(mgr != null) {
                // Maps Display rotation to ActivityInfo orientation. -1 when there is no activity
                // or the rotation is not one of these.
                switch(mgr.getDefaultDisplay().getRotation()) {
                    case Surface.ROTATION_0:
                        return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    case Surface.ROTATION_90:
                        return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    case Surface.ROTATION_180:
                        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    case Surface.ROTATION_270:
                        return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
            }

            return -1;
        }
    }

    /**
     * Reads the system-wide auto-rotate setting. The orientation listener reacts only when it is
     * 1.
     */
    public boolean isAutoRotateEnabled(Context context) {
        // A missing value counts as off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    // coalesces orientation changes and applies the last one after a short delay
    private void scheduleOrientation(int targetOrientation) {
        // Only the first request of a burst starts the 800 ms timer; later ones just replace the
        // target. For example, targets sent at 0 ms and 300 ms result in one message at 800 ms
        // that applies the second. handleMsg resets pendingOrientation to -1, so the next burst
        // starts a new timer.
        if(this.pendingOrientation == -1) {
            this.handler.removeMessages(1);
            this.handler.sendEmptyMessageDelayed(1, 800L);
        }

        this.pendingOrientation = targetOrientation;
    }

    /**
     * Autoplay here means muted. With a player the mute changes now; before the player exists the
     * request is stored in pendingStart, and setAutoPlay(false) only clears that request.
     */
    @Override
    public void setAutoPlay(boolean enable) {
        if(this.mediaPlayerl != null) {
            this.setMuted(enable);
        } else {
            this.pendingStart = enable;
        }

    }

    /**
     * Resizes the render view to the given size and, except for player type 2, re-sends the video
     * dimensions so the picture is fitted again.
     */
    @Override
    public void onSizeChanged(int width, int height) {
        View render = this.renderView != null?this.renderView.getView():null;
        if(render != null) {
            ViewUtils.setLayoutSize(render, width, height);
            if(this.renderView != null && this.mediaPlayerl != null && this.playerType != 2) {
                this.renderView.setVideoSize(this.mediaPlayerl.getVideoWidth(), this.mediaPlayerl.getVideoHeight());
                this.renderView.setVideoBackgroundColor(R.color.ssxinmian5);
            }

        }
    }

    /**
     * Compares by identity with the held activity; a cleared or missing reference gives false.
     */
    @Override
    public boolean isBoundTo(Context context) {
        Activity hostActivity = this.activityRef != null?this.activityRef.get():null;
        return hostActivity != null && hostActivity == context;
    }

    /**
     * Acts only in states 3 to 6. A completed, errored or still-loading player ignores sensor
     * rotation. Either landscape enters fullscreen in that exact orientation; anything else leaves
     * fullscreen.
     */
    private void applyOrientation(int landscape) {
        if(this.playerState == 3 || this.playerState == 6 || this.playerState == 4 || this.playerState == 5) {
            boolean isLandscape = landscape == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || landscape == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            this.switchFullscreen(isLandscape, landscape);
            // Returning to portrait with an autoplay inline ad (videoType 1) sets pendingPlay, so
            // playback resumes when the surface is ready again.
            if(!isLandscape && this.videoType == 1 && this.autoStart) {
                this.pendingPlay = true;
            }
        } else {
            Logger.d(TAG, "NOT IN STATE");
        }

    }

    @Override
    public void onStart() {
        // Needs both a surface and a playable state; otherwise the call is silently ignored.
        if(this.surfaceHolder != null && this.isInPlaybackState()) {
            Logger.d(TAG, "Mp4VideoManager play");
            // Starts coming straight from onPrepared (state 3) are not reported here, because
            // setupAdView reports the first start; resumes and replays are reported.
            if(this.playerState != 3) {
                if(this.statsReporter != null) {
                    this.statsReporter.onPlayStarted();
                }

                if(this.adController != null) {
                    this.adController.onPlaying();
                }
            }

            // A type 2 player fresh from onPrepared is not started here; every other case calls
            // start.
            if(this.playerState != 3 || this.playerType != 2) {
                this.mediaPlayerl.start();
            }

            // A replay after completion re-enables rotation, which onCompletion had disabled,
            // restores the controls and marks started.
            if(this.playerState == 7) {
                if(this.orientationListener != null) {
                    this.orientationListener.enable();
                }

                this.renderView.setControlsShown(this.isLiveStream() || this.isFullscreen(), this.isFullscreen());
                if(!this.started) {
                    this.started = true;
                }
            }

            this.handler.post(this.progressTicker);
            // The overlay flag is always true in fullscreen. Inline, it is false when coming from
            // completed or prepared, and for an autoplay inline ad (videoType 1 with autoStart).
            boolean bufferShow = this.isFullscreen() || this.playerState != 7 && this.playerState != 3 && (this.videoType != 1 || !this.autoStart);
            if(this.renderView != null) {
                this.renderView.setBufferingShown(false, bufferShow);
                this.renderView.setFullscreenButtonVisible(true);
                if(this.playerState == 7) {
                    this.renderView.setLockVisible(true);
                }

                if(!this.renderView.getScreenOn()) {
                    this.renderView.setNetworkTipVisible(true);
                }
            }

            this.playerState = 4;
        }

    }

    /**
     * Acts as pause, and only while the player is actually playing. It stops the ticker, moves to
     * state 6 and notifies both reporters; the paused overlay is shown only for an inline view
     * with the fullscreen button.
     */
    @Override
    public void onDestroyView() {
        Logger.d(TAG, "Mp4VideoManager pause");
        if(this.isInPlaybackState() && this.mediaPlayerl.isPlaying()) {
            this.mediaPlayerl.pause();
            this.handler.removeCallbacks(this.progressTicker);
            this.playerState = 6;
            if(this.statsReporter != null) {
                this.statsReporter.onPlayStopped();
            }

            if(this.adController != null) {
                this.adController.onVideoPause();
            }

            if(this.renderView != null) {
                if(this.showFullscreenButton) {
                    this.renderView.setBufferingShown(true, this.isFullscreen() || this.videoType != 1 || !this.autoStart);
                }

                this.renderView.setFullscreenButtonVisible(false);
                if(this.renderView.getScreenOn()) {
                    this.renderView.setNetworkTipVisible(false);
                }
            }
        }

    }

    /**
     * With a player, it is reset and released, the state returns to 1 and the view is rebound so a
     * new surface can prepare a fresh player from playUrl. Without a player, the whole ad load is
     * repeated with autoplay off, which also means with sound. Any exception sets state -1.
     */
    public void retry() {
        try {
            if(NetworkUtils.isNetworkAvailable(BaseApplication.getInstance()) && this.adArticle != null) {
                this.showCover(this.renderView, this.adArticle.getImageUrl());
            }

            if(this.mediaPlayerl != null) {
                this.mediaPlayerl.reset();
                this.mediaPlayerl.release();
                this.mediaPlayerl = null;
                this.playerState = 1;
                this.renderView.setTitleVisible(true);
                this.bindToLayout(this.container);
                if(this.statsReporter != null) {
                    this.statsReporter.onUnsupported("miss");
                }
            } else {
                this.renderView.setTitleVisible(true);
                if(this.adArticle != null) {
                    this.loadAdVideo(this.adArticle, false, this.viewWidth, this.viewHeight);
                }
            }

            if(this.controlListener != null) {
                this.controlListener.onVisibilityChanged(true);
            }

            // Clearing adShown lets the first-frame setup and start reporting run again for the
            // new attempt.
            this.adShown = false;
        } catch (Exception e) {
            this.playerState = -1;
            Logger.e(TAG, e.getMessage());
        }

    }

    /**
     * release(false) is a soft request, refused with false while in fullscreen or within 2 s of
     * leaving it. release(true) always tears down the player, the view, the subscriptions, the
     * orientation listener and the activity references. After this, init must run again before
     * another load.
     */
    @Override
    public boolean release(boolean clearTarget) {
        if(!clearTarget && (this.isFullscreen() || this.isMuted())) {
            return false;
        } else {
            // Captured before the player is released, because afterwards getProgressPercent can
            // only return -1.
            int progressPercent = this.getProgressPercent();
            Logger.d(TAG, "Mp4VideoManager release");
            if(this.adController != null) {
                this.adController.onVideoBreak();
            }

            if(this.mediaPlayerl != null) {
                this.mediaPlayerl.reset();
                this.mediaPlayerl.release();
                this.mediaPlayerl = null;
                this.playUrl = null;
                this.sourceUrl = null;
                this.fullscreen = false;
                this.container = null;
                this.fullscreenContainer = null;
                this.bufferedPercent = 0;
                this.handler.removeCallbacks(this.progressTicker);
            }

            if(this.statsReporter != null) {
                this.statsReporter.onBufferProgress(1);
                // Reports a pause with progress if the first frame was handled; otherwise it
                // reports a finish, unless playback completed or failed.
                if(this.adShown) {
                    this.statsReporter.onPlayPaused(progressPercent);
                } else if(this.playerState != 7 && this.playerState != -1) {
                    this.statsReporter.onFinish();
                }

                this.statsReporter = null;
            }

            if(this.renderView != null) {
                View view = this.renderView.getView();
                if(view.getParent() != null) {
                    try {
                        ((ViewGroup)view.getParent()).removeView(view);
                    } catch (Exception e) {
                    }
                }

                // The placeholder view is shown again in the host layout and the reference is
                // dropped.
                ViewUtils.setVisibility(this.loadingView, View.VISIBLE);
                this.loadingView = null;
                this.renderView.setNetworkTipVisible(false);
                this.renderView.setTitleVisible(false);
                this.renderView = null;
            }

            if(this.controlListener != null) {
                this.controlListener.onVisibilityChanged(false);
            }

            if(this.preloadSubscription != null) {
                if(!this.preloadSubscription.isUnsubscribed()) {
                    this.preloadSubscription.unsubscribe();
                }

                this.preloadSubscription = null;
            }

            if(this.subscription != null) {
                if(!this.subscription.isUnsubscribed()) {
                    this.subscription.unsubscribe();
                }

                this.subscription = null;
            }

            if(this.orientationListener != null) {
                this.orientationListener.disable();
                this.orientationListener = null;
            }

            // The WeakReferences are cleared rather than replaced, so later calls see a null
            // activity until init or updateFromArguments sets a new one.
            if(this.activityRef != null && this.activityRef.get() != null) {
                this.activityRef.clear();
            }

            if(this.appRef != null && this.appRef.get() != null) {
                this.appRef.clear();
            }

            // Removes the queued orientation, and message 3 when the feature flag is set;
            // pendingOrientation is reset so the next sensor event restarts the debounce.
            this.handler.removeMessages(1);
            if(BaseApplication.featureFlagP) {
                this.handler.removeMessages(3);
            }

            this.pendingOrientation = -1;
            this.playerState = 0;
            this.playerType = 1;
            this.stateListener = null;
            this.controlListener = null;
            this.completeListener = null;
            this.progressListener = null;
            this.playerListener = null;
            this.videoType = 0;
            this.currentPosition = 0L;
            this.adShown = false;
            this.fullscreenContainer = null;
            this.article = null;
            this.fullscreenClickPending = false;
            this.normalClickPending = false;
            this.clickOrientation = -1;
            this.surfaceBound = false;
            this.statSent = false;
            this.statisticsHelper = null;
            this.adInfo = null;
            this.started = false;
            this.seeking = false;
            return true;
        }
    }

    /**
     * Ignored outside a playable state or when the target lies outside 0 to the duration.
     */
    public void seekTo(long position) {
        if(this.isInPlaybackState() && position >= 0L && position <= this.getBufferedPosition()) {
            this.mediaPlayerl.seekTo(position);
        }

    }

    @Override
    public void onArticleBound(ArticleEventReporter report, Article newArticle) {
    }

    @Override
    public boolean isFullscreen() {
        return this.fullscreen;
    }

    @Override
    public boolean isPlaying() {
        return this.isInPlaybackState() && this.mediaPlayerl.isPlaying();
    }

    /**
     * True only in state 0, the initial and released state; a player paused by onDestroyView
     * (state 6) gives false.
     */
    @Override
    public boolean isPaused() {
        return this.playerState == 0;
    }

    /**
     * True only in state 7, which onCompletion sets.
     */
    @Override
    public boolean isAdPlaying() {
        return this.playerState == 7;
    }

    @Override
    public Article getArticle() {
        return null;
    }

    @Override
    public String getVideoUrl() {
        return this.sourceUrl;
    }

    @Override
    public int getPosition() {
        // Returns the layout's videoType, not a playback position.
        return this.videoType;
    }

    @Override
    public long getCurrentPosition() {
        // 0 outside a playable state.
        return this.isInPlaybackState() && this.mediaPlayerl != null?this.mediaPlayerl.getCurrentPosition():0L;
    }

    @Override
    public long getBufferedPosition() {
        // Returns the player's total duration, not a buffered amount; the seek bar and percentage
        // math use it as the video length. It is 0 outside a playable state.
        return this.isInPlaybackState() && this.mediaPlayerl != null?this.mediaPlayerl.getDuration():0L;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        Logger.d(TAG, "onPrepared");
        // Releases whatever the other controller is showing, so only one video plays.
        if(VideoPlayerController2.getInstance().isShown()) {
            VideoPlayerController2.getInstance().releaseCurrent();
        }

        this.playerState = 3;
        this.requestAudioFocus();
        // Player type 2 skips the size update unless videoType is 7.
        if(this.renderView != null && (this.playerType != 2 || this.videoType == 7)) {
            this.renderView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
            this.renderView.setVideoBackgroundColor(R.color.ssxinmian5);
        }

        if(this.pendingStart && this.playerType != 2) {
            this.setMuted(true);
            this.pendingStart = false;
        }

        // When configured, all running preloads are cancelled once playback can begin.
        if(AppCore.getInstance().isPreloadWhenPlay()) {
            Preloader.getInstance().cancelAll();
        }

        // Starts playback; onStart moves the state from 3 to 4.
        this.onStart();
        if(this.orientationListener != null) {
            this.orientationListener.enable();
        }

        // Below API 17 the first-frame setup happens here, once per load, and the state ends at 5;
        // above that, onInfo does it on the rendering-start event.
        if(!this.nativeRenderStart && this.statsReporter != null && !this.adShown) {
            this.adShown = true;
            this.setupAdView();
            this.playerState = 5;
        }

        if(!this.nativeRenderStart && this.renderView != null) {
            if(BaseApplication.featureFlagP) {
                this.handler.removeMessages(3);
            }

            if(this.controlListener != null) {
                this.controlListener.onVisibilityChanged(false);
            }

            this.renderView.setTitleVisible(false);
            this.renderView.setLockVisible(true);
            this.renderView.setLoopEnabled(false);
            this.renderView.setFullscreenButtonVisible(true);
            // Only layout mode 5 with a positive configured delay shows the progress bar and hides
            // it later through message 2.
            if(AppCore.getInstance().getHideVideoTitlebarDelay() > 0L && this.layoutMode == 5) {
                this.renderView.setProgressVisible(true);
                this.handler.sendEmptyMessageDelayed(2, AppCore.getInstance().getHideVideoTitlebarDelay());
            }

            this.renderView.setIMediaPlayer(mp);
            if((this.videoType == 0 || this.videoType == 3 || this.videoType == 7) && !this.fullscreen) {
                this.renderView.setPlayButtonVisible(true);
            }
        }

    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        // Keeps the maximum seen, so the reported buffer percentage never goes backwards.
        this.bufferedPercent = percent <= this.bufferedPercent?this.bufferedPercent:percent;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // Also invoked from onError for player type 2. In that case state is -1, so the completion
        // UI, the error-count reset and the complete listener are skipped.
        Logger.d(TAG, "Mp4VideoManager onCompletion");
        this.handler.removeCallbacks(this.progressTicker);
        this.started = false;
        boolean ignore = this.playerState == -1;
        // Leaves fullscreen before the completion layout is shown.
        if(this.isFullscreen()) {
            this.setFullscreenMode(false);
        }

        if(this.adController != null) {
            this.adController.onVideoOver();
        }

        if(this.orientationListener != null) {
            this.orientationListener.disable();
        }

        if(this.renderView != null) {
            this.renderView.setNetworkTipVisible(false);
            this.renderView.setControlsShown(false, false);
        }

        if(this.statsReporter != null) {
            this.statsReporter.onPlayStopped();
        }

        if(!ignore) {
            if(this.renderView != null) {
                this.renderView.setBottomBarVisible(true);
                this.renderView.setLockVisible(false);
            }

            this.removeTypeRetry(this.playerType);
            if(this.completeListener != null) {
                this.completeListener.onCompleteAction();
            }
        }

        // Always ends in state 7, even after an error. onStart treats that state as a replay, and
        // isAdPlaying reports it.
        this.playerState = 7;
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        // Moving to -1 first takes the player out of every playable check before the rest of the
        // cleanup runs.
        this.playerState = -1;
        Logger.e(TAG, "mediaPlayerr OnError (" + what + "," + extra + ") at " + this.currentPosition / 1000L);
        // The toast with the error codes is shown only when that debug setting is on.
        if(DebugSettings.getInstance().isAlwaysShowPullToRefreshGuide()) {
            ToastUtils.show("Video Error: (" + what + "," + extra + ")", Toast.LENGTH_LONG);
        }

        Exception e = null;
        // Only player type 3 can supply an exception whose message is added to the failure report.
        if(this.playerType == 3 && this.mediaPlayerl instanceof VideoErrorProvider) {
            VideoErrorProvider provider = (VideoErrorProvider)this.mediaPlayerl;
            e = provider.getException();
        }

        this.handler.removeCallbacks(this.progressTicker);
        if(BaseApplication.featureFlagP) {
            this.handler.removeMessages(3);
        }

        if(this.renderView != null) {
            this.renderView.setRotationEnabled(true);
            if(this.controlListener != null) {
                this.controlListener.onVisibilityChanged(false);
            }

            // If nothing has played yet and the network is up, the ad's cover image is shown again
            // over the failed video.
            if(this.currentPosition <= 0L && this.adArticle != null && NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                this.renderView.loadCover(this.adArticle.getImageUrl(), null);
            }

            // Counted toward the fallback in pickPlayerType only when a render view exists; three
            // errors for a type make later sessions try the next lower type.
            this.incrementTypeRetry(this.playerType);
        }

        // The player is reset but not released or set to null, so retry still finds it and
        // releases it.
        if(mp != null) {
            mp.reset();
        }

        this.fullscreenClickPending = false;
        this.normalClickPending = false;
        this.clickOrientation = -1;
        if(this.statsReporter != null) {
            this.statsReporter.onPlayStopped();
            this.statsReporter.onPlayFailed("(" + what + "," + extra + ")" + (e != null ? ": " + e.getMessage() : ""));
            this.statsReporter.onBufferProgress(2);
        }

        // Player type 2 errors then run the completion path, whose completion UI is skipped
        // because the state is already -1.
        if(this.playerType == 2) {
            this.onCompletion(mp);
        }

        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        Logger.d(TAG, "Mp4VideoManager onInfo (" + what + "," + extra + ")");
        // On API 17 and above the first frame triggers the one-time setup: start reporting through
        // setupAdView when stats exist, state 5, hidden title, and timed progress hiding for
        // layout mode 5.
        if(this.nativeRenderStart && what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && !this.adShown) {
            this.adShown = true;
            if(this.statsReporter != null) {
                this.setupAdView();
            }

            this.playerState = 5;
            if(this.renderView != null) {
                this.renderView.setLockVisible(true);
                this.renderView.setTitleVisible(false);
                if(this.controlListener != null) {
                    this.controlListener.onVisibilityChanged(false);
                }

                if(BaseApplication.featureFlagP) {
                    this.handler.removeMessages(3);
                }

                if(this.showFullscreenButton) {
                    this.renderView.setLoopEnabled(false);
                    this.renderView.setFullscreenButtonVisible(true);
                }

                if(AppCore.getInstance().getHideVideoTitlebarDelay() > 0L && this.layoutMode == 5) {
                    this.renderView.setProgressVisible(true);
                    this.handler.sendEmptyMessageDelayed(2, AppCore.getInstance().getHideVideoTitlebarDelay());
                }

                this.renderView.setIMediaPlayer(mp);
                if((this.videoType == 0 || this.videoType == 3 || this.videoType == 7) && !this.fullscreen) {
                    this.renderView.setPlayButtonVisible(true);
                }
            }
        } else if(what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            if(this.renderView != null) {
                if(!this.started) {
                    this.renderView.setTitleVisible(true);
                }

                this.renderView.setBufferingShown(!this.isPlaying(), false);
            }

            if(this.controlListener != null) {
                this.controlListener.onVisibilityChanged(true);
            }

            // Buffering is reported only when started is false, so the first buffering after a
            // replay is skipped. Origin is 2 if pendingBuffering is set, 1 right after a user
            // seek, and 0 otherwise; the position is sent in whole seconds, so 12345 ms becomes
            // 12.
            if(this.statsReporter != null && !this.started) {
                int bufferingType = -1;
                try {
                    // The buffering type stays -1 if the player cannot supply it.
                    bufferingType = this.mediaPlayerl.getBufferingType();
                } catch (Exception e) {
                }

                int from = 1;
                if(this.pendingBuffering) {
                    this.pendingBuffering = false;
                    from = 2;
                } else if(!this.seeking) {
                    from = 0;
                }

                this.statsReporter.onProgressUpdate((int)(this.getCurrentPosition() / 1000L), from, bufferingType);
            }

            if(this.started) {
                this.started = false;
            }

            if(this.seeking) {
                this.seeking = false;
            }
        } else if(what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            if(this.renderView != null) {
                this.renderView.setTitleVisible(false);
            }

            if(this.controlListener != null) {
                this.controlListener.onVisibilityChanged(false);
            }

            if(this.statsReporter != null) {
                this.statsReporter.onBufferProgress(0);
            }
        }

        return false;
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        Logger.d(TAG, "Mp4VideoManager onSeekComplete");
    }

    @Override
    public void onResume(Context context) {
        // Ignores lifecycle calls from any activity other than the bound one.
        if(this.activityRef != null && context == this.activityRef.get()) {
            boolean available = this.renderView != null && this.renderView.isControllerShowing();
            Logger.d(TAG, "Mp4VideoManager onActivityResume RenderView available " + available);
            // Resumes only playback that onPause or a rebind paused, and only while the view's
            // controller is showing.
            if(available && this.pendingPlay) {
                this.onStart();
                this.pendingPlay = false;
            }

            if(this.orientationListener != null) {
                this.orientationListener.enable();
            }

        }
    }

    @Override
    public void onPause(Context context) {
        // Ignores lifecycle calls from any activity other than the bound one.
        if(this.activityRef != null && context == this.activityRef.get()) {
            int progress = this.getProgressPercent();
            Logger.d(TAG, "Mp4VideoManager onActivityPause");
            // A session still loading or preparing (states 1 and 2) is released outright.
            // Otherwise playback is paused with pendingPlay set, and the pause is reported with
            // the progress percentage.
            if(this.playerState != 1 && this.playerState != 2) {
                if(this.isPlaying()) {
                    this.pendingPlay = true;
                    this.onDestroyView();
                }

                if(this.statsReporter != null) {
                    this.statsReporter.onPlayPaused(progress);
                }

                // An inline view with the fullscreen button, other than an autoplay inline ad,
                // shows the paused overlay.
                if(this.renderView != null && this.showFullscreenButton && (this.videoType != 1 || !this.autoStart)) {
                    this.renderView.setLoopEnabled(!BaseApplication.featureFlagO);
                    this.renderView.setFullscreenButtonVisible(false);
                    this.renderView.setBufferingShown(true, true);
                }

                // In fullscreen, pausing stops the player, leaves fullscreen and releases the
                // whole session, so coming back requires a new load.
                if(this.isFullscreen()) {
                    if(this.mediaPlayerl != null) {
                        this.mediaPlayerl.stop();
                    }

                    this.setFullscreenMode(false);
                    this.release(true);
                }

                if(this.orientationListener != null) {
                    this.orientationListener.disable();
                }

            } else {
                this.release(true);
            }
        }
    }

    /**
     * First-frame setup: reports the start, tells the ad reporter whether this was an autoplay or
     * a user play, and configures the sound icon. The render view must be an AdRenderView, which
     * is what createRenderView builds.
     */
    protected void setupAdView() {
        if(this.statsReporter != null) {
            this.statsReporter.onPlayStarted();
        }

        if(this.adController != null) {
            if(this.autoStart) {
                this.adController.onVideoAutoPlay();
            } else {
                this.adController.onVideoPlay();
            }
        }

        AdRenderView surfaceView = (AdRenderView)this.renderView;
        surfaceView.setSoundEnabled(this.soundEnabled);
        // A muted start shows the sound toggle, applies the mute through setAutoPlay(true), and on
        // Wi-Fi shows the preload text.
        if(!this.soundEnabled) {
            surfaceView.setSoundVisible(true);
            this.setAutoPlay(true);
            if(this.activityRef.get() != null && NetworkUtils.isWifi(this.activityRef.get())) {
                surfaceView.showWifiPreloadText(true);
            }
        }

    }

    /**
     * Entering fullscreen targets landscape and leaving targets portrait; sensor rotation calls
     * switchFullscreen directly to reach reverse landscape.
     */
    protected void setFullscreenMode(boolean requestFullscreen) {
        this.switchFullscreen(requestFullscreen, requestFullscreen?ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    protected void switchFullscreen(boolean requestFullscreen, int targetOrientation) {
        Activity hostActivity = this.activityRef != null?this.activityRef.get():null;
        int currentOrientation = hostActivity != null?this.getWindowRotation():-1;
        // Entering proceeds only when the window rotation is known and differs from the target;
        // for example, a landscape request while the window is already landscape does nothing.
        // Leaving proceeds only if currently in fullscreen.
        if((!requestFullscreen || currentOrientation != -1 && currentOrientation != targetOrientation) && (requestFullscreen || this.fullscreen)) {
            ViewGroup parent = requestFullscreen?this.fullscreenContainer:this.container;
            if(parent != null) {
                // Only videoType 0 and 3 show and hide the fullscreen container itself.
                if(requestFullscreen && (this.videoType == 0 || this.videoType == 3)) {
                    ViewUtils.setVisibility(this.fullscreenContainer, View.VISIBLE);
                } else if(!requestFullscreen && (this.videoType == 0 || this.videoType == 3)) {
                    ViewUtils.setVisibility(this.fullscreenContainer, View.GONE);
                }

                this.fullscreen = requestFullscreen;
                if(this.stateListener != null) {
                    this.stateListener.onFullscreenChange(requestFullscreen);
                }

                // portrait videos entered by a fullscreen click keep the current screen orientation
                boolean rotateScreen = this.mediaPlayerl != null && this.mediaPlayerl.getVideoWidth() > this.mediaPlayerl.getVideoHeight() || !this.fullscreenClickPending;
                if(rotateScreen && hostActivity != null) {
                    hostActivity.setRequestedOrientation(!requestFullscreen?ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:targetOrientation);
                }

                if(!this.fullscreen) {
                    // Starts the 2-second window during which isMuted is true and release(false)
                    // refuses.
                    this.lastBackgroundTime = System.currentTimeMillis();
                }

                if(this.renderView != null) {
                    this.bindToLayout(parent);
                    if(this.playerType != 2) {
                        // Posted so the video size is applied after the re-added view has been
                        // laid out; skipped for player type 2.
                        this.renderView.getView().post(new Runnable() {
                            @Override
                            public void run() {
                                if(Mp4VideoManager.this.mediaPlayerl != null) {
                                    Mp4VideoManager.this.renderView.setVideoSize(Mp4VideoManager.this.mediaPlayerl.getVideoWidth(), Mp4VideoManager.this.mediaPlayerl.getVideoHeight());
                                }

                            }
                        });
                    }
                }

                // Slide-back is turned off in fullscreen; on exit, setSlideBackDisabled receives
                // true unless videoType is 4 or 5.
                boolean editable = this.videoType == 5 || this.videoType == 4;
                if(requestFullscreen) {
                    ArticleUtils.setSlideBackEnabled(hostActivity, false);
                } else {
                    ArticleUtils.setSlideBackDisabled(hostActivity, !editable);
                }

                if(this.statsReporter != null) {
                    this.statsReporter.onFullscreenChanged(requestFullscreen);
                }

                // Fullscreen always plays with sound. Leaving fullscreen mutes an autoplay inline
                // ad (videoType 1) again.
                if(requestFullscreen) {
                    this.setAutoPlay(false);
                    if(this.renderView != null) {
                        this.renderView.setMuteVisible(false);
                    }
                } else if(this.videoType == 1 && this.autoStart) {
                    this.setAutoPlay(true);
                }

                if(this.statisticsHelper != null) {
                    this.statisticsHelper.putObject("is_fullscreen", requestFullscreen?1:0);
                }

                if(this.renderView != null) {
                    this.renderView.setSurfaceVisible(this.videoType, this.fullscreen);
                    this.renderView.setControlsShown(this.isLiveStream() || this.isFullscreen(), this.isFullscreen());
                    this.renderView.setPlayButtonVisible(!this.fullscreen && (this.videoType == 0 || this.videoType == 3 || this.videoType == 7));
                    this.renderView.setLoopEnabled(!this.autoStart);
                    if(this.fullscreen) {
                        ArticleEventReporter app = this.appRef != null?this.appRef.get():null;
                        // Passes true when the screen was not rotated. The player controls are
                        // initialized with the activity, the statistics helper and the event
                        // reporter.
                        this.renderView.setVideoOritation(!rotateScreen);
                        this.renderView.initPlayer(this.activityRef != null?this.activityRef.get():null, this.statisticsHelper, app);
                    } else {
                        this.renderView.dismissControls();
                    }
                }

            }
        }
    }

    /**
     * Constant false, so the control-visibility calls depend only on fullscreen.
     */
    private boolean isLiveStream() {
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // In fullscreen, the back key is consumed and behaves like the fullscreen back button: the
        // queued orientation is dropped and the click flags make the sensor wait.
        if(this.isFullscreen()) {
            this.handler.removeMessages(1);
            this.normalClickPending = true;
            this.clickOrientation = this.getWindowRotation();
            this.pendingOrientation = -1;
            this.setFullscreenMode(false);
            return true;
        } else {
            return false;
        }
    }

    protected void toggleSound() {
        // Sound on leads to a mute call and sound off to an unmute.
        this.setMuted(this.soundEnabled);
    }

    /**
     * The icon always follows the request, but soundEnabled changes only when the activity is
     * alive and a player exists. A call made before the player exists therefore only changes the
     * icon; setAutoPlay stores the request for later. A failing setMute leaves soundEnabled
     * unchanged.
     */
    protected void setMuted(boolean muted) {
        if(this.renderView instanceof AdRenderView) {
            AdRenderView adView = (AdRenderView)this.renderView;
            adView.setSoundEnabled(!muted);
            if(!muted) {
                adView.setSoundVisible(false);
            }
        }

        Activity activity = this.activityRef == null?null:this.activityRef.get();
        if(activity != null) {
            try {
                if(this.mediaPlayerl != null) {
                    this.mediaPlayerl.setMute(muted);
                    this.soundEnabled = !muted;
                }
            } catch (Exception e) {
            }
        }

    }

    /**
     * Requests permanent focus on the music stream with no listener, so a later loss of focus is
     * not observed here.
     */
    protected void requestAudioFocus() {
        Context context = this.activityRef == null?null:this.activityRef.get();
        if(context != null) {
            AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
    }

    @Override
    public void refresh() {
    }

    /**
     * Runs only when both the video cache and ad video preloading are enabled, and only on Wi-Fi,
     * or on 4G when 4G preloading is enabled. The work runs on a background task named
     * "video-preload".
     */
    public static void preloadVideoAd(final Context context, final BaseAd ad) {
        if(AppCore.getInstance().isVideoCacheSwitch() && AdConfigs.getInstance().adSettings.isVideoPreloadEnabled()) {
            VideoPlayerManager.initVideoCache();
            VideoPlayerManager.loadBitRateConfig();
            if(NetworkUtils.getNetworkType(context) == NetworkUtils.NetworkType.WIFI || NetworkUtils.getNetworkType(context) == NetworkUtils.NetworkType.MOBILE_4G && AppCore.getInstance().isPreload4gEnabled()) {
                BackgroundTask task = new BackgroundTask(new Runnable() {
                    @Override
                    public void run() {
                        Mp4VideoManager.preloadAd(context, ad);
                    }
                }, "video-preload", false);
                task.start();
            }
        }

    }

    private static void preloadAd(Context context, final BaseAd ad) {
        if(ad != null && ad.getVideoInfo() != null && !TextUtils.isEmpty(ad.getVideoId())) {
            // The byte limit is the 4G-specific maximum on 4G with 4G preloading enabled, and the
            // general maximum otherwise.
            final int size = NetworkUtils.getNetworkType(context) == NetworkUtils.NetworkType.MOBILE_4G && AppCore.getInstance().isPreload4gEnabled()?AppCore.getInstance().getVideoCacheMaxSize4g():AppCore.getInstance().getVideoCacheMaxSize();
            String directUrl = ad.getVideoInfo().url;
            if(AppUtils.isValidUrl(directUrl)) {
                Logger.d(TAG, "try preload video ad: " + ad.getTitle());
                // Preloads under the ad's video id, the same key onPlayUrlLoaded passes to the
                // cache proxy.
                Preloader.getInstance().preload(size, ad.getVideoId(), directUrl);
            } else {
                // URLs that need resolving are looked up first; lookup failures are only logged
                // and invalid results are skipped.
                VideoPlayInfoLoader.loadPlayInfo(ad.getVideoInfo()).subscribe(new Subscriber<String>() {
                    @Override
                    public void onNext(String url) {
                        this.handleUrl(url);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.e(Mp4VideoManager.TAG, "Preload Video Error: " + (e == null?"null":e.getMessage()));
                    }

                    public void handleUrl(String url) {
                        if(AppUtils.isValidUrl(url)) {
                            Logger.d(Mp4VideoManager.TAG, "try preload video ad: " + ad.getTitle());
                            Preloader.getInstance().preload(size, ad.getVideoId(), url);
                        }

                    }
                });
            }
        }

    }

    /**
     * Integer percentage of the duration, or -1 when no duration is known. For example, 45000 ms
     * of 120000 gives 4,500,000 / 120000 = 37.5, which truncates to 37.
     */
    protected int getProgressPercent() {
        return this.getBufferedPosition() != 0L?(int)(this.getCurrentPosition() * 100L / this.getBufferedPosition()):-1;
    }
}
