package com.ss.android.application.app.guide;

import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;

/**
 * Switches for guides that are kept across processes. notificationTipSwitch turns the tip about
 * new notifications on the bottom tab bar on or off; it is on by default.
 */
public class GuideConfig extends MultiProcessSharedPrefModel {
    private static final GuideConfig instance = new GuideConfig();

    public BooleanPref notificationTipSwitch;

    private GuideConfig() {
        notificationTipSwitch = new BooleanPref("notification_tip_switch", true);
    }

    public static GuideConfig getInstance() {
        return instance;
    }

    @Override
    protected String getPrefName() {
        return "guide_config";
    }

    @Override
    protected int getMigrationVersion() {
        return 0;
    }

    @Override
    protected void onMigrate(int from) {
        // Version 0 has nothing to migrate.
    }
}
