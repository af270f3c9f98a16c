/*
 * Loads a URL into a WebView through a loader chosen once in the static initialiser: from KitKat
 * on, javascript: URLs go through evaluateJavascript, and everything else goes through loadUrl. A
 * null WebView is ignored.
 */
package com.ss.android.wenda.utils;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebView;

/**
 * 按系统版本选择加载方式，加载时抛出的异常均被忽略
 */
public class WebViewUrlLoader {
    static BasicUrlLoader loader;

    static {
        // evaluateJavascript is available only from KitKat, so older devices always use plain
        // loadUrl.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            loader = new JsUrlLoader();
        } else {
            loader = new BasicUrlLoader();
        }
    }

    public static void loadUrl(WebView webView, String url) {
        loader.loadUrl(webView, url);
    }

    /**
     * 通过调用 evaluateJavascript 加载 javascript，
     * 全局捕获异常 Throwable 并忽略异常
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static class JsUrlLoader extends BasicUrlLoader {
        @Override
        public void loadUrl(WebView webView, String url) {
            if (webView == null) return;

            boolean commited = false;

            // Only URLs with the javascript: prefix are evaluated; a null URL goes straight to
            // loadUrl.
            if (url != null && url.startsWith("javascript:")) {
                try {
                    webView.evaluateJavascript(url, null);
                    commited = true;
                } catch (Throwable t) {
                    if (t instanceof IllegalStateException) {

                    }
                }
            }

            // If evaluation threw, the same javascript: URL is retried through loadUrl.
            if (!commited) {
                try {
                    webView.loadUrl(url);
                } catch (Throwable t) {

                }
            }
        }
    }

    private static class BasicUrlLoader {
        public void loadUrl(WebView webView, String url) {
            if (webView == null) return;

            try {
                webView.loadUrl(url);
            } catch (Throwable t) {

            }
        }
    }
}
