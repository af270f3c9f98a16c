// Stand-in for the maker's retrofit-like network library, which no registry serves: makes TTNet clients (a(String, c, Converter.Factory)) and their services (a(Retrofit, Class)).
package com.bytedance.ttnet_wrapper.a;

import com.bytedance.retrofit2.Converter;
import com.bytedance.retrofit2.Retrofit;
import com.bytedance.ttnet_wrapper.core.ServiceFactory;

public final class d {
    private d() {
    }

    public static com.bytedance.retrofit2.c a(String baseUrl, c options, Converter.Factory converterFactory) {
        return new com.bytedance.retrofit2.c(baseUrl, options, converterFactory);
    }

    public static <S> S a(Retrofit client, Class<S> service) {
        return ServiceFactory.createService(client, service);
    }
}
