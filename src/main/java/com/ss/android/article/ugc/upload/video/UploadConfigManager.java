/*
 * Serves upload settings from one JSON string saved in shared preferences, parsing it at most once
 * per stored value. Every getter goes through getConfig, which re-reads the string and reparses
 * only when it differs from the last one parsed. Per-network getters go through getInt to pick
 * either a plain number or an array slot, and saveConfig stores a new string and drops the cache.
 */
package com.ss.android.article.ugc.upload.video;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Upload settings from the server, saved as one JSON string. A per-network value is either one
 * number for every network or an array indexed by network type: 0 Wi-Fi, 1 mobile, 2 other.
 * Missing keys give the defaults below.
 */
public enum UploadConfigManager {
    INSTANCE;

    private static final String PREFS_NAME = "ugc_upload_config";
    private static final String KEY_CONFIG = "config";

    private String cachedRaw;
    private JSONObject cachedConfig;

    public void saveConfig(Context context, String config) {
        // apply updates the in-memory preferences at once, so the next getConfig sees the new
        // string even before it reaches disk.
        getPrefs(context).edit().putString(KEY_CONFIG, config).apply();
        synchronized (this) {
            cachedRaw = null;
            cachedConfig = null;
        }
    }

    public int getUploaderCount(Context context) {
        // Values below 1, such as 0 or -2, become 1.
        return Math.max(1, getConfig(context).optInt("uploader_count", 1));
    }

    public String getFileHost(Context context) {
        return getConfig(context).optString("file_host", "");
    }

    public String getVideoHost(Context context) {
        return getConfig(context).optString("video_host", "");
    }

    public String getUserKey(Context context) {
        return getConfig(context).optString("user_key", "");
    }

    public int getFileRetryCount(Context context, int networkType) {
        return getInt(context, "file_retry_count", networkType, 3);
    }

    public int getSliceRetryCount(Context context, int networkType) {
        return getInt(context, "slice_retry_count", networkType, 3);
    }

    public int getSocketCount(Context context, int networkType) {
        return getInt(context, "socket_count", networkType, 1);
    }

    public int getSliceSize(Context context, int networkType) {
        return getInt(context, "slice_size", networkType, 512 * 1024);
    }

    public int getSliceTimeout(Context context, int networkType) {
        return getInt(context, "slice_timeout", networkType, 40);
    }

    public boolean isCacheControlEnabled(Context context, int networkType) {
        return getInt(context, "enable_cache_control", networkType, 0) != 0;
    }

    public int getMaxTcpFailTime(Context context, int networkType) {
        return getInt(context, "max_fail_time", networkType, 3);
    }

    private int getInt(Context context, String key, int networkType, int defValue) {
        JSONObject config = getConfig(context);
        JSONArray array = config.optJSONArray(key);
        if (array != null) {
            // Example: slice_size [1048576, 262144] gives 262144 for network type 1 and the 524288
            // default for type 2, which the array does not reach.
            return array.length() > networkType ? array.optInt(networkType, defValue) : defValue;
        }
        // A plain number applies to every network type, and a missing key gives defValue.
        return config.optInt(key, defValue);
    }

    private synchronized JSONObject getConfig(Context context) {
        String raw = getPrefs(context).getString(KEY_CONFIG, "");
        // Comparing the raw string also picks up values written by anything other than saveConfig.
        if (cachedConfig == null || !TextUtils.equals(raw, cachedRaw)) {
            JSONObject parsed = null;
            if (!TextUtils.isEmpty(raw)) {
                try {
                    parsed = new JSONObject(raw);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // An empty or unparseable string becomes an empty object, so every getter falls back
            // to its default; cachedRaw still records that string, so it is not parsed again on
            // each call.
            cachedConfig = parsed != null ? parsed : new JSONObject();
            cachedRaw = raw;
        }
        return cachedConfig;
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
