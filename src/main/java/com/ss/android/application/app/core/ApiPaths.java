/*
 * Holds endpoint addresses as string constants. Each constant is formed by passing a path to one
 * of six builder helpers inherited from UrlConfig. Most paths share the /api/584/ prefix. The log,
 * device-register and alert-check entries use /service/2/ paths, one partner entry uses a /v1/
 * path, and the monitor settings use their own path. Callers read the fields directly, and nothing
 * here performs a request.
 */
package com.ss.android.application.app.core;

import com.ss.android.framework.config.UrlConfig;

/**
 * 提供Api的path接口
 *
 */
public class ApiPaths  extends UrlConfig {
    /**
     * Built during class initialization, so whatever buildHttpsIUrl returns at that moment is the
     * value every reader of this field sees for the life of the process.
     */
    public static final String SEARCH = buildHttpsIUrl("/api/584/search");

    /**
     * Built with buildIchannelUrl. The feedback list and post-message entries and APP_ALERT_CHECK
     * use the same helper.
     */
    public static final String SERVICE_CHECK_ALERT = buildIchannelUrl("/api/584/service/check_alert");

    public static final String FEEDBACK_REPORT_JSON = buildHttpsIUrl("/api/584/feedback/report_json");

    public static final String COMMAND_ACK = buildHttpsIUrl("/api/584/command/ack");

    public static final String FEEDBACK_LIST = buildIchannelUrl("/api/584/feedback/list");

    public static final String FEEDBACK_POST_MESSAGE = buildIchannelUrl("/api/584/feedback/post_message");

    /**
     * The auth, login, user profile and PGC dashboard endpoints all go through buildIsubUrl.
     */
    public static final String AUTH_LOGIN = buildIsubUrl("/api/584/auth/login");

    public static final String AUTH_UNBIND = buildIsubUrl("/api/584/auth/unbind");

    public static final String AUTH_SSO_CALLBACK = buildIsubUrl("/api/584/auth/sso_callback");

    public static final String AUTH_GET_USER_INFO = buildIsubUrl("/api/584/auth/get_user_info");

    public static final String AUTH_LOGOUT = buildIsubUrl("/api/584/auth/logout");

    public static final String USER_PROFILE_HOMEPAGE = buildIsubUrl("/api/584/user/profile/homepage");

    /**
     * The only entry built with buildPartnerUrl, and its path has no /api/584/ prefix.
     */
    public static final String ARTICLE_ID_MAPPING = buildPartnerUrl("/v1/article/get_id_mapping");

    public static final String AUTH_UPDATE_USER_INFO = buildIsubUrl("/api/584/auth/update_user_info");

    //用户email登录接口
    public static final String LOGIN_EMAIL = buildIsubUrl("/api/584/login/email");

    //用户更新密码接口
    public static final String LOGIN_RESET_PASSWORD = buildIsubUrl("/api/584/login/reset_password");

    public static final String SERVICE_UPDATE_USER_APPS = buildHttpsIUrl("/api/584/service/update_user_apps");

    /**
     * The only entry built with buildClientMonitorUrl.
     */
    public static final String APPMONITOR_SETTINGS = buildClientMonitorUrl("/monitor/appmonitor/v2/settings");

    // 图片上传接口
    public static final String IMAGE_UPLOAD = buildHttpsIUrl("/api/584/image/upload");

    //PGC_DASHBOARD
    public static final String PGC_DASHBOARD = buildIsubUrl("/api/584/pgc/dashboard");

    //邀请有钱页URL
    public static final String TPOINTS_INVITE_INDEX_PAGE = buildHttpsIUrl("/api/584/tpoints/invite/index_page");

    //邀请记录页URL
    public static final String TPOINTS_INVITE_LIST_PAGE = buildHttpsIUrl("/api/584/tpoints/invite/list_page");

    //赚钱记录页URL
    public static final String TPOINTS_INCOME_PAGE = buildHttpsIUrl("/api/584/tpoints/income_page");

    //一些说明，如邀请人获得概率、连续阅读领钱如何获得等说明页
    public static final String TPOINTS_INSTRUCTIONS_PAGE = buildHttpsIUrl("/api/584/tpoints/instructions_page");

    //提现记录页URL
    public static final String TPOINTS_RECORD_PAGE = buildHttpsIUrl("/api/584/tpoints/record_page");

    //提现页URL
    public static final String TPOINTS_CASH_PAGE = buildHttpsIUrl("/api/584/tpoints/cash_page");

    //有钱任务列表页URL
    public static final String TPOINTS_TASK_LIST_PAGE = buildHttpsIUrl("/api/584/tpoints/task_list_page");

    //=======Begin 与日志分析工具相关==========
    public static final String APP_LOG = buildLogUrl("/service/2/app_log/");

    /**
     * Passes the same path to the same helper as APP_LOG, so both fields hold equal strings unless
     * buildLogUrl gives different results for repeated calls.
     */
    public static final String APP_LOG_SECONDARY = buildLogUrl("/service/2/app_log/");

    public static final String LOG_SETTINGS = buildLogUrl("/service/2/log_settings/");

    /**
     * Like the other buildLogUrl paths, the trailing slash is part of the path passed in, so
     * removing it changes the address this constant holds.
     */
    public static final String DEVICE_REGISTER = buildLogUrl("/service/2/device_register/");

    //=======End 与日志分析工具相关==========
    public static final String APP_ALERT_CHECK = buildIchannelUrl("/service/2/app_alert_check/");
}
