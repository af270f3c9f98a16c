/*
 * A WebView that forwards each scroll change to a single listener, adding getContentHeight so the
 * listener need not query the view itself.
 */
package com.ss.android.framework.hybird;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's WebView. It reports scrolling together with the content height to one listener.
 */
public class SSWebView extends WebView {

    public interface OnScrollChangedListener {
        void onScrollChanged(int x, int y, int oldX, int oldY, int contentHeight);
    }

    private OnScrollChangedListener scrollChangedListener;

    public SSWebView(Context context) {
        super(context);
    }

    public SSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SSWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces any earlier listener; null stops the reports.
     */
    public void setOnScrollChangeListener(OnScrollChangedListener listener) {
        this.scrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, so the view already has its new scroll state when the
        // listener is called.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged(l, t, oldl, oldt, getContentHeight());
        }
    }
}
