/*
 * A singleton that implements the push library's PushDepend callbacks and links them to this app's
 * logging, stats, locale, token and message handling. Most methods delegate: events go to AppLog,
 * exceptions to CrashReporter, notifications to NotifyDispatcher, token responses to
 * SendGcmTokenUtil and incoming messages to MessageHandler. Several callbacks return fixed values
 * or do nothing, among them message enablement, debug mode, the event category and the backup and
 * extra app keys.
 */
package com.ss.android.application.app.notify;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.jalnelin.token.SendGcmTokenUtil;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.applog.StackTraceUtils;
import com.ss.android.framework.config.InitCallbackHolder;
import com.ss.android.framework.config.UrlConfig;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.message.NotificationHandler;
import com.ss.android.message.util.ProcessUtils;
import com.ss.android.pushmanager.PushDepend;
import com.ss.android.utils.app.LocaleUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class PushNotifyManager implements PushDepend {
    private static final String TAG = PushNotifyManager.class.getSimpleName();

    private volatile static PushNotifyManager instance;

    public static PushNotifyManager getInstance(){
        if (instance == null) {
            synchronized(PushNotifyManager.class) {
                if (instance == null) {
                    instance = new PushNotifyManager();
                }
            }
        }
        return instance;
    }

    private PushNotifyManager() {
    }

    @Override
    public void onPushInit(Context context) {
        try {
            // The init listener runs only in the push process. Exceptions are ignored so that push
            // initialisation goes on.
            if (ProcessUtils.isPushProcess(context)){
                InitCallbackHolder.InitListener initListener = InitCallbackHolder.getInitListener();
                if (initListener != null){
                    initListener.onInit(context);
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public String handleOpenUrl(Context context, String openUrl) {
        return openUrl;
    }

    @Override
    public void onEvent(Context context, String eventCategory, String eventTag, String labelName, long groupId,
                  long itemIdOrigin, JSONObject jsonObject) {
        AppLog.onEvent(context, eventCategory, eventTag, labelName, groupId, itemIdOrigin, jsonObject);
    }

    @Override
    public Pair<String, String> getPushAppKeys() {
        if (!isNullOrEmptyString("null") && !isNullOrEmptyString("null")){
            return new Pair<String, String>("null", "null");
        }
        return null;
    }

    @Override
    public Pair<String, String> getBackupPushAppKeys() {
        return null;
    }

    @Override
    public Pair<String, String> getExtraPushAppKeys() {
        return null;
    }

    @Override
    public int getStackMatchIndex(Throwable t, String[] localStacktraces) {
        return StackTraceUtils.findMatchIndex(t, localStacktraces);
    }

    @Override
    public void logEvent(Context context, String event, JSONObject params) {

    }

    @Override
    public NotificationHandler getNotificationHandler() {
        return NotifyDispatcher.getInstance();
    }

    @Override
    public void handleMessage(Context context, int messageType, String content, int notifyId, String extra) {
        // Passing false keeps messages from this path out of the receipt stats and the
        // last-push-time update that MessageHandler does for its own path.
        MessageHandler.handleMessageWithOption(context, content, notifyId, extra, false);
    }

    @Override
    public void onNetworkRequest(String url, JSONObject headerMap) {

    }

    @Override
    public String getFallbackBaseUrl() {
        return UrlConfig.httpsIFallbackBase;
    }

    @Override
    public void onTokenSendResponse(int httpCode, int delay, String message, int failReason, String data) {
        SendGcmTokenUtil.handleTokenSendResponse(httpCode, delay, message, failReason, data);
    }

    @Override
    public void reportRequest(boolean state, String from, String action, String extra) {
        PushStatHelper.reportResponse(BaseApplication.getInstance(), state, from, action, extra);
    }

    @Override
    public void reportResponse(boolean state, String from, String action) {
        PushStatHelper.reportRequest(BaseApplication.getInstance(), state, from, action);
    }

    @Override
    public Map<String, String> getExtraParams(){
        return buildLocaleParams();
    }

    @Override
    public boolean isMessageEnabled() {
        return true;
    }

    @Override
    public String getEventCategory() {
        return "message";
    }

    @Override
    public boolean isDebugMode() {
        return false;
    }

    @Override
    public void reportException(Throwable t){
        CrashReporter.logException(t);
    }

    /**
     * Adds app_language and app_region only when they are non-empty; for example, a locale with
     * country US gives app_region "us". If reading the locale throws, the exception is logged and
     * the method returns whatever was added so far, which may be an empty map.
     */
    private static Map<String, String> buildLocaleParams() {
        Map<String, String> extraParams = new HashMap<String, String>();
        try {
            Locale locale = AppCore.getInstance().getAppLocale();
            String language = LocaleUtils.toLanguageCode(locale);
            if (!StringUtils.isEmpty(language)) {
                extraParams.put("app_language", language);
            }
            String region = locale.getCountry();
            if (!StringUtils.isEmpty(region)) {
                // Locale.ROOT makes lowercasing independent of the device locale, so "TR" becomes
                // "tr" even when the default locale is Turkish.
                extraParams.put("app_region", region.toLowerCase(Locale.ROOT));
            }
        } catch (Exception ex) {
            CrashReporter.logException(ex);
        }
        return extraParams;
    }

    /**
     * Treats the literal text "null", in any letter case, the same as an empty string.
     */
    private static boolean isNullOrEmptyString(String value) {
        return TextUtils.isEmpty(value) || "null".equalsIgnoreCase(value);
    }
}
