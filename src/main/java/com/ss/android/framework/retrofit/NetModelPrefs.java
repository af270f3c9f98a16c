/*
 * Keeps network settings in a multi-process shared preference file named net_model, filled from
 * RemoteConfig by saveSettings. It also tells the request code which network SDK to use.
 * getNetSdkType resolves that choice in order: 0 when the API client is disabled, then a debug
 * setting of 0 or 1, and otherwise the stored net_sdk_type. saveSettings writes all five
 * preferences in one bulk edit and then may start a one-off speed test.
 */
package com.ss.android.framework.retrofit;

import com.bytedance.framework.task.executor.TaskExecutor;
import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.RemoteConfig;
import com.ss.android.framework.setting.DebugSettings;
import com.ss.android.framework.sharedpref.MultiProcessSharedPrefModel;
import com.ss.android.framework.speedtest.SpeedTestTask;
import com.ss.android.utils.app.GsonTypeAdapter;

import java.util.HashMap;
import java.util.Map;

public class NetModelPrefs extends MultiProcessSharedPrefModel {

    /**
     * RetrofitApiClient takes the delegate path only when this yields 1. Example: with the API
     * client enabled and a debug setting of 2, neither earlier branch matches, so the stored
     * net_sdk_type decides.
     */
    private static final GsonTypeAdapter<Integer> netSdkTypeCache = new GsonTypeAdapter<Integer>() {
        @Override
        protected Integer create() {
            if (!BaseApplication.httpComponent.getApiClient().isEnabled()) {
                return 0;
            } else if (DebugSettings.getInstance().getNetSdkType() == 0 || DebugSettings.getInstance().getNetSdkType() == 1) {
                // a fixed setting of 0 or 1 takes precedence over the stored value
                return DebugSettings.getInstance().getNetSdkType();
            } else {
                return NetModelPrefs.getInstance().netSdkType.get();
            }
        }
    };

    private static final NetModelPrefs instance = new NetModelPrefs();

    /**
     * The default of 0 keeps the delegate path off until remote config stores another value.
     */
    public final IntPref netSdkType = new IntPref("net_sdk_type", 0);
    public final BooleanPref pingGoogle = new BooleanPref("ping_google", false);
    public final GsonPref<Map<String, String>> packageInstallCheckList = new GsonPref<Map<String, String>>("package_install_check_list", new HashMap<String, String>(), new GsonTypeAdapter<TypeToken<Map<String, String>>>() {
        @Override
        protected TypeToken<Map<String, String>> create() {
            return new TypeToken<Map<String, String>>() {
            };
        }
    });
    public IntPref httpProtocolPolicy = new IntPref("http_protocol_policy", 0);
    public final BooleanPref enableNetSpeedTest = new BooleanPref("enable_net_speed_test", false);

    /**
     * Lives on the process-wide singleton. Once it is true, later saves never submit another speed
     * test, even if the flag is turned off and on again.
     */
    private boolean netMonitorStarted = false;

    public static int getNetSdkType() {
        return netSdkTypeCache.get();
    }

    @Override
    protected String getPrefName() {
        return "net_model";
    }

    @Override
    protected int getMigrationVersion() {
        // Version 0 together with an empty onMigrate means stored values are never transformed.
        return 0;
    }

    @Override
    protected void onMigrate(int currentVersion) {

    }

    private NetModelPrefs() {
    }

    public static final NetModelPrefs getInstance() {
        return instance;
    }

    public void saveSettings(final RemoteConfig remoteConfig) {
        bulk(new BulkEdit() {

            @Override
            public void run(BulkEditor editor) {
                netSdkType.setBulk(remoteConfig.netSdkType, editor);
                pingGoogle.setBulk(remoteConfig.pingGoogle, editor);
                packageInstallCheckList.setBulk(remoteConfig.packageInstallCheckList, editor);
                httpProtocolPolicy.setBulk(remoteConfig.httpProtocolPolicy, editor);
                enableNetSpeedTest.setBulk(remoteConfig.enableNetSpeedTest, editor);
            }
        });
        // Runs after the bulk edit so that a freshly saved enable_net_speed_test value is the one
        // checked.
        startNetMonitor();
    }

    private void startNetMonitor() {
        if (enableNetSpeedTest.get() && !netMonitorStarted) {
            netMonitorStarted = true;
            TaskExecutor.getInstance().execute(new SpeedTestTask());
        }
    }

}
