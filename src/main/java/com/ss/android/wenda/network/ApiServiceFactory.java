package com.ss.android.wenda.network;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 创建service
 */

public class ApiServiceFactory {

    /**
     * One TTNet client per base URL, never removed; the synchronized static methods guard this
     * HashMap.
     */
    private static HashMap<String, com.bytedance.retrofit2.c> clientCache = new HashMap<>();

    /**
     * baseUrl must be non-empty, because resolveStaticDns returns null for an empty one.
     */
    public static synchronized <S> S createService(String baseUrl, Class<S> serviceClass) {
        return WendaApiClient.getInstance().resolveStaticDns(baseUrl).create(serviceClass);
    }

    /**
     * 创建TTNet的service
     */
    public static synchronized <S> S createTtnetService(String baseUrl, Class<S> serviceClass) {
        return com.bytedance.ttnet_wrapper.a.d.a(getOrCreateTtnetClient(baseUrl), serviceClass);
    }

    /**
     * An empty baseUrl yields null instead of a client.
     */
    private static synchronized com.bytedance.retrofit2.c getOrCreateTtnetClient(String baseUrl) {
        if (TextUtils.isEmpty(baseUrl)) {
            return null;
        }

        com.bytedance.retrofit2.c client = clientCache.get(baseUrl);
        if (client == null) {
            client = com.bytedance.ttnet_wrapper.a.d.a(baseUrl, new WendaTtnetConfig(),
                    com.bytedance.frameworks.baselib.network.http.a.a.a.a_2.a());
            clientCache.put(baseUrl, client);
        }
        return client;
    }
}
