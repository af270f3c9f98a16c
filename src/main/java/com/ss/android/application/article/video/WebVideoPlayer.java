/*
 * Plays an article's video by loading its web page URL, article.mVideo.extra.origin, into a
 * WebView inside an inflated wrapper instead of a native player. init must run first: it keeps a
 * weak activity reference, the application context and the root and fullscreen containers, creates
 * the playback listener and builds the WebView, its clients and the JS bridge. loadVideo then
 * attaches the wrapper to the root and tryPlay loads the page. The web clients call back into the
 * ArticleWebListener methods: load progress hides the loading cover, the page's custom view is
 * moved into the fullscreen container with a rotation, and custom-scheme links report play, pause
 * and error. playerState is shared by these paths; release blanks the page and drops every view.
 */
package com.ss.android.application.article.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ss.android.application.app.browser.CacheWebClient;
import com.ss.android.application.app.browser.DetailChromeClient;
import com.ss.android.application.app.browser.DetailWebClient;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.schema.AdsAppBaseActivity;
import com.ss.android.application.article.ad.inhouse.BaseAd;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.detail.newdetail.ArticleWebListener;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.hybird.SSWebView;
import com.ss.android.framework.hybird.TTAndroidObject;
import com.ss.android.framework.hybird.WapStatHelper;
import com.ss.android.framework.hybird.WebViewUtils;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.params.EventParams2;
import com.ss.android.network.NetworkResource;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;
import com.ss.android.utils.webview.WebSettingsUtils;

import java.lang.ref.WeakReference;

public class WebVideoPlayer implements ArticleWebListener, VideoPlayerController {

    private static final String TAG = WebVideoPlayer.class.getSimpleName();

    private SSWebView webView;
    private DetailWebClient webViewClient;
    private DetailChromeClient webChromeClient;
    private TTAndroidObject jsBridge;

    private View loadingCover;

    private Context context;
    private View wrapperView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    private View customView;
    private ViewGroup rootView;

    /**
     * Null until init; every use is null-checked.
     */
    private VideoPlaybackListener videoCallback;
    private Article article;
    private int articleWidth;
    private int articleHeight;
    /**
     * 1 after a page load starts (isPlaying), 2 after pause or release (isPaused), 3 after a
     * page-reported error, and 4 from loadVideo until tryPlay succeeds.
     */
    private int playerState;

    private WapStatHelper wapStatHelper = new WapStatHelper();
    /**
     * Either the last URL passed to onPageStarted or the blank-page markup; isBlankPage relies on
     * it.
     */
    private String currentUrl;
    private EventParams eventHelper;
    private String category;
    private boolean fullscreen;
    private VideoPlayerController.FullscreenListener fullscreenListener;
    /**
     * Weak so the player does not keep the activity alive; null until init, and getActivity
     * handles that.
     */
    private WeakReference<Activity> activityRef;
    private String videoType;
    /**
     * Shown instead of the loading cover when no network is available; tapping it calls tryPlay
     * again.
     */
    private View retryLayout;
    /**
     * Receives the page's fullscreen view in onShowCustomView.
     */
    private ViewGroup fullscreenContainer;

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView(Context context, ObservableEvent impressionEvent) {
        // Inflated with no parent so loadVideo can place it into rootView itself.
        wrapperView = LayoutInflater.from(context).inflate(R.layout.h5_video_wrapper, null);

        webView = (SSWebView) wrapperView.findViewById(R.id.webview_video);
        loadingCover = wrapperView.findViewById(R.id.video_loading_cover);
        retryLayout = wrapperView.findViewById(R.id.video_retry_layout);
        // Stays visible until onProgressChanged sees a non-blank page reach 60 percent.
        ViewUtils.setVisibility(loadingCover, View.VISIBLE);
        retryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryPlay();
            }
        });

        // Both clients report back to this object through the ArticleWebListener methods below.
        webChromeClient = new DetailChromeClient(this, 2);
        webViewClient = new CacheWebClient(this, 2);
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(webChromeClient);
        webView.getSettings().setJavaScriptEnabled(true);
        WebSettingsUtils.applySettings(webView.getSettings(), false);

        // Used by isVideoUri and handleVideoUri for sslocal links the bridge can handle.
        jsBridge = AppCore.getInstance().createTTAndroidObject(context, webView, impressionEvent);
    }

    /**
     * Once this runs, tryPlay returns at once because webView is null; init must run again to
     * rebuild the views.
     */
    private void releaseViews() {
        // Detaches first, while wrapperView is still set, so the root no longer holds it.
        removeFromParent();
        wrapperView = null;
        webView = null;
        loadingCover = null;
        retryLayout = null;
        webChromeClient = null;
        webViewClient = null;
        jsBridge = null;
        rootView = null;
        fullscreenContainer = null;
        customView = null;
    }


    /**
     * Reached through handleVideoUri for a video_play link.
     */
    public void onPlayStart(String position) {
        if (videoCallback != null) {
            videoCallback.onPlayStarted();
        }
    }

    @Override
    public void onDestroyView() {

    }

    /**
     * Does nothing for a null article, so the previous article and state stay.
     */
    @Override
    public void loadVideo(final Article article, int width, int height, boolean autoPlay, InterceptCallback callback) {
        if (rootView == null) {
            throw new IllegalStateException("root view is null");
        }
        if (article != null) {
            playerState = 4;
            Logger.d(TAG, "loadVideo");
            this.article = article;
            this.articleWidth = width;
            this.articleHeight = height;
            // A View can have only one parent, so the wrapper leaves any earlier container before
            // addView.
            removeFromParent();
            rootView.addView(wrapperView);
            // Both the wrapper and the root take the article's size, e.g. 720 by 405 for each.
            ViewUtils.setLayoutSize(wrapperView, articleWidth, articleHeight);
            ViewUtils.setLayoutSize(rootView, articleWidth, articleHeight);
            tryPlay();
        }
    }

    @Override
    public void loadAdVideo(BaseAd ad, boolean isFullscreen, int vWidth, int vHeight) {
        throw new IllegalArgumentException("don't support ad video");
    }

    @Override
    public void onStart() {

    }

    /**
     * Does nothing before loadVideo, after release, or when the article has no origin URL, leaving
     * playerState at 4 and the cover showing.
     */
    private void tryPlay() {
        if (this.article == null || webView == null) {
            return;
        }
        String html5url = this.article.mVideo.extra.origin;
        if (!StringUtils.isEmpty(html5url)) {
            Logger.d(TAG, "tryPlay");
            // Holds the application context stored by init, not an activity.
            final Context applicationContext = context;

            if (NetworkUtils.isNetworkAvailable(applicationContext)) {
                // The blank page goes first, so currentUrl reads as blank until the real page
                // starts and the cover is not dropped early.
                loadBlankPage();
                webView.loadUrl(html5url);
                if (videoCallback != null) {
                    // Each successful load reports onUnsupported with the literal "unsupport",
                    // then onPlayResumed.
                    videoCallback.onUnsupported("unsupport");
                    videoCallback.onPlayResumed();
                }

                playerState = 1;

                ViewUtils.setVisibility(loadingCover, View.VISIBLE);
                ViewUtils.setVisibility(retryLayout, View.GONE);
            } else {
                // For example, offline: the cover hides and the retry layout shows; a tap runs
                // this check again.
                showRetry();
            }
        }
    }

    private void showRetry() {
        ViewUtils.setVisibility(loadingCover, View.GONE);
        ViewUtils.setVisibility(retryLayout, View.VISIBLE);
    }


    /**
     * Expects init to have run, since it clears activityRef.
     */
    @Override
    public boolean release(boolean stopPlay) {
        if (videoCallback != null) {
            // getPlayerState returns -1 here, not playerState.
            videoCallback.onPlayPaused(getPlayerState());
        }
        // Must precede releaseViews, which nulls the webView that loadBlankPage needs.
        loadBlankPage();
        releaseViews();
        playerState = 2;
        article = null;
        activityRef.clear();
        eventHelper = null;
        Logger.d(TAG, "release called");
        return true;
    }

    @Override
    public void onArticleBound(ArticleEventReporter adEventReporter, Article article) {
        if (adEventReporter != null && adEventReporter.getEventParamHelper() != null) {
            eventHelper = new EventParams(adEventReporter.getEventParamHelper(), WebVideoPlayer.class);
            EventParams2.setItemInfo(eventHelper, article);
            eventHelper.putString("video_type", videoType);
            // Scales the article's duration by 1000, e.g. 12.5 becomes 12500.0.
            eventHelper.putDouble("article_video_duration", article.mVideo.duration * 1000.0);
        }
        if (this.videoCallback != null) {
            // Called whether or not eventHelper was rebuilt, so it may receive null.
            this.videoCallback.onArticleStatistics(adEventReporter, article, eventHelper);
        }
    }

    @Override
    public void init(FragmentActivity activity, VideoLayoutParams videoParams) {
        activityRef = new WeakReference<>(activity);
        // The application context is used for network checks and opening URLs, so those do not
        // need the activity.
        context = activity.getApplicationContext();

        this.setRootView(videoParams.container);
        this.fullscreenContainer = videoParams.fullscreenContainer;
        this.fullscreenListener = videoParams.fullscreenListener;
        this.category = videoParams.category;
        // An empty action falls back to "video"; the same value goes to the tracker and to the
        // "video_type" event field.
        this.videoType = StringUtils.isEmpty(videoParams.action) ? "video" : videoParams.action;
        this.videoCallback = VideoPlaybackTracker.create(activity, videoParams.category, videoParams.label, videoType);

        // Runs last, after the containers and listener are set.
        setupWebView(activity, videoParams.observableEvent);
        Logger.d(TAG, "init");
    }

    @Override
    public void setCompleteListener(CompleteListener completeListener) {

    }

    @Override
    public void setProgressListener(ProgressListener progressListener) {

    }

    @Override
    public void initDetail(FragmentActivity activity, VideoLayoutParams videoLayoutParams) {
    }

    public void setRootView(ViewGroup view) {
        this.rootView = view;
    }

    @Override
    public VideoPlayerView getPlayerView() {
        return null;
    }

    @Override
    public boolean isFullscreen() {
        return this.fullscreen;
    }

    @Override
    public boolean isPlaying() {
        // Only state 1 counts as playing; states 3 and 4 are neither playing nor paused.
        Logger.d(TAG, "isPlaying-->" + (playerState == 1));
        return playerState == 1;
    }

    @Override
    public boolean isPaused() {
        return playerState == 2;
    }

    @Override
    public boolean isAdPlaying() {
        return false;
    }

    @Override
    public boolean isMuted() {
        return false;
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void setArticle(Article item) {

    }

    @Override
    public void setAutoPlay(boolean autoPlay) {

    }

    @Override
    public void onSizeChanged(int videoWidth, int videoHeight) {

    }

    @Override
    public boolean isBoundTo(Context context) {
        // Identity comparison; false once the activity is collected or release cleared the
        // reference.
        Activity activity = activityRef.get();
        if (activity != null && activity == context) {
            return true;
        }
        return false;
    }

    @Override
    public Article getArticle() {
        return this.article;
    }

    @Override
    public String getVideoUrl() {
        return null;
    }

    @Override
    public int getPosition() {
        return -1;
    }

    /**
     * Safe to call before setup or after release, as a null wrapper or parent is skipped.
     */
    private void removeFromParent() {
        if (wrapperView != null && wrapperView.getParent() != null) {
            ((ViewGroup) wrapperView.getParent()).removeView(wrapperView);
        }
    }

    /**
     * Reached through a video_error link; the page's error code goes to onVideoPlay in the first
     * argument.
     */
    public void onPlayError(String errorCode) {
        playerState = 3;
        if (videoCallback != null) {
            videoCallback.onPlayStopped();
            videoCallback.onVideoPlay(errorCode, null, 0f, false);
        }
    }

    /**
     * Listeners are told before the field changes, so isFullscreen still returns the old value
     * inside their callbacks.
     */
    public void setFullscreen(boolean isFullscreen) {
        if (this.fullscreenListener != null) {
            this.fullscreenListener.onFullscreenChange(isFullscreen);
        }
        if (this.videoCallback != null) {
            this.videoCallback.onFullscreenChanged(isFullscreen);
        }
        this.fullscreen = isFullscreen;
        if (eventHelper != null) {
            // Recorded as 1 or 0 only when event params exist.
            eventHelper.putInt("is_fullscreen", isFullscreen ? 1 : 0);
        }
    }

    @Override
    public void onPageUpdated(final WebView webView, final String url, final boolean isReload, final boolean isLoadError) {
    }

    @Override
    public NetworkResource getResourceResponse(final String url) {
        return null;
    }

    @Override
    public void onPageFinished(final WebView view, final String url, final int pageReady) {
        // Page events are ignored once the activity is finishing or collected.
        if (!isActivityGone() && url != null) {
            Logger.d(TAG, "onPageFinished");
            wapStatHelper.onPageFinished(view, url, pageReady);
        }
    }

    @Override
    public void onPageStarted(final WebView view, String url, final int pageReady) {
        if (!isActivityGone()) {
            // Records the URL isBlankPage will check.
            currentUrl = url;
            Logger.d(TAG, "onPageStarted, url-->" + url);
            wapStatHelper.onPageStarted(view, url, pageReady);
        }
    }

    @Override
    public void onProgressChanged(WebView view, final int progress, final int reportType) {
        // Only loads at 60 percent or more are considered, and only a non-blank page hides the
        // cover, so the blank page loaded before each video cannot uncover it.
        if (!isActivityGone() && progress >= 60) {
            Logger.d(TAG, "onSeekProgressChanged" + progress + ", url-->" + currentUrl);
            if (!isBlankPage()) {
                ViewUtils.setVisibility(loadingCover, View.GONE);
                Logger.d(TAG, "mLoadingCover.setVisibility(View.GONE), url-->" + currentUrl);
            }
        }
    }

    @Override
    public void onReceivedError(WebView view, final int errorCode, final String description, final String failingUrl, final int loadType) {
        if (Logger.isDebug()) {
            Logger.v(TAG, "onReceivedError " + errorCode + " " + description);
        }
        if (isActivityGone()) {
            return;
        }
        // Only the stats helper sees the error; no retry or state change happens here.
        wapStatHelper.onReceivedError(view, errorCode, description, failingUrl, loadType);
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        try {
            Logger.d(TAG, "onShowCustomView, view-->" + view.getClass().getSimpleName());
            // A second custom view while one is shown is refused by telling its callback it was
            // hidden.
            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            customViewCallback = callback;
            customView = view;
            // Without a fullscreen container the view is not shown, yet fullscreen is still
            // reported.
            if (fullscreenContainer != null) {
                fullscreenContainer.addView(view);
                fullscreenContainer.setVisibility(View.VISIBLE);
                fullscreenContainer.requestFocus();
            }
            setFullscreen(true);
        } catch (Throwable e) {
            Logger.e(TAG, "exception in : client_onShowCustomView : " + e.toString());
        }
    }

    @Override
    public void onHideCustomView() {
        // Drops a stale callback when nothing is shown.
        if (customView == null) {
            customViewCallback = null;
            return;
        }
        try {
            Activity activity = getActivity();
            if (activity != null) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if (fullscreenContainer != null) {
                fullscreenContainer.setVisibility(View.GONE);
                fullscreenContainer.removeView(customView);
            }
            // Cleared before the callback so a nested show is not refused.
            customView = null;
            if (customViewCallback != null) {
                customViewCallback.onCustomViewHidden();
            }
            setFullscreen(false);
        } catch (Throwable e) {
            Logger.e(TAG, "exception in : client_onHideCustomView : " + e.toString());
        }
    }

    /**
     * Returning true keeps the WebView from loading the URL itself; false lets it load.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String aurl, final int pageReady) {
        if (StringUtils.isEmpty(aurl) || isActivityGone()) {
            return true;
        }

        if (Logger.isDebug()) {
            Logger.v(TAG, "check url: " + System.currentTimeMillis() + " " + aurl);
        }
        Uri uri = null;
        String scheme = null;
        try {
            uri = Uri.parse(aurl);
            scheme = uri.getScheme();
        } catch (Exception e) {
        }

        // An unparseable URL or one without a scheme is blocked.
        if (uri == null || scheme == null) {
            return true;
        }

        if ("bytedance".equals(scheme) || ("sslocal".equals(scheme) && isVideoUri(uri))) {
            handleVideoUri(view, aurl);
            return true;
        }

        // Web URLs load in place after the view's transform and JS-support tags are cleared.
        if (AppUtils.isHttpUrl(aurl)) {
            view.setTag(R.id.webview_transform_key, null);
            view.setTag(R.id.webview_support_js, null);
            wapStatHelper.onOverrideUrlLoading(view, aurl, pageReady);

            return false;
        }

        if (scheme.equals("about") || "about:blank".equals(aurl)) {
            view.setTag(R.id.webview_transform_key, null);
            return false;
        }

        // Any other link is handed to the app's schema handling instead of the player page
        try {
            if (scheme.equals("sslocal") || scheme.equals("localsdk")) {
                aurl = AdsAppBaseActivity.normalizeScheme(aurl);
            }
            if (AppCore.getInstance().interceptUrl(aurl)) {
                return true;
            }
            AdsAppBaseActivity.openUrl(context, aurl);
        } catch (Exception e) {

        }
        // Every other link is blocked here, whether or not it was opened.
        return true;
    }

    @Override
    public Activity getActivity() {
        return (activityRef != null) ? activityRef.get() : null;
    }

    /**
     * Treats a finishing activity the same as a collected one.
     */
    private boolean isActivityGone() {
        return getActivity() == null || getActivity().isFinishing();
    }

    private boolean isVideoUri(Uri uri) {
        String host = uri.getHost();
        // Besides the three player hosts, any URI the JS bridge accepts counts as a player link.
        return "video_play".equals(host) || "video_pause".equals(host) || "video_error".equals(host)
                || (this.jsBridge != null && this.jsBridge.canHandle(uri));
    }

    /**
     * Re-parses the URL; an unknown host the bridge cannot handle is ignored.
     */
    private void handleVideoUri(WebView webView, String aurl) {
        Uri uri;
        try {
            uri = Uri.parse(aurl);
        } catch (Exception e) {
            uri = null;
        }

        if (uri != null) {
            String host = uri.getHost();
            if ("video_play".equals(host)) {
                this.onPlayStart(uri.getQueryParameter("position"));
            } else if ("video_pause".equals(host)) {
                pauseVideo();
            } else if ("video_error".equals(host)) {
                onPlayError(uri.getQueryParameter("error_code"));
            } else if (this.jsBridge != null && this.jsBridge.canHandle(uri)) {
                try {
                    this.jsBridge.handleUri(uri);
                } catch (Exception e) {
                    Logger.w(TAG, "TTAndroidObj handleUri exception: " + e);
                }
            }
        }
    }

    @Override
    public void onResume(Context context) {
        Logger.d(TAG, "onResume called");
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause(Context context) {
        Logger.d(TAG, "onPause called");
        // Read before playerState becomes 2, so the listener gets the earlier state.
        int state = getPlayerState();
        if (webView != null) {
            webView.onPause();
        }
        if (videoCallback != null) {
            this.videoCallback.onPlayPaused(state);
        }
        playerState = 2;
        // Receives the activity even when it is null.
        WebViewUtils.onPause(getActivity(), this.webView);
    }

    @Override
    public boolean onBackPressed() {
        // Back only leaves fullscreen; otherwise the caller handles it.
        if (isFullscreen()) {
            Logger.d(TAG, "onHideFullscreenVideoFrame");
            onHideCustomView();
            return true;
        }
        return false;
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public long getBufferedPosition() {
        return 0;
    }

    /**
     * Returns -1 regardless of playerState; being protected, a subclass can change what the pause
     * reports carry.
     */
    protected int getPlayerState() {
        return -1;
    }

    private void pauseVideo() {
        if (videoCallback != null) {
            videoCallback.onPlayStopped();
        }
    }

    // Shows a black page; currentUrl keeps the markup so the page can be recognised as blank
    private void loadBlankPage() {
        if (webView != null) {
            currentUrl = "<body bgcolor=\"black\">";
            webView.loadData(currentUrl, "text/html", "utf-8");
        }
    }

    private boolean isBlankPage() {
        // A null URL counts as blank; endsWith matches the markup loadBlankPage stores until
        // onPageStarted replaces it.
        return currentUrl == null || currentUrl.endsWith("<body bgcolor=\"black\">");
    }
}
