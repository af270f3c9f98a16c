/*
 * Adapts the NetworkClient interface onto the RetrofitApiClient singleton: GET goes to
 * getWithParams, a form POST to postForm after the pair list becomes a map, and a byte POST to
 * postBytes. The POST methods turn any failure into a CommonHttpException, carrying the HTTP
 * status code for HTTP response errors and 0 otherwise, while GET lets exceptions pass through
 * unchanged. The RequestContext argument is never used.
 */
package com.ss.android.framework.retrofit;

import android.util.Pair;

import com.bytedance.common.utility.CommonHttpException;
import com.bytedance.common.utility.NetworkClient;
import com.ss.android.network.utils.NetworkServiceHelper;

import java.util.List;
import java.util.Map;

public class RetrofitRequestClient extends NetworkClient {

    @Override
    public String get(String url, Map<String, String> params, NetworkClient.RequestContext callBack) throws Exception {
        return RetrofitApiClient.getInstance().getWithParams(url, params);
    }

    @Override
    public String post(String url, List<Pair<String, String>> params, Map<String, String> header, NetworkClient.RequestContext callBack) throws CommonHttpException {
        try {
            return RetrofitApiClient.getInstance().postForm(url, NetworkServiceHelper.pairsToMap(params));
        } catch (Exception e) {
            if (NetworkServiceHelper.isHttpResponseException(e)) {
                throw new CommonHttpException(NetworkServiceHelper.getHttpStatusCode(e), e.getMessage());
            } else {
                throw new CommonHttpException(0, e.getMessage());
            }
        }
    }

    @Override
    public String post(String url, byte[] bytes, Map<String, String> headers, NetworkClient.RequestContext callBack) throws CommonHttpException {
        try {
            // Unlike the form POST, caller headers are forwarded here and can set the
            // Content-Type.
            return RetrofitApiClient.getInstance().postBytes(url, bytes, headers);
        } catch (Exception e) {
            if (NetworkServiceHelper.isHttpResponseException(e)) {
                throw new CommonHttpException(NetworkServiceHelper.getHttpStatusCode(e), e.getMessage());
            } else {
                throw new CommonHttpException(0, e.getMessage());
            }
        }
    }
}
