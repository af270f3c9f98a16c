/*
 * A static facade that configures and drives the analytics library's AppLog. init runs once to set
 * storage names, app info, listeners, channel, ids, network client and endpoint URLs, and it
 * finishes setup once an advertising id can be read. The other methods wrap AppLog calls for
 * lifecycle, events and ids, read remote settings kept in AppLogConfigModel, push fetched settings
 * into the app's own statistic AppLog, and clear the log's local caches. onBeforeRequest calls
 * init lazily when setup has not happened yet.
 */
package com.ss.android.framework.applog;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.bytedance.common.utility.DebugUtils;
import com.bytedance.common.utility.NetworkClient;
import com.jalnelin.util.AppLogListener;
import com.jalnelin.util.MessageConfig;
import com.ss.android.ad.model.AdDetail;
import com.ss.android.application.app.core.ApiPaths;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.framework.config.UrlConfig;
import com.ss.android.application.app.notify.lockscreen.AbsNotifyPopupWindowActivity;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.event.EventSender;
import com.ss.android.deviceregister.DeviceRegisterManager;
import com.ss.android.framework.locale.LocaleSettingController;
import com.ss.android.framework.config.ProcessCheck;
import com.ss.android.framework.retrofit.RetrofitRequestClient;
import com.ss.android.framework.setting.SettingsFetchThread;
import com.ss.android.framework.statistic.AdvertisingIdHelper;
import com.ss.android.framework.statistic.AppLog.EventConfig;
import com.ss.android.framework.statistic.AppLog.SamplingConfig;
import com.ss.android.framework.statistic.StatisticManager;
import com.ss.android.utils.kit.Logger;
import com.ss.lockscreen.api.LockScreenManager;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppLogHelper {
    /**
     * Set first inside the synchronized init, so any later init call, including one from
     * onBeforeRequest, does nothing.
     */
    public static boolean initialized = false;
    /**
     * Parsed once from the endpoint constants; isIgnoredUri compares request URLs against these by
     * host and path.
     */
    private static final Uri appLogUri = Uri.parse(ApiPaths.APP_LOG);
    private static final Uri appLogSecondaryUri = Uri.parse(ApiPaths.APP_LOG_SECONDARY);
    private static final Uri logSettingsUri = Uri.parse(ApiPaths.LOG_SETTINGS);
    private static final Uri deviceRegisterUri = Uri.parse(ApiPaths.DEVICE_REGISTER);
    private static final Uri appAlertCheckUri = Uri.parse(ApiPaths.APP_ALERT_CHECK);

    public static synchronized void init(Context context) {
        if (!initialized) {
            initialized = true;
            // Storage names carry a v3 suffix; clearCache wipes the "applog_stats_v3" preferences
            // named here, so renaming one means updating the other.
            AppLog.setDbName("ss_app_log_v3.db");
            AppLog.setSpName("applog_stats_v3");
            AppLog.setEncryptCountSpName("app_log_encrypt_switch_count_v3");
            AppLog.setAppInfo(new AppInfoProvider());
            // When running in the main process, setupLogListeners replaces this with the
            // AppLogListener fan-out, which still forwards to this instance.
            AppLog.setConfigUpdateListener(AppLogConfigListener.INSTANCE);
            setDeviceRegisterListener(CrashlyticsDidListener.INSTANCE);
            AppLog.setChannel(BaseApplication.getInstance().getChannel());
            AppLog.setAppId(1193);
            AppLog.setBuildTag("a8ec75d_20180328");
            setUtilityListener(new RetrofitRequestClient());
            String url = UrlConfig.httpsIBase;
            configureUrls(url);
            // Pushes language and region to AppLog, first reporting the label "applogv3_init" if
            // either value is empty.
            syncIds("applogv3_init");
            DebugUtils.setLogLevel(Logger.getLogLevel());
            try {
                // An exception from this line or any later line in the try moves to the catch.
                // That path reruns setupLogListeners, setGoogleAdId and
                // AppLogInitializer.initialize each time the observable emits an id, so listener
                // setup can run twice.
                String cachedId = AdvertisingIdHelper.getCachedAdvertisingId();
                AppLog.setGoogleAdId(cachedId);
                setupLogListeners(context);
                AppLogInitializer.initialize(context);
                // On the normal path the observable is subscribed with no handlers, so any emitted
                // id is not used here.
                AdvertisingIdHelper.getAdvertisingIdObservable().subscribe();
            } catch (Exception e) {
                // The advertising id is not available yet: finish the setup once it arrives
                AdvertisingIdHelper.getAdvertisingIdObservable().subscribe(new rx.Observer<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                    @Override
                    public void onNext(Object cachedId) {
                        // The cast assumes the observable emits the advertising id as a String.
                        retryInit((String) cachedId);
                    }

                    public void retryInit(String idRes) {
                        AppLogHelper.setupLogListeners(context);
                        AppLog.setGoogleAdId(idRes);
                        AppLogInitializer.initialize(context);
                    }
                });
            }
        }
    }

    /**
     * Enables config updates. Only in the main process are the library's config callbacks routed
     * through AppLogListener, which forwards them to AppLogConfigListener and MessageConfig.
     * Removing all listeners first keeps repeated calls from registering them twice, and any
     * Throwable is caught and ignored.
     */
    private static void setupLogListeners(Context context) {
        try {
            AppLog.setConfigUpdateEnabled(true);
            if (ProcessCheck.isMain()) {
                AppLogListener.getInstance().removeAllAppLogConfigUpdateListeners();
                AppLogListener.getInstance().addAppLogConfigUpdateListener(AppLogConfigListener.INSTANCE);
                AppLogListener.getInstance().addAppLogConfigUpdateListener(MessageConfig.getInst());
                AppLog.setConfigUpdateListener(AppLogListener.getInstance());
            }
        } catch (Throwable th) {

        }
    }

    /** Sets the log up before the first API request, so that its ids go with the request. */
    public static void onBeforeRequest() {
        if (!initialized) {
            init(BaseApplication.getInstance());
        }
    }

    public static void setDeviceRegisterListener(DeviceRegisterManager.OnDeviceRegisterListener listener) {
        DeviceRegisterManager.setListener(listener);
    }

    public static void setUtilityListener(NetworkClient listener) {
        NetworkClient.setDefault(listener);
    }

    public static String getDeviceId() {
        return AppLog.getDeviceId();
    }

    public static String getInstallId() {
        return AppLog.getInstallId();
    }

    /**
     * Fills the map with the library's id parameters, then adds the cached advertising id as
     * "gaid" when it is non-null. A failure while reading that id only prints a stack trace and
     * keeps what is already in the map.
     */
    public static void addExtraParams(Map<String, String> map) {
        AppLog.getSSIDs(map);
        DebugUtils.d("AppLogV3CacheHelper", "getSSIDs: " + map.get("device_id"));
        try {
            String cachedAdvertisingId = AdvertisingIdHelper.getCachedAdvertisingId();
            if (cachedAdvertisingId != null) {
                map.put("gaid", cachedAdvertisingId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<String> getFbReadPermissions() {
        return AppLogConfigModel.getInstance().fbReadPermissions.get();
    }

    public static List<SamplingConfig> getUrlRules() {
        return AppLogConfigModel.getInstance().httpEventConfig.get().urlRules;
    }

    /**
     * True only when the name is non-empty, the stored map has an entry for it, and that entry's
     * mPushToThirdParty is false. For example, a name with no entry yields false, and so does an
     * entry with mPushToThirdParty true.
     */
    public static boolean shouldSendEvent(String eventName) {
        if (TextUtils.isEmpty(eventName)) {
            return false;
        }
        Map<String, EventConfig> map = AppLogConfigModel.getInstance().appEventConfig.get();
        return (map == null || map.get(eventName) == null || map.get(eventName).mPushToThirdParty) ? false : true;
    }

    /**
     * A URL matches an endpoint when host and path are equal; scheme and query are not compared,
     * so the same path over a different scheme or with extra parameters still counts as ignored.
     */
    public static boolean isIgnoredUri(String url) {
        Uri uri = Uri.parse(url);
        return isSameUri(uri, logSettingsUri) || isSameUri(uri, appLogSecondaryUri) || isSameUri(uri, appLogUri) || isSameUri(uri, deviceRegisterUri) || isSameUri(uri, appAlertCheckUri);
    }

    private static boolean isSameUri(Uri uri, Uri other) {
        return uri.getHost().equals(other.getHost()) && uri.getPath().equals(other.getPath());
    }

    public static String getServerUserId() {
        return AppLogConfigModel.getInstance().serverUserId.get();
    }

    public static String getAmplitudeApiKey() {
        return AppLogConfigModel.getInstance().amplitudeApiKey.get();
    }

    public static String getUninstallSurveyUrl() {
        return AppLogConfigModel.getInstance().uninstallSurveyUrl.get();
    }

    public static void sendEvent(String eventName, JSONObject params) {
        if (!TextUtils.isEmpty(eventName)) {
            EventSender.send(eventName, params);
        }
    }

    public static void onEvent(Context context, String eventName, JSONObject params) {
        AppLog.onEvent(context, eventName, params);
    }

    public static void onResume(Context context) {
        if (!shouldSkip(context)) {
            AppLog.onResume(context);
        }
    }

    public static void onPause(Context context) {
        if (!shouldSkip(context)) {
            // Pausing also asks the library to flush right after recording the pause.
            AppLog.onPause(context);
            AppLog.flushOnPause(context);
        }
    }

    public static void onStart(Context context) {
        if (!shouldSkip(context)) {
            AppLog.onStart(context);
        }
    }

    /**
     * Language and region come from the app's own statistic AppLog. If either is empty, the
     * caller's position label is reported, and the values are passed on anyway.
     */
    public static void syncIds(String position) {
        String language = com.ss.android.framework.statistic.AppLog.getLanguageCode();
        String region = com.ss.android.framework.statistic.AppLog.getCountryCode();
        if (TextUtils.isEmpty(language) || TextUtils.isEmpty(region)) {
            LocaleSettingController.reportLocalePosition(position);
        }
        AppLog.setLanguageAndRegion(language, region);
    }

    public static void configureUrls(String url) {
        AppLog.setBaseUrl(url);
        AppLog.setAppLogUrl(ApiPaths.APP_LOG);
        AppLog.setAppLogSecondaryUrl(ApiPaths.APP_LOG_SECONDARY);
        AppLog.setLogSettingsUrl(ApiPaths.LOG_SETTINGS);
        AppLog.setDeviceRegisterUrl(ApiPaths.DEVICE_REGISTER);
        AppLog.setAppAlertCheckUrl(ApiPaths.APP_ALERT_CHECK);
    }

    /**
     * Stores the user id from settings, forwards the server time to the statistic AppLog when it
     * is present (a JSONException is ignored), then re-initializes StatisticManager.
     */
    public static void applySettings(final SettingsFetchThread.SettingsResult settingsResult) {
        AppLogConfigModel.getInstance().saveSettings(settingsResult);
        if (settingsResult.serverTime != null) {
            try {
                com.ss.android.framework.statistic.AppLog.getInstance(BaseApplication.getInstance()).setServerTime(settingsResult.serverTime.longValue());
            } catch (JSONException th) {
            }
        }
        StatisticManager.init(BaseApplication.getInstance());
    }

    /**
     * AppLogConfigListener calls this with a freshly parsed LogConfig. Each non-null field is
     * applied: batchEventInterval becomes the session time and sendLaunchTimely the report
     * interval. Install and device ids are copied from the library every time, even when both
     * fields are null.
     */
    public static void applyLogConfig(LogConfig logConfig) {
        if (logConfig.batchEventInterval != null) {
            com.ss.android.framework.statistic.AppLog.getInstance(BaseApplication.getInstance()).setSessionTime(logConfig.batchEventInterval.longValue());
        }
        if (logConfig.sendLaunchTimely != null) {
            com.ss.android.framework.statistic.AppLog.getInstance(BaseApplication.getInstance()).setReportInterval(logConfig.sendLaunchTimely.intValue());
        }
        com.ss.android.framework.statistic.AppLog.getInstance(BaseApplication.getInstance()).setInstallAndDeviceId(AppLog.getInstallId(), AppLog.getDeviceId());
    }

    public static void logAdEvent(AdDetail adDetail) {
        logEventDetail(BaseApplication.getInstance(), adDetail.getCategory(), adDetail.getTag(), adDetail.getLabel(), adDetail.getValue(), adDetail.getExtValue(), adDetail.getExtJson());
    }

    public static void logEventDetail(Context context, String category, String tag, String label, long value, long extValue, JSONObject extJson) {
        // A null context drops the event without any log.
        if (context != null) {
            AppLog.onEvent(context, category, tag, label, value, extValue, extJson);
        }
    }

    public static void flush() {
        AppLog.flush();
    }

    /**
     * Clears two preference files, then for each of three directories deletes the plain files
     * directly inside it and tries to delete the directory itself. File.delete fails on a
     * directory that still holds subdirectories, so such a directory stays. An exception stops the
     * remaining paths and is only logged.
     */
    public static void clearCache(Context context) {
        context.getSharedPreferences("applog_stats_v3", 0).edit().clear().apply();
        context.getSharedPreferences("snssdk_openudid", 0).edit().clear().apply();
        File exCacheDir = context.getExternalCacheDir();
        // The first path sits under the parent of the app's external cache directory; the other
        // two are under the external storage root.
        String[] paths = new String[]{exCacheDir == null ? "" : exCacheDir.getParent() + "/bytedance", Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.snssdk.api/bytedance", Environment.getExternalStorageDirectory().getPath() + "/bytedance"};
        try {
            for (String path : paths) {
                DebugUtils.e("CacheHelper", "Try to delete: " + path);
                File dir = new File(path);
                if (dir.isDirectory()) {
                    // listFiles is checked before iterating because it returns null when the
                    // directory cannot be read.
                    if (dir.listFiles() != null) {
                        File[] children = dir.listFiles();
                        int length = children.length;
                        for (int i = 0; i < length; i++) {
                            File child = children[i];
                            DebugUtils.e("CacheHelper", "listFiles: " + child);
                            if (!child.isDirectory()) {
                                child.delete();
                                DebugUtils.e("CacheHelper", "Delete: " + child);
                            }
                        }
                    }
                }
                dir.delete();
            }
        } catch (Exception e) {
            DebugUtils.d("CacheHelper", "", e);
        }
        DebugUtils.d("AppLogV3CacheHelper", "clear sp finished");
    }

    public static void setLogEnabled(Context context, boolean enabled) {
        AppLog.getInstance(context).setLogEnabled(enabled);
    }

    public static boolean isDeviceRegistered(Context context) {
        return DeviceRegisterManager.isRegistered(context);
    }

    /**
     * True for the notification popup activity, or when LockScreenManager reports being available
     * for this context; the onResume, onPause and onStart wrappers then skip AppLog entirely.
     */
    public static boolean shouldSkip(Context context) {
        return (context instanceof AbsNotifyPopupWindowActivity) || LockScreenManager.getInstance().isAvailable(context);
    }
}
