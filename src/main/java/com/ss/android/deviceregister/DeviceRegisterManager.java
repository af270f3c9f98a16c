package com.ss.android.deviceregister;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Keeps the device id that the server gave this install, and tells a listener when it changes.
 */
public class DeviceRegisterManager {
    private static final String PREF_NAME = "device_register";
    private static final String KEY_DEVICE_ID = "device_id";

    private static volatile OnDeviceRegisterListener listener;

    public interface OnDeviceRegisterListener {
        void onDeviceIdChanged(String did, String previousDid);

        void onRegisterResult(boolean recoverDID, boolean newDevice);

        void onUserModeChanged(boolean newUserMode);
    }

    public static void setListener(OnDeviceRegisterListener l) {
        listener = l;
    }

    public static boolean isRegistered(Context context) {
        return !TextUtils.isEmpty(getDeviceId(context));
    }

    public static String getDeviceId(Context context) {
        return context == null ? null : prefs(context).getString(KEY_DEVICE_ID, null);
    }

    /**
     * Stores the id that a registration returned; newDevice tells whether the server saw this
     * device for the first time.
     */
    public static void onRegistered(Context context, String did, boolean newDevice) {
        String previous = getDeviceId(context);
        prefs(context).edit().putString(KEY_DEVICE_ID, did).apply();
        OnDeviceRegisterListener l = listener;
        if (l != null) {
            if (!TextUtils.equals(previous, did)) {
                l.onDeviceIdChanged(did, previous);
            }
            l.onRegisterResult(!TextUtils.isEmpty(previous) && TextUtils.equals(previous, did), newDevice);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
