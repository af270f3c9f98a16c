/*
 * Holds the settings endpoint URL built by the inherited buildHttpsIUrl helper.
 */
package com.ss.android.framework.setting;

import com.ss.android.framework.config.UrlConfig;

public class SettingsApi extends UrlConfig {
    public static final String SETTINGS_URL = buildHttpsIUrl("/api/584/service/settings");
}
