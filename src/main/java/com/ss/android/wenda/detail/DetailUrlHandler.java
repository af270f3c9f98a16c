/*
 * Decides for the web view client whether a URL load is handled by the app (true) or left to the
 * web view (false). bytedance links are dispatched to the page callback by host, http, https and
 * about links load normally, and other schemes go to the app's schema router, with an external
 * open as fallback.
 */
package com.ss.android.wenda.detail;

import android.net.Uri;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.schema.AdsAppBaseActivity;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.hybird.WapStatHelper;

public class DetailUrlHandler {
    public static WapStatHelper wapStatHelper = new WapStatHelper();

    public static boolean shouldOverrideUrl(WebView view, String url, int ltype, AnswerDetailCallback callback) {
        Uri uri = null;
        String scheme = null;

        try {
            uri = Uri.parse(url);
            scheme = uri.getScheme();
        } catch (Exception e) {

        }

        // A URL that fails to parse or has no scheme is consumed silently by returning true.
        if (uri == null || scheme == null) {
            return true;
        }

        if (scheme.equals("bytedance")) {
            handleBytedanceScheme(view, url, callback);
            return true;
        } else if (URLUtil.isNetworkUrl(url)) {
            // Network pages lose the transform and JavaScript-support tags that the locally built
            // answer page sets, and the navigation is recorded for statistics before the web view
            // loads it.
            view.setTag(R.id.webview_transform_key, null);
            view.setTag(R.id.webview_support_js, null);
            if (wapStatHelper != null)
                wapStatHelper.onOverrideUrlLoading(view, url, ltype);
            return false;
        } else if (scheme.equals("about") || "about:blank".equals(url)) {
            view.setTag(R.id.webview_transform_key, null);
            return false;
        }

        try {
            // support ss schema
            if (scheme.equals("sslocal") || scheme.equals("localsdk")) {
                url = AdsAppBaseActivity.normalizeScheme(url);
            }

            boolean result=AppCore.getInstance().handleSchema(url);
            if (!result) {
                AdsAppBaseActivity.openUrl(view.getContext(), url);
            }
        } catch (Exception e) {
            // ignore navigation
        }
        return true;
    }

    private static void handleBytedanceScheme(WebView view, String url, AnswerDetailCallback callback) {
        Uri uri = null;
        try {
            uri = Uri.parse(url);
        } catch (Exception e) {
            //ignore
        }
        if (uri == null) {
            return;
        }

        String host = uri.getHost();
        if ("domReady".equals(host)) {
            callback.onDomReady(view);
        } else if ("large_image".equals(host)) {
            String imgUrl = uri.getQueryParameter("url");
            String indexStr = uri.getQueryParameter("index");
            int index = 0;
            try {
                index = Integer.parseInt(indexStr);
            } catch (NumberFormatException e) {

            }
            callback.onLargeImageClicked(uri, imgUrl, index);
        } else {
            callback.onUrlIntercepted(uri);
        }
    }
}
