// Stand-in for the AppsFlyer attribution SDK, which no registry serves: events are kept in memory and dropped, nothing is sent.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final int MAX_KEPT = 64;
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private final List<String> mEvents = new ArrayList<String>();
    private final Map<String, Object> mProperties = new HashMap<String, Object>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public synchronized void setDebugLog(boolean debug) {
        mProperties.put("debug", debug);
    }

    public synchronized void setCollectIMEI(boolean collect) {
        mProperties.put("collect_imei", collect);
    }

    public synchronized void enableUninstallTracking(Context context, String senderId) {
        mProperties.put("sender_id", senderId);
    }

    public synchronized void setImeiData(String imei) {
        mProperties.put("imei", imei);
    }

    public synchronized void setAndroidIdData(String androidId) {
        mProperties.put("android_id", androidId);
    }

    /**
     * This only stores the key, while the real SDK starts reporting app launches here.
     */
    public synchronized void startTracking(Application application, String devKey) {
        mProperties.put("dev_key", devKey);
    }

    /**
     * This keeps only the last 64 names, while the real SDK sends each event with its values.
     */
    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (mEvents.size() >= MAX_KEPT) {
            mEvents.remove(0);
        }
        mEvents.add(eventName);
    }

    public synchronized List<String> getTrackedEvents() {
        return new ArrayList<String>(mEvents);
    }
}
