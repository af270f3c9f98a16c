/*
 * Supplies the Retrofit instances for the retrofitCall path, one per base URL, all sharing a
 * single OkHttpClient. That client chains the retry, network and fallback interceptors inherited
 * from BaseApiClient, followed by one that tags every request. It also uses the inherited dns and
 * protocols. Instances are cached in a map that only the synchronized resolveStaticDns touches,
 * and the singleton comes from ClientHolder.
 */
package com.ss.android.wenda.network;

import android.text.TextUtils;

import com.ss.android.framework.retrofit.BaseApiClient;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * wenda的client类
 */

public class WendaApiClient extends BaseApiClient{

    /**
     * Keyed by the exact base URL string, so URLs that differ only in spelling get separate
     * instances.
     */
    private Map<String, Retrofit> retrofits;

    private WendaApiClient() {
        retrofits = new HashMap<>();
    }

    public static WendaApiClient getInstance() {
        return ClientHolder.instance;
    }

    /**
     * Declared above httpClient so that it is already set when httpClient's initializer adds it.
     * Reordering the two fields would hand null to addInterceptor.
     */
    private Interceptor wdVersionInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {

            Request request = chain.request();
            // addQueryParameter appends rather than replaces, so a URL that already has wd_version
            // gets a second copy.
            HttpUrl url = request.url().newBuilder().addQueryParameter("wd_version", "1").build();

            return chain.proceed(request.newBuilder().url(url).build());
        }
    };

    /**
     * Connect, read and write timeouts are 20 seconds each. The pool keeps up to 15 idle
     * connections for 5 minutes.
     */
    protected OkHttpClient httpClient = new OkHttpClient.Builder()
            .addInterceptor(retryInterceptor)
            .addInterceptor(networkInterceptor)
            .addInterceptor(fallbackInterceptor)
            .addInterceptor(wdVersionInterceptor)
            .protocols(getProtocols())
            .connectTimeout(20 * 1000, TimeUnit.MILLISECONDS)
            .readTimeout(20 * 1000, TimeUnit.MILLISECONDS)
            .writeTimeout(20 * 1000, TimeUnit.MILLISECONDS)
            //自定义最大连接
            .connectionPool(new ConnectionPool(15, 5, TimeUnit.MINUTES))
            .dns(dns)
            .build();


    /**
     * Looks up or builds the cached Retrofit for baseUrl, and returns null for an empty URL.
     * Synchronization keeps two threads from building separate instances for one URL.
     */
    public synchronized Retrofit resolveStaticDns(String baseUrl) {
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }

        Retrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            retrofit = new Retrofit
                    .Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .client(httpClient)
                    .build();
            retrofits.put(baseUrl, retrofit);
        }
        return retrofit;
    }

    public static class ClientHolder {
        static WendaApiClient instance = new WendaApiClient();
    }

}
