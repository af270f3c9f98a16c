/*
 * Relays page callbacks to a weakly held ArticleWebListener, each tagged with pageId; once the
 * listener is gone they do nothing, and URL overriding returns false. currentUrl is set through
 * setCurrentUrl and read by CacheWebClient. doUpdateVisitedHistory also uses two view tags to
 * clear history once for a marked URL and to tell the listener whether this is the view's first
 * history update. SSL errors always cancel the load.
 */
package com.ss.android.application.app.browser;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ss.android.application.app.core.WebViewHelper;
import com.ss.android.application.article.detail.newdetail.ArticleWebListener;
import com.ss.android.article.pagenewark.R;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.kit.Logger;

import java.lang.ref.WeakReference;

public class DetailWebClient extends WebViewClient {
    private static final String LOG_TAG = DetailWebClient.class.getSimpleName();
    final WeakReference<ArticleWebListener> ownerRef;
    /**
     * Volatile because WebView calls shouldInterceptRequest, which reads it in CacheWebClient, off
     * the UI thread.
     */
    volatile String currentUrl;
    public int pageId = -1;
    public DetailWebClient(ArticleWebListener listener, int pageId) {
        ownerRef = new WeakReference<ArticleWebListener>(listener);
        this.pageId = pageId;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (Logger.isDebug()) {
            if (!AppUtils.isContentUrl(url)) {
                Logger.d(LOG_TAG, "onLoadResource " + url);
            }
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        ArticleWebListener listener = ownerRef.get();
        if (listener != null) {
            listener.onPageStarted(view, url, pageId);
        }
    }

    /**
     * With no listener, false lets the WebView load the URL itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        ArticleWebListener listener = ownerRef.get();
        if (listener != null) {
            return listener.shouldOverrideUrlLoading(view, url, pageId);
        } else {
            return false;
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        ArticleWebListener listener = ownerRef.get();
        if (listener != null) {
            listener.onReceivedError(view, errorCode, description, failingUrl, pageId);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        ArticleWebListener listener = ownerRef.get();
        if (listener != null) {
            listener.onPageFinished(view, url, pageId);
        }
    }

    /**
     * History is cleared once when the original URL equals the webview_clear_history_key tag, and
     * the tag is then reset. The listener's last argument is true only until webview_history_key
     * has been set to true, which happens after the first call.
     */
    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
        if (Logger.isDebug()) {
            Logger.v(LOG_TAG, "doUpdateVisitedHistory " + url + " " + isReload);
        }
        reportHistoryEvent(view, "updateHistory");

        final String baseUrl = view.getOriginalUrl();


        if (baseUrl != null && baseUrl.equals(view.getTag(R.id.webview_clear_history_key))) {
            if (view.canGoBack() || view.canGoForward()) {
                view.clearHistory();
            }
            view.setTag(R.id.webview_clear_history_key, null);
            reportHistoryEvent(view, "updateHistory-clear");
        }

        ArticleWebListener listener = ownerRef.get();
        if (listener != null) {
            listener.onPageUpdated(view, url, isReload, view.getTag(R.id.webview_history_key) != Boolean.TRUE);
        }
        view.setTag(R.id.webview_history_key, true);
    }

    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        super.onScaleChanged(view, oldScale, newScale);
    }

    /**
     * Every SSL error cancels the load, so such pages never show.
     */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // do not call handler.proceed(); pages with SSL errors are rejected
        handler.cancel();
    }

    /**
     * The owner sets this to the article URL that CacheWebClient may serve from memory.
     */
    public void setCurrentUrl(String url) {
        this.currentUrl = url;
    }

    static void reportHistoryEvent(WebView view, String label) {
        WebViewHelper.onLegacyEvent(view, LOG_TAG, label);
    }
}
