/*
 * Forwards progress and fullscreen-view callbacks to a weakly held ArticleWebListener, tagging
 * progress with pageIndex so one listener can serve several pages. Once the listener has been
 * collected, these callbacks do nothing; console messages are logged only in debug builds.
 */
package com.ss.android.application.app.browser;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ss.android.application.article.detail.newdetail.ArticleWebListener;
import com.ss.android.framework.hybird.BaseWebChromeClient;
import com.ss.android.utils.kit.Logger;

import java.lang.ref.WeakReference;

public class DetailChromeClient extends BaseWebChromeClient {
    final WeakReference<ArticleWebListener> pageRef;
    private int pageIndex;

    /**
     * The listener must be non-null here because its activity is passed to the base client.
     */
    public DetailChromeClient(ArticleWebListener listener, int pageIndex) {
        super(listener.getActivity());
        pageRef = new WeakReference<>(listener);
        this.pageIndex = pageIndex;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        ArticleWebListener listener = pageRef.get();
        if (listener != null) {
            listener.onProgressChanged(view, newProgress, pageIndex);
        }
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        if (Logger.isDebug()) {
            Logger.d("DetailActivity", message + " -- line " + lineNumber);
        }
    }

    @Override
    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        ArticleWebListener listener = pageRef.get();
        if (listener != null) {
            listener.onShowCustomView(view, callback);
        }
    }

    @Override
    public void onHideCustomView() {
        ArticleWebListener listener = pageRef.get();
        if (listener != null) {
            listener.onHideCustomView();
        }
    }
}
