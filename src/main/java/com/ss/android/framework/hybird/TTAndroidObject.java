package com.ss.android.framework.hybird;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.ss.android.framework.statistic.event.ObservableEvent;

/**
 * The bridge of the web video page: it answers the page's calls with the page's impression event.
 */
public class TTAndroidObject extends BaseJsBridgeHandler {

    public TTAndroidObject(Context context, WebView webView, ObservableEvent observableEvent) {
        super(context, webView, observableEvent);
    }

    @Override
    public void handleUri(Uri uri) {
        if (uri == null) {
            return;
        }
        String callbackId = getStringParam(uri, "callback");
        if (callbackId != null) {
            sendCallback(callbackId, null);
        }
    }
}
