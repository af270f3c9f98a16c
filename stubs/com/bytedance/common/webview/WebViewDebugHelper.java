// Stand-in for the maker's web view helpers, which no registry serves: turns on remote debugging of web views.
package com.bytedance.common.webview;

import android.webkit.WebView;

public final class WebViewDebugHelper {
    private WebViewDebugHelper() {
    }

    public static void setDebuggingEnabled(boolean enabled) {
        WebView.setWebContentsDebuggingEnabled(enabled);
    }

    public static void setDebugEnabled(boolean enabled) {
        setDebuggingEnabled(enabled);
    }
}
