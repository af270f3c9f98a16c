/*
 * Supplies fixed app identity to the analytics library through the AppInfo interface. Name,
 * version strings and codes, app id and channel are constants, while the context and device id are
 * read live from the application singleton and AppLogHelper. The variant, client-tag and flags
 * methods return null or zero, and AppLogHelper.init registers an instance with AppLog.setAppInfo.
 */
package com.ss.android.framework.applog;

import android.content.Context;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.common.AppInfo;

public class AppInfoProvider implements AppInfo {

    @Override
    public String getAppName() {
        return "BuzzVideo";
    }

    @Override
    public String getVersion() {
        return "5.8.4";
    }

    @Override
    public int getVersionCode() {
        return 584;
    }

    @Override
    public int getUpdateVersionCode() {
        // This update code (5840) differs from the version and manifest codes (584), so check all
        // three when changing the version.
        return 5840;
    }

    @Override
    public int getManifestVersionCode() {
        return 584;
    }

    @Override
    public int getAppId() {
        // The same id is passed to AppLog.setAppId in AppLogHelper.init, so change both together.
        return 1193;
    }

    @Override
    public String getVariantFeature() {
        return null;
    }

    @Override
    public String getVariantVersion() {
        return null;
    }

    @Override
    public String getVariantGroup() {
        return null;
    }

    @Override
    public String getChannel() {
        return "gp";
    }

    @Override
    public Context getContext() {
        return BaseApplication.getInstance();
    }

    @Override
    public String getDeviceId() {
        return AppLogHelper.getDeviceId();
    }

    @Override
    public String getClientTag() {
        return null;
    }

    @Override
    public long getFlags() {
        return 0;
    }
}
