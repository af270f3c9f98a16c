/*
 * A singleton that receives config callbacks from the analytics library. A plain update
 * re-initializes StatisticManager, and a remote-update result is ignored. A config JSON is parsed
 * with Gson into LogConfig, persisted through AppLogConfigModel and applied through AppLogHelper,
 * and a flush is requested afterwards whether or not parsing worked.
 */
package com.ss.android.framework.applog;

import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.common.applog.AppLog;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.statistic.StatisticManager;
import com.ss.android.utils.kit.Logger;

import org.json.JSONObject;

public class AppLogConfigListener implements AppLog.ConfigUpdateListener {
    public static final AppLogConfigListener INSTANCE = new AppLogConfigListener();

    private AppLogConfigListener() {
    }

    @Override
    public void onConfigUpdate() {
        StatisticManager.init(BaseApplication.getInstance());
    }

    @Override
    public void onRemoteConfigUpdate(boolean success) {
    }

    @Override
    public void handleConfigUpdate(JSONObject config) {
        try {
            LogConfig logConfig = GsonProvider.getGson().fromJson(config.toString(), LogConfig.class);
            AppLogConfigModel.getInstance().saveLogConfig(logConfig);
            AppLogHelper.applyLogConfig(logConfig);
        } catch (Exception e) {
            // On a malformed payload the raw JSON is logged, and nothing is saved or applied
            // before the flush below.
            Logger.e("AppLogV3", config.toString(), e);
        }
        AppCore.getInstance().onFlushRequested();
    }
}
