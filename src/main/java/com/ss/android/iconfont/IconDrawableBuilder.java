package com.ss.android.iconfont;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;

/**
 * Builds an IconDrawable: the glyph (a character or a string resource holding it), the size
 * (pixels, or a unit with -1 for "same as the other side"), padding, colour and alpha.
 */
public class IconDrawableBuilder {
    private final Context context;
    private char character;
    private int width;
    private int height;
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private int color = Color.WHITE;
    private float alpha = 1.0f;

    public IconDrawableBuilder(Context context) {
        this.context = context;
    }

    public IconDrawableBuilder setCharacter(char character) {
        this.character = character;
        return this;
    }

    /** The glyph held by a string resource (its first character). */
    public IconDrawableBuilder setIconRes(int stringRes) {
        String text = context.getString(stringRes);
        if (text != null && text.length() > 0) {
            this.character = text.charAt(0);
        }
        return this;
    }

    public IconDrawableBuilder setSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** Size in the TypedValue unit; a negative width or height takes the other one. */
    public IconDrawableBuilder setSize(int unit, float width, float height) {
        float w = width < 0 ? height : width;
        float h = height < 0 ? width : height;
        this.width = Math.round(TypedValue.applyDimension(unit, w, context.getResources().getDisplayMetrics()));
        this.height = Math.round(TypedValue.applyDimension(unit, h, context.getResources().getDisplayMetrics()));
        return this;
    }

    public IconDrawableBuilder setPadding(int left, int top, int right, int bottom) {
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
        return this;
    }

    public IconDrawableBuilder setColor(int color) {
        this.color = color;
        return this;
    }

    public IconDrawableBuilder setColorRes(int colorRes) {
        this.color = ContextCompat.getColor(context, colorRes);
        return this;
    }

    public IconDrawableBuilder setAlpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public IconDrawable build() {
        return new IconDrawable(context, character, width, height, paddingLeft, paddingTop, paddingRight,
                paddingBottom, color, alpha);
    }
}
