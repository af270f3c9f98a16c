package com.ss.android.application.app.mine;

import android.content.Context;
import android.content.SharedPreferences;

import org.greenrobot.eventbus.EventBus;

/**
 * The user's text size choice, kept where AppCore.getFontSizeIndex reads it. Changing it posts a
 * ChangeEvent, on which text views resize.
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

    public static void setFontSizeIndex(Context context, int index) {
        SharedPreferences prefs = prefs(context);
        boolean changed = !prefs.contains(KEY_INDEX) || prefs.getInt(KEY_INDEX, -1) != index;
        prefs.edit().putInt(KEY_INDEX, index).apply();
        EventBus.getDefault().post(new com.ss.android.application.app.mine.font.FontSizeEvent(changed, index));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
