/*
 * Builds typed service proxies for a base URL on either HTTP stack. createService goes through
 * WendaApiClient's per-URL Retrofit cache. createTtnetService keeps its own per-URL cache of
 * clients, each built once with WendaTtnetConfig and a Gson converter. All methods are
 * synchronized on the class, so concurrent callers share one client per base URL.
 */
package com.ss.android.wenda.network;

import android.text.TextUtils;

import com.bytedance.retrofit2.Retrofit;
import com.bytedance.ttnet_wrapper.core.ServiceFactory;

import java.util.HashMap;

/**
 * 创建service
 */

public class ApiServiceFactory {

    private static HashMap<String, Retrofit> clientCache = new HashMap<>();

    public static synchronized <S> S createService(String baseUrl, Class<S> serviceClass) {
        return WendaApiClient.getInstance().resolveStaticDns(baseUrl).create(serviceClass);
    }

    /**
     * 创建TTNet的service
     */
    public static synchronized <S> S createTtnetService(String baseUrl, Class<S> serviceClass) {
        return ServiceFactory.createService(getOrCreateTtnetClient(baseUrl), serviceClass);
    }

    private static synchronized Retrofit getOrCreateTtnetClient(String baseUrl) {
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }

        Retrofit client = clientCache.get(baseUrl);
        if (client == null) {
            client = ServiceFactory.createRetrofit(baseUrl, new WendaTtnetConfig(),
                    com.bytedance.frameworks.baselib.network.http.a.a.a.GsonConverterFactory.create());
            clientCache.put(baseUrl, client);
        }
        return client;
    }
}
