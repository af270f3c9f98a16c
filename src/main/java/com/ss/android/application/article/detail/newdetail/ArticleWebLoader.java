/*
 * Downloads an article page, renders it in an invisible WebView and injects CSS and JavaScript
 * assets, then runs a crawl script whose result comes back as an sslocal URL navigation. The
 * outcome goes to a weakly held ArticleWebCallback and, on success, into the article database.
 * loadArticle starts the chain: a database hit finishes at once; otherwise fetchAndLoadHtml
 * downloads the HTML or reuses cached HTML, loadHtml renders it, onPageFinished calls
 * injectScripts, evaluateScript runs the injection and crawl scripts, and handleSchemeUri calls
 * finishLoad. Two handler timeouts race this chain, and the shared timedOut flag lets only the
 * first of them report. TransCodeTimings collects the stage timestamps that reportStatistics turns
 * into an event.
 */
package com.ss.android.application.article.detail.newdetail;

import rx.android.schedulers.AndroidSchedulers;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.common.utility.StringUtils2;
import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.ArticleDbHelper;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.detail.ArticleDetailExtras;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.utils.kit.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import rx.Subscriber;

/**
 * 使用隐藏的WebView下载并转码文章,结果通过ArticleWebCallback回调
 */
public class ArticleWebLoader {
    /**
     * All three limits are read once from DisplaySettings when the class loads. renderTimeoutMs
     * goes to insertDetail in saveContent, downloadTimeoutMs delays primaryTimeoutTask, and
     * transCodeTimeoutMs delays fallbackTimeoutTask.
     */
    private static final long renderTimeoutMs = DisplaySettings.getInstance().getDbCacheTimeoutDays();
    private static final long downloadTimeoutMs = DisplaySettings.getInstance().getNativeTransCodeTimeoutMillis();
    private static final long transCodeTimeoutMs = DisplaySettings.getInstance().getHtmlDownloadTimeoutMillis();

    private final WebView webView;
    private final ArticleWebViewClient webViewClient;
    /**
     * Held weakly so the loader does not keep the callback alive; every call site checks for null
     * and skips a collected callback.
     */
    private WeakReference<ArticleWebCallback> callbackRef;
    private Context context;
    private Article article;
    /**
     * Only ever set to true, by whichever timeout runs first. After that the other timeout returns
     * early, downloaded HTML is no longer rendered, and finishLoad neither posts to the callback
     * nor reports statistics for this instance.
     */
    private boolean timedOut = false;
    /**
     * Scheduled by loadArticle for downloadTimeoutMs when the database has no content; it stops
     * the WebView and reports failure type 0.
     */
    private Runnable primaryTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (timedOut) {
                return;
            }
            timedOut = true;
            webView.stopLoading();
            reportFailure(0);
        }
    };
    /**
     * Scheduled by fetchAndLoadHtml for transCodeTimeoutMs while the HTML downloads, and cancelled
     * once it arrives; it reports failure type 1.
     */
    private Runnable fallbackTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (timedOut) {
                return;
            }
            timedOut = true;
            webView.stopLoading();
            reportFailure(1);
        }
    };
    private TransCodeTimings timings;
    private AppCore appSettings;
    private WeakHandler handler;
    private boolean preload;
    /**
     * Shared AppCore map from article URL to downloaded HTML. An entry is added after a successful
     * download and removed by saveContent, so a repeat load before saving skips the network.
     */
    private ConcurrentHashMap<String, String> pageCache;

    /**
     * The WebView is built here, so the constructor must run on the UI thread as WebView requires.
     * The handler may be null; then no timeouts are scheduled and finishLoad never reaches the
     * callback.
     */
    public ArticleWebLoader(Context context, WeakHandler handler,
                            boolean isPreload, ArticleWebCallback callback) {
        this.context = context;
        webView = new WebView(context);
        webViewClient = new ArticleWebViewClient();
        this.handler = handler;
        this.timings = new TransCodeTimings();
        this.callbackRef = new WeakReference<>(callback);
        this.appSettings = AppCore.getInstance();
        this.preload = isPreload;
        this.pageCache = appSettings.getTransCodePageCache();
        setupWebView();
    }

    /**
     * 从网络获取文章,然后再加载
     */
    private void fetchAndLoadHtml(final String url) {
        // The download start is stamped even on a cache hit, but durationDownload is only written
        // after a real download. A cache hit renders at once without the fallback timer; the
        // primaryTimeoutTask armed by the caller still guards it.
        timings.timeDownloadStart = System.currentTimeMillis();
        if (this.pageCache.containsKey(url)) {
            loadHtml(this.pageCache.get(url));
        } else {
            this.scheduleTimeout(true, fallbackTimeoutTask, transCodeTimeoutMs);
            // The request runs on the network scheduler and results are observed on the main
            // thread, where the WebView and the timings are touched. An empty body is turned into
            // an error so that nothing blank is rendered.
            rx.Observable.create(new rx.Observable.OnSubscribe<String>() {
                @Override
                public void call(Subscriber<? super String> subscriber) {
                    emitHtml(subscriber);
                }

                public void emitHtml(Subscriber<? super String> subscriber) {
                    OkHttpClient client = new OkHttpClient();
                    Request request = new Request.Builder().url(url).build();

                    try {
                        String ret = client.newCall(request).execute().body().string();
                        if (!TextUtils.isEmpty(ret)) {
                            subscriber.onNext(ret);
                        } else {
                            subscriber.onError(new Throwable("Empty Response"));
                        }
                    } catch (IOException exception) {
                        exception.printStackTrace();
                        subscriber.onError(exception);
                    } finally {
                        subscriber.onCompleted();
                    }
                }
            }).subscribeOn(ThreadPools.getNetworkScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // Download failures, including an empty body, finish as type 3 with
                            // the exception text as the error, and statistics are requested.
                            finishLoad(false,
                                    null,
                                    throwable.toString(),
                                    3,
                                    true);
                        }

                        @SuppressLint("JavascriptInterface")
                        @Override
                        public void onNext(String s) {
                            // Ignored after a timeout. Otherwise the fallback timer is cancelled,
                            // the download time recorded, and the HTML cached under the same URL
                            // that saveContent later removes, before rendering.
                            if (!timedOut) {
                                scheduleTimeout(false, fallbackTimeoutTask, transCodeTimeoutMs);
                                // 记录下载的时间
                                timings.durationDownload = elapsedMillis(timings.timeDownloadStart);
                                pageCache.put(url, s);
                                loadHtml(s);
                            }
                        }
                    });
        }
    }

    private void loadHtml(String html) {
        timings.timeDownloadRenderStart = System.currentTimeMillis();
        webView.loadDataWithBaseURL("file:///android_asset/article/", html, "text/html", "utf-8", "");
    }

    public void loadArticle(Article article) {
        // The start is announced even for a null article, which otherwise does nothing. timeEnter
        // anchors the total duration used by reportStatistics.
        notifyLoadStart();
        if (article != null) {
            timings.timeEnter = System.currentTimeMillis();
            this.article = article;
            ArticleDetailExtras result = getCachedDetail(article);
            timings.durationGetContentFromDB = elapsedMillis(timings.timeEnter);

            // result == null 或 title 为空时认为没有读取出文章
            timings.isCached = (result != null) && !TextUtils.isEmpty(result.title);

            // A database hit passes the stored title to finishLoad as successful content, with
            // type -1 and no statistics. A miss downloads the page, arming fallbackTimeoutTask
            // inside fetchAndLoadHtml and then primaryTimeoutTask here.
            if (timings.isCached) {
                this.finishLoad(true,
                        result.title,
                        null,
                        -1,
                        false);
            } else {
                fetchAndLoadHtml(article.mArticleUrl);
                this.scheduleTimeout(true, primaryTimeoutTask, downloadTimeoutMs);
            }
        }
    }

    /**
     * Used only by the timeout tasks. It calls the callback directly on the handler's thread
     * instead of posting, and passes a null error message.
     */
    private void reportFailure(final int type) {
        ArticleWebCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onLoadFailed(null, type);
        }
        reportStatistics(context, false, null, type);
    }

    private void notifyLoadStart() {
        ArticleWebCallback callback = callbackRef.get();
        if (callback != null) {
            callback.onStartLoading();
        }
    }

    /**
     * 处理文章加载完毕
     *
     * @param success 是否加载成功
     * @param content 网页内容
     */
    private void finishLoad(final boolean success,
                            final String content,
                            final String error,
                            final int type,
                            boolean report) {
        // The common exit for every outcome except a timeout. Failure types used in this class: -1
        // database hit, 0 primary timeout, 1 fallback timeout, 2 sslocal result, 3 download error
        // or missing transcode. Both timers are cancelled first, so a timeout cannot fire after
        // the load has finished.
        if (success && article != null) {
            article.resetAsTranscode();
        }
        if (handler != null) {
            handler.removeCallbacks(primaryTimeoutTask);
            handler.removeCallbacks(fallbackTimeoutTask);
            // The callback is posted, not called directly. It shows content only when success
            // comes with non-empty text; a success with empty content is delivered as onLoadFailed
            // with the given error and type.
            if (!timedOut) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ArticleWebCallback callback = callbackRef.get();
                        if (callback != null) {
                            if (success && !StringUtils2.isEmpty(content)) {
                                callback.showContent(content);
                            } else {
                                callback.onLoadFailed(error, type);
                            }
                        }
                    }
                });
            }
        }

        if (report && !timedOut) {
            reportStatistics(context, success, error, type);
        }
        // This step does not check timedOut, so successful content is saved either way.
        if (success) {
            saveContent(content);
        }
    }

    /**
     * Builds one event from the timings. It returns without reporting when context is null, when
     * the total duration is 0 because timeEnter was never set, or when durationTransCode is 0
     * because handleUrl never ran. For example, a download error before any script runs leaves
     * durationTransCode at 0, so no event is sent.
     */
    private void reportStatistics(Context context,
                                  boolean success,
                                  String scriptExecuteFailureMsg,
                                  int failureType) {
        if (context == null) {
            return;
        }
        StatEventLabels.NativeTransCodeEvent event = new StatEventLabels.NativeTransCodeEvent();
        // total duration
        event.mDuration = elapsedMillis(timings.timeEnter);
        if (event.mDuration == 0) {
            return;
        }

        event.mDurationDownloadWeb = timings.durationDownload;
        event.mDurationGetContentFromDB = timings.durationGetContentFromDB;
        event.mDurationTransCode = timings.durationTransCode;
        if (event.mDurationTransCode == 0) {
            return;
        }
        if (success) {
            event.mResult = "success";
        } else {
            event.mResult = "fail";
            event.mFailureType = failureType;
            event.mScriptExecuteFailureMsg = scriptExecuteFailureMsg;
        }
        // preload comes from the constructor and only labels the event.
        event.mLoadType = preload ? "preload" : "detail_load";
        EventReporter.report(context, event);
    }

    /**
     * When schedule is true the task is posted after interval ms; when false any pending copy is
     * removed. Both are no-ops without a handler.
     */
    private void scheduleTimeout(boolean schedule, Runnable runnable, long interval) {
        if (handler != null) {
            if (schedule) {
                handler.postDelayed(runnable, interval);
            } else {
                handler.removeCallbacks(runnable);
            }
        }
    }

    /**
     * 读取assets中的css和js文件,生成注入页面的javascript脚本
     * 4.4及以上使用evaluateJavascript执行,4.4以下使用loadUrl
     *
     * @param cssFileArr css文件列表
     * @param jsFileArr  js文件列表
     * @return 生成的脚本,读取失败时返回null
     */
    private String buildInjectionScript(String[] cssFileArr, String[] jsFileArr) {
        StringBuilder sb = new StringBuilder();
        // The javascript: prefix is what loadUrl needs on older devices. In evaluateJavascript the
        // same text parses as a statement label, so one string serves both paths.
        sb.append("javascript:");
        try {
            String encoded;
            AssetManager am = context.getAssets();
            // Each asset is sized with available() and read in one call, then Base64-encoded
            // without line breaks. That lets it sit inside one single-quoted JS string that
            // window.atob decodes in the page. Styles are appended to head first, then scripts in
            // array order.
            for (String cssFile : cssFileArr) {
                InputStream input = am.open(cssFile);
                int length = input.available();
                byte[] buffer = new byte[length];
                input.read(buffer);
                input.close();

                encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
                sb.append("(function() {")
                        .append("var parent = document.getElementsByTagName('head').item(0);")
                        .append("var styleElem = document.createElement('style');")
                        .append("styleElem.type = 'text/css';")
                        .append("styleElem.innerHTML = window.atob('")
                        .append(encoded)
                        .append("');")
                        .append("parent.appendChild(styleElem);")
                        .append("})();");
            }
            for (String jsFile : jsFileArr) {
                InputStream input = am.open(jsFile);

                int length = input.available();
                byte[] buffer = new byte[length];
                input.read(buffer);
                input.close();

                encoded = Base64.encodeToString(buffer, Base64.NO_WRAP);
                sb.append("(function() {")
                        .append("var parent = document.getElementsByTagName('head').item(0);")
                        .append("var scriptElem = document.createElement('script');")
                        .append("scriptElem.type = 'text/javascript';")
                        .append("scriptElem.innerHTML = window.atob('")
                        .append(encoded)
                        .append("');")
                        .append("parent.appendChild(scriptElem);")
                        .append("})();");
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Any unreadable asset discards the whole script: null is returned and
            // isPrepareScriptError is recorded.
            sb = null;
            timings.isPrepareScriptError = true;
        }
        return sb != null ? sb.toString() : null;
    }

    /**
     * 获取XPath
     */
    private String getTransCode() {
        // A missing transcode ends the load as failure type 3 without statistics, which also
        // cancels both timeouts. Returning null makes the caller skip the crawl script.
        if (article == null || article.mArticleTransCode == null) {
            finishLoad(false, null,
                    "xpath is null",
                    3, false);
            return null;
        }
        return article.mArticleTransCode.toString();
    }

    /**
     * The transcode text is spliced in verbatim as the argument, so it must already be a valid
     * JavaScript expression; a quoted value such as '//div' yields crawlArticle('//div').
     */
    private String buildCrawlScript(String xpath) {
        return "javascript:(function() { crawlArticle(" + xpath + "); })();";
    }

    private void evaluateScript(String script) {
        // Start point of durationTransCode, which is measured when the next URL reaches handleUrl.
        timings.timeTransCodeStart = System.currentTimeMillis();
        // On KitKat and later the crawl script runs only in the completion callback, after the
        // injected script has finished. Earlier versions issue the two loadUrl calls back to back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String ret) {
                    onTransCodeResult(ret);
                }

                private void onTransCodeResult(String ret) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // 注入脚本执行完毕后,执行crawlArticle脚本
                        String transCode = getTransCode();
                        if (transCode != null) {
                            webView.evaluateJavascript(buildCrawlScript(transCode), null);
                        }
                    }
                }
            });
        } else {
            webView.loadUrl(script);
            String transCode = getTransCode();
            if (transCode != null) {
                webView.loadUrl(buildCrawlScript(transCode));
            }
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        // JavaScript is required for the injected scripts and the crawl. On Jelly Bean and later,
        // file-scheme pages are barred from reaching other files or origins.
        this.webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            this.webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        webView.setWebViewClient(webViewClient);
        webView.setVisibility(View.INVISIBLE);
    }

    /**
     * Any exception from the database is logged and treated as a miss, returning null.
     */
    private ArticleDetailExtras getCachedDetail(Article article) {
        ArticleDetailExtras detail = null;
        try {
            if (article != null) {
                ArticleDbHelper db = ArticleDbHelper.getInstance(context);
                if (db != null) {
                    detail = db.getFullArticle(article, false);
                }
            }
        } catch (Throwable t) {
            Logger.d("DetailTransCodeHelper", "get article detail exception: " + t);
        }
        return detail;
    }

    private void injectScripts() {
        timings.timeGetLocalScriptStart = System.currentTimeMillis();
        // The assembled script is cached in AppCore after its first successful build, so later
        // loads skip reading assets. If the build fails, nothing is evaluated and only the
        // timeouts can end the load.
        String prepareScript = appSettings.getTransCodeScript();
        if (!TextUtils.isEmpty(prepareScript)) {
            timings.durationGetLocalScript = elapsedMillis(timings.timeGetLocalScriptStart);
            evaluateScript(prepareScript);
        } else {
            String scriptStr = buildInjectionScript(
                    new String[]{"article/article.css"},
                    new String[]{"article/zepto.js", "article/crawl_article.js"}
            );

            if (!TextUtils.isEmpty(scriptStr)) {
                appSettings.setTransCodeScript(scriptStr);
                timings.durationGetLocalScript = elapsedMillis(timings.timeGetLocalScriptStart);
                evaluateScript(scriptStr);
            }
        }
    }

    /**
     * Records the article action and inserts the detail with the current time and renderTimeoutMs.
     * The article is marked loaded only when insertDetail returns a positive value, and the
     * downloaded HTML is dropped from the shared page cache whatever the insert result.
     */
    private void saveContent(String content) {
        if (article != null && context != null) {
            ArticleDbHelper.getInstance(context).saveArticleAction(article);
            boolean result = ArticleDbHelper.getInstance(context).insertDetail(
                    article, content, null,
                    null, null, null,
                    System.currentTimeMillis(), renderTimeoutMs) > 0;
            if (result) {
                article.mContentLoaded = true;
            }
            pageCache.remove(article.mArticleUrl);
        }
    }

    /**
     * A zero start means the stage never began and yields 0; for example, a start of 1000 with now
     * at 1250 gives 250.
     */
    private long elapsedMillis(long timeMillis) {
        return timeMillis != 0 ? (System.currentTimeMillis() - timeMillis) : 0;
    }

    /**
     * Every non-empty navigation, not only sslocal, overwrites durationTransCode. Returning true
     * cancels the navigation, which happens only for sslocal URLs.
     */
    private boolean handleUrl(String url) {
        boolean handled = false;
        if (!TextUtils.isEmpty(url)) {
            timings.durationTransCode = elapsedMillis(timings.timeTransCodeStart);
            Uri uri = Uri.parse(url);
            handled = handleSchemeUri(uri);
        }
        return handled;
    }

    /**
     * 处理sslocal协议的回调,参数为result、content和error
     */
    private boolean handleSchemeUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        // Only sslocal URLs carry a crawl result. A result of "1" means success; anything else,
        // including an absent parameter, is a failure. For example, result=1 with content=abc
        // finishes successfully with content abc as type 2 and is reported.
        String scheme = uri.getScheme();
        if (!"sslocal".equals(scheme)) {
            return false;
        }
        String result = getQueryParam(uri, "result");
        String content = getQueryParam(uri, "content");
        String error = getQueryParam(uri, "error");

        finishLoad("1".equals(result), content, error,
                2, true);
        return true;
    }

    /**
     * getQueryParameter returns null for an absent key and throws for a non-hierarchical URI; in
     * that case the initial empty string is returned.
     */
    private String getQueryParam(Uri uri, String key) {
        String value = "";
        try {
            value = uri.getQueryParameter(key);
        } catch (Exception e) {
            // Do Nothing
        }
        return value;
    }

    /**
     * 当页面加载完成时回调
     */
    private class ArticleWebViewClient extends WebViewClient {
        /**
         * One zero-length stream shared by every stubbed response; it holds no bytes, so each
         * reader sees end of stream at once.
         */
        private final ByteArrayInputStream emptyStream;

        public ArticleWebViewClient() {
            super();
            this.emptyStream = new ByteArrayInputStream(new byte[0]);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // A load started by loadDataWithBaseURL finishes under its base URL, so only the page
            // from loadHtml triggers injection.
            if (url.equals("file:///android_asset/article/")) {
                timings.durationRender = elapsedMillis(timings.timeDownloadRenderStart);
                injectScripts();
            }
        }

        /**
         * Both overloads (the request form on Lollipop and later, the string form before that)
         * answer resources whose URL matches getMimeType with empty bodies, so such scripts,
         * styles and images in the HTML are never fetched. Null lets the WebView load the request
         * normally.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (request != null) {
                if (request.getUrl() != null) {
                    return this.buildEmptyResponse(request.getUrl().toString());
                }
            }
            return null;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (!TextUtils.isEmpty(url)) {
                return buildEmptyResponse(url);
            }
            return null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return handleUrl(url);
        }

        /**
         * Returns null, letting the request through, when no type matches.
         */
        private WebResourceResponse buildEmptyResponse(String url) {
            WebResourceResponse response = null;
            if (!TextUtils.isEmpty(url)) {
                String mimeType = getMimeType(url);
                if (!TextUtils.isEmpty(mimeType)) {
                    response = new WebResourceResponse(mimeType, "utf-8", this.emptyStream);
                }
            }
            return response;
        }

        /**
         * 根据url中的后缀返回对应的MIME类型
         */
        private String getMimeType(String url) {
            // Matches substrings anywhere in the URL, and the first match in the order below wins.
            // For example, a URL ending in logo.png?w=100 gives image/png, while one ending in
            // page.html gives null.
            String mimeType = null;
            if (url.contains(".js")) {
                mimeType = "text/javascript";
            } else if (url.contains(".css")) {
                mimeType = "text/css";
            } else if (url.contains(".png")) {
                mimeType = "image/png";
            } else if (url.contains(".gif")) {
                mimeType = "image/gif";
            } else if (url.contains(".jpg") || url.contains(".jpe")) {
                mimeType = "image/jpeg";
            }
            return mimeType;
        }
    }

    /**
     * All timestamps and durations are milliseconds, with 0 meaning the stage was not reached;
     * elapsedMillis and reportStatistics rely on that.
     */
    private class TransCodeTimings {
        // 进入加载时记录
        private long timeEnter = 0;
        private long timeDownloadStart = 0;
        private long timeDownloadRenderStart = 0;
        private long timeGetLocalScriptStart = 0;
        private long timeTransCodeStart = 0;

        // 从数据库读取内容的时间
        private long durationGetContentFromDB = 0;

        // 下载的时间
        private long durationDownload = 0;
        // 页面渲染的时间
        private long durationRender = 0;
        private long durationGetLocalScript = 0;
        // 代码运行的时间
        private long durationTransCode = 0;

        // 读取到本地缓存时为true,通过网络加载时为false
        private boolean isCached = false;
        private boolean isPrepareScriptError = false;

        @Override
        public String toString() {
            return "TransCodeEventHelper{" +
                    "mTimeEnter=" + timeEnter +
                    ", mTimeDownloadStart=" + timeDownloadStart +
                    ", mTimeDownloadRenderStart=" + timeDownloadRenderStart +
                    ", mTimeGetLocalScriptStart=" + timeGetLocalScriptStart +
                    ", mTimeTransCodeStart=" + timeTransCodeStart +
                    ", mDurationDownload=" + durationDownload +
                    ", mDurationRender=" + durationRender +
                    ", mDurationGetLocalScript=" + durationGetLocalScript +
                    ", mDurationTransCode=" + durationTransCode +
                    ", isCached=" + isCached +
                    ", isPrepareScriptError=" + isPrepareScriptError +
                    '}';
        }
    }

    /**
     * 界面加载文章回调
     */
    public interface ArticleWebCallback {
        /**
         * showContent and onLoadFailed arrive posted through the handler from finishLoad.
         * onLoadFailed is also called directly by the timeouts, with a null message.
         */
        void showContent(String content);

        void onLoadFailed(String errorMessage, int errorType);

        /**
         * Called synchronously at the start of loadArticle.
         */
        void onStartLoading();
    }
}
