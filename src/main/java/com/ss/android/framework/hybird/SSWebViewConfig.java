/*
 * Builder for the app's WebView settings. with(context) starts one, setHardwareAccelerated
 * optionally changes the layer choice, and apply writes every setting to a view. One config can be
 * applied to several views.
 */
package com.ss.android.framework.hybird;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Applies the app's common WebView settings: JavaScript, DOM storage, wide viewport and the
 * layer type chosen with setHardwareAccelerated.
 */
public class SSWebViewConfig {
    private final Context context;
    /**
     * Hardware layers unless a caller turns this off.
     */
    private boolean hardwareAccelerated = true;

    private SSWebViewConfig(Context context) {
        this.context = context;
    }

    public static SSWebViewConfig with(Context context) {
        return new SSWebViewConfig(context);
    }

    public SSWebViewConfig setHardwareAccelerated(boolean hardwareAccelerated) {
        this.hardwareAccelerated = hardwareAccelerated;
        return this;
    }

    public void apply(WebView webView) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        // Pages cannot read local files through file URLs.
        settings.setAllowFileAccess(false);
        // The application cache is turned on only where a cache folder can be named.
        if (context != null && context.getCacheDir() != null) {
            settings.setAppCachePath(context.getCacheDir().getAbsolutePath());
            settings.setAppCacheEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop on, compatibility mode lets an https page load some http content
            // instead of blocking all of it.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setLayerType(hardwareAccelerated ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);
    }
}
