/*
 * Default ClientOptions for the network component. It extends DefaultClientOptions with the shared
 * AppSettings instance and a RetrofitConfig created with enabled set to false.
 */
package com.ss.android.framework.retrofit;

import com.bytedance.ttnet_wrapper.core.DefaultClientOptions;
import com.ss.android.framework.setting.AppSettings;
import com.ss.android.utils.app.UserAgentUtils;
import com.ss.android.utils.kit.Logger;

public class SettingsUserAgentConfig extends DefaultClientOptions {
    private static String userAgent = null;

    protected AppSettings settings = AppSettings.getInstance();
    protected RetrofitConfig config = new RetrofitConfig(false);

    public static final String TAG = SettingsUserAgentConfig.class.getSimpleName();

    public SettingsUserAgentConfig() {
    }

    /**
     * Normalizes and stores the value in a static field shared by all instances, then logs the
     * stored result at debug level.
     */
    public static void setUserAgent(String value) {
        userAgent = UserAgentUtils.normalize(value);
        Logger.d(TAG, "setUserAgent: " + userAgent);
    }
}
