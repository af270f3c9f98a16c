/*
 * Holds the app-update endpoint, built once when the class loads through buildIchannelUrl.
 */
package com.ss.android.framework.update;

import com.ss.android.framework.config.UrlConfig;

public class AppUpdateApi extends UrlConfig {
    public static final String UPDATE_URL = buildIchannelUrl("/api/584/service/app_update");
}
