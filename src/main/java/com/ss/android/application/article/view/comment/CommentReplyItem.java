/*
 * Layout whose solid-color background can have its top and bottom corner pairs rounded on demand.
 * init copies a ColorDrawable background's color into a GradientDrawable, and setRounded sets the
 * corner radii on it and installs it as the background.
 */
package com.ss.android.application.article.view.comment;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

public class CommentReplyItem extends LinearLayout {
    private boolean topLeftRounded;
    private boolean bottomLeftRounded;
    private float[] cornerRadii = new float[8];
    private GradientDrawable background;
    private float cornerRadius;

    public CommentReplyItem(Context context) {
        super(context);
        init(context, null, 0, 0);
    }

    public CommentReplyItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0, 0);
    }

    public CommentReplyItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr, 0);
    }

    public CommentReplyItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // 4dp in pixels; at density 2.0 this is 8px.
        cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        Drawable drawable = getBackground();
        // Other background types leave background null, so setRounded later changes nothing.
        if (ColorDrawable.class.isInstance(drawable)) {
            int color = ((ColorDrawable)drawable).getColor();
            background = new GradientDrawable();
            background.setColor(color);
        }

    }

    public void setRounded(boolean topLeft, boolean bottomLeft) {
        // Both flags start false, so setRounded(false, false) before any other call leaves the
        // original background in place.
        if (topLeftRounded != topLeft
                || bottomLeftRounded != bottomLeft) {
            topLeftRounded = topLeft;
            bottomLeftRounded = bottomLeft;
            applyCorners();
        }
    }

    private void applyCorners() {
        if (background != null) {
            // GradientDrawable takes x/y radius pairs in top-left, top-right, bottom-right,
            // bottom-left order, so indices 0–3 set both top corners and 4–7 both bottom corners.
            cornerRadii[3] = cornerRadii[2] = cornerRadii[1] = cornerRadii[0] = topLeftRounded ? cornerRadius : 0;
            cornerRadii[7] = cornerRadii[6] = cornerRadii[5] = cornerRadii[4] = bottomLeftRounded ? cornerRadius : 0;
            background.setCornerRadii(cornerRadii);
            // setBackground exists only from API 16; older versions use the deprecated setter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(background);
            } else {
                //noinspection deprecation
                setBackgroundDrawable(background);
            }
        }
    }
}
