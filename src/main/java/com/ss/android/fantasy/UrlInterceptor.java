/*
 * Implementations decide, for a given WebView and URL, whether that URL is intercepted.
 */
package com.ss.android.fantasy;

import android.webkit.WebView;

public interface UrlInterceptor {
    /**
     * @return 是否拦截该 url
     */
    boolean shouldOverrideUrl(WebView webView, String url);
}
