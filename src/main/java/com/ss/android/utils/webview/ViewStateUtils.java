package com.ss.android.utils.webview;

import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * Suspending, resuming and releasing a WebView: suspend pauses the page and its timers, resume
 * starts them again, release takes the view out of its parent and destroys it.
 */
public class ViewStateUtils {

    public static void suspend(WebView webView) {
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
    }

    public static void resume(WebView webView) {
        if (webView != null) {
            webView.resumeTimers();
            webView.onResume();
        }
    }

    public static void release(WebView webView) {
        if (webView == null) {
            return;
        }
        webView.stopLoading();
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
    }
}
