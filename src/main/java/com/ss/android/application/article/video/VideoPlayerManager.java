/*
 * Plays one article video per instance. loadVideo picks a URL that can be played at once (cached,
 * chosen by bit rate, listed, or the source URL) or looks up a leech URL on the IO scheduler. It
 * then opens an IMediaPlayer and starts only when both a prepared player and a surface from the
 * render view are in place. The player's callbacks move playState along the states listed on the
 * class and feed the statistics listener, the progress loop on the main-thread handler, and the
 * render view. release resets all per-play state, so each loadVideo starts clean. Full screen
 * moves the same render view between the row's container and the full-screen container. The static
 * part is shared by every instance: an LRU map of resolved URLs by video key, proxy cache setup,
 * and background preloading.
 */
package com.ss.android.application.article.video;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ralvotix.proxyserver.Preloader;
import com.ralvotix.proxyserver.ProxyServer;
import com.ralvotix.proxyserver.cache.ProxyCacheHelper;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.article.ad.inhouse.BaseAd;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.video.bitrate.BitRateManager;
import com.ss.android.application.article.video.bitrate.BitRateRule;
import com.ss.android.application.article.video.bitrate.VideoQuality;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.page.PageFragment;
import com.ss.android.network.threadpool.BackgroundTask;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.kit.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscriber;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Plays article videos with an IMediaPlayer rendered into a VideoPlayerView. Also holds the
 * process-wide video helpers: resolved play URLs, leech URL lookup, and the proxy cache and
 * preloading.
 *
 * playState: -1 error, 0 idle, 1 loading the URL, 2 preparing, 3 prepared, 4 playing,
 * 5 first frame shown, 6 paused, 7 completed.
 */
public class VideoPlayerManager implements VideoPlayerController, WeakHandler.IHandler,
        IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.OnVideoSizeChangedListener {
    protected static String TAG = VideoPlayerManager.class.getSimpleName();

    /**
     * Message codes for the handler; handleMsg acts on MSG_PROGRESS and MSG_SHOW_LOADING.
     */
    protected static final int MSG_PROGRESS = 1;
    protected static final int MSG_HIDE_CONTROLS = 2;
    protected static final int MSG_SHOW_LOADING = 3;

    /**
     * At most 50 keys stay in cachedPlayRecords; adding a 51st drops the least recently used one.
     */
    private static final int MAX_PLAY_RECORDS = 50;

    /**
     * Resolved play URLs by video key, the least recently used dropped first.
     */
    protected static final Map<String, PlaybackRecord> cachedPlayRecords = Collections.synchronizedMap(
            new LinkedHashMap<String, PlaybackRecord>(16, 0.75f, true) {
                // Built with access order set to true, so get and put both move a key to the
                // newest end; after a put that brings the size to 51, the eldest, least recently
                // touched entry is removed.
                @Override
                protected boolean removeEldestEntry(Map.Entry<String, PlaybackRecord> eldest) {
                    return size() > MAX_PLAY_RECORDS;
                }
            });

    /**
     * Written only inside the synchronized initProxyServer; volatile makes its value visible to
     * other threads.
     */
    private static volatile boolean proxyInitialized = false;

    /**
     * Bound to the main looper, so handleMsg, and the view updates it makes, run on the UI thread.
     */
    protected WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);
    /**
     * Held weakly, so every use calls get() and must handle null once the activity is gone.
     */
    protected WeakReference<Activity> activityRef;
    protected VideoPlayerView renderView;
    protected View coverView;
    protected ViewGroup normalContainer;
    protected ViewGroup fullscreenContainer;
    protected Article article;
    protected int viewWidth;
    protected int viewHeight;
    protected int playState = 0;
    protected IMediaPlayer mediaPlayer;
    /**
     * Overwritten in openVideo with the type of the player that was actually created.
     */
    protected int mediaPlayerType = 1;
    protected VideoPlaybackListener playbackListener;
    /**
     * Where the play started: 1 cell display, 3 auto next, 4 and 5 the same inside a detail page.
     */
    protected int sceneType;
    /**
     * Whether the player reports MEDIA_INFO_VIDEO_RENDERING_START; without it prepare counts as the
     * first frame.
     */
    protected boolean apiSupported = true;
    /**
     * Makes onPlayStarted and onPreload fire once per play; release clears it.
     */
    protected boolean firstFrameRendered;
    protected boolean playStarted;
    /**
     * Set by seekTo; the next buffering start reports it, then clears it, so buffering caused by a
     * seek can be told apart from stalls.
     */
    protected boolean seekRequested;
    /**
     * Play once the player is prepared and the page is active; set by loadVideo and by page
     * pauses, and consumed by preparePlayer, onPrepared or onResume.
     */
    protected boolean pendingPlay;
    protected boolean autoPlay;
    protected boolean fullscreen;
    /**
     * Set by the pause button; while set, onResume does not restart playback.
     */
    protected boolean pausedByUser;
    protected String playUrl;
    protected String category;
    /**
     * The last percent from onBufferingUpdate; getBufferedPosition scales the duration by it.
     */
    protected int bufferedPercent;
    protected VideoPlayerController.ProgressListener progressListener;
    protected VideoPlayerController.CompleteListener completeListener;
    protected VideoPlayerController.FullscreenListener fullscreenListener;
    protected VideoPlayerController.SeekBarListener seekBarListener;
    protected VideoPlayerController.PreloadListener preloadListener;
    protected VideoPlayerController.InterceptCallback interceptCallback;
    /**
     * The render view's surface callback; null until onPlayerSizeChanged reports a surface.
     */
    protected VideoPlayerView.MediaPlayerCallback surfaceHolder;
    /**
     * Whether the current surface has been given to preparePlayer; cleared on a new surface and on
     * release, so each pairing happens only once.
     */
    protected boolean surfaceBound;
    /**
     * -1 until init copies the list position from the layout parameters.
     */
    private int position = -1;
    /**
     * The running leech lookup; release unsubscribes it, so a late result cannot start a video
     * after the player was released.
     */
    private Subscriber<String> urlSubscriber;
    /** The page that plays: its statistics and reports go to the full-screen action bar. */
    protected Fragment fragment;

    /**
     * The render view's own buttons, as Mp4VideoManager handles them: the full-screen button enters
     * and leaves full screen, the full-screen back button leaves it, the pause button pauses (the
     * user's pause) and plays on, the retry of a failed clip loads it again.
     */
    protected VideoPlayerController.SeekBarListener controlsListener = new VideoPlayerController.SeekBarListenerAdapter() {
        @Override
        public void onViewClick(View v) {
            if (v.getId() == R.id.fullscreen_btn) {
                toggleFullscreen(!fullscreen);
            } else if (v.getId() == R.id.video_fullscreen_back && fullscreen) {
                toggleFullscreen(false);
            } else if (v.getId() == R.id.pause_video) {
                if (isPlaying()) {
                    // pausePlayback sets state 6; the flag then keeps onResume from undoing the
                    // user's pause.
                    pausePlayback();
                    pausedByUser = true;
                } else {
                    // When the player is not prepared yet, onStart only marks the play as pending.
                    onStart();
                }
            } else if (v.getId() == R.id.error_retry) {
                // The article argument is read before loadVideo's release clears the field, so the
                // same clip is loaded again and played as soon as it is ready.
                loadVideo(article, viewWidth, viewHeight, true, interceptCallback);
            }
        }
    };

    protected VideoPlayerView.PlayerStateListener surfaceListener = new VideoPlayerView.PlayerStateListener() {
        @Override
        public void onPlayerAttached(VideoPlayerView.MediaPlayerCallback playerCallback) {
            // A new surface replaces the old one; binding waits for the size callback, which
            // brings the surface's callback object.
            surfaceHolder = null;
            surfaceBound = false;
        }

        @Override
        public void onPlayerSizeChanged(VideoPlayerView.MediaPlayerCallback playerCallback, int width, int height) {
            surfaceHolder = playerCallback;
            // Binds at most once per surface and only after playUrl is known; when the URL comes
            // later, onVideoUrlResolved binds with the surfaceHolder stored here.
            if (!surfaceBound && AppUtils.isValidUrl(playUrl)) {
                preparePlayer(playerCallback);
                surfaceBound = true;
            }
        }

        @Override
        public void onPlayerLayoutChanged(VideoPlayerView.MediaPlayerCallback playerCallback, int width, int height, int top) {
        }
    };

    /**
     * Reported with the proxy's cache statistics for one video.
     */
    public static class CacheHitEvent {
        public final String url;
        public final boolean alive;
        public final int duration;
        public final int current;
        public final int bytesLoad;
        public final int percent;
        public final String netType;

        public CacheHitEvent(String url, boolean alive, int duration, int current, int bytesLoad, int percent, String netType) {
            this.url = url;
            this.alive = alive;
            this.duration = duration;
            this.current = current;
            this.bytesLoad = bytesLoad;
            this.percent = percent;
            this.netType = netType;
        }
    }

    // ---- process-wide helpers ----

    /**
     * Opens the proxy's disk cache once per process.
     */
    public static synchronized void initProxyServer() {
        // A second call after a successful setup does nothing.
        if (proxyInitialized) {
            return;
        }
        Context context = BaseApplication.getInstance();
        if (context == null) {
            // The flag stays false, so a later call tries again once an application instance
            // exists.
            return;
        }
        // Opens the proxy's disk cache and initializes the proxy server with it.
        ProxyServer.init(ProxyCacheHelper.openCache(context), context);
        proxyInitialized = true;
    }

    /**
     * Sets the proxy cache up when the video cache is switched on.
     */
    public static void initVideoCache() {
        // With the cache switch off, the proxy is never set up from here.
        if (AppCore.getInstance().isVideoCacheSwitch()) {
            initProxyServer();
        }
    }

    /**
     * Starts the bit rate manager once; the app holds no switching rules of its own, so the
     * manager keeps the qualities the server lists.
     */
    public static void loadBitRateConfig() {
        BitRateManager manager = BitRateManager.getInstance();
        // Only the first call passes the empty rule list; later calls leave the manager as it is.
        if (!manager.isInitialized()) {
            manager.init(BaseApplication.getInstance(), new ArrayList<BitRateRule>());
        }
    }

    public static void cacheVideoUrl(String videoKey, String url) {
        if (TextUtils.isEmpty(videoKey) || TextUtils.isEmpty(url)) {
            return;
        }
        // An existing record keeps its playCount and lastPlayTime and only gets the new URL; the
        // get also makes the key the most recently used.
        PlaybackRecord record = cachedPlayRecords.get(videoKey);
        if (record == null) {
            cachedPlayRecords.put(videoKey, new PlaybackRecord(url));
        } else {
            record.url = url;
        }
    }

    /**
     * Notes that playback of the video started, so its cached URL counts as used.
     */
    public static void recordPlayStart(String videoKey) {
        if (TextUtils.isEmpty(videoKey)) {
            return;
        }
        PlaybackRecord record = cachedPlayRecords.get(videoKey);
        // Keys with no cached record, such as videos played from a listed or source URL, are not
        // counted.
        if (record != null) {
            record.playCount++;
            record.lastPlayTime = System.currentTimeMillis();
        }
    }

    /**
     * Resolves the playable URL of a leech video from its referer rules, off the main thread.
     */
    public static Observable<String> fetchLeechUrl(final Article article) {
        // The callable runs when the Observable is subscribed, on the IO scheduler; anything it
        // throws reaches the subscriber's onError.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                if (article == null || article.mVideo == null || article.mVideo.refer == null) {
                    // With no rules there is nothing to try, so the failure goes straight to
                    // onError.
                    throw new LeechException("no rules to resolve the video url");
                }
                try {
                    String url = VideoUrlParser.extractUrlByRules(article.mVideo.refer);
                    if (TextUtils.isEmpty(url)) {
                        throw new LeechException("empty video url");
                    }
                    return url;
                } catch (Exception e) {
                    throw e;
                } catch (Throwable t) {
                    throw new LeechException(t.getMessage());
                }
            }
        }).subscribeOn(ThreadPools.getIoScheduler());
    }

    /**
     * Preloads the start of the article's video on Wi-Fi, or on 4G when that is allowed, in the
     * background.
     */
    public static void prepareVideoPreload(final Context context, final Article article) {
        if (context == null || article == null || !AppCore.getInstance().isVideoCacheSwitch()) {
            return;
        }
        NetworkUtils.NetworkType type = NetworkUtils.getNetworkType(context);
        // Wi-Fi always preloads; 4G only when 4G preloading is enabled; any other network, or
        // none, preloads nothing.
        if (type == NetworkUtils.NetworkType.WIFI
                || (type == NetworkUtils.NetworkType.MOBILE_4G && AppCore.getInstance().isPreload4gEnabled())) {
            // preload runs on its own background thread, named video-preload, so the caller is not
            // blocked.
            new BackgroundTask(new Runnable() {
                @Override
                public void run() {
                    preload(context, article);
                }
            }, "video-preload", false).start();
        }
    }

    /**
     * Hands the article's video URL to the preloader, with the cache size for the current network.
     */
    public static void preload(Context context, Article article) {
        if (context == null || article == null || article.mVideo == null) {
            return;
        }
        // Makes sure the proxy is set up before the preloader is given work; with the switch off
        // this does nothing.
        initVideoCache();
        String key = article.getVideoKey();
        String url = pickUrl(article);
        // A leech video with no cached URL gets null from pickUrl, so nothing is preloaded for it.
        if (TextUtils.isEmpty(key) || !AppUtils.isValidUrl(url)) {
            return;
        }
        // The 4G cache limit applies only on 4G with 4G preloading enabled; Wi-Fi and every other
        // case use the general limit.
        int size = NetworkUtils.getNetworkType(context) == NetworkUtils.NetworkType.MOBILE_4G
                && AppCore.getInstance().isPreload4gEnabled()
                ? AppCore.getInstance().getVideoCacheMaxSize4g()
                : AppCore.getInstance().getVideoCacheMaxSize();
        Preloader.getInstance().preload(size, key, url);
    }

    /**
     * The URL that can be played without a lookup: a cached one, the quality the bit rate manager
     * picks, the first listed URL, or the source URL of a directly playable video.
     */
    protected static String pickUrl(Article article) {
        // A cached URL wins over every listed one; the lookup also marks the key as recently used.
        PlaybackRecord record = cachedPlayRecords.get(article.getVideoKey());
        if (record != null && AppUtils.isValidUrl(record.url)) {
            return record.url;
        }
        VideoModel video = article.mVideo;
        if (video != null && video.urlList != null && !video.urlList.isEmpty()) {
            // The bit rate manager's pick is used only when the manager is available and the URL
            // it returns is valid; otherwise the first valid listed URL is used.
            if (BitRateManager.getInstance().isAvailable()) {
                VideoQuality quality = BitRateManager.getInstance().getQuality(video.bitrateProvider);
                if (quality != null && AppUtils.isValidUrl(quality.getUrl())) {
                    return quality.getUrl();
                }
            }
            for (VideoModel.BitrateUrl bitrateUrl : video.urlList) {
                if (bitrateUrl != null && AppUtils.isValidUrl(bitrateUrl.getUrl())) {
                    return bitrateUrl.getUrl();
                }
            }
        }
        if (video != null && (video.isLeech() || video.isYoutubeLeech())) {
            // Leech videos with no usable URL return null, which makes loadVideo run a lookup.
            return null;
        }
        // May be null or invalid; every caller checks it with isValidUrl.
        return article.mSrcUrl;
    }

    // ---- player ----

    @Override
    public void init(FragmentActivity activity, VideoLayoutParams params) {
        activityRef = new WeakReference<Activity>(activity);
        // Created once and reused across init calls; later calls only rewire its settings.
        if (renderView == null) {
            renderView = createRenderView(activity);
            renderView.setPlayerStateListener(surfaceListener);
        }
        // a list's row hands its own video box as the parent view, which the player then lies in
        normalContainer = params.parentView != null ? params.parentView : params.container;
        // May be null; full screen then stays in the normal container.
        fullscreenContainer = params.fullscreenContainer;
        coverView = params.controlsView;
        position = params.position;
        category = params.category;
        fullscreenListener = params.fullscreenListener;
        seekBarListener = params.seekBarListener;
        preloadListener = params.preloadListener;
        fragment = params.fragment;
        // controlsListener is set first; the caller's listener, when given, is set after it
        // through the same setter.
        renderView.setSeekBarListener(controlsListener);
        if (seekBarListener != null) {
            renderView.setSeekBarListener(seekBarListener);
        }
        if (params.type >= 0) {
            // A negative type keeps the sceneType from an earlier init.
            sceneType = params.type;
        }
        renderView.setTitleVisible(params.showTitle);
        renderView.setBackButtonVisible(params.showBackButton);
        renderView.setProgressVisible(params.showProgress);
        renderView.setLockVisible(params.showLock);
        if (normalContainer != null) {
            // Zero before the container is laid out; attachView then fills the container instead
            // of using a fixed size.
            viewWidth = normalContainer.getWidth();
            viewHeight = normalContainer.getHeight();
        }
    }

    @Override
    public void initDetail(FragmentActivity activity, VideoLayoutParams params) {
        init(activity, params);
        if (renderView != null && normalContainer != null) {
            // A detail page shows the player at once, in the full-screen container when already in
            // full screen, and turns autoplay off.
            attachView(fullscreen && fullscreenContainer != null ? fullscreenContainer : normalContainer);
        }
        setAutoPlay(false);
    }

    protected VideoPlayerView createRenderView(Context context) {
        // Built on the application context rather than the activity.
        NativeRenderView view = new NativeRenderView(context.getApplicationContext());
        view.attachRootTouchListener();
        return view;
    }

    /**
     * The statistics listener for one play; the default reports native playback.
     */
    protected VideoPlaybackListener createReporter(String category, String logPbJson) {
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity == null) {
            // With the activity gone there is no reporter; each use of playbackListener checks for
            // null.
            return null;
        }
        String site = article != null && article.mVideo != null ? article.mVideo.site : null;
        String type = article != null && article.mVideo != null ? article.mVideo.type : null;
        // Reported as native playback; site and type are null when the article has no video.
        return VideoPlaybackTracker.create(activity, "native", site, type);
    }

    /**
     * Moves the render view into the container, fullscreen filling it and inline at the video's
     * size.
     */
    protected void attachView(ViewGroup container) {
        if (renderView == null || container == null) {
            return;
        }
        View view = renderView.getView();
        // Already in place: nothing is removed or added again.
        if (view.getParent() == container) {
            return;
        }
        // A view can have only one parent, and adding it to a second one throws, so it is taken
        // out of the old one first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        // Full screen, or a size not known yet, fills the container; otherwise the stored size,
        // e.g. 720 x 405 px, is used.
        if (fullscreen || viewWidth <= 0 || viewHeight <= 0) {
            container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            container.addView(view, viewWidth, viewHeight);
        }
    }

    @Override
    public void setAutoPlay(boolean isAutoPlay) {
        this.autoPlay = isAutoPlay;
    }

    @Override
    public void setProgressListener(VideoPlayerController.ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void setCompleteListener(VideoPlayerController.CompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    @Override
    public void loadVideo(final Article article, int viewWidth, int viewHeight, boolean autoPlay,
                          VideoPlayerController.InterceptCallback interceptCallback) {
        if (article == null) {
            return;
        }
        if (this.mediaPlayer != null) {
            // The previous play is reported and torn down before its fields are overwritten.
            release(true);
        }
        this.article = article;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.interceptCallback = interceptCallback;
        this.playState = 1;
        this.pausedByUser = false;
        // A loaded video plays once it is prepared; the flag only tells how the play began.
        setAutoPlay(autoPlay);
        // Even with autoPlay false, the prepared player starts, per the comment above.
        this.pendingPlay = true;
        // There is no render view when init never ran; a live activity is needed to build one.
        if (renderView == null) {
            Activity activity = activityRef != null ? activityRef.get() : null;
            if (activity == null) {
                Logger.e(TAG, "activity is null when loadVideo");
                return;
            }
            renderView = createRenderView(activity);
            renderView.setPlayerStateListener(surfaceListener);
        }
        renderView.bindArticle(article);
        renderView.setTitle(article.mTitle);
        // The spinner shows while the URL resolves and the player prepares; onStart or the first
        // frame hides it.
        renderView.setBufferingShown(true, false);
        attachView(normalContainer);
        // A new reporter for each play; release dropped the previous one.
        playbackListener = createReporter(category, null);

        String url = pickUrl(article);
        // A URL known up front is handled right away, with no lookup and no change of thread.
        if (AppUtils.isValidUrl(url)) {
            onVideoUrlResolved(article, url, article.getVideoKey(), null, null);
            return;
        }
        urlSubscriber = new Subscriber<String>() {
            @Override
            public void onNext(String resolved) {
                // Only a valid result is cached; an invalid one is still passed on, so
                // onVideoUrlResolved ends in the error state.
                if (AppUtils.isValidUrl(resolved)) {
                    cacheVideoUrl(article.getVideoKey(), resolved);
                }
                onVideoUrlResolved(article, resolved, article.getVideoKey(), null, null);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // The lookup failed: no URL and no key, only the error to report.
                onVideoUrlResolved(article, null, null, null, e);
            }
        };
        // The lookup runs on the IO scheduler, and its result is handled on the main thread,
        // because onVideoUrlResolved touches views.
        fetchLeechUrl(article).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(urlSubscriber);
    }

    /**
     * Opens the resolved URL; a failed lookup ends in the error state and is reported.
     */
    protected void onVideoUrlResolved(Article article, String url, String videoKey, String backupUrl, Throwable error) {
        // A result for an article that is no longer loaded is dropped; after release the article
        // is null, so every late result is dropped.
        if (article != this.article) {
            return;
        }
        if (error != null || !AppUtils.isValidUrl(url)) {
            // The calls in this class all pass a null backupUrl, so here a failed lookup or an
            // invalid URL always ends in state -1.
            if (AppUtils.isValidUrl(backupUrl)) {
                url = backupUrl;
            } else {
                playState = -1;
                if (renderView != null) {
                    renderView.setBufferingShown(false, false);
                }
                if (playbackListener != null) {
                    // The reason is the error's class name, e.g. LeechException, or "invalid url"
                    // when the lookup gave nothing usable.
                    playbackListener.onPlayFailed(error != null ? error.getClass().getSimpleName() : "invalid url");
                }
                return;
            }
        }
        // An intercept puts the player back to idle without opening anything; playUrl stays unset,
        // so the surface callback will not bind either.
        if (interceptCallback != null && interceptCallback.shouldIntercept()) {
            playState = 0;
            return;
        }
        playUrl = url;
        if (playbackListener != null && article.mVideo != null) {
            playbackListener.onVideoPlay(article.mVideo.id, videoKey, 1.0f, autoPlay);
        }
        // A surface that is already known gets the player now; with no surface yet, openVideo
        // starts preparing and the surface callback binds later; an already bound surface needs
        // nothing.
        if (surfaceHolder != null && !surfaceBound) {
            preparePlayer(surfaceHolder);
            surfaceBound = true;
        } else if (surfaceHolder == null) {
            // the surface callback prepares the player once the view has a surface
            openVideo();
        }
    }

    protected void preparePlayer(VideoPlayerView.MediaPlayerCallback surface) {
        if (mediaPlayer == null) {
            // With no player yet, opening one is the only step; once it exists, the next call with
            // a surface hands it over.
            openVideo();
        } else if (surface != null) {
            surface.onPlayerCreated(mediaPlayer);
            Activity activity = activityRef != null ? activityRef.get() : null;
            // An activity that is not an AbsActivity always counts as active; an AbsActivity must
            // be resumed, otherwise pendingPlay stays set for onResume.
            boolean pageActive = !(activity instanceof AbsActivity) || ((AbsActivity) activity).isPageResumed();
            if (pageActive && pendingPlay) {
                pendingPlay = false;
                onStart();
            }
        }
    }

    protected void openVideo() {
        // One player per play, and only once a valid URL is known.
        if (mediaPlayer != null || !AppUtils.isValidUrl(playUrl)) {
            return;
        }
        try {
            Activity activity = activityRef != null ? activityRef.get() : null;
            Context context = activity != null ? activity : BaseApplication.getInstance();
            // Which player is built depends on the app's settings for async players and player
            // type.
            PlayerHolder holder = PlayerSelector.getInstance().createPlayer(context,
                    AppCore.getInstance().isVideoAsyncPlayer(), AppCore.getInstance().getMediaPlayerType());
            mediaPlayerType = holder.type;
            mediaPlayer = holder.player;
            // Every player callback comes back to this object.
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            if (surfaceHolder != null) {
                // The surface may have arrived before the player; it gets the player here, before
                // the data source is set.
                surfaceHolder.onPlayerCreated(mediaPlayer);
            }
            mediaPlayer.setDataSource(playUrl);
            // prepareAsync returns at once; onPrepared later moves the state from 2 to 3.
            mediaPlayer.prepareAsync();
            playState = 2;
        } catch (Exception e) {
            // Any failure while creating or opening the player ends in the error state and is
            // reported.
            playState = -1;
            Logger.e(TAG, "open video failed: " + e.getMessage());
            if (playbackListener != null) {
                playbackListener.onPlayFailed(e.getClass().getSimpleName());
            }
        }
    }

    protected boolean isMediaPrepared() {
        // States 3 to 7 count as prepared, paused and completed included; error (-1), idle,
        // loading and preparing do not.
        return mediaPlayer != null && playState >= 3;
    }

    @Override
    public void onStart() {
        if (!isMediaPrepared()) {
            // onPrepared, preparePlayer or onResume starts playback later.
            pendingPlay = true;
            return;
        }
        // Only a resume from pause is reported as a resume; the first start is not.
        if (playState == 6 && playbackListener != null) {
            playbackListener.onPlayResumed();
        }
        mediaPlayer.start();
        pausedByUser = false;
        // State 5, first frame shown, is kept so that a resume does not move it back to 4.
        if (playState != 5) {
            playState = 4;
        }
        if (renderView != null) {
            renderView.setBufferingShown(false, false);
        }
        // Removing before sending keeps a single progress loop, even when onStart runs twice.
        handler.removeMessages(MSG_PROGRESS);
        handler.sendEmptyMessage(MSG_PROGRESS);
        if (article != null) {
            // Counted on every start, resumes included.
            recordPlayStart(article.getVideoKey());
        }
    }

    /**
     * Pauses without releasing; onStart goes on from the same position.
     */
    protected void pausePlayback() {
        // The player is paused only while it is running, but any prepared state becomes 6; a
        // completed video (7) counts as paused after this.
        if (isMediaPrepared() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        if (playState >= 3) {
            playState = 6;
        }
        handler.removeMessages(MSG_PROGRESS);
    }

    public boolean isPausedByUser() {
        return pausedByUser;
    }

    public void seekTo(long position) {
        // Seeks must fall within 0..duration; before prepare the duration is 0, so every seek is
        // ignored.
        if (isMediaPrepared() && position >= 0 && position <= getDuration()) {
            seekRequested = true;
            mediaPlayer.seekTo(position);
            if (playbackListener != null) {
                // Reported in milliseconds, cut down to an int.
                playbackListener.onSeek((int) position);
            }
        }
    }

    protected void toggleFullscreen(boolean toFullscreen) {
        // Asking for the current mode does nothing, so listeners hear only real changes.
        if (fullscreen == toFullscreen) {
            return;
        }
        fullscreen = toFullscreen;
        if (renderView != null) {
            renderView.setVideoOritation(toFullscreen);
            renderView.setVideoFullscreenBtn(toFullscreen);
            renderView.setSurfaceVisible(sceneType, toFullscreen);
            if (toFullscreen) {
                // the action bar (like, comment, share) of the video in full screen
                renderView.initPlayer(activityRef != null ? activityRef.get() : null,
                        fragment instanceof PageFragment ? ((PageFragment) fragment).getEventParamHelper() : null,
                        fragment instanceof ArticleEventReporter ? (ArticleEventReporter) fragment : null);
            } else {
                renderView.dismissControls();
            }
        }
        // Without a full-screen container the view stays in the normal container, while the mode
        // flag still changes.
        attachView(toFullscreen && fullscreenContainer != null ? fullscreenContainer : normalContainer);
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreenChange(toFullscreen);
        }
        if (playbackListener != null) {
            playbackListener.onFullscreenChanged(toFullscreen);
        }
    }

    /**
     * Tells the listeners that the video ended and leaves fullscreen.
     */
    protected void afterCompletion() {
        // The listener hears of the end first, then full screen is left, then the play button
        // shows for a replay.
        if (completeListener != null) {
            completeListener.onCompleteAction();
        }
        if (fullscreen) {
            toggleFullscreen(false);
        }
        if (renderView != null) {
            renderView.setPlayButtonVisible(true);
        }
    }

    @Override
    public boolean release(boolean tryStopPlay) {
        // release(false) refuses while in full screen and returns false; release(true) always
        // releases.
        if (!tryStopPlay && fullscreen) {
            return false;
        }
        // Read before the player is released; afterwards the duration would be 0 and the percent
        // -1.
        int progress = getProgressPercent();
        if (urlSubscriber != null && !urlSubscriber.isUnsubscribed()) {
            urlSubscriber.unsubscribe();
        }
        urlSubscriber = null;
        if (playbackListener != null) {
            // A paused play reports its percent; states 1 to 5 report a finish; completed, error
            // and idle report nothing more.
            if (playState == 6) {
                playbackListener.onPlayPaused(progress);
            } else if (playState != 7 && playState != -1 && playState != 0) {
                playbackListener.onFinish();
            }
            playbackListener = null;
        }
        if (mediaPlayer != null) {
            try {
                // reset comes before release; a failure is only logged, and the field is cleared
                // either way.
                mediaPlayer.reset();
                mediaPlayer.release();
            } catch (Exception e) {
                Logger.e(TAG, "release failed: " + e.getMessage());
            }
            mediaPlayer = null;
        }
        handler.removeMessages(MSG_PROGRESS);
        handler.removeMessages(MSG_SHOW_LOADING);
        if (renderView != null) {
            View view = renderView.getView();
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // The view is detached and its network tip hidden, so a reused view starts clean.
            renderView.setNetworkTipVisible(false);
        }
        // The cover shows again in place of the video.
        ViewUtils.setVisibility(coverView, View.VISIBLE);
        if (fullscreen && fullscreenListener != null) {
            // Listeners hear that full screen ended, because the flag is cleared without
            // toggleFullscreen.
            fullscreenListener.onFullscreenChange(false);
        }
        fullscreen = false;
        playState = 0;
        playUrl = null;
        surfaceBound = false;
        firstFrameRendered = false;
        playStarted = false;
        seekRequested = false;
        pendingPlay = false;
        bufferedPercent = 0;
        // A null article also turns any late URL result into a stale one.
        article = null;
        interceptCallback = null;
        return true;
    }

    @Override
    public void onArticleBound(ArticleEventReporter adEventReporter, Article article) {
        // Needs a live reporter, so this does nothing before loadVideo or after release.
        if (playbackListener != null && article != null) {
            playbackListener.onArticleStatistics(adEventReporter, article, null);
        }
    }

    @Override
    public void setArticle(Article article) {
        this.article = article;
    }

    @Override
    public VideoPlayerView getPlayerView() {
        return renderView;
    }

    @Override
    public void loadAdVideo(BaseAd ad, boolean isAd, int articleWidth, int articleHeight) {
        // ads play in Mp4VideoManager
        throw new IllegalArgumentException("don't support ad video");
    }

    @Override
    public void onSizeChanged(int videoWidth, int videoHeight) {
        if (renderView != null && videoWidth > 0 && videoHeight > 0) {
            renderView.setVideoSize(videoWidth, videoHeight);
        }
    }

    @Override
    public boolean isBoundTo(Context context) {
        // True only for the same activity instance this player was set up with.
        return activityRef != null && context != null && activityRef.get() == context;
    }

    @Override
    public void onResume(Context context) {
        // Restarts only a play that the page paused (pendingPlay), that the user did not pause,
        // and whose player is prepared.
        if (pendingPlay && !pausedByUser && isMediaPrepared()) {
            pendingPlay = false;
            onStart();
        }
    }

    @Override
    public void onPause(Context context) {
        if (isPlaying()) {
            // Marked pending so that onResume plays on from the same position.
            pendingPlay = true;
            pausePlayback();
            if (playbackListener != null) {
                playbackListener.onPlayPaused(getProgressPercent());
            }
        }
    }

    @Override
    public boolean isPlaying() {
        // Playing covers states 4 and 5; a player in any other state is not playing.
        return mediaPlayer != null && (playState == 4 || playState == 5);
    }

    @Override
    public boolean isPaused() {
        return playState == 6;
    }

    @Override
    public boolean isMuted() {
        // This player has no mute control, so it always reports unmuted.
        return false;
    }

    @Override
    public boolean isAdPlaying() {
        // This player never plays ads.
        return false;
    }

    @Override
    public boolean isFullscreen() {
        return fullscreen;
    }

    @Override
    public void onComplete() {
        // Only sets the state; listeners and leaving full screen come from onCompletion.
        playState = 7;
    }

    @Override
    public void onDestroyView() {
        // Like onPause, but without reporting the pause.
        if (isPlaying()) {
            pendingPlay = true;
            pausePlayback();
        }
    }

    @Override
    public Article getArticle() {
        return article;
    }

    @Override
    public String getVideoUrl() {
        return playUrl;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public long getCurrentPosition() {
        return isMediaPrepared() ? mediaPlayer.getCurrentPosition() : 0L;
    }

    public long getDuration() {
        return isMediaPrepared() ? mediaPlayer.getDuration() : 0L;
    }

    @Override
    public long getBufferedPosition() {
        // With 120000 ms of duration and 25% buffered, this gives 30000 ms; before prepare it is
        // 0.
        return getDuration() * bufferedPercent / 100;
    }

    /**
     * Whole percent played, or -1 without a duration.
     */
    protected int getProgressPercent() {
        long duration = getDuration();
        // 45000 ms of 180000 ms gives 25; the long multiplication cannot overflow for real
        // positions.
        return duration > 0 ? (int) (getCurrentPosition() * 100L / duration) : -1;
    }

    @Override
    public boolean onBackPressed() {
        // In full screen, back leaves full screen and is consumed; otherwise the page handles it.
        if (fullscreen) {
            toggleFullscreen(false);
            return true;
        }
        return false;
    }

    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_PROGRESS:
                // The loop re-arms itself only while playing, so a pause or an end stops it;
                // onStart starts it again.
                if (isPlaying()) {
                    long cur = getCurrentPosition();
                    long dur = getDuration();
                    if (renderView != null) {
                        renderView.updateProgress(cur, dur, bufferedPercent);
                    }
                    if (progressListener != null) {
                        progressListener.onProgress(cur, dur);
                    }
                    // Next tick in 500 ms.
                    handler.sendEmptyMessageDelayed(MSG_PROGRESS, 500L);
                }
                break;
            case MSG_SHOW_LOADING:
                if (renderView != null) {
                    renderView.setBufferingShown(true, true);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // State 3, prepared; onStart below may raise it to 4.
        playState = 3;
        if (renderView != null) {
            renderView.setVideoSize(mp.getVideoWidth(), mp.getVideoHeight());
            // The player gives the duration in ms; the render view gets whole seconds.
            renderView.setDuration(mp.getDuration() / 1000);
            renderView.setIMediaPlayer(mp);
        }
        if (playbackListener != null) {
            playbackListener.onDurationChanged((int) mp.getDuration());
        }
        // Picks up at the saved position when it lies inside the video; a position of 0, or one
        // past the end, starts from the beginning.
        if (article != null && article.mVideoPlayedTime > 0 && article.mVideoPlayedTime < mp.getDuration()) {
            mp.seekTo(article.mVideoPlayedTime);
        }
        // Starts at once for autoplay or a pending play; otherwise it waits for onStart.
        if (autoPlay || pendingPlay) {
            pendingPlay = false;
            onStart();
        }
        // When the player does not report rendering start, prepare counts as the first frame.
        if (!apiSupported && !firstFrameRendered) {
            firstFrameRendered = true;
            playState = 5;
            if (playbackListener != null) {
                playbackListener.onPlayStarted();
            }
            if (preloadListener != null) {
                preloadListener.onPreload();
            }
        }
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // Runs only for the first frame of each play: hides the cover and the spinner, and reports
        // the start and the preload.
        if (what == IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START && !firstFrameRendered) {
            firstFrameRendered = true;
            playState = 5;
            handler.removeMessages(MSG_SHOW_LOADING);
            ViewUtils.setVisibility(coverView, View.GONE);
            if (renderView != null) {
                renderView.setBufferingShown(false, false);
            }
            if (playbackListener != null) {
                playbackListener.onPlayStarted();
            }
            if (preloadListener != null) {
                preloadListener.onPreload();
            }
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
            if (renderView != null) {
                renderView.setBufferingShown(true, true);
            }
            if (playbackListener != null) {
                // The second value is 1 when this buffering follows a seek, else 0; the flag is
                // then cleared.
                playbackListener.onProgressUpdate((int) (getCurrentPosition() / 1000), seekRequested ? 1 : 0, -1);
            }
            seekRequested = false;
        } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
            if (renderView != null) {
                renderView.setBufferingShown(false, true);
            }
            if (playbackListener != null) {
                playbackListener.onBufferProgress(0);
            }
        }
        // Returns false, marking the info as not consumed.
        return false;
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        playState = 7;
        handler.removeMessages(MSG_PROGRESS);
        if (article != null) {
            // The saved position is cleared, so the next play of this article starts from 0.
            article.mVideoPlayedTime = 0L;
        }
        if (playbackListener != null) {
            playbackListener.onPlayStopped();
        }
        afterCompletion();
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        playState = -1;
        handler.removeMessages(MSG_PROGRESS);
        if (article != null) {
            // The failed URL is dropped from the cache, so the next load picks a URL again or
            // looks it up.
            cachedPlayRecords.remove(article.getVideoKey());
        }
        if (renderView != null) {
            renderView.setBufferingShown(false, false);
            // The render view shows its network tip, which holds the retry button handled by
            // controlsListener.
            renderView.setNetworkTipVisible(true);
        }
        if (playbackListener != null) {
            playbackListener.onPlayFailed("what=" + what + ",extra=" + extra);
        }
        // Returns true to mark the error as handled.
        return true;
    }

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        // Stored for the seek bar and for getBufferedPosition.
        bufferedPercent = percent;
        if (playbackListener != null) {
            playbackListener.onBufferProgress(percent);
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        if (playbackListener != null) {
            playbackListener.onSeekState(false, getProgressPercent());
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sarNum, int sarDen) {
        // Sizes of zero or below are ignored.
        if (renderView != null && width > 0 && height > 0) {
            renderView.setVideoSize(width, height);
        }
    }
}
