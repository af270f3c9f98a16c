/*
 * A singleton device-register listener, installed by AppLogHelper.init. It copies the device id
 * into Crashlytics and Firebase Analytics as the user id whenever the id changes or new-user mode
 * turns on. It reports an app-register event when registration marks a new device.
 */
package com.ss.android.framework.applog;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.deviceregister.DeviceRegisterManager;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.StatisticEvents;

public class CrashlyticsDidListener implements DeviceRegisterManager.OnDeviceRegisterListener {
    public static final CrashlyticsDidListener INSTANCE = new CrashlyticsDidListener();

    @Override
    public void onDeviceIdChanged(String did, String previousDid) {
        Crashlytics.setString("DID", did);
        FirebaseAnalytics.getInstance(BaseApplication.getInstance()).setUserId(did);
    }

    @Override
    public void onRegisterResult(boolean recoverDID, boolean newDevice) {
        if (newDevice) {
            EventReporter.report(BaseApplication.getInstance(), new StatisticEvents.AppRegisterEvent());
        }
    }

    @Override
    public void onUserModeChanged(boolean newUserMode) {
        if (newUserMode) {
            // Only the Crashlytics call is guarded here. The id is read back from AppLog because
            // this callback does not receive it as an argument.
            try {
                Crashlytics.setString("DID", AppLogHelper.getDeviceId());
            } catch (Exception e) {
            }
            FirebaseAnalytics.getInstance(BaseApplication.getInstance()).setUserId(AppLogHelper.getDeviceId());
        }
    }
}
