/*
 * Lazy singleton that sends the app's HTTP requests through one of two paths. The HttpSender
 * delegate from the network component is used only when NetModelPrefs.getNetSdkType() returns 1
 * and the delegate reports it is available; otherwise the Retrofit interfaces built from the
 * inherited builders are used. Each method checks this on every call, so a changed setting
 * switches paths without rebuilding the client. thirdPartInterface, built from the builder with a
 * client, serves postString, executeGet and headWithoutParams. Responses come back as body
 * strings.
 */
package com.ss.android.framework.retrofit;

import android.support.v4.util.ArrayMap;

import com.bytedance.retrofit2.header.Header2;
import com.bytedance.ttnet_wrapper.core.api.HttpSender;
import com.ss.android.application.app.core.ApiPaths;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.framework.config.UrlConfig;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.app.UrlUtils;
import com.ss.android.utils.kit.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class RetrofitApiClient extends BaseApiClient {

    IHttpInterface httpInterface;
    IHttpThirdPartInterface thirdPartInterface;
    /**
     * volatile so that the double-checked getInstance publishes a fully constructed client to
     * other threads.
     */
    private static volatile RetrofitApiClient instance;

    private RetrofitApiClient() {
        // Both interfaces are created once per singleton from builders inherited from
        // BaseApiClient.
        httpInterface = retrofitBuilder.build().create(IHttpInterface.class);
        thirdPartInterface = retrofitBuilderWithClient.build().create(IHttpThirdPartInterface.class);
    }

    public static RetrofitApiClient getInstance() {
        if (instance == null) {
            synchronized (RetrofitApiClient.class) {
                if (instance == null) {
                    instance = new RetrofitApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * Java runs field initializers before the constructor body, so the delegate is fetched when
     * the singleton is first built. BaseApplication.networkComponent must exist by then, and
     * DoubleCheck makes this the component's single HttpSender.
     */
    private final HttpSender ttNetDelegate = BaseApplication.networkComponent.getSdkClient();

    public String postAppLog(String body, int retryCount) throws Exception {
        // The timestamp is appended on every call, retries included.
        String url = NetworkServiceHelper.appendTimestamp(ApiPaths.APP_LOG);
        Map<String, String> headers = new HashMap<>();
        // A first attempt (retryCount 0) sends no retry header. Example: retryCount 2 adds
        // retry_count: 2.
        if (retryCount >= 1) {
            try {
                headers.put("retry_count", String.valueOf(retryCount));
            } catch (Exception e) {

            }

        }
        if (NetModelPrefs.getNetSdkType() == 1 && ttNetDelegate.isAvailable()) {
            // Here the plain header map goes in the third argument, whereas the other delegate
            // calls pass null there and a Header2 list in the fourth.
            return ttNetDelegate.postBodyWithHeaders(url, body, headers, null);
        } else {
            return execute(httpInterface.postAppLog(url, body, headers), null);
        }
    }

    public String post(String url, String postBody) throws Exception {
        return postWithHeaders(url, postBody, (Map<String, String>) null);
    }

    public String postWithHeaders(String url, String postBody, Map<String, String> headers) throws Exception {
        // A null map is replaced so that neither path receives null headers.
        if (headers == null) {
            headers = new HashMap<>();
        }
        if (NetModelPrefs.getNetSdkType() == 1 && ttNetDelegate.isAvailable()) {
            List<Header2> retrofitHeaders = NetworkServiceHelper.toRetrofitHeaders(headers);
            return ttNetDelegate.postBodyWithHeaders(url, postBody, null, retrofitHeaders);
        } else {
            return execute(httpInterface.normalPost(url, postBody, headers), null);
        }

    }

    public String postBytes(String url, byte[] body, Map<String, String> headers) throws Exception {
        if (headers == null) {
            headers = new HashMap<>();
        }
        if (NetModelPrefs.getNetSdkType() == 1 && ttNetDelegate.isAvailable()) {
            return ttNetDelegate.postBytes(url, body, null, NetworkServiceHelper.toRetrofitHeaders(headers));
        } else {
            // The media type is taken from the caller's Content-Type header. If there is none, the
            // body is sent without a media type.
            String type = headers.get("Content-Type");
            RequestBody requestBody = RequestBody.create(type == null ? null : MediaType.parse(type), body);
            return execute(httpInterface.normalPost(url, requestBody, headers), null);
        }
    }

    public String resolveStaticDns(String url) throws Exception {
        // A plain GET with no query parameters, using the same path choice as getWithParams.
        return getWithParams(url, (Map<String, String>) null);
    }

    public String getWithParams(String url, Map<String, String> params) throws Exception {
        if (params == null) {
            params = new HashMap<>();
        }
        if (NetModelPrefs.getNetSdkType() == 1 && ttNetDelegate.isAvailable()) {
            // On the delegate path, params are sent as the URL query.
            return ttNetDelegate.getWithQuery(url, params);
        } else {
            return execute(this.httpInterface.normalGet(url, params), null);
        }
    }

    public String postForm(String url, Map<String, String> params) throws Exception {
        if (NetModelPrefs.getNetSdkType() == 1 && ttNetDelegate.isAvailable()) {
            Map<String, String> headers = new HashMap<>();
            // The delegate path form-encodes params itself as UTF-8 and sets the form content type
            // explicitly.
            headers.put("Content-Type", "application/x-www-form-urlencoded");
            return ttNetDelegate.postBodyWithHeaders(url, UrlUtils.format(params, "UTF-8"), null, NetworkServiceHelper.toRetrofitHeaders(headers));
        } else {
            return execute(this.httpInterface.normalPostForm(url, params), null);
        }
    }

    public String postMultipart(String url, File file, String fantasyLog, Map<String, String> params) throws Exception {
        if (NetModelPrefs.getNetSdkType() == 1 && ttNetDelegate.isAvailable()) {
            // The delegate receives the file and the encoded log without the existence and null
            // checks applied on the Retrofit path below.
            return ttNetDelegate.upload(url, params, file, NetworkUtils.encode(fantasyLog));
        } else {
            MultipartBody.Builder builder = (new MultipartBody.Builder()).setType(MultipartBody.FORM);
            // A null or missing file leaves out the image part instead of failing, and the part is
            // always labeled image/jpeg.
            if (file != null && file.exists()) {
                RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpeg"), file);
                builder.addFormDataPart("image", file.getName(), fileBody);
            }

            // The encoded log is sent as a JSON part whose field name and filename are both
            // fantasy_log.
            if (fantasyLog != null) {
                RequestBody jsonBody = RequestBody.create(MediaType.parse("application/json"), NetworkUtils.encode(fantasyLog));
                builder.addFormDataPart("fantasy_log", "fantasy_log", jsonBody);
            }

            // Each param becomes a plain text form field, and a null map adds none.
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    builder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }

            return execute(this.httpInterface.normalPostFile(url, builder.build()), null);
        }
    }

    /**
     * Always uses Retrofit, whatever the SDK type setting. Returns null without sending anything
     * when imagePath names no existing file, and cropUrl is not used.
     */
    public String postImage(String url, String cropUrl, String imagePath) throws Exception {
        String result = null;
        File file = new File(imagePath);
        if (file.exists()) {
            MultipartBody.Builder builder = (new MultipartBody.Builder())
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("image", file.getName(), RequestBody.create(MediaType.parse("image/jpeg"), file));
            result = execute(this.httpInterface.normalPostFile(url, builder.build()), null);
        }
        return result;
    }

    public String postString(String url, String body, Map<String, String> headers) throws Exception {
        if (headers == null) {
            headers = new ArrayMap<>();
        }
        if (NetModelPrefs.getNetSdkType() == 1 && ttNetDelegate.isAvailable()) {
            return ttNetDelegate.postBody(url, body, NetworkServiceHelper.toRetrofitHeaders(headers));
        } else {
            return execute(this.thirdPartInterface.normalPost(url, body, headers), null);
        }
    }

    public String parseQueryParams(String url) throws Exception {
        // Issues a GET of url with no extra parameters through executeGet and returns the body.
        return executeGet(url, null);
    }

    public String executeGet(String url, Map<String, String> params) throws Exception {
        Logger.d(DefaultUserAgentConfig.TAG, "executeGetWithoutParam: " + url);
        if (params == null) {
            params = new ArrayMap<>();
        }

        if (NetModelPrefs.getNetSdkType() == 1 && ttNetDelegate.isAvailable()) {
            // On the delegate path the map is converted into request headers, while the Retrofit
            // path passes the same map to normalGet.
            List<Header2> retrofitHeaders = NetworkServiceHelper.toRetrofitHeaders(params);
            return ttNetDelegate.get(url, retrofitHeaders);
        } else {
            return execute(this.thirdPartInterface.normalGet(url, params), null);
        }
    }

    public void headWithoutParams(String url) throws Exception {
        Logger.d(DefaultUserAgentConfig.TAG, "executeHeadWithoutParam: " + url);
        if (NetModelPrefs.getNetSdkType() == 1 && ttNetDelegate.isAvailable()) {
            // The delegate has no HEAD; a GET probes the url without changing it.
            ttNetDelegate.get(url, NetworkServiceHelper.toRetrofitHeaders(null));
        } else {
            execute(this.thirdPartInterface.normalHead(url), null);
        }
    }
}
