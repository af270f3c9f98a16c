package com.ss.android.application.app.notify;

import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;

/**
 * Stored push notification state shared by the app's processes.
 */
public class NotifySettingModel extends MultiProcessSharedPrefModel {

    private static volatile NotifySettingModel sInstance;

    public static NotifySettingModel getInstance() {
        if (sInstance == null) {
            synchronized (NotifySettingModel.class) {
                if (sInstance == null) {
                    sInstance = new NotifySettingModel();
                }
            }
        }
        return sInstance;
    }

    /**
     * Whether the last upload of the push token was accepted by the server.
     */
    public BooleanPref tokenRegisterSuccess = new BooleanPref("notify_token_register_success", false);

    @Override
    protected String getPrefName() {
        return "notify_setting_model";
    }

    @Override
    protected int getMigrationVersion() {
        return 0;
    }

    @Override
    protected void onMigrate(int version) {
    }
}
