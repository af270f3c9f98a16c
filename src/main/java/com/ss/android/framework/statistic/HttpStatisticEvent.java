/*
 * Describes one API call for HTTP sampling: the transport outcome, timing, size, body and retry
 * info, turned into the property map that ApiSampler reports. isSuccess and toJson apply the same
 * test: the transport succeeded, and either the body is an API success or retryInfo asks for a
 * retry. For successes toJson then adds latency and size. For failures it adds a failure category
 * plus the current connectivity state.
 */
package com.ss.android.framework.statistic;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.imagecache.ImageRequest;
import com.ss.android.framework.config.AppConfigModel;
import com.ss.android.framework.config.AppSettingsManager;
import com.ss.android.framework.page.ForegroundMonitor;
import com.ss.android.framework.retrofit.NetModelPrefs;
import com.ss.android.framework.retrofit.RequestResult;
import com.ss.android.network.api.AbsApiThread;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.utils.kit.string.StringUtils;

import org.json.JSONObject;

public class HttpStatisticEvent extends ImageRequest {

    public Throwable networkError;
    /**
     * Divided by 1000 when reported, so 2500 becomes 2.5.
     */
    public long latencyMicros;
    /**
     * Used as the reported size only when responseBody is empty.
     */
    public long responseSize;
    public int responseCode;
    public String responseBody;

    /**
     * retryInfo must not be null, because isSuccess and toJson dereference it without a check.
     */
    public HttpStatisticEvent(String endPoint, String path, boolean forProxy,
                              RequestResult retryInfo) {
        super(endPoint, path, forProxy);
        this.retryInfo = retryInfo;
        staticDns = AppSettingsManager.getInstance(BaseApplication.getInstance()).getStaticDns();
    }

    public RequestResult retryInfo;
    /**
     * Field initialisers run after the super constructor and before this constructor's body, so
     * the retry setting is read once, at construction.
     */
    public boolean domainUpgraded =
            AppSettingsManager.getInstance(BaseApplication.getInstance()).getSettings().isHttpRetryEnabled();
    public String staticDns;

    @Override
    public boolean isSuccess() {
        boolean result = false;
        try {
            if (!StringUtils.isEmpty(responseBody)) {
                // A body that is not valid JSON throws, the exception is swallowed, and the call
                // counts as not an API success.
                result = AbsApiThread.isApiSuccess(new JSONObject(responseBody));
            }
        } catch (Exception ignored) {}
        return success && (result || retryInfo.shouldRetry);
    }

    @Override
    public JSONObject toJson() {
        try {
            JSONObject resultObject = new JSONObject();
            resultObject.put("HTTP Endpoint", name);
            resultObject.put("HTTP Host", host);
            resultObject.put("HTTP Path", path);
            resultObject.put("HTTP Scheme", scheme);
            // Net SDK type 1 reports version 4. Otherwise the version is 2 when HTTP retry was
            // enabled at construction, and 1 when it was not.
            if (NetModelPrefs.getNetSdkType() == 1) {
                resultObject.put("Get Domain Version", 4);
            } else {
                resultObject.put("Get Domain Version", domainUpgraded ? 2 : 1);
            }
            resultObject.put("HTTPS Retry Http", retryInfo.success);
            resultObject.put("HTTP Retry Exception", NetworkServiceHelper.getExceptionChain(retryInfo.exception,
                    AppConfigModel.getInstance().httpExceptionDepth.get()));
            resultObject.put("HTTP Response Code", responseCode);
            resultObject.put("Static DNS", staticDns);
            resultObject.put("Background", !ForegroundMonitor.getInstance().isForeground());

            boolean result = false;
            long sizeCount = 0;
            try {
                if (!StringUtils.isEmpty(responseBody)) {
                    // Size is the UTF-8 byte count of the body, not its character count; "é"
                    // counts as 2.
                    sizeCount = responseBody.getBytes("UTF-8").length;
                    result = AbsApiThread.isApiSuccess(new JSONObject(responseBody));
                } else {
                    sizeCount = responseSize;
                }
            } catch (Exception ignored) {}
            if (success && (result || retryInfo.shouldRetry)) {
                resultObject.put("HTTP Latency", latencyMicros / 1000.0);
                resultObject.put("HTTP Response Size", sizeCount);
            } else {
                //请求完成,业务失败
                if (success && !result) {
                    // Reached when the transport succeeded but the body was not an API success and
                    // no retry was flagged. Only otherwise are HTTP and network errors examined,
                    // in that order.
                    resultObject.put("HTTP Failure Type", "Response Data");
                    //请求错误
                } else if (NetworkServiceHelper.isHttpResponseException(networkError)) {
                    //Http错误
                    resultObject.put("HTTP Failure Type", "HTTP");
                    resultObject.put("HTTP Status", NetworkServiceHelper.getHttpStatusCode(networkError));
                } else if (networkError != null) {
                    resultObject.put("HTTP Failure Type", "Network");
                    resultObject.put("Network Failure Exception", networkError.getClass().getSimpleName());
                    resultObject.put("Network Failure Type", networkError.getMessage());
                    // A cause is named only when it is an Exception; an Error cause is left out.
                    if (networkError.getCause() instanceof Exception) {
                        resultObject.put("Network Failure Cause", networkError.getCause().getClass()
                                .getSimpleName());
                    }
                }
                // Connectivity is read when toJson runs, not at the moment the request failed.
                ConnectivityManager conn = (ConnectivityManager) BaseApplication.getInstance()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = conn.getActiveNetworkInfo();
                // no active network means neither available nor connected
                resultObject.put("Network is Available", netInfo != null && netInfo.isAvailable());
                resultObject.put("Network is Connected", netInfo != null && netInfo.isConnected());
            }
            return resultObject;
        } catch (Exception e) {
            // Any failure while building the map yields null, which ApiSampler treats as nothing
            // to report.
            return null;
        }
    }
}
