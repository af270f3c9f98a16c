/*
 * Turns each call from the editor page into an EditorListener call chosen by the callback id.
 * Input, selection changes and string responses carry "key=value" pairs split on '~'. The
 * selection-style callback instead carries a bare list of style names, each mapped to true.
 * Unknown ids and a missing listener are ignored. Methods marked @JavascriptInterface run on the
 * WebView's JavaScript thread, not the main thread.
 */
package com.ss.android.editor;

import android.webkit.JavascriptInterface;

import java.util.HashMap;
import java.util.Map;

/**
 * The object the editor page calls (as nativeCallbackHandler.executeCallback(id, params)). The
 * params come as "key=value" pairs joined with '~'; each callback id is handed to the listener.
 */
public class EditorJsBridge {
    private static final String PAIR_SEPARATOR = "~";

    private final EditorListener listener;

    public EditorJsBridge(EditorListener listener) {
        this.listener = listener;
    }

    @JavascriptInterface
    public void executeCallback(String callbackId, String params) {
        if (listener == null || callbackId == null) {
            return;
        }
        switch (callbackId) {
            case "callback-dom-loaded":
                listener.editorReady();
                break;
            case "callback-input":
            case "callback-selection-changed":
                listener.onFieldUpdate(parsePairs(params));
                break;
            case "callback-selection-style":
                Map<String, Boolean> styles = new HashMap<>();
                if (params != null) {
                    for (String style : params.split(PAIR_SEPARATOR)) {
                        // Empty pieces, which come from a leading, trailing or doubled '~', are
                        // skipped.
                        if (!style.isEmpty()) {
                            styles.put(style, Boolean.TRUE);
                        }
                    }
                }
                listener.onBooleanUpdate(styles);
                break;
            case "callback-response-string":
                listener.onJsCallback(parsePairs(params));
                break;
            default:
                break;
        }
    }

    static Map<String, String> parsePairs(String params) {
        Map<String, String> map = new HashMap<>();
        if (params == null) {
            return map;
        }
        for (String pair : params.split(PAIR_SEPARATOR)) {
            int eq = pair.indexOf('=');
            // Pairs without '=' or with an empty key are dropped; the split is at the first '=',
            // so "id=a=b" maps id to "a=b".
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }
}
