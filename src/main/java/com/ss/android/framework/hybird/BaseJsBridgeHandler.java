/*
 * Holds a page's context and WebView weakly, turns each bridge call into a handleUri call for
 * subclasses, and answers the page by running scripts. A call arrives either as a URI through
 * handle, which checks the scheme, or as a name and map through handleEvent, which builds the same
 * kind of URI. The get*Param methods read that URI's query. Replies go through sendCallback or
 * sendEvent, which wrap the payload as a typed JSON message for sendMessage. After onDestroy the
 * WebView reference is empty, so later replies are dropped.
 */
package com.ss.android.framework.hybird;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.params.EventParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Base of the handlers for the page's bridge calls. A page calls the app by loading a URL with
 * the bridge scheme (its host names the call, its query holds the parameters); the app answers
 * by running a script in the page with a callback or an event message.
 */
public class BaseJsBridgeHandler {
    public static final String BRIDGE_SCHEME = "bytedance";
    /**
     * The && makes the script do nothing on a page that never set window.appBridge, instead of
     * raising a script error.
     */
    protected static final String JS_MESSAGE_HANDLER = "window.appBridge && window.appBridge._handleMessageFromApp";

    protected final WeakReference<Context> contextRef;
    /**
     * Not final: JsBridge swaps the WebView in attachWebView, and onDestroy empties it.
     */
    protected WeakReference<WebView> webViewRef;
    protected ObservableEvent observableEvent;
    protected EventParams eventParams;
    protected boolean paused;

    public BaseJsBridgeHandler(Context context, WebView webView, ObservableEvent observableEvent) {
        this.contextRef = new WeakReference<>(context);
        this.webViewRef = new WeakReference<>(webView);
        this.observableEvent = observableEvent;
    }

    /**
     * Prefers the context given at construction and falls back to the WebView's own context.
     * Returns null once both are collected or neither is an Activity.
     */
    public Activity getActivity() {
        Context context = contextRef.get();
        if (context instanceof Activity) {
            return (Activity) context;
        }
        WebView webView = webViewRef.get();
        if (webView != null && webView.getContext() instanceof Activity) {
            return (Activity) webView.getContext();
        }
        return null;
    }

    public boolean canHandle(Uri uri) {
        return uri != null && BRIDGE_SCHEME.equals(uri.getScheme());
    }

    public void handle(Uri uri) {
        if (canHandle(uri)) {
            handleUri(uri);
        }
    }

    /** Subclasses dispatch the call named by the uri's host. */
    protected void handleUri(Uri uri) {
    }

    /** A message the page posted with a name and a payload: handled like a call with that host. */
    public void handleEvent(String name, Map<String, Object> params) {
        Uri.Builder builder = new Uri.Builder().scheme(BRIDGE_SCHEME).authority(name);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    builder.appendQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        handleUri(builder.build());
    }

    public String getStringParam(Uri uri, String key) {
        return uri == null ? null : uri.getQueryParameter(key);
    }

    public int getIntParam(Uri uri, String key) {
        return getIntParamOrDefault(uri, key, 0);
    }

    /**
     * Trims before parsing, so " 42 " gives 42. A missing or empty key, or text such as "4.2" or
     * "abc", gives defaultValue.
     */
    public int getIntParamOrDefault(Uri uri, String key, int defaultValue) {
        String value = getStringParam(uri, key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public long getLongParamOrDefault(Uri uri, String key, long defaultValue) {
        String value = getStringParam(uri, key);
        if (TextUtils.isEmpty(value)) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Creates an empty ObservableEvent on first use, so callers never get null.
     */
    public ObservableEvent getExtraJsonProvider() {
        if (observableEvent == null) {
            observableEvent = new ObservableEvent();
        }
        return observableEvent;
    }

    public void updateEventParams(ObservableEvent observableEvent) {
        this.observableEvent = observableEvent;
    }

    public void setEventParamHelper(EventParams eventParams) {
        this.eventParams = eventParams;
    }

    public void sendCallback(String callbackId, JSONObject params) {
        if (TextUtils.isEmpty(callbackId)) {
            return;
        }
        JSONObject message = new JSONObject();
        try {
            message.put("type", "callback");
            message.put("callbackId", callbackId);
            // A null payload is sent as {}, so the page always receives an object:
            // {"type":"callback","callbackId":id,"params":{}}.
            message.put("params", params != null ? params : new JSONObject());
        } catch (JSONException e) {
            return;
        }
        sendMessage(message);
    }

    public void sendEvent(String event, Map<String, Object> params) {
        JSONObject json = new JSONObject();
        if (params != null) {
            try {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    json.put(entry.getKey(), entry.getValue());
                }
            } catch (JSONException e) {
                return;
            }
        }
        sendEvent(event, json);
    }

    public void sendEvent(String event, JSONObject params) {
        if (TextUtils.isEmpty(event)) {
            return;
        }
        JSONObject message = new JSONObject();
        try {
            message.put("type", "event");
            message.put("event", event);
            message.put("params", params != null ? params : new JSONObject());
        } catch (JSONException e) {
            return;
        }
        sendMessage(message);
    }

    protected void sendMessage(JSONObject message) {
        WebView webView = webViewRef.get();
        if (webView == null) {
            return;
        }
        String script = JS_MESSAGE_HANDLER + "(" + message.toString() + ")";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null);
        } else {
            // Before KitKat the script runs as a javascript: URL, whose percent sequences are
            // decoded, so each % is escaped as %25 to reach the page unchanged.
            webView.loadUrl("javascript:" + script.replace("%", "%25"));
        }
    }

    /** Whether the page at url keeps loading while paused (pages of the bridge do not). */
    public boolean shouldKeepNetwork(String url) {
        return false;
    }

    public void onResume() {
        paused = false;
    }

    public void onPause() {
        paused = true;
    }

    public void onDestroy() {
        // Replaces the reference with an empty one, so sendMessage returns early once the page is
        // gone.
        webViewRef = new WeakReference<>(null);
    }
}
