// Stand-in for the maker's common utility library, which no registry serves: the app's network client, which the app subclasses and sets with e_2.a(e_2).
package com.bytedance.common.utility;

public abstract class NetworkClient extends e_2 {
    /** Per-request options and results that a client may fill in. */
    public static class RequestContext {
        public int timeout_connect;
        public int timeout_read;
        public int timeout_write;
        public Object extraInfo;
    }

    public static void setDefault(NetworkClient client) {
        e_2.a(client);
    }

    public static e_2 getDefault() {
        return e_2.a();
    }
}
