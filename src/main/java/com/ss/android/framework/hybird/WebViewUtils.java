package com.ss.android.framework.hybird;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Pausing and tearing down WebViews with their page.
 */
public class WebViewUtils {

    /**
     * Pauses the WebView with its page; when the page is finishing the loading is stopped too, so
     * that no sound or video goes on in the background.
     */
    public static void onPause(Context context, WebView webView) {
        if (webView == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            webView.stopLoading();
            webView.loadUrl("about:blank");
        }
        webView.onPause();
    }

    public static void destroy(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.removeAllViews();
        webView.setWebChromeClient(null);
        webView.destroy();
    }
}
