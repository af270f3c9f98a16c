package com.ss.android.utils.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.Map;

/**
 * Reads the device's ids where the statistics log stored them, for processes (such as push) that
 * do not run the log themselves: install_id and device_id from "applog_stats", openudid from
 * "snssdk_openudid". Only ids that are present are put into the map.
 */
public class DeviceIdReader {

    public static void loadIds(Context context, Map<String, String> ids) {
        if (context == null || ids == null) {
            return;
        }
        SharedPreferences stats = context.getSharedPreferences("applog_stats", Context.MODE_PRIVATE);
        put(ids, "install_id", stats.getString("install_id", null));
        put(ids, "device_id", stats.getString("device_id", null));
        SharedPreferences udid = context.getSharedPreferences("snssdk_openudid", Context.MODE_PRIVATE);
        put(ids, "openudid", udid.getString("openudid", null));
    }

    private static void put(Map<String, String> ids, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            ids.put(key, value);
        }
    }
}
