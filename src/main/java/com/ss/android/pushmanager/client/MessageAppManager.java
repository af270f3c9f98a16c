package com.ss.android.pushmanager.client;

import android.content.Context;

import com.ss.android.message.MessageInitializer;
import com.ss.android.pushmanager.PushAppInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers the app with the push service and passes on the device ids that the app log gets.
 * No push server is reached from here: the registration is only remembered.
 */
public class MessageAppManager {
    private static final MessageAppManager INSTANCE = new MessageAppManager();

    private PushAppInfo appInfo;
    private final Map<String, String> ssidMap = new HashMap<>();
    private String allowPushList;

    public static MessageAppManager inst() {
        return INSTANCE;
    }

    public synchronized void initOnApplication(Context context, PushAppInfo info) {
        this.appInfo = info;
    }

    /**
     * The part of the start that may wait until the app is up: the push service is started.
     */
    public void initOnApplicationCanDelay(Context context) {
        MessageInitializer.init(context);
    }

    public synchronized void handleAppLogUpdate(Context context, Map<String, String> ids, boolean forceRegister) {
        if (ids != null) {
            ssidMap.putAll(ids);
        }
    }

    public synchronized void handleAppLogUpdate(Context context, String allowPushListJson, Map<String, String> ids) {
        allowPushList = allowPushListJson;
        if (ids != null) {
            ssidMap.putAll(ids);
        }
    }
}
