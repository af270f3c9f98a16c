package com.ralvotix.proxyserver;

import android.text.TextUtils;

import com.ralvotix.proxyserver.cache.DiskLruCache;
import com.ralvotix.proxyserver.metadata.MetadataEntry;
import com.ralvotix.proxyserver.metadata.MetadataStore;
import com.ralvotix.proxyserver.util.ProxyHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads the first bytes of videos into the disk cache ahead of playback, one at a time on
 * the proxy thread.
 */
public class Preloader {
    private static final Preloader INSTANCE = new Preloader();

    private volatile DiskLruCache diskCache;
    private volatile MetadataStore metadataStore;
    private final List<Call> runningCalls = new ArrayList<>();
    private volatile int generation;

    public static Preloader getInstance() {
        return INSTANCE;
    }

    public void setDiskCache(DiskLruCache diskCache) {
        this.diskCache = diskCache;
    }

    public void setMetadataStore(MetadataStore metadataStore) {
        this.metadataStore = metadataStore;
    }

    /**
     * Caches the first size bytes of url under key, unless that much is cached already.
     */
    public void preload(final int size, final String key, final String url) {
        if (size <= 0 || TextUtils.isEmpty(key) || TextUtils.isEmpty(url) || !ProxyServer.enabled) {
            return;
        }
        final int startGeneration = generation;
        ProxyHelper.execute(new Runnable() {
            @Override
            public void run() {
                if (startGeneration == generation) {
                    download(size, key, url);
                }
            }
        });
    }

    private void download(int size, String key, String url) {
        DiskLruCache cache = diskCache;
        if (cache == null) {
            return;
        }
        File cached = cache.getFile(key);
        if (cached != null && cached.length() >= size) {
            return;
        }
        Request request = new Request.Builder().url(url).header("Range", "bytes=0-" + (size - 1)).build();
        Call call = ProxyServer.getHttpClient().newCall(request);
        synchronized (runningCalls) {
            runningCalls.add(call);
        }
        long start = System.currentTimeMillis();
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return;
            }
            File target = cache.getWritableFile(key);
            if (target == null) {
                return;
            }
            long written = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int read;
                while (written < size && (read = in.read(buffer, 0, (int) Math.min(buffer.length, size - written))) != -1) {
                    out.write(buffer, 0, read);
                    written += read;
                }
            }
            cache.commit(key);
            MetadataStore store = metadataStore;
            if (store != null) {
                store.put(new MetadataEntry(key, response.header("Content-Type"), totalLength(response)));
            }
            ProxyListener l = ProxyServer.listener;
            if (l != null && written > 0) {
                l.onBytesLoaded(url, (int) written, System.currentTimeMillis() - start);
            }
        } catch (Exception e) {
            // a failed preload leaves whatever was cached before
        } finally {
            synchronized (runningCalls) {
                runningCalls.remove(call);
            }
        }
    }

    /**
     * The full length of the resource: the total of Content-Range, else Content-Length, else -1.
     */
    private static long totalLength(Response response) {
        String range = response.header("Content-Range");
        if (range != null) {
            int slash = range.lastIndexOf('/');
            if (slash >= 0) {
                try {
                    return Long.parseLong(range.substring(slash + 1).trim());
                } catch (NumberFormatException e) {
                    return -1;
                }
            }
        }
        ResponseBody body = response.body();
        return body != null ? body.contentLength() : -1;
    }

    public long getCachedSize(String key) {
        DiskLruCache cache = diskCache;
        File file = cache == null ? null : cache.getFile(key);
        return file == null ? 0 : file.length();
    }

    public long getTotalSize(String key) {
        MetadataStore store = metadataStore;
        MetadataEntry entry = store == null ? null : store.get(key);
        return entry == null || entry.contentLength < 0 ? 0 : entry.contentLength;
    }

    /**
     * Drops the queued preloads and cancels the running one.
     */
    public void cancelAll() {
        generation++;
        synchronized (runningCalls) {
            for (Call call : runningCalls) {
                call.cancel();
            }
            runningCalls.clear();
        }
    }

    public void close() {
        cancelAll();
        diskCache = null;
        metadataStore = null;
    }
}
