/*
 * On API level 21 only, parses a one-field JSON object into GsonProbeBean with a new Gson, so
 * Gson's binding runs once for an @SerializedName class. The result is dropped, and any Throwable
 * is logged as a warning instead of being thrown.
 */
package com.ss.android.application.app.core;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ss.android.utils.kit.Logger;

public class GsonInitializer {
    private static final String TAG = GsonInitializer.class.getSimpleName();

    public static void warmUp() {
        if (android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            try {
                String json = "{\"key\":\"value\"}";
                Gson gson = new Gson();
                GsonProbeBean probe = gson.fromJson(json, GsonProbeBean.class);
            } catch (Throwable e) {
                Logger.w(TAG, "init", e);
            }
        }
    }

    public static class GsonProbeBean {
        @SerializedName("key")
        private String key;
    }
}
