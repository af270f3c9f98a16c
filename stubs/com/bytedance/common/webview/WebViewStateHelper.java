// Stand-in for the maker's web view helpers, which no registry serves: pauses and resumes a web view with its page.
package com.bytedance.common.webview;

import android.webkit.WebView;

public final class WebViewStateHelper {
    private WebViewStateHelper() {
    }

    public static void pause(WebView webView) {
        if (webView != null) {
            webView.onPause();
        }
    }

    public static void resume(WebView webView) {
        if (webView != null) {
            webView.onResume();
        }
    }
}
