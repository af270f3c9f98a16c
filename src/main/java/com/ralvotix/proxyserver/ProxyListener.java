package com.ralvotix.proxyserver;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Hears the proxy's network and cache events. Callbacks arrive through ProxyHelper.post.
 */
public interface ProxyListener {
    /**
     * One tracked request ended; ex is null on success and code is -1 when no response arrived.
     */
    void onRequestFinished(IOException ex, int code, long startTime, long endTime, String localIp,
                           String remoteIp, String originUrl, String finalUrl);

    /**
     * A 416 answer, with the request and cache details.
     */
    default void onRangeNotSatisfiable(JSONObject json) {
    }

    void onCacheInfo(String url, boolean alive, int duration, int current, int bytesLoad, int percent, String netType);

    void onLog(JSONObject json);

    void onBytesLoaded(String url, int bytesLoaded, long requestTime);
}
