package com.ss.android.network.utils;

import android.webkit.CookieManager;

/**
 * Access to the WebView cookie store.
 */
public class CookieManagerHelper {

    public static CookieManager getCookieManager() {
        return CookieManager.getInstance();
    }
}
