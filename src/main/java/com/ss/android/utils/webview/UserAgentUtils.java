package com.ss.android.utils.webview;

import android.content.Context;
import android.webkit.WebSettings;

/**
 * The WebView's user agent.
 */
public class UserAgentUtils {

    /** The system WebView's default user agent, or null when it cannot be had. */
    public static String getUserAgent(Context context) {
        if (context == null) {
            return null;
        }
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
