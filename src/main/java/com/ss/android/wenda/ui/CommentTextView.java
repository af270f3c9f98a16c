package com.ss.android.wenda.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The text of a comment. Text longer than the maximum number of lines is cut at the end of the
 * last allowed line and followed by a suffix (e.g. "...more"); a tap on the cut text tells the
 * listener, which may show it all.
 */
public class CommentTextView extends AppCompatTextView {

    public interface OnAppendTextClickListener {
        void onAppendTextClick(View view);
    }

    private int maxLinesValue;
    private CharSequence suffix = "";
    private int suffixColor;
    private boolean truncated;
    private OnAppendTextClickListener appendTextClickListener;

    public CommentTextView(Context context) {
        super(context);
    }

    public CommentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setMaxLines(int maxLines) {
        maxLinesValue = maxLines;
        super.setMaxLines(maxLines);
    }

    public void setSuffix(int suffixRes) {
        suffix = getResources().getString(suffixRes);
    }

    public void setSuffixColor(int color) {
        suffixColor = color;
    }

    public void setOnAppendTextClickListener(OnAppendTextClickListener listener) {
        appendTextClickListener = listener;
    }

    /**
     * Shows text, measured beforehand as layout with lineCount lines, cut to the maximum number
     * of lines when it has more.
     */
    public void bindText(CharSequence text, Layout layout, int lineCount) {
        if (text == null) {
            text = "";
        }
        if (layout == null || lineCount <= maxLinesValue || maxLinesValue <= 0) {
            truncated = false;
            super.setMaxLines(Integer.MAX_VALUE);
            setText(text);
            return;
        }
        int end = layout.getLineEnd(maxLinesValue - 1);
        int cut = Math.max(0, Math.min(text.length(), end - suffix.length()));
        SpannableStringBuilder builder = new SpannableStringBuilder(text.subSequence(0, cut));
        int start = builder.length();
        builder.append(suffix);
        if (!TextUtils.isEmpty(suffix)) {
            builder.setSpan(new ForegroundColorSpan(suffixColor), start, builder.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        truncated = true;
        super.setMaxLines(maxLinesValue);
        setText(builder);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (truncated && appendTextClickListener != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            appendTextClickListener.onAppendTextClick(this);
            return true;
        }
        return super.onTouchEvent(event) || truncated;
    }
}
