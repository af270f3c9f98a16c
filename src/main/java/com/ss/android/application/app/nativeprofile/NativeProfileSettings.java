/*
 * A single shared multi-process preferences model, stored under "native_profile", that keeps the
 * profile tabs setting as a Gson-serialized pref with a null default. Its migration version is 0,
 * and onMigrate does nothing. saveTabsSetting writes config.mProfileTabsSetting inside one bulk
 * edit; a null config writes nothing.
 */
package com.ss.android.application.app.nativeprofile;

import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.core.RemoteConfig;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.utils.app.GsonTypeAdapter;

/**
 * Settings for native profile support.
 */
public class NativeProfileSettings extends MultiProcessSharedPrefModel {
    private static final NativeProfileSettings instance = new NativeProfileSettings();
    public static NativeProfileSettings getInstance() {
        return instance;
    }

    private MultiProcessSharedPrefModel.GsonPref<RemoteConfig.ProfileTabs> tabsSetting = new MultiProcessSharedPrefModel.GsonPref<RemoteConfig.ProfileTabs>("profile_tabs_setting",
            null,
            new GsonTypeAdapter() {
                @Override
                protected Object getTypeToken() {
                    return buildTypeToken();
                }

                // The anonymous TypeToken subclass keeps the generic ProfileTabs type so that Gson
                // can read the value back.
                protected TypeToken<RemoteConfig.ProfileTabs> buildTypeToken() {
                    return new TypeToken<RemoteConfig.ProfileTabs>(){};
                }
            });

    @Override
    protected String getPrefName() {
        return "native_profile";
    }

    @Override
    protected int getMigrationVersion() {
        return 0;
    }

    @Override
    protected void onMigrate(int oldVersion) {
        // empty
    }

    public void saveTabsSetting(RemoteConfig config) {
        bulk(new MultiProcessSharedPrefModel.BulkEdit() {
            @Override
            public void run(MultiProcessSharedPrefModel.BulkEditor ed) {
                if (config != null) {
                    tabsSetting.setBulk(config.mProfileTabsSetting, ed);
                }
            }
        });
    }

}
