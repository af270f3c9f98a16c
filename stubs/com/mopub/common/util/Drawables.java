// Stand-in for the MoPub SDK, which no registry serves: no ad is ever loaded; requests end in onNativeFail.
package com.mopub.common.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;

public enum Drawables {
    NATIVE_PRIVACY_INFORMATION_ICON(Color.GRAY, 40);

    private final int mColor;
    private final int mSizeDp;

    Drawables(int color, int sizeDp) {
        mColor = color;
        mSizeDp = sizeDp;
    }

    /** A round grey mark of the icon's size, drawn rather than decoded. */
    public Drawable createDrawable(Context context) {
        ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
        drawable.getPaint().setColor(mColor);
        int size = Math.round(mSizeDp * context.getResources().getDisplayMetrics().density);
        drawable.setIntrinsicWidth(size);
        drawable.setIntrinsicHeight(size);
        return drawable;
    }
}
