package com.ss.android.ad.splash.utils;

import android.net.Uri;

import com.ss.android.ad.splash.SplashAdRequest;
import com.ss.android.ad.splash.core.SplashAdRuntime;
import com.ss.android.ad.splash.core.model.SplashAd;

import java.io.File;
import java.security.MessageDigest;

public class SplashAdUtils {
    static final String REQUEST_URL = "https://i.splash-api.example/api/ad/splash/v14/";

    /**
     * Never shorter than a minute: the server may send 0.
     */
    private static final long MIN_INTERVAL = 60 * 1000L;

    private SplashAdUtils() {
    }

    public static long toLeaveInterval(long millis) {
        return Math.max(millis, MIN_INTERVAL);
    }

    public static long toSplashInterval(long millis) {
        return Math.max(millis, MIN_INTERVAL);
    }

    /**
     * URL of the ad's image, or null when it has none.
     */
    public static String getImagePath(SplashAd ad) {
        return ad == null ? null : ad.getImageUrl();
    }

    /**
     * URL of the ad's video, or null when it has none.
     */
    public static String getVideoPath(SplashAd ad) {
        return ad == null ? null : ad.getVideoUrl();
    }

    /**
     * The local file name of a material URL: the hex MD5 of the URL, or null for an empty URL.
     */
    public static String getFileName(String url) {
        if (StringUtils2.isEmpty(url)) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Where the material of a URL is stored, or null without a cache directory.
     */
    public static String getLocalPath(String url) {
        String name = getFileName(url);
        String dir = SplashAdRuntime.getCacheDir();
        return name == null || dir == null ? null : new File(dir, name).getAbsolutePath();
    }

    public static boolean isFileDownloaded(String url) {
        String path = getLocalPath(url);
        return path != null && new File(path).isFile();
    }

    /**
     * The splash request URL with the request parameters of the app, or null before they are set.
     */
    public static String getSplashRequestUrl() {
        SplashAdRequest request = SplashAdRuntime.getAdRequest();
        if (request == null) {
            return null;
        }
        Uri.Builder builder = Uri.parse(REQUEST_URL).buildUpon();
        request.appendTo(builder);
        return builder.build().toString();
    }
}
