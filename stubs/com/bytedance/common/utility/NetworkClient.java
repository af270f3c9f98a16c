// Stand-in for the maker's common utility library, which no registry serves: the app's network client, which the app subclasses and sets with setDefault.
package com.bytedance.common.utility;

import android.util.Pair;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public abstract class NetworkClient {
    private static volatile NetworkClient sDefault;

    /** Per-request options and results that a client may fill in. */
    public static class RequestContext {
        public int timeout_connect;
        public int timeout_read;
        public int timeout_write;
        public Object extraInfo;
    }

    public static void setDefault(NetworkClient client) {
        sDefault = client;
    }

    /** The client set with setDefault; until one is set, every request fails. */
    public static NetworkClient getDefault() {
        NetworkClient client = sDefault;
        return client != null ? client : Unset.INSTANCE;
    }

    public abstract String get(String url, Map<String, String> params, RequestContext context) throws Exception;

    public abstract String post(String url, List<Pair<String, String>> params, Map<String, String> headers, RequestContext context) throws Exception;

    public abstract String post(String url, byte[] data, Map<String, String> headers, RequestContext context) throws Exception;

    public String get(String url) throws Exception {
        return get(url, null, null);
    }

    private static final class Unset extends NetworkClient {
        static final Unset INSTANCE = new Unset();

        @Override
        public String get(String url, Map<String, String> params, RequestContext context) throws Exception {
            throw new IOException("no network client is set");
        }

        @Override
        public String post(String url, List<Pair<String, String>> params, Map<String, String> headers, RequestContext context) throws Exception {
            throw new IOException("no network client is set");
        }

        @Override
        public String post(String url, byte[] data, Map<String, String> headers, RequestContext context) throws Exception {
            throw new IOException("no network client is set");
        }
    }
}
