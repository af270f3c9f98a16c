package com.ss.android.framework.permission;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * {@link com.ss.android.application.app.permission.PermissionHelper} under the name some callers
 * import, with the way to the system's auto-start white list: some
 * vendor systems stop background apps unless the user allows the app in their own settings page.
 */
public class PermissionHelper extends com.ss.android.application.app.permission.PermissionHelper {

    /** The auto-start settings pages of the vendor systems that have one: package, activity. */
    private static final String[][] WHITE_LIST_PAGES = {
            {"com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
    };

    private static String[] whiteListPage() {
        Context context = application;
        if (context == null) {
            return null;
        }
        PackageManager pm = context.getPackageManager();
        for (String[] page : WHITE_LIST_PAGES) {
            Intent intent = new Intent().setComponent(new ComponentName(page[0], page[1]));
            try {
                if (pm.resolveActivity(intent, 0) != null) {
                    return page;
                }
            } catch (Exception ignored) {
                // not on this device
            }
        }
        return null;
    }

    /** The intent of this device's auto-start white list page, or null when it has none. */
    public static Intent getWhiteListIntent() {
        String[] page = whiteListPage();
        if (page == null) {
            return null;
        }
        return new Intent().setComponent(new ComponentName(page[0], page[1]))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** The package of the app that shows the white list page, or null when the device has none. */
    public static String getTargetPackageName() {
        String[] page = whiteListPage();
        return page == null ? null : page[0];
    }
}
