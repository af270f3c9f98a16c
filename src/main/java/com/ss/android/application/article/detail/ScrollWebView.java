package com.ss.android.application.article.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A web view that reports its scrolling and how far the reader got: the deepest point seen, as a
 * share of the page, and the number of screens the page has.
 */
public class ScrollWebView extends WebView {
    private ScrollChangeListener scrollChangeListener;
    private int maxScrollY;

    public ScrollWebView(Context context) {
        this(context, null);
    }

    public ScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangeListener(ScrollChangeListener listener) {
        this.scrollChangeListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        maxScrollY = Math.max(maxScrollY, t);
        if (scrollChangeListener != null) {
            scrollChangeListener.onScrollChanged(l, t, oldl, oldt, t);
        }
    }

    private int getContentPixelHeight() {
        return (int) (getContentHeight() * getResources().getDisplayMetrics().density);
    }

    /**
     * The screens the page takes, at least 1.
     */
    public int getPageCount() {
        int height = getHeight();
        if (height <= 0) {
            return 1;
        }
        return Math.max(1, (int) Math.ceil((double) getContentPixelHeight() / height));
    }

    /**
     * How much of the page has been on screen, 0 to 100.
     */
    public int getReadPct() {
        int contentHeight = getContentPixelHeight();
        if (contentHeight <= 0) {
            return 0;
        }
        return Math.min(100, (int) ((maxScrollY + getHeight()) * 100L / contentHeight));
    }

    public void resetReadProgress() {
        maxScrollY = 0;
    }

    public interface ScrollChangeListener {
        /**
         * y is the vertical scroll position the page is at now.
         */
        void onScrollChanged(int l, int t, int oldl, int oldt, int y);
    }
}
