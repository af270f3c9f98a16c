/*
 * Pushes one downloaded RemoteConfig into each push-related settings holder in turn: JobModel,
 * PushModel's detail-back strategy, LockScreenSettings and PushSettingModel. It then asks
 * PushManager to sync and the permanent notification to refresh.
 */
package com.jalnelin.setting;

import com.jalnelin.job.JobModel;
import com.ss.android.application.app.core.RemoteConfig;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.notify.PermanentNotifyManager;
import com.ss.android.application.app.notify.PushModel;
import com.ss.android.application.app.lockscreen.PushManager;
import com.ss.android.application.app.lockscreen.settings.LockScreenSettings;

public class PushSettingHelper {
    public static void fromAppSetting(RemoteConfig setting) {
        JobModel.getInstance().fromAppSetting(setting);

        PushModel.getInstance().updateDetailBackStrategy(setting);
        LockScreenSettings.getInstance().applySettings(setting);
        PushSettingModel.getInstance().fromAppSetting(setting);

        // The sync and the refresh run only after all four holders have received the new config.
        PushManager.syncSettings();
        // The permanent notification follows permanent_notify_enable: shown, refreshed or removed.
        PermanentNotifyManager.getInstance(BaseApplication.getInstance()).requestRefresh();
    }
}
