/*
 * Gson binding for app config JSON; each field takes the value of its snake_case key and stays
 * null when that key is absent.
 */
package com.ss.android.framework.config;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppConfigData {

    @SerializedName("https_retry_http") public Integer httpsRetryHttp;
    @SerializedName("https_retry_http_domains") public List<String> httpsRetryHttpDomains;

    @SerializedName("http_exception_depth") public Integer httpExceptionDepth;

    @Deprecated
    @SerializedName("http_protocol_policy") public Integer httpProtocolPolicy;

}
