/*
 * Serves an article's main HTML from memory instead of the network. For a content URL equal to
 * currentUrl, or equal to it once the appended "tt_font=" suffix is removed,
 * shouldInterceptRequest asks the owning ArticleWebListener for the resource and wraps its bytes
 * in a WebResourceResponse. Every other request returns null, so the WebView fetches it normally;
 * all other callbacks come from DetailWebClient.
 */
package com.ss.android.application.app.browser;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Pair;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.ss.android.application.article.detail.newdetail.ArticleWebListener;
import com.ss.android.network.NetworkResource;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.kit.Logger;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CacheWebClient extends DetailWebClient {
    private static final String LOG_TAG = CacheWebClient.class.getSimpleName();
    public CacheWebClient(ArticleWebListener listener, int pageId) {
        super(listener, pageId);
    }

    /**
     * Returns null for non-content URLs, for URLs that match neither form of currentUrl, and for
     * unusable resources.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse result = null;
        if (AppUtils.isContentUrl(url)) {
            String currentUrl = this.currentUrl;
            boolean matched = url.equals(currentUrl);
            if (!matched) {
                boolean hasFont = false;
                int fontIdx = -1;
                final int startIdx = url.indexOf('#');
                if (startIdx > 0) {
                    final String font = "tt_font=";
                    fontIdx = url.indexOf(font, startIdx);
                    if (fontIdx > startIdx) {
                        hasFont = true;
                    }
                }
                if (hasFont) {
                    // the url without the appended font/day mode parameters
                    String truncUrl = url.substring(0, fontIdx - 1);
                    matched = truncUrl.equals(currentUrl);
                }
                if (!matched) {
                    return result;
                }
            }

            if (Logger.isDebug()) {
                Logger.d(LOG_TAG, "try interceptRequest " + url);
            }
            long beginTime = System.currentTimeMillis();
            ArticleWebListener owner = null;
            if (ownerRef != null) {
                owner = ownerRef.get();
            }
            final Object networkService = null;
            final NetworkResource resource;
            // The resource comes from the owner's getResourceResponse only while the weakly held
            // owner is still reachable.
            if (networkService == null && owner != null) {
                resource = owner.getResourceResponse(url);
            } else {
                resource = null;
            }
            // Only a 200 response with non-empty data is served. The encoding is passed only when
            // the charset is supported, and mimeType stays null if the content type cannot be
            // parsed.
            if (resource != null && resource.statusCode == 200 && resource.data != null && resource.data.length > 0) {
                String mimeType = null;
                String encoding = null;
                // Content type
                Pair<String, String> pair = NetworkServiceHelper.parseContentType(resource.contentType);
                if (pair != null) {
                    mimeType = pair.first;
                    if (pair.second != null && Charset.isSupported(pair.second)) {
                        encoding = pair.second;
                    }
                }
                ByteArrayInputStream bis = new ByteArrayInputStream(resource.data);
                result = new WebResourceResponse(mimeType, encoding, bis);
            }
            // In debug builds, logs the time taken and whether the request was a hit or a miss.
            if (Logger.isDebug()) {
                long cost = System.currentTimeMillis() - beginTime;
                String hitValue = (result != null) ? "hit memory cache" : "miss";
                Logger.d(LOG_TAG, "interceptRequest take " + cost + " ms " + url + " " + hitValue);
            }
        }
        return result;
    }
}
