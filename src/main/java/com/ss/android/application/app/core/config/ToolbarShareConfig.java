/*
 * Keeps whether the toolbar shows a share entry, taken from the server JSON field
 * "show_toolbar_share_item" and persisted in the "server_config" preferences under that key. The
 * flag defaults to false.
 */
package com.ss.android.application.app.core.config;

import android.content.Context;

import org.json.JSONObject;

public class ToolbarShareConfig {

    private boolean showInToolbar;

    /*
     * 是否在工具栏展示分享入口
     */
    public boolean isShowInToolbar() {
        return showInToolbar;
    }

    /**
     * Only a Boolean value is taken; a string "true" or the number 1 returns false and leaves the
     * flag unchanged.
     */
    public boolean updateFromJson(JSONObject json) {
        if (json != null && json.has("show_toolbar_share_item")) {
            Object val = json.opt("show_toolbar_share_item");
            if (boolean.class.isInstance(val) || Boolean.class.isInstance(val)) {
                showInToolbar = (boolean) val;
                return true;
            }
        }
        return false;
    }

    public void saveToPrefs(Context context) {
        context.getSharedPreferences("server_config", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("show_toolbar_share_item", showInToolbar)
                .apply();

    }

    /**
     * Falls back to false when nothing is stored.
     */
    public void loadFromPrefs(Context context) {
        showInToolbar = context.getSharedPreferences("server_config", Context.MODE_PRIVATE)
                .getBoolean("show_toolbar_share_item", false);
    }
}
