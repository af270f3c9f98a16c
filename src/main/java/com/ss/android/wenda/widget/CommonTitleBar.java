/*
 * Builds a horizontal bar in code from three children: a back icon, a centered single-line title
 * and a more icon, so no layout file has to supply them. The title takes all the width the icons
 * leave, and a long title is cut with an ellipsis instead of pushing the icons off. Clicks on the
 * two icons are forwarded to the one TitleBarCallback given to setClickCallback. Until a callback
 * is set, those clicks are ignored.
 */
package com.ss.android.wenda.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The title bar of the Q&A pages: a back icon, the title and a "more" icon.
 */
public class CommonTitleBar extends LinearLayout {

    public interface TitleBarCallback {
        void onBackClick();

        void onMoreClick();
    }

    private final ImageView backView;
    private final TextView titleView;
    private final ImageView moreView;
    /**
     * May be null or replaced at any time; each click listener reads it when the click happens.
     */
    private TitleBarCallback callback;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        backView = new ImageView(context);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        moreView = new ImageView(context);
        addView(backView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Zero width with weight 1 makes the title fill the space between the two icons.
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(moreView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        backView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onBackClick();
                }
            }
        });
        moreView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onMoreClick();
                }
            }
        });
    }

    public void setClickCallback(TitleBarCallback callback) {
        this.callback = callback;
    }

    public void setBackIcon(Drawable drawable) {
        backView.setImageDrawable(drawable);
    }

    public void setMoreIconVisibility(boolean visible) {
        moreView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setTitle(int titleRes) {
        titleView.setText(titleRes);
    }

    public void setTitleViewVisibility(boolean visible) {
        // INVISIBLE, unlike the more icon's GONE, keeps the title's width, so the icons stay where
        // they are while it is hidden.
        titleView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public TextView getTitleView() {
        return titleView;
    }
}
