package com.ss.android.editor;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.WebView;

/**
 * The WebView that holds the rich-text editor page. Scripts are run in the page with
 * executeScript; a delete key press is reported to the callback so that a selected image can be
 * removed.
 */
public class RichEditorView extends WebView {

    public interface EditorCallback {
        void onImageDeleted();
    }

    private EditorCallback editorCallback;

    public RichEditorView(Context context) {
        super(context);
    }

    public RichEditorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RichEditorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEditorCallback(EditorCallback callback) {
        this.editorCallback = callback;
    }

    public void executeScript(String script) {
        if (script == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            evaluateJavascript(script, null);
        } else {
            loadUrl("javascript:" + script);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN
                && editorCallback != null) {
            editorCallback.onImageDeleted();
        }
        return super.dispatchKeyEvent(event);
    }
}
