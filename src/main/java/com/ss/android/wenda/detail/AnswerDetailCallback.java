/*
 * Page callbacks that report link, image-tap and DOM-ready events and expose the page's resume and
 * close state.
 */
package com.ss.android.wenda.detail;

import android.net.Uri;
import android.webkit.WebView;

public interface AnswerDetailCallback {
    boolean isPageResumed();

    void onUrlIntercepted(Uri uri);

    void onLargeImageClicked(Uri uri, String src, int index);

    void onDomReady(WebView webView);

    boolean isPageClosed();
}
