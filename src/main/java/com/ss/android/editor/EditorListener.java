package com.ss.android.editor;

import java.util.Map;

/**
 * What the rich-text editor page reports through the EditorJsBridge.
 */
public interface EditorListener {
    /** The editor page has loaded and can take scripts. */
    void editorReady();

    /** A field's content or selection changed; params hold the field's values. */
    void onFieldUpdate(Map<String, String> params);

    /** The styles now active at the selection, each mapped to true. */
    void onBooleanUpdate(Map<String, Boolean> params);

    /** The answer to a script that asked for a value: "function", "id" and "contents". */
    void onJsCallback(Map<String, String> params);
}
