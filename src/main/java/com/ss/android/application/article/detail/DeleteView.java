/*
 * A white full-page cover: show makes it visible without text, showHint then reveals the hint, and
 * hide clears both so the next show again starts without the hint.
 */
package com.ss.android.application.article.detail;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ss.android.article.pagenewark.R;

/**
 * Covers a page whose article was deleted, with a hint that says so.
 */
public class DeleteView extends FrameLayout {
    private final TextView hintView;

    public DeleteView(Context context) {
        this(context, null);
    }

    public DeleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.WHITE);
        // Clickable so touches end here and do not reach the page beneath.
        setClickable(true);
        hintView = new TextView(context);
        hintView.setText(R.string.info_article_deleted);
        hintView.setGravity(Gravity.CENTER);
        // Hidden until showHint, so show alone gives a blank white page.
        hintView.setVisibility(GONE);
        addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void showHint() {
        hintView.setVisibility(VISIBLE);
    }

    public void hide() {
        // Resetting the hint here keeps show and showHint as separate steps.
        hintView.setVisibility(GONE);
        setVisibility(GONE);
    }
}
