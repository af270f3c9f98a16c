/*
 * Holds one process-shared set of app-local flags, Me tab badge counters, database shrink times
 * and notification-setting toggles, stored under the preference name from getPrefName. Callers get
 * it through getInstance and read or write the public pref fields directly. The cached
 * notification counts are the only value kept behind accessor methods. The singleton is built when
 * the class loads, so every field initializer runs then, and AppCore must already answer
 * isFirstLaunch at that point.
 */
package com.ss.android.application.app.config;

import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.article.notification.NotificationCounts;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.utils.app.GsonTypeAdapter;

/**
 * Local setting model, used to record/save local setting.
 */
public class AppLocalSettingModel extends MultiProcessSharedPrefModel {
    /**
     * Built eagerly, so the first touch of this class also creates every pref below. The private
     * constructor keeps this the only instance.
     */
    private static AppLocalSettingModel instance = new AppLocalSettingModel();

    /**
     * The isFirstLaunch value passed in is read once, when the singleton is constructed: true on a
     * first launch and false on any other.
     */
    public BooleanPref firstStreamRequest =
            new BooleanPref("is_first_stream_request",
                    AppCore.getInstance().isFirstLaunch(), true);
    public BooleanPref firstStreamEvent =
            new BooleanPref("is_first_stream_event",
                    AppCore.getInstance().isFirstLaunch(), true);
    public BooleanPref firstGcmTokenSend =
            new BooleanPref("is_first_gcm_token_send",
                    AppCore.getInstance().isFirstLaunch(), true);

    /**
     * Inverted relative to the first* flags: a first launch passes false and any later launch
     * passes true.
     */
    public BooleanPref didReportDeferredAppLink =
            new BooleanPref("did_report_deferred_app_link",
                    !AppCore.getInstance().isFirstLaunch(), true);

    /** Set until the first stream stay event has been reported. */
    public BooleanPref firstStreamStay =
            new BooleanPref("is_first_stream_stay",
                    AppCore.getInstance().isFirstLaunch(), true);

    /**
     * Badge status counters for the Me tab, one per source, each created with 0.
     */
    public IntPref meTabBadgeForSavedStatus =
            new IntPref("me_tab_badge_for_saved_status", 0);

    public IntPref meTabBadgeForLikedStatus =
            new IntPref("me_tab_badge_for_liked_status", 0);

    public IntPref meTabBadgeForNotificationedStatus =
            new IntPref("me_tab_badge_for_notificationed_status", 0);

    public IntPref meTabBadgeForFeedbackedStatus =
            new IntPref("me_tab_badge_for_feedbacked_status", 0);

    public IntPref meTabBadgeForFantasyStatus =
            new IntPref("me_tab_badge_for_fantasy_status", 0);

    /**
     * Time of the last database shrink, 0 until a time is stored.
     */
    public LongPref lastShrinkDbTime =
            new LongPref("last_shrink_db_time", 0L);

    public BooleanPref showSettingsNotificationLike =
        new BooleanPref("show_settings_notification_like", true);

    public BooleanPref showSettingsNotificationComment =
        new BooleanPref("show_settings_notification_comment", true);

    public BooleanPref showSettingsNotificationViewCount =
        new BooleanPref("show_settings_notification_view_count", true);

    public BooleanPref showSettingsNotificationIncome =
        new BooleanPref("show_settings_notification_income", true);
    public BooleanPref showSettingsNotificationInviteIncome =
            new BooleanPref("show_settings_notification_invite_income", true);

    public IntPref showSettingsShowLanguageDialog =
        new IntPref("show_settings_show_language_dialog", 0);

    public IntPref showFeedLanguageCard =
            new IntPref("show_feed_language_card", 0);

    public LongPref lastShrinkNrDbTime =
            new LongPref("last_shrink_nr_db_time", 0L);

    /**
     * Stored as JSON through Gson. The anonymous adapter's TypeToken tells Gson which type to
     * rebuild on read, and a new NotificationCounts is passed as the initial value.
     */
    private GsonPref<NotificationCounts> lastNotificationCount =
            new GsonPref<>("last_notification_count",
                    new NotificationCounts(),
                    new GsonTypeAdapter() {
                        @Override
                        protected TypeToken<NotificationCounts> typeToken() {
                            return new TypeToken<NotificationCounts>() {
                            };
                        }
                    }
            );


    @Override
    protected String getPrefName() {
        return "app_local_setting_model";
    }

    @Override
    protected int getMigrationVersion() {
        // Version 0 together with an empty onMigrate means stored data is never converted.
        return 0;
    }

    @Override
    protected void onMigrate(int oldVersion) {
    }

    private AppLocalSettingModel(){}

    public static AppLocalSettingModel getInstance(){
        return instance;
    }

    public NotificationCounts getLastNotificationCount() {
        // Returns null only when the pref field is null; otherwise it returns whatever the pref
        // yields.
        return lastNotificationCount == null ? null : lastNotificationCount.get();
    }

    public void setLastNotificationCount(NotificationCounts nextVal) {
        if (lastNotificationCount != null) {
            lastNotificationCount.set(nextVal);
        }
    }
}
