// Stand-in for the AppsFlyer attribution SDK, which no registry serves: events are kept in memory and dropped, nothing is sent.
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The project's code calls the members by short names: b(boolean) sets debug logging, a(boolean)
 * sets collecting the IMEI, b(Context, String) enables uninstall tracking with a sender id,
 * b(String) sets the IMEI, c(String) the Android id, a(Application, String) starts tracking with
 * a dev key and a(Context, String, Map) tracks an event.
 */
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

    public synchronized void startTracking(Application application, String devKey) {
        mProperties.put("dev_key", devKey);
    }

    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (mEvents.size() >= MAX_KEPT) {
            mEvents.remove(0);
        }
        mEvents.add(eventName);
    }

    public synchronized List<String> getTrackedEvents() {
        return new ArrayList<String>(mEvents);
    }

    public void b(boolean debug) {
        setDebugLog(debug);
    }

    public void a(boolean collect) {
        setCollectIMEI(collect);
    }

    public void b(Context context, String senderId) {
        enableUninstallTracking(context, senderId);
    }

    public void b(String imei) {
        setImeiData(imei);
    }

    public void c(String androidId) {
        setAndroidIdData(androidId);
    }

    public void a(Application application, String devKey) {
        startTracking(application, devKey);
    }

    public void a(Context context, String eventName, Map<String, Object> eventValues) {
        trackEvent(context, eventName, eventValues);
    }
}
