// Stand-in for the maker's retrofit-like network library, which no registry serves: its Gson converter factory.
package com.bytedance.frameworks.baselib.network.http.a.a.a;

import com.bytedance.retrofit2.Converter;
import com.google.gson.Gson;

import java.io.IOException;
import java.lang.reflect.Type;

public final class GsonConverterFactory extends Converter.Factory {
    private final Gson mGson;

    private GsonConverterFactory(Gson gson) {
        mGson = gson;
    }

    public static GsonConverterFactory create() {
        return new GsonConverterFactory(new Gson());
    }

    @Override
    public Converter<String, ?> responseBodyConverter(final Type type) {
        return new Converter<String, Object>() {
            @Override
            public Object convert(String value) throws IOException {
                try {
                    return mGson.fromJson(value, type);
                } catch (RuntimeException e) {
                    throw new IOException(e);
                }
            }
        };
    }
}
