/*
 * Caches StaticLayouts and their line counts by text size, typeface style and width. obtainLayout
 * builds a layout through TextLayoutUtils.createStaticLayout only when no usable entry exists for
 * that key, then stores it.
 */
package com.ss.android.wenda.utils;

import android.text.StaticLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class TextLayoutCache {
    private Map<LayoutKey, CachedLayout> layoutCache = new HashMap<>(2);

    public CachedLayout obtainLayout(CharSequence text,
                                     TextView textView, int maxWidth) {
        if (layoutCache == null) {
            layoutCache = new HashMap<LayoutKey, CachedLayout>(2);
        }
        // The key holds no text, so a later call with different text but the same size, style and
        // width gets the layout built for the first text.
        LayoutKey key = LayoutKey.create(textView, maxWidth);
        CachedLayout cachedLayout = layoutCache.get(key);
        if (cachedLayout == null || cachedLayout.layout == null) {
            StaticLayout layout = TextLayoutUtils.createStaticLayout(text, textView, maxWidth);
            int lines = layout.getLineCount();
            cachedLayout = new CachedLayout(lines, layout);
            layoutCache.put(key, cachedLayout);
        }
        return cachedLayout;
    }


    /**
     * Equality compares style, text size (via Float.compare) and width. In hashCode both zeros
     * hash to 0; e.g. bold style 1, size 0, width 500 gives (31*1+0)*31+500 = 1461.
     */
    public static class LayoutKey {
        private int typeStyle = 0;
        private float textSize = 0.0f;
        private int maxWidth = 0;

        public static LayoutKey create(TextView textView, int maxWidth) {
            LayoutKey key = new LayoutKey();
            key.textSize = textView.getTextSize();
            // A TextView with no typeface counts as style 0.
            key.typeStyle = textView.getTypeface() == null ? 0 : textView.getTypeface().getStyle();
            key.maxWidth = maxWidth;
            return key;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            LayoutKey cacheKey = (LayoutKey) o;

            if (typeStyle != cacheKey.typeStyle) {
                return false;
            }
            if (Float.compare(cacheKey.textSize, textSize) != 0) {
                return false;
            }
            return maxWidth == cacheKey.maxWidth;
        }

        @Override
        public int hashCode() {
            int result = typeStyle;
            result = 31 * result + (textSize != +0.0f ? Float.floatToIntBits(textSize) : 0);
            result = 31 * result + maxWidth;
            return result;
        }

    }

    public static class CachedLayout {
        public int lineCount;
        public StaticLayout layout;

        public CachedLayout(int lineCount, StaticLayout layout) {
            this.lineCount = lineCount;
            this.layout = layout;
        }
    }


}
