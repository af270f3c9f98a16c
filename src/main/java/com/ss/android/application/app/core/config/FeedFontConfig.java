/*
 * Keeps a feed font style limited to 1 or 2, taken from server JSON, from the "server_config"
 * preferences or from the setter. Every update, load or set posts a FontStyleEvent on the default
 * EventBus. A value taken from JSON is only persisted once saveToPrefs is called.
 */
package com.ss.android.application.app.core.config;

import android.content.Context;

import org.json.JSONObject;

public class FeedFontConfig {
    public int getFontStyle() {
        return fontStyle;
    }

    private int fontStyle = 1;

    /**
     * Only an Integer under "feed_font_style" is taken, and anything other than 1 or 2 (for
     * example 5) is stored as 1. Returns false, posting nothing, for null JSON, a missing key or a
     * non-Integer value such as the string "2".
     */
    public boolean updateFromJson(JSONObject json) {
        if (json != null && json.has("feed_font_style")) {
            Object val = json.opt("feed_font_style");
            if (int.class.isInstance(val) || Integer.class.isInstance(val)) {
                fontStyle = (int) val;
                if (fontStyle != 1 && fontStyle != 2) {
                    fontStyle = 1;
                }
                postChangeEvent();
                return true;
            }
        }
        return false;
    }

    public void saveToPrefs(Context context) {
        context.getSharedPreferences("server_config", Context.MODE_PRIVATE)
                .edit()
                .putInt("feed_font_style", fontStyle)
                .apply();

    }

    /**
     * Falls back to 1 when nothing is stored, and posts the event even if the value did not
     * change.
     */
    public void loadFromPrefs(Context context) {
        fontStyle = context.getSharedPreferences("server_config", Context.MODE_PRIVATE)
                .getInt("feed_font_style", 1);
        postChangeEvent();
    }

    private void postChangeEvent() {
        org.greenrobot.eventbus.EventBus.getDefault().post(new FeedFontConfig.FontStyleEvent(1));
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
        postChangeEvent();
    }

    public static class FontStyleEvent {
        public final int fontStyle;

        FontStyleEvent(int fontStyle) {
            this.fontStyle = fontStyle;
        }
    }
}
