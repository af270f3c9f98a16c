/*
 * Builds a query string that flags whether the packages jp.naver.line.android and com.whatsapp are
 * installed, each as 1 or 0, for example "?line_installed=1&whatsapp_installed=0".
 */
package com.ss.android.application.app.mine.tpoints.util;

import android.content.Context;

import com.ss.android.utils.app.AppUtils;

public class InstalledAppsParams {
    public static String buildQuery(Context context) {

        return "?line_installed=" + isAppInstalled(context, "jp.naver.line.android")
                + "&whatsapp_installed=" + isAppInstalled(context, "com.whatsapp");
    }

    private static int isAppInstalled(Context context, String lineInstalled) {
        return AppUtils.isAppInstalled(context, lineInstalled) ? 1 : 0;
    }
}
