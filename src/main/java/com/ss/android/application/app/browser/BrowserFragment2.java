/*
 * Hosts one SSWebView page in a fragment. onActivityCreated reads the launch arguments, sets up
 * cookies, hardware acceleration, cache mode and the schema handler, can append font and day-mode
 * parameters to the URL's fragment, and then loads the URL. BrowserChromeClient drives the
 * progress bar through setProgress and scheduleProgressHide, which posts hideProgressTask on the
 * WeakHandler so onLoadFinished runs 500 ms after progress reaches 100 or an error arrives.
 * BrowserWebClient sends each navigation to the interceptor, the schema handler or an external
 * opener. onPause schedules MSG_IDLE to block network loads after two minutes in the background,
 * onResume cancels it, and tPointsTracker gathers timing, scroll and load state that onDestroy may
 * pass to a task.
 */
package com.ss.android.application.app.browser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.WebViewHelper;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.mainpage.MainPageCallbacks;
import com.ss.android.application.app.mine.tpoints.actions.TaskRunner;
import com.ss.android.application.app.mine.tpoints.managers.TaskFactory;
import com.ss.android.application.app.mine.tpoints.models.TaskCompletion;
import com.ss.android.application.app.nativeprofile.NativeProfileFeedFragment.FeedCallback;
import com.ss.android.application.app.schema.AdsAppBaseActivity;
import com.ss.android.application.app.schema.SchemaHandler;
import com.ss.android.application.article.detail.StatisticsSource;
import com.ss.android.application.article.fullimage.FullImageFragment;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.application.article.share.ShareItem;
import com.ss.android.article.pagenewark.R;
import com.ss.android.fantasy.UrlInterceptor;
import com.ss.android.framework.handler.Disposable;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.framework.hybird.BaseWebChromeClient;
import com.ss.android.framework.hybird.SSWebView;
import com.ss.android.framework.hybird.SSWebViewConfig;
import com.ss.android.framework.hybird.WebViewUtils;
import com.ss.android.framework.page.PageFragment;
import com.ss.android.framework.setting.AppSettings;
import com.ss.android.framework.statistic.event.CombinableEvent;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.uilib.base.FullscreenVideoFrame;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.view.ViewStateUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

public class BrowserFragment2 extends PageFragment implements FullImageFragment.Listener, WeakHandler.IHandler {
    private static final String TAG = "BrowserFragment";
    /**
     * Milliseconds between progress reaching 100 (or a load error) and hideProgressTask hiding the
     * bar.
     */
    private static final int HIDE_PROGRESS_DELAY = 500;
    /**
     * Message code handled by handleMsg; sent delayed from onPause and removed again in onResume.
     */
    private static final int MSG_IDLE = 10011;
    /**
     * 2 * 60 * 1000 = 120000 ms, so a page paused for two minutes has its network loads blocked.
     */
    private static final long IDLE_DELAY = 2 * 60 * 1000;
    public SSWebView webView;
    FullscreenVideoFrame customViewFrame;
    /**
     * Handed over by the page's fullscreen request; onHideCustomView calls it so the WebView
     * learns the view was dismissed.
     */
    WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Kept as a field so the bar created later in onCreateView still honours a value set earlier
     * through setProgressVisible.
     */
    boolean progressVisible = true;
    ProgressBar progressBar;
    Handler uiHandler;
    /**
     * Non-null only while a fullscreen view is attached; a second request is refused while it is
     * set, and onHideCustomView uses it to know what to remove.
     */
    View customView;
    /**
     * Runs onLoadFinished; scheduleProgressHide posts it, and setProgress cancels it if progress
     * arrives again before it runs.
     */
    Runnable hideProgressTask;
    Context activityContext;
    UrlInterceptor urlInterceptor;
    /**
     * Created in onCreateView; startTime, completed (scrolled to bottom), rewarded (page finished)
     * and endTime are filled in by different callbacks.
     */
    TaskCompletion tPointsTracker;
    boolean useWebViewTitle = false;
    boolean overrideAcceptLanguage = false;
    boolean historyUpdated = false;
    /**
     * Read from the "allows_custom_fragment" argument; it turns on the URL parameter suffix and
     * the background colouring in applyBackground.
     */
    protected boolean allowsCustomFragment = false;
    protected boolean nightMode = false;
    protected View placeHolder;
    protected String url;
    protected SchemaHandler schemaHandler;
    /**
     * True from the first progress callback until onLoadFinished runs; reloadOrStop uses it to
     * choose stop or reload.
     */
    public boolean loading = false;
    Disposable closeListener;
    BrowserChromeClient chromeClient;
    private boolean enableAppCache = false;
    private String extJson;
    private Resources resources;
    private AppCore appSettings;
    private boolean videoEnabled = true;
    private String pageName;
    private FeedCallback nativeProfile;

    /**
     * Applies the saved progressVisible to the new bar and routes the fullscreen frame's exit
     * gesture to chromeClient, which is null until onActivityCreated has run, hence the guard.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.browser_fragment, container, false);
        progressBar = (ProgressBar) rootView.findViewById(R.id.ss_htmlprogessbar);
        progressBar.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
        webView = (SSWebView) rootView.findViewById(R.id.ss_webview);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        customViewFrame = (FullscreenVideoFrame) rootView.findViewById(R.id.customview_layout);
        customViewFrame.setListener(new FullscreenVideoFrame.Listener() {
            @Override
            public void onExitFullscreen() {
                if (chromeClient != null) {
                    chromeClient.onHideCustomView();
                }
            }
        });

        // The start time is stamped when the view is created, and onDestroy stamps the end time.
        tPointsTracker = new TaskCompletion();
        tPointsTracker.startTime = System.currentTimeMillis();
        placeHolder = rootView.findViewById(R.id.place_holder);
        return rootView;
    }

    /**
     * Reads the arguments, configures the WebView and its clients, builds the final URL and loads
     * it; the WebView from onCreateView must already exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The WeakHandler delivers MSG_IDLE to handleMsg and runs hideProgressTask, so it must
        // exist before any progress callback can reach setProgress.
        uiHandler = new WeakHandler(this);
        hideProgressTask = new Runnable() {
            @Override
            public void run() {
                onLoadFinished();
            }
        };
        activityContext = getActivity();
        appSettings = AppCore.getInstance();
        resources = activityContext.getResources();
        videoEnabled = appSettings.getSplashAdVersion();
        boolean noHwAcceleration = false;
        String url = "";
        String referer = null;
        allowsCustomFragment = false;
        Bundle args = getArguments();
        if (args != null) {
            noHwAcceleration = args.getBoolean("bundle_no_hw_acceleration", false);
            enableAppCache = args.getBoolean("bundle_enable_app_cache", false);
            url = args.getString("bundle_url");
            // A missing URL becomes "" so the StringBuilder and the loader below always get a
            // string.
            url = (url == null) ? "" : url;
            referer = args.getString("referer");
            useWebViewTitle = args.getBoolean("bundle_user_webview_title", false);
            allowsCustomFragment = args.getBoolean("allows_custom_fragment", false);
            extJson = args.getString("ext_json");
            overrideAcceptLanguage = args.getBoolean("override_accrpt_language");
            pageName = args.getString("page_name");
        }
        // Hardware acceleration is turned off when either the argument or
        // appSettings.getInternalLanguageOk() asks for it.
        noHwAcceleration = noHwAcceleration || appSettings.getInternalLanguageOk();
        // Cookies are enabled; an exception from CookieManager is swallowed so the page can still
        // load.
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
        } catch (Exception e) {

        }
        SSWebViewConfig.with(getActivity())
                .setHardwareAccelerated(!noHwAcceleration)
                .apply(webView);
        appSettings.configureWebView(webView);
        // A schema handler already set by a subclass or an earlier call is kept; only a missing
        // one is created here.
        if (schemaHandler == null) {
            schemaHandler = appSettings.createSchemaHandler(activityContext, webView, createEventParams());
            schemaHandler.setEventParamHelper(eventParamHelper);
        }
        webView.setWebViewClient(new BrowserWebClient());
        chromeClient = new BrowserChromeClient();
        webView.setWebChromeClient(chromeClient);

        // "bundle_load_no_cache" overrides enableAppCache; otherwise app-cache mode serves cached
        // content before going to the network.
        if (args != null && args.getBoolean("bundle_load_no_cache", false)) {
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webView.getSettings().setCacheMode(enableAppCache ? WebSettings.LOAD_CACHE_ELSE_NETWORK : WebSettings.LOAD_DEFAULT);
        }

        // Nested scrolling on the view is only available from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.setNestedScrollingEnabled(true);
        }
        // Content height times scale gives the page height in pixels; when it is within 1 px of
        // viewport height plus scrollY the page is at the bottom. For example, 1000 * 2.0 = 2000
        // against 800 + 1200 = 2000 marks the tracker completed.
        webView.setOnScrollChangeListener(new SSWebView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldX, int oldY, int contentHeight) {

                // scrolled to the bottom of the page
                if (Math.abs(webView.getContentHeight() * webView.getScale() - (webView.getHeight() + webView.getScrollY())) < 1) {
                    if (tPointsTracker != null)
                        tPointsTracker.completed = true;
                }
            }
        });
        if (allowsCustomFragment) {
            url = transformUrl(url);
            // Font index 1, 2 and 3 map to "s", "l" and "xl"; any other index, including 0, keeps
            // "m".
            int at = appSettings.getFontSizeIndex();
            String sizeStr = "m";
            if (at == 1) {
                sizeStr = "s";
            } else if (at == 2) {
                sizeStr = "l";
            } else if (at == 3) {
                sizeStr = "xl";
            }
            AppSettings.getInstance();
            // day mode is always used
            int mode = 1;
            StringBuilder contentLS = new StringBuilder(url);
            if (url != null && url.indexOf('#') > 0) {
                contentLS.append('&');
            } else {
                contentLS.append('#');
            }
            contentLS.append("tt_font=").append(sizeStr);
            contentLS.append("&tt_daymode=").append(mode);
            contentLS.append("&device_plaform=android");
            url = contentLS.toString();
        }
        // The final URL is kept in the field because onPause asks the schema handler about it.
        this.url = url;
        loadUrlInView(url, webView, referer, true, overrideAcceptLanguage, false);
    }

    /**
     * Hook for subclasses, applied only when allowsCustomFragment is set; this version returns the
     * URL unchanged.
     */
    public String transformUrl(String url) {
        return url;
    }

    public void loadUrl(final String url) {
        loadUrlAndClear(url, false);
    }

    /**
     * When clear is true, history is cleared 1000 ms after the load is issued, on the fragment's
     * webView field rather than the passed view.
     */
    public void loadUrlAndClear(final String url, final boolean clear) {
        loadUrlInView(url, webView, null, true, false, clear);
    }

    public void loadUrlInView(String url, WebView view, String referer, boolean isImmediate, boolean overrideAcceptLang, boolean clearAfter) {
        // A null view makes the whole call a no-op, including the delayed history clear.
        if (view == null) return;
        WebViewHelper.loadUrlWithHeaders(url, view, referer, isImmediate, overrideAcceptLang);
        if (clearAfter) {
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clearHistory();
                }
            }, 1000);
        }
    }

    public void clearHistory() {
        if (webView != null)
            webView.clearHistory();
    }

    /**
     * Results are forwarded to chromeClient after the fragment's own handling.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (chromeClient != null) {
            chromeClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Network loads are unblocked and any pending idle message is cancelled before the view
     * resumes, so a resumed page never stays blocked.
     */
    @Override
    public void onResume() {
        if (webView != null) {
            webView.getSettings().setBlockNetworkLoads(false);
            if (uiHandler != null)
                uiHandler.removeMessages(MSG_IDLE);
        }

        super.onResume();
        ViewStateUtils.resume(webView);

        applyBackground();
        if (schemaHandler != null) {
            schemaHandler.onResume();
        }
    }

    /**
     * After pausing the view, MSG_IDLE is scheduled only when the activity is not finishing and
     * the schema handler does not ask to keep the network for the current URL.
     */
    @Override
    public void onPause() {
        super.onPause();

        final Activity activity = getActivity();


        ViewStateUtils.pause(webView);
        WebViewUtils.onPause(getActivity(), webView);

        if (uiHandler != null && activity != null && !activity.isFinishing() && !schemaHandler.shouldKeepNetwork(url)) {
            uiHandler.sendEmptyMessageDelayed(MSG_IDLE, IDLE_DELAY);
        }
        if (schemaHandler != null) {
            schemaHandler.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Disposes closeListener, notifies the schema handler and stamps the tracker's end time. For
     * the "tpoint_about" page, the tracker is then attached to a task from TaskFactory and a
     * reward is claimed. The WebView is destroyed last, after everything that might use it.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (closeListener != null) {
            closeListener.dispose();
            closeListener = null;
        }
        if (schemaHandler != null) {
            schemaHandler.onDestroy();
        }
        if (tPointsTracker != null) {
            tPointsTracker.endTime = System.currentTimeMillis();
        }
        if (!StringUtils.isEmpty(pageName) && pageName.equals("tpoint_about")) {
            TaskRunner taskRunner = ((TaskRunner) TaskFactory.getInstance().createTask(0)).runAction(3);
            taskRunner.getTask(2).setCompletion(tPointsTracker);
            taskRunner.claimReward(10);
        }

        WebViewUtils.destroy(webView);
    }

    /**
     * Network loads are blocked only if the page is still not resumed when the message fires;
     * exceptions from the settings are swallowed.
     */
    @Override
    public void handleMsg(Message msg) {
        switch (msg.what) {
            case MSG_IDLE: {
                if (!isPageResumed() && webView != null) {
                    try {
                        webView.getSettings().setBlockNetworkLoads(true);
                    } catch (Exception e) {

                    }
                }
            }
        }
    }

    @Override
    public void onDownloadClicked() {
        // do nothing
    }

    @Override
    public void onShareItemClicked(ShareItem shareItem, BaseDetailActionDialog.PagePosition pagePosition) {
        // do nothing
    }

    /**
     * Uses the loading flag: stop while a load is in progress, reload otherwise.
     */
    public void reloadOrStop() {
        if (loading) {
            webView.stopLoading();
        } else {
            webView.reload();
        }
    }

    /**
     * Only custom-fragment pages get a background colour; nightMode is forced to false, so the day
     * colour is always the one applied.
     */
    protected void applyBackground() {
        AppSettings.getInstance();
        // night mode is not used
        nightMode = false;
        if (allowsCustomFragment) {
            if (nightMode) {
                webView.setBackgroundColor(ContextCompat.getColor(activityContext, R.color.browser_fragment_bg_night));
            } else {
                webView.setBackgroundColor(ContextCompat.getColor(activityContext, com.ss.android.media.R.color.browser_fragment_bg));
            }
        }
    }

    /**
     * Stores the flag even before the bar exists; onCreateView applies the stored value later.
     */
    public void setProgressVisible(boolean visible) {
        progressVisible = visible;
        if (progressBar != null) {
            progressBar.setVisibility(progressVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Each progress report marks the page as loading and cancels a pending hide, so a new
     * navigation right after 100% keeps the bar. A bar hidden by an earlier hide is shown again.
     */
    public void setProgress(int progress) {
        loading = true;
        if (progressBar != null && progressVisible) {
            progressBar.setProgress(progress);
            this.uiHandler.removeCallbacks(hideProgressTask);
            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs the onPageLoad hook before clearing loading, then hides the bar only when the bar is
     * meant to be visible.
     */
    public void onLoadFinished() {
        onPageLoad();
        loading = false;
        if (progressBar != null && (progressBar.getVisibility() == View.VISIBLE) && progressVisible) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Removing before posting keeps at most one hide pending; each call moves the hide to 500 ms
     * from now.
     */
    public void scheduleProgressHide() {
        uiHandler.removeCallbacks(hideProgressTask);
        uiHandler.postDelayed(hideProgressTask, HIDE_PROGRESS_DELAY);
    }

    /**
     * Empty hook for subclasses, called from onLoadFinished each time the progress bar is hidden.
     */
    protected void onPageLoad() {

    }

    static void reportEvent(WebView view, String label) {
        WebViewHelper.onLegacyEvent(view, TAG, label);
    }

    /**
     * A full-image fragment is dismissed first, then WebView history is used; false lets the
     * caller handle the press.
     */
    public boolean onBackPressed() {
        if (FullImageFragment.dismissFromManager(getFragmentManager()))
            return true;

        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return false;
    }

    /**
     * Starts from a LogPbEvent and merges in source parameters only when the host activity
     * implements StatisticsSource.
     */
    public ObservableEvent createEventParams() {
        FragmentActivity act = getActivity();
        CombinableEvent event = new ArticleEvents.LogPbEvent();
        if (act instanceof StatisticsSource) {
            event.combineEvent(((StatisticsSource) act).getSourceParam(), ((StatisticsSource) act).getStatisticEvent(true));
        }
        return event;
    }

    /**
     * Gives an existing schema handler fresh event parameters; nothing happens before one is
     * created.
     */
    public void refreshSchemaParams() {
        if (schemaHandler != null)
            schemaHandler.updateEventParams(createEventParams());
    }

    public void setNativeProfile(FeedCallback feedCallback) {
        this.nativeProfile = feedCallback;
    }

    /**
     * Host activities implementing this are told after each finished page whether the WebView can
     * go back.
     */
    public interface BackStateListener {
        void onBackStateChanged(boolean canGoBack);
    }

    class BrowserChromeClient extends BaseWebChromeClient {
        BrowserChromeClient() {
            super(BrowserFragment2.this);
        }

        /**
         * setProgress runs for every value, so loading stays true until the hide scheduled at 100
         * actually runs.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            setProgress(newProgress);
            if (newProgress >= 100) {
                scheduleProgressHide();
            }
        }

        /**
         * Finishes the host activity on a page's window-close request unless it is a
         * MainPageCallbacks activity.
         */
        @Override
        public void onCloseWindow(WebView window) {
            if (!(getActivity() instanceof MainPageCallbacks)) {
                getActivity().finish();
            }
            super.onCloseWindow(window);
        }

        /**
         * The page title goes to the activity only if useWebViewTitle is set, the title is
         * non-empty, and the host is a BrowserActivity whose title is still empty.
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            FragmentActivity act = getActivity();
            if (useWebViewTitle && getActivity() != null && !StringUtils.isEmpty(title)) {
                if (act instanceof BrowserActivity) {
                    BrowserActivity activity = (BrowserActivity) act;
                    if (activity.isTitleEmpty()) {
                        activity.setTitle(title);
                    }
                }
            }
        }

        /**
         * With videoEnabled false the request is ignored without calling the callback. A request
         * while a view is already shown is refused at once through the new callback.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            if (!videoEnabled) {
                return;
            }

            if (customView != null) {
                callback.onCustomViewHidden();
                return;
            }

            if (getActivity() != null && getActivity() instanceof BrowserActivity) {
                ((BrowserActivity) getActivity()).hideNavigationBar();
            }

            customViewCallback = callback;
            customViewFrame.addView(view);
            customView = view;
            customViewFrame.setVisibility(View.VISIBLE);
            customViewFrame.requestFocus();
        }

        /**
         * With nothing shown, only the stored callback is dropped. Otherwise the navigation bar is
         * restored and the frame hidden and emptied before the WebView is notified.
         */
        @Override
        public void onHideCustomView() {
            if (customView == null) {
                customViewCallback = null;
                return;
            }

            if (getActivity() != null && getActivity() instanceof BrowserActivity) {
                ((BrowserActivity) getActivity()).showNavigationBar();
            }

            customViewFrame.setVisibility(View.GONE);
            customViewFrame.removeView(customView);
            customView = null;
            customViewCallback.onCustomViewHidden();
        }

        @Override
        public void onConsoleMessage(String message, int lineNumber, String sourceID) {
            if (Logger.isDebug()) {
                Logger.d(TAG, message + " -- line " + lineNumber);
            }
        }
    }

    class BrowserWebClient extends WebViewClient {
        BrowserWebClient() {
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (Logger.isDebug()) {
                if (!AppUtils.isContentUrl(url)) {
                    Logger.d(TAG, "onLoadResource " + url);
                }
            }
        }

        /**
         * Order of decisions: content URLs always load in the WebView. Otherwise the interceptor
         * goes first, and empty or "about" schemes load normally. URLs the schema handler claims
         * are consumed even if handling throws. Non-http(s) schemes are offered to appSettings,
         * otherwise normalised if "sslocal" or "localsdk" and opened externally, and are consumed
         * either way. http(s) and any exception fall through to a normal load.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (Logger.isDebug()) {
                Logger.d(TAG, "shouldOverrideUrlLoading " + url);
            }
            if (!AppUtils.isContentUrl(url)) {
                try {
                    if (urlInterceptor != null && urlInterceptor.shouldOverrideUrl(view, url)) {
                        return true;
                    }
                    Uri uri = Uri.parse(url);
                    String scheme = uri.getScheme().toLowerCase();
                    if (TextUtils.isEmpty(scheme)
                            || "about".equals(scheme)) {
                        return false;
                    }
                    if (schemaHandler != null) {
                        if (schemaHandler.canHandle(uri)) {
                            try {
                                schemaHandler.handle(uri);
                            } catch (Exception e) {
                                Logger.e(TAG, "TTAndroidObj handleUri exception: " + e);
                            }
                            return true;
                        }
                    }
                    if (!"http".equals(scheme) && !"https".equals(scheme)) {
                        if (appSettings.handleUrl(url)) {
                            return true;
                        }

                        if ("sslocal".equals(scheme) || "localsdk".equals(scheme)) {
                            url = AdsAppBaseActivity.normalizeScheme(url);
                        }
                        try {
                            AdsAppBaseActivity.openUrl(getActivity(), url);
                        } catch (Exception e) {
                            Logger.e("TAG", "action view " + url + " exception: " + e);
                        }

                        return true;
                    }
                } catch (Exception e) {
                    Logger.e("TAG", "view url " + url + " exception: " + e);
                }
            }
            return false;
        }

        /**
         * An error also schedules the hide, so the bar does not stay up when progress never
         * reaches 100.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            scheduleProgressHide();
        }

        /**
         * Records that history changed and reports an "updateHistory" event for the view.
         */
        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            if (Logger.isDebug()) {
                Logger.v(TAG, "doUpdateVisitedHistory " + view.getUrl() + " " + url + " " + isReload);
            }
            super.doUpdateVisitedHistory(view, url, isReload);

            historyUpdated = true;
            reportEvent(view, "updateHistory");
        }

        /**
         * A finished page marks the tracker as rewarded and reports the current back state to a
         * BackStateListener host.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (Logger.isDebug()) {
                Logger.v(TAG, "onPageFinished " + url);
            }

            super.onPageFinished(view, url);

            if (tPointsTracker != null) {
                tPointsTracker.rewarded = true;
            }
            if (getActivity() instanceof BackStateListener) {
                ((BackStateListener) getActivity()).onBackStateChanged(view.canGoBack());
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (Logger.isDebug()) {
                Logger.v(TAG, "onPageStarted " + url);
            }
        }
    }
}
