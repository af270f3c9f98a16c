/*
 * Builds the URLs of the lock screen API, each under one host and a fixed path. withCommonParams
 * then appends query parameters: the host delegate's device, channel, version, user, region and
 * language values, plus the caller's package name. Values that are null or empty are left out.
 */
package com.ss.android.lockscreen.http.api;

import android.content.Context;
import android.net.Uri;

import com.ss.android.lockscreen.LockScreenApi;
import com.ss.android.lockscreen.LockScreenManager;

/**
 * Builds the URLs of the lock screen API, with the host app's device and app parameters.
 */
public class DeviceInfoProvider {
    /**
     * The scheme and host shared by every URL built here.
     */
    static final String API_HOST = "https://lockscreen-api.example";

    private DeviceInfoProvider() {
    }

    /**
     * Where user actions such as a dislike are posted.
     */
    public static String getRequestUrl(Context context) {
        return withCommonParams(context, API_HOST + "/user/action/batch/");
    }

    /**
     * Where the lock screen settings are fetched.
     */
    public static String getSettingsUrl(Context context) {
        return withCommonParams(context, API_HOST + "/lockscreen/settings/");
    }

    /**
     * Where the lock screen's cards are fetched.
     */
    public static String getCellsUrl(Context context) {
        return withCommonParams(context, API_HOST + "/lockscreen/stream/");
    }

    /**
     * Example: with a host whose device id is d1 and version code 7 and which sets nothing else,
     * called with package p, the cells URL becomes
     * .../lockscreen/stream/?device_id=d1&version_code=7&package=p.
     */
    static String withCommonParams(Context context, String url) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        LockScreenApi.HostDelegate host = LockScreenManager.getInstance().getHostDelegate();
        if (host != null) {
            appendIfSet(builder, "device_id", host.getDeviceId());
            appendIfSet(builder, "channel", host.getUpdateChannel());
            // An int always turns into a non-empty string, so version_code is always sent whenever
            // a host is registered.
            appendIfSet(builder, "version_code", String.valueOf(host.getVersionCode()));
            appendIfSet(builder, "user_id", host.getUserId());
            appendIfSet(builder, "region", host.getRegion());
            // The locale may be null, and then no language parameter is sent.
            if (host.getLocale() != null) {
                appendIfSet(builder, "language", host.getLocale().getLanguage());
            }
        }
        // The package name is appended even when no host delegate is registered.
        if (context != null) {
            builder.appendQueryParameter("package", context.getPackageName());
        }
        return builder.build().toString();
    }

    /**
     * Skips both null and empty values, so an unset host value adds no key at all.
     */
    private static void appendIfSet(Uri.Builder builder, String key, String value) {
        if (value != null && value.length() > 0) {
            builder.appendQueryParameter(key, value);
        }
    }
}
