/*
 * Reads the click URL out of a loaded NativeAd by following the ad's private field "a" and then
 * that object's field "d". It returns the URL only when that value is a Uri; every failure gives
 * an empty string, never null.
 */
package com.ss.android.ad.fb;

import android.net.Uri;

import com.bytedance.common.utility.DebugUtils;
import com.facebook.ads.NativeAd;

import java.lang.reflect.Field;

/**
 * 通过反射从NativeAd中取出原始的uri
 */

public class FbAdUrlHelper {

    private static final String TAG = FbAdUrlHelper.class.getSimpleName();

    static String extractUrl(NativeAd nativeAd) {
        try {
            //首先获取NativeAd中名为a的字段
            Object a = getPrivateField(nativeAd, "a");
            //然后取得其中名为d的字段(Uri)
            Object d = getPrivateField(a, "d");
            if (d instanceof Uri) {
                Uri uri = (Uri) d;
                DebugUtils.log(TAG, "uri-->" + uri.toString());
                return uri.toString();
            }
        } catch (Throwable e) {

        }
        return "";
    }

    /**
     * Returns null on any failure, including a null object, because getClass then throws inside
     * the try.
     */
    private static Object getPrivateField(Object a, String name) {
        try {
            Field field = a.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(a);
        } catch (Throwable e) {

        }
        return null;
    }
}
