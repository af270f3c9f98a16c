/*
 * Helpers around WebView. It loads URLs with headers chosen by whether the URL is internal,
 * resolves a user agent string through a chain of fallbacks with a process-wide cache, and locates
 * cache directories. Internal URLs may be rewritten by AppSettingsManager and get a default
 * Referer, while external URLs never carry one. The user agent cache is shared static state,
 * guarded by a lock on its slow path. Cache directories prefer external storage when mounted and
 * fall back to internal storage.
 */
package com.ss.android.application.app.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.webkit.WebView;

import com.crashlytics.android.Crashlytics;
import com.ss.android.framework.config.AppSettingsManager;
import com.ss.android.framework.hybird.SSWebView;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.kit.string.StringUtils;
import com.ss.android.utils.webview.UserAgentUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class WebViewHelper {

    public static void loadUrl(String url, WebView webView) {
        // Defaults: no explicit referer, origin added for internal URLs, and no accept-language
        // header.
        loadUrlWithHeaders(url, webView, null, true, false /* not use accept-language */);
    }

    public static void loadUrlWithHeaders(String url, WebView webView, String referer,
            boolean addOrigin, boolean useAcceptLanguage) {
        if (webView == null || StringUtils.isEmpty(url)) {
            return;
        }

        boolean isInternalUrl = AppUtils.isInternalUrl(url);
        Context context = webView.getContext();
        // Only plain WebViews get processUrl applied here; an SSWebView receives the URL
        // unchanged.
        if (!(webView instanceof SSWebView) && isInternalUrl && context != null) {
            url = AppSettingsManager.getInstance(context).processUrl(url);
        }

        // addOrigin only supplies a default, so an explicit referer from the caller is kept as
        // given for internal URLs.
        if (isInternalUrl && addOrigin && StringUtils.isEmpty(referer)) {
            referer = AppCore.getInstance().getDefaultReferer();
        }

        // External urls never carry a referer
        if (!isInternalUrl) {
            referer = null;
        }

        // With nothing to send, the header-less loadUrl is used. For example, an external URL with
        // useAcceptLanguage false takes this branch, because the referer was cleared above.
        if (StringUtils.isEmpty(referer) && !useAcceptLanguage) {
            webView.loadUrl(url);
            return;
        }

        HashMap<String, String> headers = new HashMap<>();
        if (!StringUtils.isEmpty(referer)) {
            headers.put("Referer", referer);
        }
        if (useAcceptLanguage) {
            Locale locale = AppCore.getInstance().getAppLocale();
            if (locale != null) {
                // Locale en_US becomes en-US. A null locale leaves the header out, and if no
                // Referer was set either, the map is sent empty.
                headers.put("accept-language", locale.toString().replace("_", "-"));
            }
        }
        webView.loadUrl(url, headers);
    }

    private static String cachedUserAgent = null;

    private static Object userAgentLock = new Object();

    private static boolean userAgentInitAttempted = false;

    /**
     * Sources are tried in order: the given WebView's own setting, which also refreshes the cache,
     * then the cached value, then UserAgentUtils, then one temporary WebView. The cache is checked
     * again inside the lock so only one thread fills it. Returns null if every source fails.
     */
    public static String getUserAgent(Context context, WebView webView) {
        String userAgent = null;
        if (webView != null) {
            userAgent = webView.getSettings().getUserAgentString();
            if (!StringUtils.isEmpty(userAgent)) {
                cachedUserAgent = userAgent;
                return userAgent;
            }
        }
        if(!StringUtils.isEmpty(cachedUserAgent)){
            return cachedUserAgent;
        }
        synchronized (userAgentLock) {
            if(!StringUtils.isEmpty(cachedUserAgent)){
                return cachedUserAgent;
            }
            cachedUserAgent = UserAgentUtils.getUserAgent(context);
            if (!StringUtils.isEmpty(cachedUserAgent)) {
                return cachedUserAgent;
            }
            // The temporary WebView is tried at most once per process, only without a supplied
            // WebView and only with an Activity context. The flag is set before the attempt, so a
            // failure is not retried.
            if (!userAgentInitAttempted && webView == null && context != null && context instanceof Activity) {
                userAgentInitAttempted = true; // mark as attempted whatever exception we got
                try {
                    WebView tempWebView = new WebView(context);
                    cachedUserAgent = tempWebView.getSettings().getUserAgentString();
                    // Destroyed right after reading, since only its settings string is used.
                    tempWebView.destroy();
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                        Crashlytics.logException(new Exception("in kitkat, get UserAgent still need init webview"));
                    }
                } catch (Throwable ignored) {}
            }

            userAgent = cachedUserAgent;
        }
        return userAgent;
    }

    public static void onLegacyEvent(WebView webView, String method, String params) {
    }

    /**
     * Same as getCacheSubDir with the fixed name splash-cache, under the external-preferring base
     * directory.
     */
    public static File getSplashCacheDir(Context context) {
        File appCacheDir = getBaseCacheDir(context, true);
        File subDir = new File(appCacheDir, "splash-cache");
        if (!subDir.exists()) {
            subDir.mkdirs();
        }
        return subDir;
    }

    public static File getCacheSubDir(Context context, String dirName) {
        File appCacheDir = getBaseCacheDir(context, true);
        File subDir = new File(appCacheDir, dirName);
        if (!subDir.exists()) {
            subDir.mkdirs();
        }
        return subDir;
    }

    /**
     * Example: with storage mounted and the directory creatable, the result is
     * Android/data/<package>/cache on external storage. If getExternalStorageState throws
     * NullPointerException, the state stays empty and counts as unmounted. The last fallback
     * builds the internal path from the package name when getCacheDir returns null.
     */
    private static File getBaseCacheDir(Context context, boolean external) {
        File appCacheDir = null;
        String storagePath = "";
        try {
            storagePath = android.os.Environment.getExternalStorageState();
        } catch(NullPointerException npe) {}
        if (external && android.os.Environment.MEDIA_MOUNTED.equals(storagePath)) {
            appCacheDir = getExternalCacheDir(context);
        }
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        if (appCacheDir == null) {
            String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
            appCacheDir = new File(cacheDirPath);
        }
        if (!appCacheDir.exists()) {
            appCacheDir.mkdirs();
        }
        return appCacheDir;
    }

    private static File getExternalCacheDir(Context context) {
        File dataDir = new File(new File(android.os.Environment.getExternalStorageDirectory(), "Android"), "data");
        File appCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
        if (!appCacheDir.exists()) {
            // A null return here makes getBaseCacheDir fall back to internal storage.
            if (!appCacheDir.mkdirs()){
                return null;
            }
        }
        return appCacheDir;
    }
}
