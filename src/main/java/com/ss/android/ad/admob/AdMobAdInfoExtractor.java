/*
 * Pulls a content ad's click URL and an app-install ad's app_id out of the AdMob SDK's private
 * objects by reflection. Both public methods walk the same chain. It starts at a field on the ad,
 * then reads a field zzakd declared on that object's superclass, then a per-type field (h for
 * content, j for app install), and ends at field f, which holds a JSONObject that is parsed. Any
 * break in the chain, including a null link or a missing key, is caught and ends in an empty
 * string.
 */
package com.ss.android.ad.admob;

import com.bytedance.common.utility.DebugUtils;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads extra ad info from the AdMob SDK's private fields via reflection.
 */
public class AdMobAdInfoExtractor {
    private static final String TAG = AdMobAdInfoExtractor.class.getSimpleName();

    static String getContentClickUrl(NativeContentAd contentAd) {
        String url = "";
        try {
            Object delegate = getPrivateField(contentAd, "zzbun");
            // zzakd is declared on the superclass, and getPrivateField only searches the runtime
            // class, so it is read directly here.
            Field mapperField = delegate.getClass().getSuperclass().getDeclaredField("zzakd");
            mapperField.setAccessible(true);
            Object nativeAdMapper = mapperField.get(delegate);
            Object adInfo = getPrivateField(nativeAdMapper, "h");
            JSONObject jsonObject = (JSONObject) getPrivateField(adInfo, "f");

            url = parseClickUrl(jsonObject);

        } catch (Throwable ignored) {
        }
        return url;
    }

    static String getAppPackageName(NativeAppInstallAd appInstallAd) {
        String packageName = "";

        try {
            // Same chain as getContentClickUrl, but it starts at zzbuj and reads j instead of h.
            Object delegate = getPrivateField(appInstallAd, "zzbuj");
            Field mapperField = delegate.getClass().getSuperclass().getDeclaredField("zzakd");
            mapperField.setAccessible(true);
            Object nativeAdMapper = mapperField.get(delegate);
            Object adInfo = getPrivateField(nativeAdMapper, "j");
            JSONObject jsonObject = (JSONObject) getPrivateField(adInfo, "f");

            packageName = parseAppId(jsonObject);

        } catch (Throwable ignored) {
        }
        return packageName;
    }

    /**
     * Returns null when object is null or the field is missing or unreadable; callers then fail on
     * their next dereference inside their own catch.
     */
    private static Object getPrivateField(Object object, String fieldName) {
        Object result = null;
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            result = field.get(object);
        } catch (Throwable ignored) {
        }
        return result;
    }

    private static String parseAppId(JSONObject jsonObject) {
        String packageName;
        try {
            packageName = jsonObject.getString("app_id");
            DebugUtils.debug(TAG, "fetchPackageName, packageName-->" + packageName);
        } catch (Throwable e) {
            packageName = "";
        }
        return packageName;
    }

    private static String parseClickUrl(JSONObject f) {
        String url;
        try {
            JSONObject jsonObject = f.getJSONObject("tracking_urls_and_actions");
            if (jsonObject != null) {
                JSONArray jsonArray = jsonObject.getJSONArray("click_actions");
                if (jsonArray != null) {
                    // Only the first click action's url is returned; an empty array or an entry
                    // without url throws, and the result is an empty string.
                    url = jsonArray.getJSONObject(0).getString("url");
                    DebugUtils.debug(TAG, "fetchUrl, url-->" + url);
                    return url;
                }
            }
        } catch (Throwable ignored) {
        }
        return "";
    }
}
