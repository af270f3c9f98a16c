/*
 * Holds a WebView that renders one video cell's HTML template and pushes the cell's data into the
 * page, either by calling a named JavaScript function or by sending a bridge event. bindCell
 * drives the flow: refreshPanel attaches the WebView and loads the template, then bindPanel sets
 * up impression data and either loads the template or dispatches data into an already-loaded page.
 * PanelWebViewClient dispatches again when a page finishes loading, and jsBridgeCallback receives
 * height changes and actions from the page. The page height lives in the cell's videoData and is
 * applied through one shared LayoutParams object, optionally animated. isViewAttached guards most
 * steps, so nothing happens once the activity is finishing or the WebView has no parent.
 */
package com.ss.android.application.article.feed.card;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.state.ArticleStateHelper;
import com.ss.android.application.article.helper.DetailPreloader;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.framework.hybird.JsBridge;
import com.ss.android.framework.hybird.JsBridgeCallback;
import com.ss.android.framework.hybird.SSWebView;
import com.ss.android.framework.hybird.SSWebViewConfig;
import com.ss.android.framework.impression.Impression;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.setting.AppSettings;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.event.StatisticEvents;
import com.ss.android.media.R;
import com.ss.android.wenda.utils.WebViewUrlLoader;
import com.ss.android.utils.webview.ViewStateUtils;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONObject;

public class PanelViewHolder extends Impression {
    public Context context;
    public AppCore appCore;
    public AppSettings settings;

    Resources resources;
    int bgColorRes;

    public LinearLayout panelContainer;
    public ImageView dividerView;
    /**
     * Only applyTheme writes this, and it only ever sets it to false. It is sent to the page as
     * "0" or "1".
     */
    public boolean panelHidden;

    public WebView webView;
    JsBridge bridge;
    PanelWebViewClient webViewClient;
    PanelChromeClient chromeClient;
    View.OnLongClickListener longClickListener;
    public CellRef currentArticle;
    /**
     * Set true after a template is handed to loadDataWithBaseURL, and false when the cell has no
     * template. bindPanel uses it to choose between loading the template and only dispatching
     * data.
     */
    private boolean templateLoaded;
    private ObservableEvent impressionInfo;
    public int position;
    /**
     * Cleared in onPageStarted and set in onPageFinished. applyTheme sends the display state only
     * while this is true.
     */
    boolean pageFinished;




    /**
     * A single params object is shared by every height change, including each animation frame, so
     * its height always holds the last value applied.
     */
    LinearLayout.LayoutParams layoutParams;
    /**
     * Holds the running height animation, if any, so that a newer height change can cancel it
     * first.
     */
    private ValueAnimator heightAnimator;

    /**
     * The WebView, its bridge and both clients are built once here and reused for every cell. The
     * WebView gets a parent only when setupWebView runs.
     */
    public PanelViewHolder(Context ctx) {
        pageFinished = false;
        this.context = ctx;
        appCore = AppCore.getInstance();
        settings = AppSettings.getInstance();
        resources = context.getResources();
        bgColorRes = R.color.activity_bg_color;


        webView = new SSWebView(context);
        bridge = appCore.createJsBridge(context, webView, null);
        bridge.setCallback(jsBridgeCallback);

        webViewClient = new PanelWebViewClient(context, this);
        chromeClient = new PanelChromeClient();

        // Returning true consumes every long press, so the WebView's own long-press handling never
        // runs.
        longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        };

        // The height starts at MATCH_PARENT (-1), so the first updateWebViewHeight(0, …) differs
        // from it and is applied.
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }


    /**
     * The inflated root must be a LinearLayout containing the divider image.
     */
    public void bindView(View view) {
        if (Logger.isDebug()) {
            Logger.d("PanelViewHolder", "inti panel view");
        }
        panelContainer = (LinearLayout) view;
        dividerView = (ImageView) view.findViewById(com.ss.android.article.pagenewark.R.id.divider);
    }


    /**
     * Collapses the height to 0 without animation, so a later bind can animate up from 0 to the
     * cell height.
     */
    public void setupWebView() {
        updateWebViewHeight(0, false);

        webView.setBackgroundColor(resources.getColor(bgColorRes));

        int mCount = panelContainer.getChildCount();
        for (int i = 0; i < mCount - 1; i++) {
            panelContainer.removeViewAt(i);
        }
        // Adding the WebView gives it a parent, which isViewAttached needs before any later step
        // will run.
        panelContainer.addView(webView, 0);

        // Hardware acceleration is on only from API level 16 (JELLY_BEAN) upward, and only when
        // AppCore has not disabled it.
        boolean hardwareAccelerated = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && !appCore.isHwAccelerationDisabled();
        SSWebViewConfig.with(context).setHardwareAccelerated(hardwareAccelerated).apply(webView);

        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(chromeClient);
        if (bridge != null) {
            bridge.attachWebView(webView);
        }

        webView.setOnLongClickListener(longClickListener);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        settings.setSupportMultipleWindows(false);
        settings.setBuiltInZoomControls(false);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);

        //重新设置UserAgent
        String useragent = webView.getSettings().getUserAgentString();
        // The current agent string goes to AppLog before it is replaced. On a repeated setup, it
        // reads the agent that the previous call installed.
        if (!StringUtils.isEmpty(useragent)) {
            AppLog.setUserAgent(useragent);
        }
        String attachUA = appCore.buildUserAgent(context, webView);
        if (!StringUtils.isEmpty(attachUA)) {
            webView.getSettings().setUserAgentString(attachUA);
        }

        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 抬起手指时上报
                    ArticleEvents.WidgetClick widgetClick = new ArticleEvents.WidgetClick();
                    // The click event carries the impression info stored by the last bindPanel
                    // that got past its guards.
                    widgetClick.combineEvent(getImpressionInfo());
                    EventReporter.report(context, widgetClick);
                }
                return false; // 不拦截事件
            }
        });
    }

    /**
     * Only video cells with valid videoData get a template loaded. currentArticle is updated
     * before the validity check, so an invalid cell still becomes current. Because templateLoaded
     * becomes true here, bindCell's next bindPanel goes down the dispatch branch instead of
     * loading the template again.
     */
    public void refreshPanel(CellRef cellRef) {
        if (Logger.isDebug()) {
            Logger.d("PanelViewHolder", "refresh panel view");
        }
        if (cellRef == null || !cellRef.isVideo()) {
            return;
        }
        currentArticle = cellRef;

        ArticleStateHelper articleStateHelper = cellRef.videoData;
        if (!ArticleStateHelper.isValid(articleStateHelper)) {
            return;
        }

        setupWebView();

        if (!isViewAttached(context, webView)) {
            return;
        }

        webView.setBackgroundColor(resources.getColor(bgColorRes));

        String html = articleStateHelper.templateHtml;
        if (!StringUtils.isEmpty(html)) {
            String baseUrl;
            // With no template base URL, the bundled asset folder is used. The same value is
            // passed as the history URL.
            if (StringUtils.isEmpty(articleStateHelper.templateBaseUrl)) {
                baseUrl = "file:///android_asset/article/";
            } else {
                baseUrl = articleStateHelper.templateBaseUrl;
            }
            webView.loadDataWithBaseURL(baseUrl, html, mimeType, encoding, baseUrl);
            templateLoaded = true;
            Logger.d("PanelViewHolder", "loadDataWithBaseUrl(refreshPanelTemplate), html-->" + html);
        }
    }


    /**
     * Pushes the cell's jsonParams into the loaded page. It runs from bindPanel once a template is
     * loaded and from onPageFinished.
     */
    public void dispatchPanelData(Context ctx, CellRef cell, WebView webView, JsBridge bridge) {
        if (!isViewAttached(ctx, webView)) {
            return;
        }
        if (cell == null || !cell.isVideo()) {
            return;
        }
        ArticleStateHelper articleStateHelper = cell.videoData;
        if (!ArticleStateHelper.isValid(articleStateHelper)) {
            return;
        }

        // When dataFlag is false, the page gets {"message":"error"} merged into existing params,
        // and the height is left alone. Otherwise the WebView is sized to cellHeight, converted
        // from dp.
        if (!articleStateHelper.dataFlag) {
            try {
                if (articleStateHelper.jsonParams == null) {
                    articleStateHelper.jsonParams = new JSONObject();
                }
                articleStateHelper.jsonParams.put("message", "error");
            } catch (Exception de) {
                Logger.e("PanelViewHolder", "exception in onPageFinished : " + de.toString());
                return;
            }

            articleStateHelper.lastUpdate = 0;
            Logger.d("PanelViewHolder", "refreshPanelData, saveCategoryOther! dataFlag=" + cell.videoData.dataFlag);

            if (Logger.isDebug()) {
                Logger.d("PanelViewHolder", "PanelViewHolder.refreshPanelData: cellHeight = " + 0);
            }
        } else {
            ViewUtils.setLayoutSize(webView, -3,
                    (int) ViewUtils.dp2px(ctx, articleStateHelper.cellHeight));
            if (Logger.isDebug()) {
                Logger.d("PanelViewHolder", "PanelViewHolder.refreshPanelData: cellHeight = " + articleStateHelper.cellHeight);
            }
        }

        // With null jsonParams, the call becomes "javascript: fn()" with no argument.
        String params = "";
        if (articleStateHelper.jsonParams != null) {
            params = articleStateHelper.jsonParams.toString();
        }
        //不支持自定义event
        if (StringUtils.isEmpty(articleStateHelper.customEvent)) {
            // For example, sourceParam "render" with params {"a":1} loads "javascript:
            // render({"a":1})".
            String url = "javascript: " + articleStateHelper.sourceParam + "(" + params + ")";
            try {
                WebViewUrlLoader.loadUrl(webView, url);
            } catch (Throwable e) {
                Logger.logThrowable(e);
            }
        } else {
            //支持自定义event
            if (bridge != null) {
                try {
                    // extraParams, saved from the page's last height message, are merged into
                    // jsonParams before the event is sent, and the height animates to cellHeight.
                    articleStateHelper.jsonParams = AppUtils.mergeJson(articleStateHelper.jsonParams, articleStateHelper.extraParams);
                    updateWebViewHeight((int) ViewUtils.dp2px(ctx, articleStateHelper.cellHeight), true);
                    bridge.sendEvent(articleStateHelper.customEvent, articleStateHelper.jsonParams);
                    Logger.d("PanelViewHolder", "custom event '"
                            + articleStateHelper.customEvent + "' called, params-->" + articleStateHelper.jsonParams
                            + ", extra-->" + articleStateHelper.extraParams);
                } catch (Exception e) {
                    Logger.logThrowable(e);
                }
            }
        }
    }

    /**
     * refreshPanel runs first so the template is already loading, which makes bindPanel only
     * dispatch data. Failures in either step are logged, and the remaining steps still run.
     */
    public void bindCell(CellRef cellRef, ArticleListAdapter adapter,
                         ArticleListAdapter.CellActionListener callback) {
        try {
            refreshPanel(cellRef);
        } catch (Exception e) {
            Logger.logThrowable(e);
        }
        ArticleStateHelper stateHelper = cellRef.videoData;

        // set event info
        StatisticEvents.ArticleEvent event = new StatisticEvents.ArticleEvent();
        if (callback != null) {
            event.combineEvent(callback.getEventHelper());
        }
        event.combineEvent(stateHelper.getEventParams());
        event.combineJsonObject(cellRef.logExtra);
        if (cellRef.article != null) {
            event.mLogPb = cellRef.article.mLogPb;
            event.mImprId = cellRef.article.mImprId;
            event.mArticleClass = cellRef.article.mArticleClass;
            event.mArticleSubClass = cellRef.article.mArticleSubClass;
        }
        // The impression is registered before bindPanel runs, and it is resumed at once only if
        // the adapter allows.
        setImpression(1, cellRef.cellId, event);
        if (adapter.canResume()) {
            adapter.resumeImpression(this);
        }

        try {
            //绑定数据
            bindPanel(cellRef, position, event, false);
        } catch (Exception e) {
            Logger.logThrowable(e);
        }

        // A detail preload starts when the cell asks for detail or its data has expired.
        if (stateHelper.needDetail || stateHelper.isDataExpired()) {
            DetailPreloader preloader = new DetailPreloader(context,
                    cellRef, adapter.eventHelper, stateHelper.needDetail);
            preloader.start();
        }
    }

    /**
     * Stores the impression info and position, then takes one of three branches. An empty template
     * collapses the view, an already-loaded template gets fresh data, and otherwise the template
     * is loaded for the first time.
     */
    public void bindPanel(CellRef cellRef, int position, ObservableEvent impressionInfo, boolean slideUp) {
        if (!isViewAttached(context, webView)) {
            return;
        }
        if (Logger.isDebug()) {
            Logger.d("PanelViewHolder", "bind panel view");
        }
        // position is rejected only when negative. bindCell passes this holder's own position
        // field, which is 0 unless set from outside.
        if (cellRef == null || !cellRef.isVideo() || position < 0) {
            return;
        }
        this.impressionInfo =impressionInfo;
        if (bridge != null) {
            bridge.updateEventParams(impressionInfo);
        }
        this.position = position;
        ArticleStateHelper articleStateHelper = cellRef.videoData;

        if (!ArticleStateHelper.isValid(articleStateHelper)) {
            return;
        }
        String baseUrl;
        if (StringUtils.isEmpty(articleStateHelper.templateBaseUrl)) {
            baseUrl = "file:///android_asset/article/";
        } else {
            baseUrl = articleStateHelper.templateBaseUrl;
        }

        currentArticle = cellRef;

        if (StringUtils.isEmpty(articleStateHelper.templateHtml)) {
            updateWebViewHeight(0, false);
            templateLoaded = false;
            if (Logger.isDebug()) {
                Logger.d("PanelViewHolder", "PanelViewHolder.bindCellRef: templateHtml is empty.");
            }
        } else if (templateLoaded) {

            // When the data has expired, the height is still animated, but no data is pushed.
            updateWebViewHeight((int) ViewUtils.dp2px(context, articleStateHelper.cellHeight), true);

            if (!articleStateHelper.isDataExpired()) {
                //already templateLoaded, call source_param instead
                dispatchPanelData(context, cellRef, webView, bridge);
            }

       } else {
            //load template first time.
            if (Logger.isDebug()) {
                Logger.d("PanelViewHolder", "PanelViewHolder.bindCellRef: cellHeight = " + articleStateHelper.cellHeight);
            }

            // The height animates only when slideUp is true, and bindCell passes false.
            updateWebViewHeight((int) ViewUtils.dp2px(context, articleStateHelper.cellHeight), slideUp);

            String html = articleStateHelper.templateHtml;
            try {
                webView.loadDataWithBaseURL(baseUrl, html, mimeType, encoding, baseUrl);
                templateLoaded = true;
                Logger.d("PanelViewHolder", "loadDataWithBaseUrl(bindCellRef), html-->" + html);
            } catch (Throwable e) {
                Logger.logThrowable(e);
            }
        }
        // The divider is hidden for cells flagged hidden.
        if (currentArticle.hidden) {
            dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }
        applyTheme();
    }

    /**
     * Any running animation is cancelled first, so two animators never write the shared params at
     * once. A height equal to the current one is then ignored. For example, going from 0 to 300 px
     * with slideUp steps through intermediate heights over 200 ms, and without slideUp it jumps
     * straight to 300.
     */
    private void updateWebViewHeight(int height, boolean slideUp) {
        if (heightAnimator != null) {
            heightAnimator.cancel();
            heightAnimator = null;
        }
        if (webView == null || height == layoutParams.height) {
            return;
        }
        Logger.d("PanelViewHolder", "updateWebViewHeight, height=" + height);
        if (slideUp) {
            ValueAnimator valueAnimator = ValueAnimator.ofInt(layoutParams.height, height);
            valueAnimator.setDuration(200);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (int) animation.getAnimatedValue();
                    layoutParams.height = animatedValue;
                    webView.setLayoutParams(layoutParams);
                }
            });
            heightAnimator = valueAnimator;
            valueAnimator.start();
        } else {
            layoutParams.height = height;
            webView.setLayoutParams(layoutParams);
        }
    }


    /**
     * newConfig is always false, so this only acts when panelHidden was true. It then resets the
     * colors and tells the page, but the page is told only after it has finished loading.
     */
    public void applyTheme() {
        if (!isViewAttached(context, webView)) {
            return;
        }
        boolean oldConfig= this.panelHidden;
        boolean newConfig = false;
        if (oldConfig != newConfig) {
            this.panelHidden = newConfig;
            webView.setBackgroundColor(resources.getColor(bgColorRes));
            dividerView.setImageResource(R.color.divider);

            if (pageFinished && bridge != null) {
                bridge.setDisplayState(this.panelHidden ? "0" : "1");
            }
        }
    }

    /**
     * Errors from releasing the WebView or the bridge are logged, not thrown.
     */
    public void releaseWebView() {
        try {
            ViewStateUtils.release(webView);
            if (bridge != null) {
                bridge.release();
            }
        } catch (Throwable e) {
            Logger.logThrowable(e);
        }
    }


    /**
     * Both template loads use this encoding and MIME type.
     */
    String encoding = "UTF-8";
    String mimeType = "text/html";

    private JsBridgeCallback jsBridgeCallback = new JsBridgeCallback.Simple() {
        @Override
        public void onHeightChanged(int height, JSONObject jsonParams) {
            // Negative heights, or a cell with no videoData, are ignored.
            if (height >= 0 && currentArticle != null && currentArticle.videoData != null) {
                currentArticle.videoData.extraParams = jsonParams;
                currentArticle.videoData.cellHeight = height;

                if (Logger.isDebug()) {
                    Logger.d("PanelViewHolder", "PanelViewHolder.panelHeight: cellHeight = " + height);
                }

                // State is saved before the attached check, so the new height and params are kept
                // even if the view is already gone.
                ArticleStateHelper.saveState(currentArticle, false);//save state

                if (!isViewAttached(context, webView)) {
                    return;
                }
                updateWebViewHeight((int) ViewUtils.dp2px(context, currentArticle.videoData.cellHeight), true);
            }
        }

        @Override
        public void onRefreshRequested() {
            // Reports the panel state as false. onActionSent reports it as true, then sends the
            // panel id with the page's JSON through ActionSender and logs a widget-hide event.
            if (currentArticle != null && currentArticle.videoData != null) {
                appCore.updatePanelState(currentArticle.videoData.panelId, currentArticle.groupId,
                        currentArticle.itemId, false);
            }
        }

        @Override
        public void onActionSent(JSONObject jsonParams) {
            appCore.updatePanelState(currentArticle.videoData.panelId, currentArticle.groupId,
                    currentArticle.itemId, true);
            ActionSender sender = new ActionSender(context, appCore);
            sender.sendExtraAction(18, currentArticle.videoData.panelId, jsonParams, null);
            ArticleEvents.WidgetHide widgetHide = new ArticleEvents.WidgetHide();
            widgetHide.combineEvent(getImpressionInfo());
            EventReporter.report(context, widgetHide);
        }
    };

    static class PanelChromeClient extends WebChromeClient {
        PanelChromeClient() {
        }
    }


    /**
     * This client is built with the enclosing holder, so panel and the outer instance are the same
     * object. The mixed use of panel.x and bare outer fields reads the same state.
     */
    class PanelWebViewClient extends WebViewClient {
        PanelViewHolder panel;
        Context context;
        AppCore appCore;

        public PanelWebViewClient(Context context, PanelViewHolder panelHolder) {
            this.panel = panelHolder;
            this.context = context;
            appCore = AppCore.getInstance();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (!isViewAttached(context, view)) {
                return;
            }
            if (panel != null && panel.currentArticle != null && panel.currentArticle.isVideo()) {
                // The page is collapsed to 0 height while it loads. onPageFinished restores it to
                // cellHeight.
                panel.pageFinished = false;
                ViewUtils.setLayoutSize(view, -3, 0);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!isViewAttached(context, view)) {
                return;
            }
            if (Logger.isDebug()) {
                Logger.d("PanelViewHolder", "panel view: onPageFinished");
            }
            // A null URL or about:blank does not count as a finished template.
            if (url == null || url.equals("about:blank")) {
                return;
            }
            if (panel != null && panel.currentArticle != null && panel.currentArticle.isVideo()) {
                // The data is pushed before pageFinished is set, and then the height and display
                // state are restored.
                if (!currentArticle.videoData.isDataExpired()) {
                    dispatchPanelData(context, panel.currentArticle, view, panel.bridge);
                }
                panel.pageFinished = true;
                view.setBackgroundColor(panel.resources.getColor(panel.bgColorRes));
                ViewUtils.setLayoutSize(view, -3,
                        (int) ViewUtils.dp2px(context, panel.currentArticle.videoData.cellHeight));
                if (bridge != null) {
                    bridge.setDisplayState(panelHidden ? "0" : "1");
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every path returns true, so the WebView never navigates by itself. URLs the bridge
            // can handle are passed to it only for a current video cell.
            if (!isViewAttached(context, view) || StringUtils.isEmpty(url)) {
                return true;
            }
            Uri uri;
            JsBridge localBridge;
            try {
                uri = Uri.parse(url);
                if (uri == null || uri.getScheme() == null) {
                    return true;
                }
                //处理js bridge事件
                localBridge = panel.bridge;
                if (localBridge != null && localBridge.canHandle(uri)) {
                    if (panel == null || panel.currentArticle == null) {
                        return true;
                    }
                    if (!panel.currentArticle.isVideo() || localBridge == null) {
                        return true;
                    }

                    try {
                        localBridge.handle(uri);
                    } catch (Exception e) {
                        Logger.logThrowable(e);
                    }
                }
            } catch (Exception e) {
                Logger.e("PanelViewHolder", "exception in shouldOverrideUrlLoading : " + e.toString());
                return true;
            }
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (!isViewAttached(context, view) || StringUtils.isEmpty(url)) {
                return;
            }
            if (panel == null || panel.currentArticle == null || panel.currentArticle.isVideo()) {
            }


        }
    }

    /**
     * True only for a non-finishing AbsActivity context and a non-null WebView that has a parent.
     */
    private static boolean isViewAttached(Context context, WebView webView) {
        return context instanceof AbsActivity
                && ((AbsActivity) context).isFinishedFlag() == false
                && webView != null
                && webView.getParent() != null;
    }

    /**
     * Null until a bindPanel call gets past its cell and position checks.
     */
    public ObservableEvent getImpressionInfo() {
        return impressionInfo;
    }
}
