package com.ss.android.utils.webview;

import android.webkit.WebSettings;

/**
 * The common settings of the app's WebViews.
 */
public class WebSettingsUtils {

    /** JavaScript and DOM storage on, no zoom; with allowZoom the built-in zoom is on, without controls. */
    public static void applySettings(WebSettings settings, boolean allowZoom) {
        if (settings == null) {
            return;
        }
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(allowZoom);
        settings.setBuiltInZoomControls(allowZoom);
        settings.setDisplayZoomControls(false);
    }
}
