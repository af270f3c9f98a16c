package com.ss.android.framework.hybird;

import org.json.JSONObject;

/**
 * What a page inside a feed card asks of its holder through the JsBridge.
 */
public interface JsBridgeCallback {
    void onHeightChanged(int height, JSONObject jsonParams);

    void onRefreshRequested();

    void onActionSent(JSONObject jsonParams);

    class Simple implements JsBridgeCallback {
        @Override
        public void onHeightChanged(int height, JSONObject jsonParams) {
        }

        @Override
        public void onRefreshRequested() {
        }

        @Override
        public void onActionSent(JSONObject jsonParams) {
        }
    }
}
