/*
 * Builds a vertical, centred stack of two text views in code, the number above the label. The
 * label starts from the layout's android:text attribute, and either text can be replaced later
 * through setNum and setLabel.
 */
package com.ss.android.application.app.nativeprofile.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One count of the profile header: the number above its label (posts, followings, followers), which
 * the layout gives as android:text.
 */
public class HeaderDynamicItem extends LinearLayout {
    private final TextView numView;
    private final TextView labelView;

    public HeaderDynamicItem(Context context) {
        this(context, null);
    }

    public HeaderDynamicItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeaderDynamicItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        numView = new TextView(context);
        labelView = new TextView(context);
        // The order of addView puts the number above the label.
        addView(numView);
        addView(labelView);
        // the label is the layout's android:text
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.text});
        // getText returns null when the attribute is absent, and setText then shows an empty
        // label.
        labelView.setText(a.getText(0));
        // The TypedArray has to be recycled once it has been read so that it goes back to the
        // system pool.
        a.recycle();
    }

    public void setNum(CharSequence num) {
        numView.setText(num);
    }

    public void setLabel(CharSequence label) {
        labelView.setText(label);
    }
}
