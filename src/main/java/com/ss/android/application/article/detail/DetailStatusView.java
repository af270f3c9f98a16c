/*
 * A frame overlay with two children, a centred spinner and a full-size tappable message;
 * showLoading, showError and hide each leave at most one of them visible. A tap on the message
 * goes to the StatusViewCallback given to setStatusViewCallback, so a tap does nothing until a
 * callback is set. The view starts hidden because the constructor ends by calling hide.
 */
package com.ss.android.application.article.detail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ss.android.article.pagenewark.R;

/**
 * Covers a page while its content loads: a spinner while loading, a message to tap for a retry
 * when the load failed, nothing once the content is there.
 */
public class DetailStatusView extends FrameLayout {
    private final ProgressBar loadingView;
    private final TextView errorView;
    /**
     * May be null; it is read at tap time, so it can be set or replaced at any point after
     * construction.
     */
    private StatusViewCallback callback;

    public DetailStatusView(Context context) {
        this(context, null);
    }

    public DetailStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadingView = new ProgressBar(context);
        addView(loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new TextView(context);
        errorView.setText(R.string.network_error);
        errorView.setGravity(Gravity.CENTER);
        errorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onRetry();
                }
            }
        });
        // The message fills the whole frame, so while it shows, a tap anywhere on the overlay asks
        // for a retry; it is added after the spinner and so sits above it.
        addView(errorView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        // Starting hidden means the overlay covers nothing until a caller asks for loading or
        // error.
        hide();
    }

    public void setStatusViewCallback(StatusViewCallback callback) {
        this.callback = callback;
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        loadingView.setVisibility(VISIBLE);
        errorView.setVisibility(GONE);
    }

    /**
     * Shows the failure; a tap on it asks the callback to retry.
     */
    public void showError() {
        setVisibility(VISIBLE);
        loadingView.setVisibility(GONE);
        errorView.setVisibility(VISIBLE);
    }

    /**
     * Both children are set to GONE as well as the frame, so making the frame visible again from
     * outside shows an empty overlay rather than an old spinner or message.
     */
    public void hide() {
        loadingView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        setVisibility(GONE);
    }

    public interface StatusViewCallback {
        void onRetry();
    }
}
