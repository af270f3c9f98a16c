package com.ss.android.pushmanager;

/**
 * The push service's settings: the app's PushDepend and the links that pushed messages may open
 * (only their host and path are compared, see PushLinkHelper).
 */
public class PushConstants {
    private static final String APP_URL = "app://home";
    private static final String WEB_URL = "app://webview";
    private static final String DETAIL_URL = "app://detail";

    private static PushDepend notifyManager;

    public static void setNotifyManager(PushDepend depend) {
        notifyManager = depend;
    }

    public static PushDepend getNotifyManager() {
        return notifyManager;
    }

    public static String getAppUrl() {
        return APP_URL;
    }

    public static String getWebUrl() {
        return WEB_URL;
    }

    public static String getDetailUrl() {
        return DETAIL_URL;
    }
}
