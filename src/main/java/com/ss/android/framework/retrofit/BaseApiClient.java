/*
 * Sends the app's HTTP calls through OkHttp clients wrapped by Retrofit builders, adding shared
 * query parameters, WebView cookies, optional gzip bodies, retries and failure reporting. In the
 * main client each call passes through a retry interceptor, then a network interceptor that
 * rewrites the URL and headers, then an HTTP fallback interceptor. The retry interceptor tags each
 * request with a RequestResult that later interceptors fill in, so it must run first. DNS lookups
 * try a pluggable static resolver, then the system resolver, then a fallback host. Static setters
 * hold shared state (context, user agent, rewriter, decorator, resolver, callback) that every
 * instance reads.
 */
package com.ss.android.framework.retrofit;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.WebViewHelper;
import com.ss.android.application.app.notify.util.PushLinkHelper;
import com.ss.android.application.social.phone.PhoneLoginSettings;
import com.ss.android.article.ugc.core.CookieUrlStore;
import com.ss.android.deviceregister.core.cache.DeviceRegisterParameterFactory;
import com.ss.android.framework.applog.AppLogHelper;
import com.ss.android.framework.config.AppSettingsManager;
import com.ss.android.framework.config.ProcessCheck;
import com.ss.android.framework.config.UrlConfig;
import com.ss.android.framework.host.HostFallbackConfig;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.setting.AppSettings;
import com.ss.android.framework.setting.DebugSettings;
import com.ss.android.framework.statistic.ApiSampler;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.framework.statistic.CrashReporter;
import com.ss.android.framework.statistic.HttpStatisticEvent;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.app.DeviceIdReader;
import com.ss.android.utils.app.LocaleUtils;
import com.ss.android.utils.app.UrlUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.GzipSink;
import okio.Okio;
import com.bytedance.common.antifraud.AntiFraudFingerprint;
import com.bytedance.common.antifraud.AntiFraudUrls;
import com.bytedance.framwork.core.monitor.MonitorReporter;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Dns;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Static configuration is set once through the setters and shared by all instances, while each
 * instance builds its own clients and connection pools in the constructor.
 */
public class BaseApiClient {
    private static Context appContext;
    private static HttpUrlDecorator urlDecorator;
    /**
     * Shared base URL for all three Retrofit builders; service paths are resolved against it.
     */
    private static final String baseUrl = UrlConfig.httpsIBase;

    /**
     * Sent as the "youtube" common parameter, "1" when true and "0" otherwise.
     */
    private static boolean youtubeEnabled = false;
    protected static volatile CookieManager cookieManager;
    protected static String userAgent;
    private static ResponseCallback responseCallback;
    /**
     * Per-instance parser used by parseJsonObject.
     */
    protected JsonParser jsonParser = new JsonParser();
    private static StaticDnsResolver staticDnsResolver;

    /**
     * Applied in the network interceptor before common parameters are added, so rewritten URLs
     * still receive them.
     */
    protected static HttpUrlRewriter urlRewriter;

    /**
     * Client-side control parameters read by the retry interceptor and stripped before the request
     * leaves the device.
     */
    protected static final String[] retryParamNames = {"retry_count"};

    /**
     * Lazily fetches the WebView CookieManager with double-checked locking on the volatile field.
     * Any exception is swallowed and null is returned, so callers must null-check, and the next
     * call tries again.
     */
    public static CookieManager getCookieManager() {
        if (cookieManager == null) {
            synchronized (BaseApiClient.class) {
                if (cookieManager == null) {
                    try {
                        // On KitKat the first fetch blocks the calling thread for 1.5 seconds
                        // before getInstance.
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                            Thread.sleep(1500);
                        }
                        cookieManager = CookieManager.getInstance();
                    } catch (Exception e) {
                    }
                }
            }

        }
        return cookieManager;
    }

    /**
     * Resolution order: static resolver, then system DNS. If system DNS fails and the host is the
     * main host with fallback enabled, the fallback host's addresses are returned under the
     * original host name.
     */
    protected Dns dns = new Dns() {
        @Override
        public List<InetAddress> lookup(String host) throws UnknownHostException {

            List<InetAddress> addresses;
            try {
                // StaticDnsNotFound here only means "no static entry" and sends the lookup on to
                // system DNS.
                addresses = resolveStaticDns(host);
            } catch (StaticDnsNotFound e) {
                try {
                    addresses = Dns.SYSTEM.lookup(host);
                } catch (UnknownHostException ex) {
                    // Both conditions must hold; any other host rethrows the original
                    // UnknownHostException.
                    if (HostFallbackConfig.getInstance(BaseApplication.getInstance()).isFallbackEnabled(host)
                        && host.equals(UrlConfig.iHost)) {
                        try {
                            // A failure of this last system lookup propagates as
                            // UnknownHostException from the fallback host.
                            addresses = resolveStaticDns(UrlConfig.iFallbackHost);
                        } catch (StaticDnsNotFound notFound) {
                            addresses = Dns.SYSTEM.lookup(UrlConfig.iFallbackHost);
                        }
                    } else {
                        throw ex;
                    }
                }
            }

            return addresses;
        }
    };

    /**
     * Rewrites each outgoing request: strips retry parameters, may downgrade to http in debug,
     * applies the rewriter, common params and decorator, attaches user agent and cookies,
     * optionally gzips the body, and stores Set-Cookie headers from the response. Every
     * IOException leaves as a CustomIOException carrying the final URL, which the retry
     * interceptor counts as a failed attempt.
     */
    protected Interceptor networkInterceptor = (new Interceptor() {
        @Override
        public okhttp3.Response intercept(Interceptor.Chain chain)
            throws IOException {
            String url = "";
            try {
                Request request = chain.request();
                // Gzip only when there is a body not already encoded and the URL is outside the
                // four excluded categories checked here.
                boolean shouldGzip =
                    (request.body() != null && request.header("Content-Encoding") == null)
                        && !AppLogHelper.isIgnoredUri(request.url().toString())
                        && !AntiFraudUrls.isAntiFraudUrl(request.url().toString())
                        && !PushLinkHelper.isSupportedUri(request.url().toString())
                        && !PhoneLoginSettings.getInstance(appContext)
                        .isAllowedHost(request.url());
                // retry_count must go before the request is sent because retryInterceptor has
                // already read it from the unmodified request.
                HttpUrl.Builder builder = request.url().newBuilder();

                for (String name : retryParamNames) {
                    builder.removeAllQueryParameters(name);
                }
                // Only in local test builds with the debug flag set; plain-http requests are left
                // alone.
                if (AppLog.isLocalTestChannel() && DebugSettings.getInstance().isUseHttp() && request
                    .url().isHttps()) {
                    builder.scheme("http");
                }

                if (urlRewriter != null) {
                    builder = urlRewriter.rewrite(builder);
                }

                // Existing parameters are detected from the original URL string, not from the
                // rewritten builder, so a parameter added by the rewriter is not seen as already
                // present.
                addCommonParams(builder, request.url().toString());

                // Decoration runs last, after common parameters, so the decorator sees the
                // complete query.
                HttpUrl.Builder decorateBuilder = decorateUrl(builder);

                Request.Builder requestBuilder = request.newBuilder();
                requestBuilder.url(decorateBuilder.build());
                if (!StringUtils.isEmpty(userAgent)) {
                    requestBuilder.header("User-Agent", userAgent);
                }
                String cookie = "";
                // Cookies are looked up for the final decorated URL, the same URL later used to
                // store Set-Cookie headers.
                if (getCookieManager() != null) {
                    cookie = getCookieManager().getCookie(decorateBuilder.build().toString());
                }

                if (!StringUtils.isEmpty(cookie)) {
                    requestBuilder.addHeader("Cookie", cookie);
                }
                long beginTimeMs = System.currentTimeMillis();

                // gzipBody reports length -1, so bufferBody compresses into memory first to give
                // the gzipped request a known Content-Length.
                Request req =
                    shouldGzip ? requestBuilder.header("Content-Encoding", "gzip")
                        .method(request.method(), bufferBody(gzipBody(request.body())))
                        .build() : requestBuilder.build();

                url = req.url().toString();
                Logger.d("ApiClient", "intercept, url-->" + url);
                ((RequestResult) req.tag()).body = url;
                okhttp3.Response response = chain.proceed(req);

                long latencyMicros = System.currentTimeMillis() - beginTimeMs;
                Logger.d("ApiClient", "network latency: " + (latencyMicros / 1000.0));
                boolean setCookieSuccess = false;

                // Each Set-Cookie header is stored in the WebView cookie jar under the decorated
                // URL, and the URL is recorded in CookieUrlStore only when at least one header was
                // stored.
                String urlSave = decorateBuilder.build().toString();

                if (getCookieManager() != null) {
                    for (String header : response.headers("Set-Cookie")) {
                        getCookieManager().setCookie(urlSave, header);
                        setCookieSuccess = true;
                    }
                }

                if (setCookieSuccess) {
                    CookieUrlStore.saveUrl(BaseApplication.getInstance(), urlSave);
                }
                return response;
            } catch (IOException e) {
                // url stays "" if the failure happens before the final request is built, such as
                // while compressing the body.
                throw new CustomIOException(url, e);
            }
        }
    });


    /**
     * Used only by userAgentClient, behind retryInterceptor. It sets the header and records the
     * URL but adds no common parameters or cookies.
     */
    protected Interceptor userAgentInterceptor = new Interceptor() {
        @Override
        public okhttp3.Response intercept(Interceptor.Chain chain)
            throws IOException {
            final Request request = chain.request();

            Request.Builder builder = request.newBuilder();

            String webViewUa = WebViewHelper.getUserAgent(appContext, null);
            // prefer the WebView user agent when one is available
            if (!StringUtils.isEmpty(webViewUa)) {
                builder.header("User-Agent", webViewUa);
            }

            // Depends on the tag from retryInterceptor. The body URL is set before proceeding so a
            // failure is still reported with its URL.
            RequestResult rlt = (RequestResult) request.tag();
            rlt.shouldRetry = true;
            rlt.body = request.url().toString();

            try {
                return chain.proceed(builder.build());
            } catch (IOException e) {
                throw new CustomIOException(rlt.body, e);
            }

        }
    };

    /**
     * Runs innermost in the main client. When a request fails with IOException and
     * AppSettingsManager allows it for this host and scheme, the same request is sent once more
     * over plain http; otherwise the exception is rethrown.
     */
    protected Interceptor fallbackInterceptor = new Interceptor() {

        @Override
        public okhttp3.Response intercept(Interceptor.Chain chain)
            throws IOException {
            okhttp3.Response res = null;

            try {
                res = chain.proceed(chain.request());
            } catch (IOException e) {
                if (AppSettingsManager.shouldRetryWithHttp(
                    chain.request().url().host(),
                    chain.request().isHttps())) {

                    Request.Builder builder = chain.request().newBuilder();
                    // Only the scheme changes; host, path and the already-added query parameters
                    // stay.
                    HttpUrl newUrl = chain.request().url().newBuilder().scheme("http").build();
                    Request request = builder.url(newUrl).build();
                    // newBuilder keeps the tag, so this updates the shared RequestResult: the
                    // reported URL becomes the http one, and the https exception is kept alongside
                    // it.
                    RequestResult result = (RequestResult) request.tag();
                    result.body = newUrl.toString();
                    result.success = true;
                    result.exception = e;

                    Logger.d("RequestContext", "http retry: " + request
                        .hashCode() + " " + request.tag() + " " + request.url().toString() + " " + ((RequestResult) request.tag()).body);

                    res = chain.proceed(request);

                } else {
                    throw e;
                }
            }
            return res;
        }
    };

    /**
     * Outermost interceptor: attaches a fresh RequestResult tag, makes one or more attempts, then
     * reports success through handleResponse or failure through handleError. Only
     * CustomIOException counts as a failed attempt; any other exception goes straight up with
     * nothing reported.
     */
    protected Interceptor retryInterceptor = new Interceptor() {

        @Override
        public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
            long beginTimeMs = System.currentTimeMillis();

            // Each call gets a new tag; inner interceptors cast request.tag() to RequestResult and
            // would fail without it.
            Request request = chain.request().newBuilder().tag(new RequestResult()).build();
            okhttp3.Response response = null;
            try {

                String retryCount = request.url().queryParameter("retry_count");

                if (TextUtils.isEmpty(retryCount)) {
                    response = chain.proceed(request);
                } else {
                    // Attempt count from retry_count: "3" gives up to three attempts, while a
                    // non-numeric, zero or negative value gives exactly one.
                    int count = 1;
                    try {
                        count = Integer.valueOf(retryCount);
                    } catch (Exception e) {
                        count = 1;
                    }

                    count = count < 1 ? 1 : count;

                    while (count > 0) {
                        try {
                            response = chain.proceed(request);
                            break;
                        } catch (CustomIOException e) {
                            count--;

                            // Example with count 2: the first failure leaves 1 and loops, the
                            // second leaves 0 and rethrows that last exception.
                            if (count <= 0) {
                                throw e;
                            }
                        }
                    }
                }


                long latencyMicros = System.currentTimeMillis() - beginTimeMs;
                Logger.d("ApiClient", "network latency: " + (latencyMicros / 1000.0));

                RequestResult result = (RequestResult) request.tag();

                Logger.d("RequestContext", "http success: " + request.hashCode() + " " + request.tag() + " " + request.url().toString() + " " + result.body);
                // shouldRetry is passed in the parameter named isError; handleResponse does not
                // read that parameter.
                handleResponse(result.body, response, latencyMicros, result.shouldRetry, (RequestResult) request.tag());
            } catch (CustomIOException e) {

                RequestResult result = (RequestResult) request.tag();

                Logger.d("RequestContext", "http failure: " + request.hashCode() + " " + request.tag() + " " + request.url().toString() + " " + result.body);

                long latencyMicros = System.currentTimeMillis() - beginTimeMs;
                // The wrapped original exception is what gets reported, not the CustomIOException
                // wrapper.
                handleError(result.body, e.getOriginException(), latencyMicros, (RequestResult) request.tag());
                throw e;
            }
            return response;
        }

    };

    /**
     * Full client: retry, network and fallback interceptors, custom DNS and the protocol list from
     * getProtocols.
     */
    protected OkHttpClient client;
    /**
     * Lighter client: retry plus user-agent interceptors only, with default DNS and protocols.
     */
    protected OkHttpClient userAgentClient;
    protected Retrofit.Builder retrofitBuilder;
    protected Retrofit.Builder retrofitBuilderWithClient;
    protected Retrofit.Builder gsonRetrofitBuilder;

    /**
     * Builds both clients with 20-second connect, read and write timeouts and a pool keeping up to
     * 15 idle connections for 5 minutes. Interceptor order matters: retryInterceptor must come
     * first so the tag exists for the others.
     */
    public BaseApiClient() {
        client = (new OkHttpClient.Builder())
            .addInterceptor(retryInterceptor)
            .addInterceptor(networkInterceptor)
            .addInterceptor(fallbackInterceptor)
            .protocols(getProtocols())
            .connectTimeout(20000L, TimeUnit.MILLISECONDS)
            .readTimeout(20000L, TimeUnit.MILLISECONDS)
            .writeTimeout(20000L, TimeUnit.MILLISECONDS)
            .connectionPool(new ConnectionPool(15, 5, TimeUnit.MINUTES))
            .dns(dns)
            .build();


        userAgentClient = (new OkHttpClient.Builder())
            .addInterceptor(retryInterceptor)
            .addInterceptor(userAgentInterceptor)
            .connectTimeout(20000L, TimeUnit.MILLISECONDS)
            .readTimeout(20000L, TimeUnit.MILLISECONDS)
            .writeTimeout(20000L, TimeUnit.MILLISECONDS)
            .connectionPool(new ConnectionPool(15, 5, TimeUnit.MINUTES))
            .build();

        // The Gson builder and retrofitBuilder share the full client and differ only in the
        // converter; retrofitBuilderWithClient returns strings through the user-agent client.
        gsonRetrofitBuilder = new Retrofit.Builder().baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .client(client);

        retrofitBuilder = new Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(new StringConverterFactory())
            .client(client);

        retrofitBuilderWithClient = new Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(new StringConverterFactory())
            .client(userAgentClient);
    }

    /**
     * Returns HTTP/1.1 only when the network policy value is 1, on KitKat, or when the debug
     * http1-only flag is set; otherwise HTTP/2 and SPDY/3 are offered with HTTP/1.1 last.
     */
    public static List<Protocol> getProtocols() {

        return ((NetModelPrefs.getInstance().httpProtocolPolicy.get() == 1) || Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT || DebugSettings.getInstance().isHttp1Only()) ? Util.immutableList(Protocol.HTTP_1_1)
            : Util.immutableList(Protocol.HTTP_2, Protocol.SPDY_3, Protocol.HTTP_1_1);
    }

    /**
     * Writes the whole body into memory at once, so any write error surfaces here rather than
     * while sending. contentLength is the exact byte count.
     */
    protected RequestBody bufferBody(final RequestBody body) throws IOException {
        final Buffer buffer = new Buffer();
        body.writeTo(buffer);
        return new RequestBody() {
            public MediaType contentType() {
                return body.contentType();
            }

            public long contentLength() {
                return buffer.size();
            }

            public void writeTo(BufferedSink sink) throws IOException {
                // Writes a snapshot, so the buffer is never drained and the body can be written
                // again, for example by the http fallback attempt.
                sink.write(buffer.snapshot());
            }
        };
    }

    /**
     * Wraps a body so its bytes are gzipped as they are written. The compressed size is not known
     * in advance.
     */
    protected RequestBody gzipBody(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                // -1 tells OkHttp the length is unknown; bufferBody is applied on top to get a
                // real length.
                return -1L;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                BufferedSink bufferedSink = Okio.buffer((new GzipSink(sink)));
                body.writeTo(bufferedSink);
                // Closing the gzip sink writes the gzip trailer.
                bufferedSink.close();
            }
        };
    }

    public static void setResponseCallback(ResponseCallback callback) {
        responseCallback = callback;
    }

    /**
     * Must run before any request: without a context getCommonParams returns null and
     * handleResponse and handleError report nothing.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * The filtered value is applied as the User-Agent header by networkInterceptor whenever it is
     * non-empty.
     */
    public static void setUserAgent(String ua) {
        userAgent = UrlUtils.filterHeaderValue(ua);
    }

    public static void setYoutubeEnabled(boolean enable) {
        youtubeEnabled = enable;
    }

    public static void setUrlDecorator(HttpUrlDecorator decorator) {
        urlDecorator = decorator;
    }

    public static void setUrlRewriter(HttpUrlRewriter rewriter) {
        urlRewriter = rewriter;
    }

    public static void setStaticDnsResolver(StaticDnsResolver resolver) {
        staticDnsResolver = resolver;
    }

    /**
     * A null resolver, a null result and an empty list all end in StaticDnsNotFound, which callers
     * treat as "fall back to another resolver".
     */
    private List<InetAddress> resolveStaticDns(String host) throws StaticDnsNotFound {
        if (staticDnsResolver != null) {
            List<InetAddress> list = staticDnsResolver.resolve(host);

            if (list != null && list.size() != 0) {
                return list;
            }
        }

        throw new StaticDnsNotFound("Static DNS not found for " + host);
    }

    /**
     * Returns the builder unchanged when it is null or no decorator is set; otherwise returns
     * whatever builder the decorator returns.
     */
    public static HttpUrl.Builder decorateUrl(HttpUrl.Builder builder) {
        if (builder == null) {
            return builder;
        } else if (urlDecorator == null) {
            return builder;
        } else {
            return urlDecorator.decorate(builder);
        }
    }

    public static String appendCommonParams(String url) {
        return appendCommonParams(new StringBuilder(url)).toString();
    }

    /**
     * Appends "?" when the URL has no character 63 and "&" otherwise, then the formatted common
     * parameters. Existing parameters are not checked, so a key already present appears twice.
     */
    public static StringBuilder appendCommonParams(StringBuilder url) {
        if (url.toString().indexOf(63) < 0) {
            url.append("?");
        } else {
            url.append("&");
        }
        url.append(UrlUtils.format(getCommonParams(), "UTF-8"));
        return url;
    }

    /**
     * Returns the URL unchanged for a null map. Keys are appended raw and values through
     * Uri.encode, and every pair ends with "&": "a/b" with {x: "1 2"} gives "a/b?x=1%202&", and an
     * empty map gives "a/b?".
     */
    public static String appendParams(String url, Map<String, String> paramMap) {
        if (paramMap != null) {
            Set<String> keys = paramMap.keySet();
            StringBuilder urlBuilder = new StringBuilder(url);
            int queryIndex = url.indexOf(63);
            if (queryIndex < 0) {
                urlBuilder.append("?");
            } else {
                urlBuilder.append("&");
            }
            for (String key : keys) {
                urlBuilder.append(key + "=");
                urlBuilder.append(Uri.encode(paramMap.get(key)));
                urlBuilder.append("&");
            }

            url = urlBuilder.toString();
        }
        return url;
    }

    /**
     * Builds a fresh map on each call, so values such as network type and time zone are current.
     * Returns null before init. ConcurrentHashMap rejects null values, which is why most entries
     * are added only when non-empty.
     */
    public static Map<String, String> getCommonParams() {

        if (appContext == null)
            return null;

        Map<String, String> params = new ConcurrentHashMap<>();

        Map<String, String> idMap = new ConcurrentHashMap<>();

        try {
            // The push process reads ids through DeviceIdReader; other processes, and any failure
            // in the push path, use AppLogHelper.
            if (ProcessCheck.isPush()) {
                DeviceIdReader.loadIds(appContext, idMap);
                if (Logger.isDebug()) {
                    Logger.d("PushService", "idmap = "
                        + StringUtils.mapToString(idMap));
                }
            } else {
                AppLogHelper.addExtraParams(idMap);
            }

        } catch (Exception e) {
            AppLogHelper.addExtraParams(idMap);
        }
        String iid = idMap.get("install_id");
        if (!StringUtils.isEmpty(iid)) {
            params.put("iid", iid);
        }

        String udid = idMap.get("device_id");
        if (!StringUtils.isEmpty(udid)) {
            params.put("device_id", udid);
        }

        String openUdid = idMap.get("openudid");
        // When the id source gives no openudid, the device-register provider is asked for one.
        if (StringUtils.isEmpty(openUdid)) {
            openUdid = DeviceRegisterParameterFactory.getProvider(BaseApplication.getInstance()).getOpenUdid(true);
        }

        if (!StringUtils.isEmpty(openUdid)) {
            params.put("openudid", openUdid);
        }

        String gaid = idMap.get("gaid");
        if (!TextUtils.isEmpty(gaid)) {
            params.put("gaid", gaid);
        }

        if (appContext != null) {
            String ac = NetworkUtils.getNetworkAccessType(appContext);
            if (!StringUtils.isEmpty(ac))
                params.put("ac", ac);
        }

        // The fingerprint is sent only when the setting enables it and it is non-empty.
        if (appContext != null) {
            String fp = AntiFraudFingerprint.getInstance(appContext).getFingerprint();
            if (AppSettingsManager.getInstance(appContext).isFingerprintEnabled()
                && !TextUtils.isEmpty(fp)) {
                params.put("fp", fp);
            }
        }

        // These constant keys are always present, so they are present in every URL passed through
        // addCommonParams.
        params.put("channel", "gp");
        params.put("aid", String.valueOf(1193));
        params.put("app_version", "5.8.4");
        params.put("device_platform", "android");
        params.put("device_type", Build.MODEL);
        params.put("brand", Build.MANUFACTURER);
        params.put("os", "android");
        params.put("os_api", String.valueOf(Build.VERSION.SDK_INT));

        // Keeps at most the first 10 characters of the release string. A null release makes put
        // throw, and the catch then leaves os_version out.
        try {
            String osVersion = Build.VERSION.RELEASE;
            if (osVersion != null && osVersion.length() > 10) {
                osVersion = osVersion.substring(0, 10);
            }
            params.put("os_version", osVersion);
        } catch (Exception ignored) {
        }

        String uuid = AppLog.getUdid(appContext);
        if (!NetworkServiceHelper.isEmptyOrZero(uuid)) {
            params.put("uuid", uuid);

        }

        Calendar calendar = Calendar.getInstance();
        TimeZone timeZone = calendar.getTimeZone();
        if (timeZone != null) {
            // Offset for the current instant in seconds: UTC+5:30 gives 19800000 ms, which becomes
            // "19800".
            params.put("tz_offset", String.valueOf(timeZone.getOffset(System.currentTimeMillis()) / 1000));
            params.put("tz_name", timeZone.getID());
        }

        String sysLanguage = LocaleUtils.getDeviceLanguage(appContext);
        if (!StringUtils.isEmpty(sysLanguage)) {
            params.put("sys_language", sysLanguage);
        }

        String regionCode = LocaleUtils.getDeviceCountry(appContext);

        if (!StringUtils.isEmpty(regionCode)) {
            // Locale.ROOT lower-casing gives the same result whatever the device locale's case
            // rules.
            params.put("sys_region", regionCode.toLowerCase(Locale.ROOT));
        }

        Locale curLocale = AppCore.getInstance().getAppLocale();
        String languageCode = LocaleUtils.toLanguageCode(curLocale);
        if (!StringUtils.isEmpty(languageCode))
            params.put("language", languageCode);
        String countryCode = curLocale.getCountry();
        if (!StringUtils.isEmpty(countryCode)) {
            params.put("region", countryCode.toLowerCase(Locale.ROOT));
        }
        String simRegion = LocaleUtils.getSimCountry(appContext);
        // Always present: a null SIM country becomes "" because the map cannot hold null.
        params.put("sim_region", simRegion == null ? "" : simRegion);

        String radioType = NetworkServiceHelper.getNetworkSubtypeName(appContext);
        if (!StringUtils.isEmpty(radioType)) {
            params.put("radio", radioType);
        }

        params.put("youtube", youtubeEnabled ? "1" : "0");

        params.put("original_channel", AppSettings.getInstance().getOriginalChannel());

        // Providers run last and write into the same map, so they can add keys or overwrite any
        // value set above.
        BaseApplication.settingsProvider.getAppParamsProvider().addParams(params);
        BaseApplication.settingsProvider.getExtraParamsProvider().addParams(params);

        return params;
    }

    /**
     * Reports a completed HTTP exchange, whatever its status code, to the sampler and the monitor.
     * Non-2xx responses are also sent as API errors with an HttpResponseException built from the
     * code and message.
     */
    protected static void handleResponse(String url, okhttp3.Response response, long latencyMicros, boolean isError, RequestResult result) {
        //安全保护先判空一下
        if (!StringUtils.isEmpty(url) &&
            response != null &&
            appContext != null) {
            boolean success = response.isSuccessful();

            HttpStatisticEvent event = new HttpStatisticEvent("API", url, success, result);
            try {
                // readBody leaves the body readable for the caller; a read error only leaves the
                // sampled body empty.
                event.responseBody = readBody(response);
            } catch (IOException e) {
                Logger.d("RequestContext", "", e);
            }
            event.latencyMicros = latencyMicros;
            event.responseCode = response.code();
            event.networkError = success ? null : new HttpResponseException(response.code(), response.message());
            ApiSampler.getInstance().sendSampledEvent(appContext, event);

            MonitorReporter.monitorApiSample(latencyMicros, System.currentTimeMillis(), url, "", null, response.code(), null);

            if (!success) {
                MonitorReporter.monitorApiError(latencyMicros, System.currentTimeMillis(), url, "", null, response.code(), null);
            }
            Logger.d("ApiClient", "handleResponseData, success-->" + success + "url-->" + url);
        }

    }

    /**
     * Requests the whole body into the source's buffer and decodes a clone as UTF-8. The body
     * stays unconsumed for Retrofit's converter, but a large body is held fully in memory.
     */
    public static String readBody(okhttp3.Response response) throws IOException {
        BufferedSource source = response.body().source();
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.getBuffer();
        return buffer.clone().readString(Charset.forName("UTF-8"));
    }

    /**
     * Reports a failure that produced no response, and marks the URL as failed in
     * AppSettingsManager. Nothing is reported when the URL is empty, for example when the failure
     * came before the network interceptor recorded it.
     */
    protected void handleError(String url, Exception error, long latencyMicros, RequestResult result) {

        if (StringUtils.isEmpty(url) || error == null || appContext == null) {
            return;
        }
        Logger.d("ApiClient", "handleRuntimeError, url-->" + url);
        HttpStatisticEvent event = new HttpStatisticEvent("API", url, false, result);
        event.responseBody = null;
        event.latencyMicros = latencyMicros;
        event.networkError = error;
        ApiSampler.getInstance().sendSampledEvent(appContext, event);

        // Without a response, the status sent to the monitor is an error code derived from the
        // exception.
        MonitorReporter.monitorApiSample(latencyMicros, System.currentTimeMillis(), url, "", null, NetworkServiceHelper.getErrorCode(error, null), null);

        MonitorReporter.monitorApiError(latencyMicros, System.currentTimeMillis(), url, "", null, NetworkServiceHelper.getErrorCode(error, null), null);

        AppSettingsManager.getInstance(appContext).reportFailedUrl(url);
    }

    /**
     * Runs a Retrofit call synchronously and returns the converted body, or throws
     * HttpResponseException for a non-2xx status. When parsedData is non-null, a copy of the
     * response headers is appended to it.
     */
    protected <T> T execute(Call<T> call, List<Headers> parsedData) throws Exception {
        try {
            // Fails fast before any interceptor runs, so no sampling or error report is made for
            // this case.
            if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                throw new CustomNetworkUnavailableException("Network Unavailable");
            }
            AppLogHelper.onBeforeRequest();
            Response<T> response = call.execute();
            // The callback sees every response, including unsuccessful ones, before the status is
            // checked.
            if (responseCallback != null) {
                responseCallback.onResponse(response);
            }
            if (parsedData != null) {
                parsedData.add(response.headers().newBuilder().build());
            }
            return parseResponse(call, response);
        } catch (CustomIOException e) {
            // Callers receive the underlying exception from the interceptors rather than the
            // wrapper.
            throw e.getOriginException();
        } catch(Exception e){
            Logger.d("RequestContext", "", e);
            throw e;
        }
    }

    /**
     * Returns the converted body on 2xx, which may be null. Otherwise throws with a message of
     * URL, code, the headers as indented JSON and the reason, one per line. Only the last value of
     * a repeated header name is kept.
     */
    private <T> T parseResponse(Call<T> call, Response<T> response) throws JSONException, HttpResponseException {
        if (response.isSuccessful()) {
            return response.body();
        } else {
            JSONObject header = new JSONObject();

            Headers headers = response.headers();
            if (headers != null) {
                for (String key : headers.names()) {
                    header.put(key, headers.get(key));
                }
            }
            throw new HttpResponseException(response.code(),
                call.request().url() + "\n" + response.code() + "\n" +
                    header.toString(2) + "\n" + response.message());
        }
    }

    /**
     * Throws if the text is not a JSON object, for example a top-level array.
     */
    public JsonObject parseJsonObject(String jsonData) {
        JsonElement element = jsonParser.parse(jsonData);
        return element.getAsJsonObject();
    }

    /**
     * Uses the shared Gson instance; objects that serialize to something other than a JSON object,
     * including null, make getAsJsonObject throw.
     */
    public JsonObject toJsonObject(Object object) {
        JsonElement element = GsonProvider.getGson().toJsonTree(object);
        return element.getAsJsonObject();
    }


    /**
     * Never returns null: an empty URL gives an empty map, and a parse error is logged and leaves
     * whatever was read so far. LinkedHashMap keeps query order.
     */
    private static Map<String, String> parseQueryParams(String url) {
        Map<String, String> queryParams = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(url)) {
            try {
                UrlUtils.parseQuery(url, queryParams);
            } catch (IOException ex) {
                CrashReporter.logException(ex);
            }
        }
        return queryParams;
    }

    /**
     * Merges common parameters into the builder without overriding the caller's values. A key
     * already in the URL is replaced only when its value is empty and the common value is not;
     * missing keys are appended. Example: "?device_id=&language=fr" with device_id=123 and
     * language=en ends with device_id=123 and language=fr.
     */
    public static void addCommonParams(HttpUrl.Builder builder, String url) {
        if (builder == null || TextUtils.isEmpty(url))
            return;
        final Map<String, String> commonParams = getCommonParams();
        final Map<String, String> existParams = parseQueryParams(url);
        if (commonParams != null) {
            for (Map.Entry<String, String> entry : commonParams.entrySet()) {
                final String key = entry.getKey();
                final String value = entry.getValue();
                if (StringUtils.isEmpty(key))
                    continue;
                if (existParams != null && existParams.containsKey(key)) {
                    if (TextUtils.isEmpty(existParams.get(key)) && !TextUtils.isEmpty(value)) {
                        builder.removeAllQueryParameters(key);
                        builder.addQueryParameter(key, value);
                    }
                    continue;
                } else {
                    builder.addQueryParameter(key, value);
                }
            }
        }
    }

    /**
     * Hook applied to every main-client URL before common parameters are added; the returned
     * builder replaces the original.
     */
    public interface HttpUrlRewriter {
        HttpUrl.Builder rewrite(HttpUrl.Builder builder);
    }

    /**
     * Hook applied after common parameters; its result is the URL actually sent and used for
     * cookies.
     */
    public interface HttpUrlDecorator {
        HttpUrl.Builder decorate(HttpUrl.Builder builder);
    }

    /**
     * Signals that no static addresses exist for a host, so the DNS lookup falls back instead of
     * failing.
     */
    public static class StaticDnsNotFound extends Exception {
        public StaticDnsNotFound(String message) {
            super(message);
        }
    }

    /**
     * Returning null or an empty list makes the lookup fall back to system DNS.
     */
    public interface StaticDnsResolver {
        List<InetAddress> resolve(String host);
    }

    /**
     * Wraps IOExceptions from the interceptors with the request URL. retryInterceptor retries only
     * on this type, and execute unwraps it so callers see the original exception.
     */
    protected class CustomIOException extends IOException {

        private String mUrl;
        private Exception mOriginException;

        public CustomIOException(String url, Exception originException) {
            mUrl = url;
            mOriginException = originException;
        }

        public String getUrl() {
            return mUrl;
        }

        public Exception getOriginException() {
            return mOriginException;
        }
    }

    /**
     * Set through setResponseCallback and called by execute with each response, whatever its
     * status.
     */
    public interface ResponseCallback {
        void onResponse(Response<?> response);
    }
}
