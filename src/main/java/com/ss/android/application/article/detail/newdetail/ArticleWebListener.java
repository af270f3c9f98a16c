/*
 * Declares the callbacks that a hosting screen implements for an article WebView. They cover page
 * start, finish and update, errors and progress, which carry a pageId, along with URL overrides,
 * full-screen custom views, a resource lookup by URL and the Activity. The nested adapter gives
 * every method a default body, so an implementer can extend it and override only what it needs.
 */
package com.ss.android.application.article.detail.newdetail;

import android.app.Activity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ss.android.network.NetworkResource;

/**
 * 文章WebView的回调接口
 */
public interface ArticleWebListener {
    /**
     * Defaults: getResourceResponse and getActivity return null, shouldOverrideUrlLoading returns
     * false, and every other method does nothing.
     */
    class ArticleWebListenerAdapter implements ArticleWebListener {
        @Override
        public NetworkResource getResourceResponse(String url) {
            return null;
        }

        @Override
        public void onPageUpdated(WebView view, String url, boolean isReload, boolean historyUpdated) {

        }

        @Override
        public Activity getActivity() {
            return null;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url, int pageId) {
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url, int pageId) {

        }

        @Override
        public void onPageStarted(WebView view, String url, int pageId) {

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl, int pageId) {

        }

        @Override
        public void onHideCustomView() {

        }

        @Override
        public void onProgressChanged(WebView webView, int progress, int pageId) {

        }

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {

        }
    }

    Activity getActivity();

    void onHideCustomView();

    void onShowCustomView(View view, WebChromeClient.CustomViewCallback customViewCallback);

    void onProgressChanged(WebView webView, int progress, int pageId);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl, int pageId);

    void onPageUpdated(WebView view, String url, boolean isReload, boolean historyUpdated);

    /**
     * Unlike the framework WebViewClient method of the same name, this one also receives a pageId.
     */
    boolean shouldOverrideUrlLoading(WebView view, String url, int pageId);

    void onPageStarted(WebView view, String url, int pageId);

    void onPageFinished(WebView view, String url, int pageId);

    /**
     * Takes only the URL, with no WebView or pageId.
     */
    NetworkResource getResourceResponse(String url);
}
