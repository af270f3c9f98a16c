package com.ss.android.deviceregister.core.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Gives the ids a device registration sends, kept across starts of the app.
 */
public class DeviceRegisterParameterFactory {
    private static Provider provider;

    public static synchronized Provider getProvider(Context context) {
        if (provider == null) {
            provider = new Provider(context.getApplicationContext());
        }
        return provider;
    }

    public static class Provider {
        private final Context context;
        private String openUdid;

        Provider(Context context) {
            this.context = context;
        }

        /**
         * The Android id of the device, or, when there is none, a random id made once and kept.
         * create false returns only what exists already.
         */
        public synchronized String getOpenUdid(boolean create) {
            if (!TextUtils.isEmpty(openUdid)) {
                return openUdid;
            }
            SharedPreferences prefs = context.getSharedPreferences("device_register", Context.MODE_PRIVATE);
            String id = prefs.getString("openudid", null);
            if (TextUtils.isEmpty(id)) {
                id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                if (TextUtils.isEmpty(id) && create) {
                    id = UUID.randomUUID().toString().replace("-", "");
                }
                if (!TextUtils.isEmpty(id)) {
                    prefs.edit().putString("openudid", id).apply();
                }
            }
            openUdid = id;
            return id;
        }
    }
}
