/*
 * Answers connectivity questions from the active NetworkInfo of the ConnectivityManager. A missing
 * context, a missing manager or any exception is treated as no network. getNetworkType sorts an
 * available network into Wi-Fi, a mobile generation chosen by subtype, or plain mobile.
 * getNetworkAccessType maps that result to the short strings the servers expect, and encode turns
 * a request body into UTF-8 bytes.
 */
package com.ss.android.network.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.nio.charset.Charset;

/** Connectivity queries for the app's network code. */
public class NetworkUtils {

    /**
     * The numeric values are not ranked by speed: WIFI is 4 while MOBILE_4G is 5.
     */
    public enum NetworkType {
        NONE(0),
        MOBILE(1),
        MOBILE_2G(2),
        MOBILE_3G(3),
        WIFI(4),
        MOBILE_4G(5);

        private final int value;

        NetworkType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Every query here goes through this method, so a null context, a missing service or a thrown
     * exception all give null, which callers read as no network.
     */
    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager manager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return manager == null ? null : manager.getActiveNetworkInfo();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        // A network that is present but not available counts as no network.
        return info != null && info.isAvailable();
    }

    public static boolean isWifi(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isAvailable() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isMobile(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isAvailable() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isAvailable()) {
            return NetworkType.NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NetworkType.WIFI;
        }
        // Any other available type, such as Ethernet, is reported as MOBILE rather than NONE.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NetworkType.MOBILE;
        }
        // Mobile subtypes choose the generation; for example NETWORK_TYPE_LTE gives MOBILE_4G,
        // which getNetworkAccessType turns into "4g".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkType.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.MOBILE_4G;
            // Subtypes not listed here, including any newer than LTE, fall back to plain MOBILE.
            default:
                return NetworkType.MOBILE;
        }
    }

    /** The access type as the servers name it: wifi, 2g, 3g, 4g or mobile; null without network. */
    public static String getNetworkAccessType(Context context) {
        switch (getNetworkType(context)) {
            case WIFI:
                return "wifi";
            case MOBILE_2G:
                return "2g";
            case MOBILE_3G:
                return "3g";
            case MOBILE_4G:
                return "4g";
            case MOBILE:
                return "mobile";
            default:
                // Only NONE reaches this branch, so the caller gets null when there is no network.
                return null;
        }
    }

    /** The UTF-8 bytes of a request body; an empty body for null. */
    public static byte[] encode(String body) {
        if (body == null) {
            // A null body gives an empty array, not null, so callers can always write the result
            // directly.
            return new byte[0];
        }
        return body.getBytes(Charset.forName("UTF-8"));
    }
}
