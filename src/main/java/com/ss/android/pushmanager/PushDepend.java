/*
 * Lists the calls that the push code makes into the app: start-up, opening a pushed link,
 * reporting events and failures, three pairs of app keys, notification and message handling, and
 * request reporting. The app's implementation is registered through PushConstants.setNotifyManager
 * and read back from there, so any caller must allow for null until it has been set.
 */
package com.ss.android.pushmanager;

import android.content.Context;
import android.util.Pair;

import com.ss.android.message.NotificationHandler;

import org.json.JSONObject;

import java.util.Map;

/**
 * What the push service asks of the app: its keys and settings, where messages go, and where its
 * events and failures are reported.
 */
public interface PushDepend {
    void onPushInit(Context context);

    String handleOpenUrl(Context context, String openUrl);

    void onEvent(Context context, String eventCategory, String eventTag, String labelName, long groupId,
                 long itemIdOrigin, JSONObject jsonObject);

    Pair<String, String> getPushAppKeys();

    Pair<String, String> getBackupPushAppKeys();

    Pair<String, String> getExtraPushAppKeys();

    int getStackMatchIndex(Throwable t, String[] localStacktraces);

    void logEvent(Context context, String event, JSONObject params);

    NotificationHandler getNotificationHandler();

    void handleMessage(Context context, int messageType, String content, int notifyId, String extra);

    void onNetworkRequest(String url, JSONObject headerMap);

    String getFallbackBaseUrl();

    void onTokenSendResponse(int httpCode, int delay, String message, int failReason, String data);

    void reportRequest(boolean state, String from, String action, String extra);

    void reportResponse(boolean state, String from, String action);

    Map<String, String> getExtraParams();

    boolean isMessageEnabled();

    String getEventCategory();

    boolean isDebugMode();

    void reportException(Throwable t);
}
