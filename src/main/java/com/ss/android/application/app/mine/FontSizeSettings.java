package com.ss.android.application.app.mine;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's text size choice, kept where AppCore.getFontSizeIndex reads it. Text views resize on a
 * ChangeEvent.
 */
public class FontSizeSettings {
    private static final String PREF_NAME = "app_setting";
    private static final String KEY_INDEX = "font_size";

    /**
     * Posted after the text size was chosen; sizeChanged is false when the same size was chosen
     * again.
     */
    public static class ChangeEvent {
        private final boolean sizeChanged;

        public ChangeEvent(boolean sizeChanged) {
            this.sizeChanged = sizeChanged;
        }

        public boolean isSizeChanged() {
            return sizeChanged;
        }
    }

    public static int getFontSizeIndex(Context context, int defaultIndex) {
        return prefs(context).getInt(KEY_INDEX, defaultIndex);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
