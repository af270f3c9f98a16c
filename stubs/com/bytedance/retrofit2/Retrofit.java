// Stand-in for the maker's retrofit-like network library, which no registry serves: a client for one base url. Its requests need the maker's native network engine (TTNet), which is not present, so every call fails with an IOException.
package com.bytedance.retrofit2;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class Retrofit {
    private final String mBaseUrl;
    private final Object mOptions;
    private final Converter.Factory mConverterFactory;

    public Retrofit(String baseUrl, Object options, Converter.Factory converterFactory) {
        if (baseUrl == null || baseUrl.length() == 0) {
            throw new IllegalArgumentException("baseUrl == null");
        }
        mBaseUrl = baseUrl;
        mOptions = options;
        mConverterFactory = converterFactory;
    }

    public String baseUrl() {
        return mBaseUrl;
    }

    public Object options() {
        return mOptions;
    }

    public Converter.Factory converterFactory() {
        return mConverterFactory;
    }

    /** A service whose methods return calls; Object's own methods answer as usual. */
    @SuppressWarnings("unchecked")
    public <S> S create(final Class<S> service) {
        if (!service.isInterface()) {
            throw new IllegalArgumentException("API declarations must be interfaces.");
        }
        return (S) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (method.getDeclaringClass() == Object.class) {
                    if ("equals".equals(method.getName())) {
                        return proxy == args[0];
                    } else if ("hashCode".equals(method.getName())) {
                        return System.identityHashCode(proxy);
                    }
                    return service.getName() + "@" + mBaseUrl;
                }
                if (!Call.class.isAssignableFrom(method.getReturnType())) {
                    throw new UnsupportedOperationException(method + " does not return a Call");
                }
                return new UnsentCall<Object>(mBaseUrl + " " + method.getName());
            }
        });
    }

    static final class UnsentCall<T> implements Call<T> {
        private final String mWhat;
        private boolean mExecuted;
        private volatile boolean mCanceled;

        UnsentCall(String what) {
            mWhat = what;
        }

        @Override
        public SsResponse<T> execute() throws IOException {
            synchronized (this) {
                if (mExecuted) {
                    throw new IllegalStateException("Already executed.");
                }
                mExecuted = true;
            }
            if (mCanceled) {
                throw new IOException("Canceled");
            }
            throw new IOException("TTNet is not available: " + mWhat);
        }

        /**
         * In this stub enqueue runs execute on the calling thread, so the callback's onFailure
         * comes before enqueue returns and onResponse is never called, whereas the library's
         * enqueue sends the request in the background.
         */
        @Override
        public void enqueue(Callback<T> callback) {
            try {
                execute();
            } catch (IOException e) {
                callback.onFailure(this, e);
            }
        }

        @Override
        public synchronized boolean isExecuted() {
            return mExecuted;
        }

        @Override
        public void cancel() {
            mCanceled = true;
        }

        @Override
        public boolean isCanceled() {
            return mCanceled;
        }

        @Override
        public Call<T> clone() {
            return new UnsentCall<T>(mWhat);
        }
    }
}
