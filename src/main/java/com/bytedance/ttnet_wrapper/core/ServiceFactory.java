/*
 * Static helpers: createRetrofit builds a Retrofit from a base URL, client options and converter
 * factory, and createService asks that Retrofit for an implementation of a service interface.
 */
package com.bytedance.ttnet_wrapper.core;

import com.bytedance.retrofit2.Converter;
import com.bytedance.retrofit2.Retrofit;

public class ServiceFactory {

    public ServiceFactory(ClientOptions fallbackOptions, ClientOptions defaultOptions) {

    }

    public static Retrofit createRetrofit(
            String baseUrl,
            ClientOptions clientOptions,
            Converter.Factory converterFactory) {
        return new Retrofit(baseUrl, clientOptions, converterFactory);
    }

    /**
     * Static synchronized locks the ServiceFactory class object, so concurrent createService calls
     * run one at a time.
     */
    public synchronized static <S> S createService(Retrofit retrofit, Class<S> serviceClass) {
        return retrofit.create(serviceClass);
    }
}
