/*
 * Persists log-related remote configuration in a multi-process shared-preference file, with one
 * typed preference per setting. Each of the three save methods writes one source object (remote
 * app config, log config or settings result) inside a single bulk edit, so the fields from one
 * source are written together. Collection and object values are stored as Gson JSON. AppLogHelper
 * reads these preferences back through getInstance.
 */
package com.ss.android.framework.applog;

import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.RemoteConfig;
import com.ss.android.framework.setting.SettingsFetchThread;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.utils.app.GsonTypeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppLogConfigModel extends MultiProcessSharedPrefModel {
    private static final AppLogConfigModel INSTANCE = new AppLogConfigModel();
    /**
     * Each GsonTypeAdapter subclass returns an anonymous TypeToken subclass so that Gson can
     * recover the full generic type (here Set<String>), which erasure would otherwise lose. The
     * same pattern repeats for every Gson-backed field below.
     */
    public GsonPref<Set<String>> appseeWhiteList = new GsonPref("appsee_white_list", new HashSet<String>(), new GsonTypeAdapter() {
        @Override
        protected Object getTypeToken() {
            return typeToken();
        }

        protected TypeToken<Set<String>> typeToken() {
            return new TypeToken<Set<String>>() {
            };
        }
    });
    /**
     * The default of 60 holds until saveLogConfig stores a fetched value;
     * AppLogHelper.applyLogConfig passes the fetched value to setSessionTime.
     */
    public LongPref batchEventInterval = new LongPref("batch_event_interval", Long.valueOf(60));
    /**
     * Keyed by event name and filled from remoteConfig.appEventsBlackList.
     * AppLogHelper.shouldSendEvent returns true only for a name that has an entry here whose
     * mPushToThirdParty is false.
     */
    public GsonPref<Map<String, AppLog.EventConfig>> appEventConfig = new GsonPref("app_event_config", new HashMap(), new GsonTypeAdapter() {
        @Override
        protected Object getTypeToken() {
            return typeToken();
        }

        protected TypeToken<Map<String, AppLog.EventConfig>> typeToken() {
            return new TypeToken<Map<String, AppLog.EventConfig>>() {
            };
        }
    });
    public StringPref amplitudeApiKey = new StringPref("amplitude_api_key", null);
    public GsonPref<List<String>> fbReadPermissions = new GsonPref("fb_read_permissions", new ArrayList(), new GsonTypeAdapter() {
        @Override
        protected Object getTypeToken() {
            return typeToken();
        }

        protected TypeToken<List<String>> typeToken() {
            return new TypeToken<List<String>>() {
            };
        }
    });
    /**
     * Has no default object; it holds the URL sampling rules that AppLogHelper.getUrlRules reads
     * through its urlRules field.
     */
    public GsonPref<RemoteConfig.HttpEventConfig> httpEventConfig = new GsonPref("http_event_config", null, new GsonTypeAdapter() {
        @Override
        protected Object getTypeToken() {
            return typeToken();
        }

        protected TypeToken<RemoteConfig.HttpEventConfig> typeToken() {
            return new TypeToken<RemoteConfig.HttpEventConfig>() {
            };
        }
    });
    @Deprecated
    public BooleanPref enableAppLogV3 = new BooleanPref("enable_app_log_v3", Boolean.valueOf(false));
    /**
     * Unlike the other int flags, this one defaults to 1 until remote config overrides it.
     */
    public IntPref sendEventV1 = new IntPref("send_event_v1", 1);
    public IntPref useNewAppLog = new IntPref("use_new_app_log", 0);
    public IntPref sendLaunchTimely = new IntPref("send_launch_timely", 0);
    public StringPref serverUserId = new StringPref("server_user_id", null);
    public StringPref uninstallSurveyUrl = new StringPref("uninstall_survey_url", null);

    public static AppLogConfigModel getInstance() {
        return INSTANCE;
    }

    private AppLogConfigModel() {
    }

    @Override
    protected String getPrefName() {
        return "app_log_v3_model";
    }

    /**
     * Version 0 paired with an empty onMigrate means no migration work is done for any version.
     */
    @Override
    protected int getMigrationVersion() {
        return 0;
    }

    @Override
    protected void onMigrate(int currentVersion) {
    }

    public void saveAppConfig(final RemoteConfig remoteConfig) {
        bulk(new BulkEdit() {
            @Override
            public void run(BulkEditor bulkEditor) {
                appseeWhiteList.setBulk(remoteConfig.appseeEventWhitelist, bulkEditor);
                fbReadPermissions.setBulk(remoteConfig.fbReadPermissions, bulkEditor);
                httpEventConfig.setBulk(remoteConfig.httpEventConfig, bulkEditor);
                appEventConfig.setBulk(remoteConfig.appEventsBlackList, bulkEditor);
                amplitudeApiKey.setBulk(remoteConfig.amplitudeApiKey, bulkEditor);
                uninstallSurveyUrl.setBulk(remoteConfig.uninstallSurveyUrl, bulkEditor);
                sendEventV1.setBulk(remoteConfig.sendEventV1, bulkEditor);
            }
        });
        // The survey URL is also handed to AppCore directly; this call runs after bulk returns.
        AppCore.getInstance().setUninstallSurveyUrl(remoteConfig.uninstallSurveyUrl);
    }

    public void saveLogConfig(final LogConfig logConfig) {
        bulk(new BulkEdit() {
            @Override
            public void run(BulkEditor bulkEditor) {
                // Values are passed to setBulk as received, without the null checks that
                // AppLogHelper.applyLogConfig makes on the same fields.
                batchEventInterval.setBulk(logConfig.batchEventInterval, bulkEditor);
                sendLaunchTimely.setBulk(logConfig.sendLaunchTimely, bulkEditor);
            }
        });
    }

    public void saveSettings(final SettingsFetchThread.SettingsResult settings) {
        bulk(new BulkEdit() {
            @Override
            public void run(BulkEditor bulkEditor) {
                serverUserId.setBulk(settings.userId, bulkEditor);
            }
        });
    }
}
