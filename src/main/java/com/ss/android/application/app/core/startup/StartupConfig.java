/*
 * A lazy singleton for startup settings kept in the "code_start_init_config" preferences, the same
 * name getPrefName gives MultiProcessSharedPrefModel. The constructor sets defaults and reads the
 * stored values only if the file has any entries, and that result becomes isLoaded, which
 * HomeInitConfig and ActivityTracker use as a gate. applyTo pushes fields into AppCore, and
 * saveToPrefs pulls them back from AppCore and NotificationSettings and writes them.
 * markShortcutShowed, setNotifyEnabled and recordCurrentVersion each write their keys directly.
 */
package com.ss.android.application.app.core.startup;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.notification.NotificationSettings;
import com.ss.android.article.pagenewark.ArticleApplication;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;

public class StartupConfig extends MultiProcessSharedPrefModel {
    private static volatile StartupConfig instance;

    /**
     * Compared with 584 by recordCurrentVersion and copied to AppCore by applyTo.
     */
    protected int lastVersionCode;
    public long appRegisterTime;
    public long uploadGcmTokenInterval;
    public int doubleVideoV410Style;

    public int notifyAllowSetting;
    public boolean notifyEnabled;
    /**
     * Assigned only in the constructor, so it reflects whether the file had entries when the
     * singleton was first built, even after later writes.
     */
    private boolean loaded;
    public int appseeIntegration;
    public boolean appShortcutShowed;
    public boolean fetchDeeplink;
    public boolean fetchFirebaseDynamicLink;

    public long splashAdTimeGap;
    public String internalLanguage;
    public boolean videoChannelV410Type;
    public boolean videoEndingViewStyle;
    public boolean videoLoadingV460Style;
    public long appActiveCount;
    public long currentVersionActiveCount;
    /**
     * Static and not read or written anywhere in this class.
     */
    public static long startTimestamp;
    public int uiStyleFeedImagePosition;
    public int imageLoaderType;

    private StartupConfig() {
        lastVersionCode = 0;
        appRegisterTime = 0;
        notifyAllowSetting = 1;
        notifyEnabled = true;
        // Default 20 * 60 = 1200, used again as the stored fallback below.
        uploadGcmTokenInterval = 20 * 60;
        doubleVideoV410Style = 7;
        uiStyleFeedImagePosition = 0;
        imageLoaderType = 0;
        SharedPreferences sp = ArticleApplication.getInstance().getSharedPreferences("code_start_init_config", Context.MODE_PRIVATE);
        // An empty file, as on a first install, leaves loaded false and skips every read below, so
        // the constructor defaults stand.
        loaded = sp.getAll().size() > 0;
        if (loaded) {
            notifyAllowSetting = sp.getInt("allow_settings_notify_enable", 1);
            notifyEnabled = sp.getBoolean("notify_enabled", true);
            appseeIntegration = sp.getInt("appsee_integration", 0);
            appShortcutShowed = sp.getBoolean("app_shortcut_showed", false);
            uploadGcmTokenInterval = sp.getLong("upload_gcm_token_interval", 20 * 60);
            fetchDeeplink = sp.getBoolean("fetch_deeplink", false);
            fetchFirebaseDynamicLink = sp.getBoolean("fetch_firebase_dynamic_link", false);
            splashAdTimeGap = sp.getLong("splash_ad_time_gap", 0L);
            internalLanguage = sp.getString("internal_language", "");
            videoChannelV410Type = sp.getBoolean("video_channel_v410_type", false);
            doubleVideoV410Style = sp.getInt("double_video_v410_style", 7);
            uiStyleFeedImagePosition = sp.getInt("ui_style_feed_image_position", 0);
            videoEndingViewStyle = sp.getBoolean("video_ending_view_style", false);
            videoLoadingV460Style = sp.getBoolean("video_loading_v460_style", false);
            lastVersionCode = sp.getInt("last_version_code", 0);
            appRegisterTime = sp.getLong("app_register_time", 0L);
            appActiveCount = sp.getLong("app_active_count", 0L);
            currentVersionActiveCount = sp.getLong("current_version_active_count", 0L);
            imageLoaderType = sp.getInt("image_loader_type", 0);

        }

    }

    /**
     * The same double-checked locking as HomeInitConfig; the volatile field makes the published
     * instance fully initialized.
     */
    public static StartupConfig getInstance() {
        if (instance == null) {
            synchronized (StartupConfig.class) {
                if (instance == null) {
                    instance = new StartupConfig();
                }
            }
        }
        return instance;
    }

    @Override
    protected String getPrefName() {
        return "code_start_init_config";
    }

    /**
     * Version 0 with an empty onMigrate means no stored data is ever transformed.
     */
    @Override
    protected int getMigrationVersion() {
        return 0;
    }

    @Override
    protected void onMigrate(int fromVersion) {
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Fields come from AppCore, plus the notify setting from the static NotificationSettings
     * field, and are written in one apply. app_shortcut_showed, last_version_code and
     * app_register_time are not written here; only markShortcutShowed and recordCurrentVersion
     * store them. Once this runs, the file is non-empty, so the next process start sees isLoaded
     * true.
     */
    public void saveToPrefs() {
        notifyAllowSetting = NotificationSettings.allowSettingsNotifyEnable;
        AppCore appCore = AppCore.getInstance();
        appseeIntegration = appCore.appseeIntegration;
        notifyEnabled = appCore.notifyEnabled;
        uploadGcmTokenInterval = appCore.uploadGcmTokenInterval;
        fetchDeeplink = appCore.isFetchDeeplink();
        fetchFirebaseDynamicLink = appCore.isFetchFirebaseDynamicLink();
        splashAdTimeGap = appCore.getSplashAdTimeGap();
        internalLanguage = appCore.internalLanguage;
        videoChannelV410Type = appCore.isVideoChannelV410Type();
        doubleVideoV410Style = appCore.getDoubleVideoV410Style();
        uiStyleFeedImagePosition = appCore.getUiStyleFeedImagePosition();
        videoEndingViewStyle = appCore.isVideoEndingViewStyle();
        videoLoadingV460Style = appCore.isVideoLoadingV460Style();
        lastVersionCode = appCore.getLastVersionCode();
        appRegisterTime = appCore.appRegisterTime;
        appActiveCount = appCore.appActiveCount;
        currentVersionActiveCount = appCore.currentVersionActiveCount;
        imageLoaderType = appCore.imageLoaderType;

        SharedPreferences.Editor editor = ArticleApplication.getInstance().getSharedPreferences("code_start_init_config", Context.MODE_PRIVATE).edit();
        editor.putInt("allow_settings_notify_enable", notifyAllowSetting);
        editor.putInt("appsee_integration", appseeIntegration);
        editor.putBoolean("fetch_deeplink", fetchDeeplink);
        editor.putBoolean("fetch_firebase_dynamic_link", fetchFirebaseDynamicLink);
        editor.putLong("splash_ad_time_gap", splashAdTimeGap);
        editor.putString("internal_language", internalLanguage);
        editor.putBoolean("video_channel_v410_type", videoChannelV410Type);
        editor.putInt("double_video_v410_style", doubleVideoV410Style);
        editor.putInt("ui_style_feed_image_position", uiStyleFeedImagePosition);
        editor.putBoolean("video_ending_view_style", videoEndingViewStyle);
        editor.putBoolean("video_loading_v460_style", videoLoadingV460Style);
        editor.putBoolean("notify_enabled", notifyEnabled);
        editor.putLong("upload_gcm_token_interval", uploadGcmTokenInterval);
        editor.putLong("app_active_count", appActiveCount);
        editor.putLong("current_version_active_count", currentVersionActiveCount);
        editor.putInt("image_loader_type", imageLoaderType);
        editor.apply();
    }

    /**
     * Copies every loaded field into AppCore except notifyAllowSetting.
     */
    public void applyTo(AppCore appCore) {
        appCore.notifyEnabled = notifyEnabled;
        appCore.uploadGcmTokenInterval = uploadGcmTokenInterval;
        appCore.appseeIntegration = appseeIntegration;
        appCore.appShortcutShowed = appShortcutShowed;
        appCore.fetchDeeplink = fetchDeeplink;
        appCore.fetchFirebaseDynamicLink = fetchFirebaseDynamicLink;
        appCore.splashAdTimeGap = splashAdTimeGap;
        appCore.internalLanguage = internalLanguage;
        appCore.videoChannelV410Type = videoChannelV410Type;
        appCore.doubleVideoV410Style = doubleVideoV410Style;
        appCore.uiStyleFeedImagePosition = uiStyleFeedImagePosition;
        appCore.videoEndingViewStyle = videoEndingViewStyle;
        appCore.videoLoadingV460Style = videoLoadingV460Style;
        appCore.lastVersionCode = lastVersionCode;
        appCore.appRegisterTime = appRegisterTime;
        appCore.appActiveCount = appActiveCount;
        appCore.currentVersionActiveCount = currentVersionActiveCount;
        appCore.imageLoaderType = imageLoaderType;
    }

    /**
     * Writes only the preference; this object's appShortcutShowed field is left unchanged, which
     * is why ActivityTracker also sets AppCore directly.
     */
    public void markShortcutShowed() {
        SharedPreferences.Editor editor = ArticleApplication.getInstance().getSharedPreferences("code_start_init_config", Context.MODE_PRIVATE).edit();
        editor.putBoolean("app_shortcut_showed", true);
        editor.apply();
    }

    /**
     * Updates memory and writes the key immediately, without waiting for saveToPrefs.
     */
    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
        SharedPreferences.Editor editor = ArticleApplication.getInstance().getSharedPreferences("code_start_init_config", Context.MODE_PRIVATE).edit();
        editor.putBoolean("notify_enabled", this.notifyEnabled);
        editor.apply();
    }

    /**
     * When the stored code differs from 584, for example 0 on a first run, it sets the field to
     * 584 and writes it. It also stamps app_register_time with the current milliseconds and resets
     * current_version_active_count to 0 in the preferences, while leaving those two in-memory
     * fields unchanged. A repeat call then does nothing.
     */
    public void recordCurrentVersion() {
        if (lastVersionCode != 584) {
            lastVersionCode = 584;
            SharedPreferences.Editor editor = ArticleApplication.getInstance().getSharedPreferences("code_start_init_config", Context.MODE_PRIVATE).edit();
            editor.putInt("last_version_code", lastVersionCode);
            editor.putLong("app_register_time", System.currentTimeMillis());
            editor.putLong("current_version_active_count", 0);
            editor.apply();
        }
    }
}
