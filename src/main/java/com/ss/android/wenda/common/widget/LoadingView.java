package com.ss.android.wenda.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Covers a list while its first page loads, and shows an error with an optional image and tips
 * in its place. With a retry callback, a tap on the error view calls it.
 */
public class LoadingView extends FrameLayout {
    private final ProgressBar progressBar;
    private final TextView errorView;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new TextView(context);
        errorView.setGravity(Gravity.CENTER);
        addView(errorView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

    public void showLoading() {
        setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        errorView.setOnClickListener(null);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        setVisibility(View.GONE);
    }

    /**
     * image is shown above the tips; either may be null. A tap calls retry, when given, after the
     * loading state is shown again.
     */
    public void showError(Drawable image, CharSequence tips, final Handler.Callback retry) {
        setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.setText(tips);
        errorView.setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
        if (retry != null) {
            errorView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showLoading();
                    retry.handleMessage(null);
                }
            });
        } else {
            errorView.setOnClickListener(null);
        }
    }
}
