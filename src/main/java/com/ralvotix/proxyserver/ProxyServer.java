/*
 * Builds one shared HTTP/1.1 OkHttpClient with 10-second timeouts and an optional in-memory DNS
 * cache, and reports each request's outcome to a ProxyListener. Reports pass through three stages.
 * The application interceptor tags the request with an id and stores a RequestModel in
 * pendingRequests. The network interceptor then records the socket IPs, final URL and User-Agent.
 * Finally, the application interceptor removes the model and posts the report, adding cache and
 * metadata details on a 416. init wires the disk cache and metadata store into CacheManager and
 * Preloader, and release unwires and closes them.
 */
package com.ralvotix.proxyserver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Pair;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.json.JSONObject;

import com.ralvotix.proxyserver.cache.DiskLruCache;
import com.ralvotix.proxyserver.metadata.MetadataEntry;
import com.ralvotix.proxyserver.metadata.MetadataStore;
import com.ralvotix.proxyserver.util.DeviceUtils;
import com.ralvotix.proxyserver.util.ProxyHelper;

public class ProxyServer {

    /**
     * Package-private and volatile; the interceptor reads it once per request, so that request
     * uses the same listener from start to finish even if setListener runs meanwhile.
     */
    static volatile ProxyListener listener;

    /**
     * Only the application context is ever stored here; init swaps the caller's context for it.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile Context appContext;

    /**
     * Both stay null until init and return to null on release; readers copy them to locals before
     * use because either can be cleared at any time.
     */
    private static volatile DiskLruCache diskCache;
    private static volatile MetadataStore metadataStore;
    private static OkHttpClient httpClient;

    /**
     * Lifetime of a cached DNS answer in elapsed-realtime milliseconds; zero or a negative value
     * turns the DNS cache off entirely.
     */
    private static volatile long dnsCacheTimeMs = 0;
    /**
     * Last non-empty local IP found for any connection, reused when a socket reports no usable
     * local address.
     */
    private static volatile String localIp;
    /**
     * Only read and written inside the synchronized nextRequestId, which keeps ids unique across
     * threads.
     */
    private static long requestCounter = 0;
    /**
     * Maps a request id to its RequestModel. An entry lives from the start of the application
     * interceptor to its finally block, so the network interceptor can find it while the call is
     * in flight.
     */
    private static final Map<Long, RequestModel> pendingRequests = new ConcurrentHashMap<>();

    public static volatile boolean enabled = true;

    public static void setListener(ProxyListener l) {
        listener = l;
    }

    /**
     * 生成请求id，同步，防止id重复
     */
    private static synchronized long nextRequestId() {
        // Ids start at 1 and never reach 0. For example, with the counter at Long.MAX_VALUE - 1
        // the call returns MAX_VALUE, and the next call wraps to 1.
        if (requestCounter < Long.MAX_VALUE) {
            return ++requestCounter;
        } else {
            return (requestCounter = 1);
        }
    }

    /**
     * 同步保证线程安全
     */
    static synchronized OkHttpClient getHttpClient() {
        // Lazy, synchronized creation means every caller shares one client, its connection pool
        // and its DNS map. Later calls return the same instance.
        if (httpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.protocols(Collections.singletonList(Protocol.HTTP_1_1));
            builder.connectTimeout(10_000L, TimeUnit.MILLISECONDS)
                    .readTimeout(10_000L, TimeUnit.MILLISECONDS)
                    .writeTimeout(10_000L, TimeUnit.MILLISECONDS);
            builder.dns(new Dns() {
                // Host maps to its resolved addresses plus the elapsed-realtime time they were
                // stored. Entries are only replaced, never removed.
                private final Map<String, Pair<List<InetAddress>, Long>> dnsCache = new ConcurrentHashMap<>();

                @Override
                public List<InetAddress> lookup(String host) throws UnknownHostException {
                    SystemClock.elapsedRealtime();
                    long expire = dnsCacheTimeMs;
                    // dnsCacheTimeMs大于0时才缓存DNS结果
                    boolean valid = expire > 0;
                    if (valid) {
                        Pair<List<InetAddress>, Long> cacheSet = dnsCache.get(host);
                        if (cacheSet != null && cacheSet.first != null
                                && SystemClock.elapsedRealtime() - cacheSet.second < expire) {
                            return cacheSet.first;
                        }
                    }
                    // Any UnknownHostException from the system resolver propagates unchanged, and
                    // nothing is cached for that host.
                    List<InetAddress> ips = Dns.SYSTEM.lookup(host);
                    if (valid && ips != null) {
                        dnsCache.put(host, Pair.create(ips, SystemClock.elapsedRealtime()));
                    }
                    return ips;
                }
            });
            builder.interceptors().add(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request originRequest = chain.request();
                    ProxyListener listenerRef = listener;
                    Request.Builder newBuilder = originRequest.newBuilder();
                    String encoding = originRequest.header("Accept-Encoding");
                    // Only added when the caller set no encoding. Because this runs before
                    // OkHttp's own bridge step, OkHttp will not request and silently unzip gzip,
                    // and bytes arrive as the server encodes them.
                    if (TextUtils.isEmpty(encoding)) {
                        newBuilder.header("Accept-Encoding", "identity");
                    }
                    // Tracking costs an id and a map entry, so it happens only when a listener is
                    // present.
                    if (listenerRef != null) {
                        long requestId = nextRequestId();
                        RequestModel requestInfo = new RequestModel();
                        requestInfo.originUrl = originRequest.url().toString();
                        newBuilder.tag(requestId);
                        pendingRequests.put(requestId, requestInfo);
                    }
                    Request finalRequest = newBuilder.build();
                    IOException exception = null;
                    long startTime = System.currentTimeMillis(), endTime;
                    Response response = null;
                    try {
                        response = chain.proceed(finalRequest);
                    } catch (IOException ex) {
                        exception = ex;
                        // The failure is rethrown to the caller after being recorded. The finally
                        // block then reports it with code -1, since response stays null.
                        throw ex;
                    } finally {
                        endTime = System.currentTimeMillis();
                        Object requestTag = finalRequest.tag();
                        // Runs on success and on failure, so each id is removed exactly once and
                        // pendingRequests does not grow. It only finds the entry if tag() returns
                        // the same Long id stored above.
                        RequestModel requestInfo = requestTag == null ? null : pendingRequests.remove(requestTag);
                        if (requestInfo != null && listenerRef != null) {
                            // -1 signals that no response was received, that is, the call threw.
                            int code = response == null ? -1 : response.code();
                            JSONObject json = null;
                            // 416时附带请求详情一并上报
                            if (code == 416) {
                                try {
                                    json = new JSONObject();
                                    json.put("Range", finalRequest.header("Range"));
                                    json.put("Vpwp-Type", finalRequest.header("Vpwp-Type"));
                                    json.put("Origin-Url", requestInfo.originUrl);
                                    json.put("Final-Url", requestInfo.finalUrl);
                                    json.put("User-Agent", requestInfo.userAgent);
                                    json.put("Vpwp-Mp-Range", finalRequest.header("Vpwp-Mp-Range"));
                                    json.put("Content-Range", response.header("Content-Range"));
                                    String vpwpKey = finalRequest.header("Vpwp-Key");
                                    if (!TextUtils.isEmpty(vpwpKey)) {
                                        json.put("Vpwp-Key", vpwpKey);
                                        boolean fileValid = false;
                                        DiskLruCache cache = diskCache;
                                        if (cache != null) {
                                            File file = cache.getFile(vpwpKey);
                                            if (file != null) {
                                                json.put("Cache-Length", file.length());
                                                fileValid = true;
                                            }
                                        }
                                        // -1 marks that no cached file exists for the key, or that
                                        // no cache was wired.
                                        if (!fileValid) {
                                            json.put("Cache-Length", -1);
                                        }
                                        boolean metaValid = false;
                                        MetadataStore metaStore = metadataStore;
                                        if (metaStore != null) {
                                            MetadataEntry metadata = metaStore.get(vpwpKey);
                                            if (metadata != null) {
                                                json.put("Content-Type", metadata.contentType);
                                                json.put("Content-Length", metadata.contentLength);
                                                metaValid = true;
                                            }
                                        }
                                        // Content-Type is written only when metadata exists, while
                                        // Content-Length always appears, using -1 when metadata is
                                        // missing.
                                        if (!metaValid) {
                                            json.put("Content-Length", -1);
                                        }
                                    }
                                } catch (Throwable ignored) {
                                }
                            }
                            // Effectively final copies so the anonymous Runnable can capture them.
                            JSONObject finalJson = json;
                            IOException ex = exception;
                            // Both listener calls go through ProxyHelper.post as one runnable.
                            // onRangeNotSatisfiable, when present, always comes before
                            // onRequestFinished.
                            ProxyHelper.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (finalJson != null) {
                                        listenerRef.onRangeNotSatisfiable(finalJson);
                                    }
                                    // localIp, remoteIp and finalUrl stay null when no network
                                    // attempt reached the finally block below, for example when
                                    // DNS or connecting failed.
                                    listenerRef.onRequestFinished(ex, code, startTime, endTime,
                                            requestInfo.localIp, requestInfo.remoteIp,
                                            requestInfo.originUrl, requestInfo.finalUrl);
                                }
                            });
                        }
                    }
                    return response;
                }
            });
            // Network interceptors run inside the application interceptor's proceed call. This one
            // therefore runs after the id is put into pendingRequests and before it is removed.
            builder.networkInterceptors().add(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request req = chain.request();
                    Request.Builder newBuilder = req.newBuilder();
                    String userAgent = req.header("User-Agent");
                    // An existing agent is kept and the helper's agent is appended. For example,
                    // "Foo/1" becomes "Foo/1 " followed by the helper value; an empty header
                    // becomes just the helper value.
                    if (TextUtils.isEmpty(userAgent)) {
                        userAgent = ProxyHelper.getUserAgent();
                    } else {
                        userAgent += " " + ProxyHelper.getUserAgent();
                    }
                    newBuilder.header("User-Agent", userAgent);
                    req = newBuilder.build();
                    try {
                        return chain.proceed(req);
                    } finally {
                        // 记录本次连接的本地与远端IP
                        Object reqTag = req.tag();
                        // Looks up the id tag set by the application interceptor, which is copied
                        // forward by newBuilder. Requests made without a listener carry no tag and
                        // are skipped.
                        RequestModel requestInfo = reqTag == null ? null : pendingRequests.get(reqTag);
                        if (requestInfo != null) {
                            Connection connection = chain.connection();
                            // A null connection yields a null socket, so the block below,
                            // including connection.route(), only runs with a real connection.
                            Socket socket = connection == null ? null : connection.socket();
                            if (socket != null) {
                                String localIp = null, remoteIp = null;
                                InetAddress localAddress = socket.getLocalAddress();
                                if (localAddress != null && !localAddress.isAnyLocalAddress()) {
                                    localIp = localAddress.getHostAddress();
                                }
                                InetAddress remoteAddress = socket.getInetAddress();
                                if (remoteAddress != null) {
                                    remoteIp = remoteAddress.getHostAddress();
                                }
                                // Fallback order: the socket's address, then the last IP
                                // remembered by any request, then DeviceUtils.
                                if (TextUtils.isEmpty(localIp)) {
                                    localIp = ProxyServer.localIp;
                                    if (TextUtils.isEmpty(localIp)) {
                                        localIp = DeviceUtils.getLocalIp(appContext);
                                    }
                                }
                                // Remembers any found address so later requests can skip the
                                // DeviceUtils lookup.
                                if (!TextUtils.isEmpty(localIp)) {
                                    ProxyServer.localIp = localIp;
                                }
                                // When the socket gives no peer address, the route's target socket
                                // address is used instead.
                                if (TextUtils.isEmpty(remoteIp)) {
                                    Route route = connection.route();
                                    InetSocketAddress inetAddress = route == null ? null : route.socketAddress();
                                    InetAddress address = inetAddress == null ? null : inetAddress.getAddress();
                                    if (address != null) {
                                        remoteIp = address.getHostAddress();
                                    }
                                }
                                // The finally block runs for each network attempt that reaches it
                                // with the tag, so a later attempt overwrites these fields and the
                                // last one wins.
                                requestInfo.localIp = localIp;
                                requestInfo.remoteIp = remoteIp;
                                requestInfo.finalUrl = req.url().toString();
                                requestInfo.userAgent = userAgent;
                            }
                        }
                    }
                }
            });
            // Built once; later changes to dnsCacheTimeMs still apply because the Dns object reads
            // the volatile field on each lookup.
            httpClient = builder.build();
        }
        return httpClient;
    }

    public static void init(DiskLruCache cache, Context context) {
        // Both arguments are required on every call, even when the cache is already wired and
        // would be ignored.
        if (cache == null || context == null) {
            throw new IllegalArgumentException("DiskLruCache and Context can't be null !!!");
        }
        appContext = context.getApplicationContext();
        // Cache and metadata wiring happens only when no cache is wired, that is on the first call
        // or after release(). Otherwise later cache arguments are ignored.
        if (diskCache == null) {
            diskCache = cache;
            metadataStore = MetadataStore.getInstance(context);
            // Only batch key updates reach the metadata store; single-key updates are ignored.
            diskCache.setCacheListener(new DiskLruCache.CacheListener() {
                @Override
                public void onKeyUpdated(String hashKey) {

                }

                @Override
                public void onKeysUpdated(Set<String> hashKeys) {
                    // Read at callback time, so after release nulls the field, later batches skip
                    // syncing.
                    MetadataStore store = metadataStore;
                    if (store != null) {
                        store.sync(hashKeys);
                    }
                }
            });
            // CacheManager and Preloader receive the same cache and store instances that the 416
            // report reads.
            CacheManager cacheManager = CacheManager.getInstance();
            cacheManager.setDiskCache(diskCache);
            cacheManager.setMetadataStore(metadataStore);
            Preloader preloader = Preloader.getInstance();
            preloader.setDiskCache(diskCache);
            preloader.setMetadataStore(metadataStore);
        }
    }

    /**
     * 清理资源
     */
    public static void release() {
        // The current instances are captured before the fields are cleared. New requests and a
        // later init see null at once, while the old objects can still be closed.
        final DiskLruCache cache = diskCache;
        final MetadataStore store = metadataStore;
        diskCache = null;
        metadataStore = null;
        // Closing goes through ProxyHelper.execute in a fixed order: Preloader, CacheManager, then
        // the store, and finally the disk cache.
        ProxyHelper.execute(new Runnable() {
            @Override
            public void run() {
                Preloader.getInstance().close();
                CacheManager.getInstance().close();
                if (store != null) {
                    store.close();
                }
                if (cache != null) {
                    cache.close();
                }
            }
        });
    }

    /**
     * Per-request report data. originUrl is set at the application level, and the remaining fields
     * are filled by the network interceptor once a connection exists.
     */
    private static final class RequestModel {

        String originUrl;
        String finalUrl;

        String localIp;
        String remoteIp;
        String userAgent;

        /**
         * Null fields are printed as the text null inside the quotes.
         */
        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("RequestModel{");
            sb.append("originUrl='").append(originUrl).append('\'');
            sb.append(", finalUrl='").append(finalUrl).append('\'');
            sb.append(", localIp='").append(localIp).append('\'');
            sb.append(", remoteIp='").append(remoteIp).append('\'');
            sb.append(", userAgent='").append(userAgent).append('\'');
            sb.append('}');
            return sb.toString();
        }

    }

}
