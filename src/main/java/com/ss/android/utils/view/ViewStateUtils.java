package com.ss.android.utils.view;

import android.webkit.WebView;

/**
 * Pausing and resuming a WebView with its page.
 */
public class ViewStateUtils {

    public static void resume(WebView webView) {
        if (webView != null) {
            webView.onResume();
        }
    }

    public static void pause(WebView webView) {
        if (webView != null) {
            webView.onPause();
        }
    }
}
