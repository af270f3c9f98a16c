/*
 * Callbacks the thumbnail strip uses to log taps, report a likes entry, request more items and
 * fetch detail-source JSON.
 */
package com.ss.android.application.app.thumbnail;

import org.json.JSONObject;

public interface ThumbnailActionListener {
    void logClick(String event);
    void reportLikesEnter(String enterType);
    void onMoreClicked();
    JSONObject getDetailSource(boolean resetClickTime);
}
