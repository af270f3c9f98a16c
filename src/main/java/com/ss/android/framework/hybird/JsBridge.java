package com.ss.android.framework.hybird;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import com.ss.android.framework.statistic.event.ObservableEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The bridge of a page shown inside a feed card: the page reports its height, asks for a
 * refresh or sends an action; the card tells the page whether it is shown.
 */
public class JsBridge extends BaseJsBridgeHandler {
    private JsBridgeCallback callback;

    public JsBridge(Context context, WebView webView) {
        super(context, webView, null);
    }

    public void setCallback(JsBridgeCallback callback) {
        this.callback = callback;
    }

    public void attachWebView(WebView webView) {
        this.webViewRef = new WeakReference<>(webView);
    }

    public void setDisplayState(String state) {
        JSONObject params = new JSONObject();
        try {
            params.put("state", state);
        } catch (JSONException e) {
            return;
        }
        sendEvent("displayStateChange", params);
    }

    public void release() {
        callback = null;
        onDestroy();
    }

    @Override
    protected void handleUri(Uri uri) {
        JsBridgeCallback cb = callback;
        if (cb == null || uri == null) {
            return;
        }
        String host = uri.getHost();
        JSONObject params = new JSONObject();
        try {
            for (String name : uri.getQueryParameterNames()) {
                params.put(name, uri.getQueryParameter(name));
            }
        } catch (JSONException e) {
            // the parameters stay as far as they were read
        }
        if ("panelHeight".equals(host)) {
            cb.onHeightChanged(getIntParamOrDefault(uri, "height", -1), params);
        } else if ("refresh".equals(host)) {
            cb.onRefreshRequested();
        } else if ("sendAction".equals(host)) {
            cb.onActionSent(params);
        }
    }
}
