package com.ss.android.utils.view;

import android.graphics.drawable.Drawable;
import android.view.View;

/** Drawable helpers. */
public class DrawableUtils {

    public static void setBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }
}
