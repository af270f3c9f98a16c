/*
 * Set as the java.net CookieHandler, it is called with each request URI to get headers to add and
 * with each response's headers to store; both directions go through the one CookieManager passed
 * in.
 */
package com.ss.android.network;

import android.text.TextUtils;
import android.webkit.CookieManager;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lets java.net connections share the WebView's cookie store: cookies are read from it for each
 * request and the response's Set-Cookie headers are written into it.
 */
public class WebViewCookieHandler extends CookieHandler {
    private final CookieManager cookieManager;

    public WebViewCookieHandler(CookieManager cookieManager) {
        this.cookieManager = cookieManager;
    }

    @Override
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> requestHeaders) throws IOException {
        // A new map each call; an empty one adds no headers, which is what a null URI or no stored
        // cookie yields.
        Map<String, List<String>> result = new HashMap<>();
        if (uri == null) {
            return result;
        }
        String cookie = cookieManager.getCookie(uri.toString());
        // CookieManager gives every cookie for the URL as one "a=1; b=2" string, sent as a single
        // Cookie header.
        if (!TextUtils.isEmpty(cookie)) {
            result.put("Cookie", Collections.singletonList(cookie));
        }
        return result;
    }

    @Override
    public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
        if (uri == null || responseHeaders == null) {
            return;
        }
        String url = uri.toString();
        for (Map.Entry<String, List<String>> entry : responseHeaders.entrySet()) {
            String name = entry.getKey();
            if (name == null || entry.getValue() == null) {
                continue;
            }
            // Header names are matched ignoring case, and each Set-Cookie value is stored on its
            // own against the full request URL.
            if ("Set-Cookie".equalsIgnoreCase(name) || "Set-Cookie2".equalsIgnoreCase(name)) {
                for (String value : entry.getValue()) {
                    cookieManager.setCookie(url, value);
                }
            }
        }
    }
}
