/*
 * Keeps a natant share style from 0 to 3, taken from the server JSON field "natant_share_style"
 * and persisted under the same key in the "server_config" preferences. Unlike the font setting, it
 * posts no event when the value changes.
 */
package com.ss.android.application.app.core.config;

import android.content.Context;

import org.json.JSONObject;

public class NatantShareConfig {

    private int shareStyle = 0;

    /** The natant share style, 0 to 3. */
    public int getShareStyle() {
        return shareStyle;
    }

    /**
     * Only an Integer value is taken, and anything outside 0..3 (for example 7 or -1) becomes 0.
     * Returns false and leaves the style unchanged for null JSON, a missing key or a non-Integer
     * value.
     */
    public boolean updateFromJson(JSONObject json) {
        if (json != null && json.has("natant_share_style")) {
            Object val = json.opt("natant_share_style");
            if (int.class.isInstance(val) || Integer.class.isInstance(val)) {
                shareStyle = (int) val;
                if (shareStyle != 0 && shareStyle != 1 && shareStyle != 2 && shareStyle != 3) {
                    shareStyle = 0;
                }
                return true;
            }
        }
        return false;
    }

    public void saveToPrefs(Context context) {
        context.getSharedPreferences("server_config", Context.MODE_PRIVATE)
                .edit()
                .putInt("natant_share_style", shareStyle)
                .apply();

    }

    /**
     * Falls back to 0 when nothing is stored.
     */
    public void loadFromPrefs(Context context) {
        shareStyle = context.getSharedPreferences("server_config", Context.MODE_PRIVATE)
                .getInt("natant_share_style", 0);
    }

}
