package com.ss.android.utils.webview;

import android.webkit.WebView;

/** Runs javascript in a web view: given as "javascript:..." or as plain script. */
public class JsEvaluator {

    public static void evaluate(WebView webView, String script) {
        if (webView == null || script == null) {
            return;
        }
        String js = script.startsWith("javascript:") ? script.substring("javascript:".length()) : script;
        try {
            webView.evaluateJavascript(js, null);
        } catch (Throwable t) {
            webView.loadUrl("javascript:" + js);
        }
    }
}
