/*
 * Builds a horizontal row in code: body, source, call-to-action text and pop icon, all starting
 * hidden. The text setters show a view only when it has text, and the pop icon shows only while it
 * has a click listener, so callers control visibility through content rather than setting it
 * directly.
 */
package com.ss.android.application.article.ad.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The info row under an ad: body, source, call-to-action button and the pop (dislike) icon. Empty
 * texts hide their view.
 */
public class TTAdInfoLayout extends LinearLayout {

    private TextView bodyView;
    private TextView sourceView;
    private TextView ctaView;
    private ImageView popIconView;

    public TTAdInfoLayout(Context context) {
        this(context, null);
    }

    public TTAdInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        bodyView = newText(context);
        sourceView = newText(context);
        // Zero width with weight 1 lets the body take whatever width the other views leave,
        // ellipsizing when it runs out.
        LayoutParams textParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        addView(bodyView, textParams);
        addView(sourceView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        ctaView = newText(context);
        ctaView.setGravity(Gravity.CENTER);
        addView(ctaView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        popIconView = new ImageView(context);
        popIconView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        popIconView.setVisibility(GONE);
        addView(popIconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView newText(Context context) {
        TextView view = new TextView(context);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        // Twelve scaled pixels, single-line and ellipsized at the end, for every text in the row.
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        view.setVisibility(GONE);
        return view;
    }

    private static void setText(TextView view, String text) {
        view.setText(text);
        // Null or empty text hides the view, so an empty field leaves no gap.
        view.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public void setBodyText(String text) {
        setText(bodyView, text);
    }

    public void setSourceText(String text) {
        setText(sourceView, text);
    }

    public void setCallToActionText(String text) {
        setText(ctaView, text);
    }

    public void setCallToActionVisible(boolean visible) {
        // Stays hidden without text even when asked to show, so set the text before calling this
        // with true.
        ctaView.setVisibility(visible && !TextUtils.isEmpty(ctaView.getText()) ? VISIBLE : GONE);
    }

    public void setCallToActionClickListener(View.OnClickListener listener) {
        ctaView.setOnClickListener(listener);
        // Clickable is set explicitly because passing a null listener alone leaves the view
        // clickable.
        ctaView.setClickable(listener != null);
    }

    /**
     * The pop icon shows only while it has a listener.
     */
    public void setPopIconClickListener(View.OnClickListener listener) {
        popIconView.setOnClickListener(listener);
        popIconView.setVisibility(listener == null ? GONE : VISIBLE);
    }

    public void setPaddingVertical(int padding) {
        // Keeps the current left and right padding and puts the same value on top and bottom.
        setPadding(getPaddingLeft(), padding, getPaddingRight(), padding);
    }
}
