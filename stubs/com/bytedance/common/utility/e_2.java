// Stand-in for the maker's common utility library, which no registry serves: the holder of the app's network client, called by short names (a(e_2) sets it, a() gets it, a(String) gets a url, a(String, byte[], Map, RequestContext) posts bytes).
package com.bytedance.common.utility;

import android.util.Pair;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public abstract class e_2 {
    private static volatile e_2 sDefault;

    public static void a(e_2 client) {
        sDefault = client;
    }

    /** The client set with a(e_2); until one is set, every request fails. */
    public static e_2 a() {
        e_2 client = sDefault;
        return client != null ? client : Unset.INSTANCE;
    }

    public abstract String get(String url, Map<String, String> params, NetworkClient.RequestContext context) throws Exception;

    public abstract String post(String url, List<Pair<String, String>> params, Map<String, String> headers, NetworkClient.RequestContext context) throws Exception;

    public abstract String post(String url, byte[] data, Map<String, String> headers, NetworkClient.RequestContext context) throws Exception;

    public String a(String url) throws Exception {
        return get(url, null, null);
    }

    public String a(String url, byte[] data, Map<String, String> headers, NetworkClient.RequestContext context) throws Exception {
        return post(url, data, headers, context);
    }

    private static final class Unset extends e_2 {
        static final Unset INSTANCE = new Unset();

        @Override
        public String get(String url, Map<String, String> params, NetworkClient.RequestContext context) throws Exception {
            throw new IOException("no network client is set");
        }

        @Override
        public String post(String url, List<Pair<String, String>> params, Map<String, String> headers, NetworkClient.RequestContext context) throws Exception {
            throw new IOException("no network client is set");
        }

        @Override
        public String post(String url, byte[] data, Map<String, String> headers, NetworkClient.RequestContext context) throws Exception {
            throw new IOException("no network client is set");
        }
    }
}
