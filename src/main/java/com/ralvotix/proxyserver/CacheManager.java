package com.ralvotix.proxyserver;

import android.net.Uri;

import com.ralvotix.proxyserver.cache.DiskLruCache;
import com.ralvotix.proxyserver.metadata.MetadataEntry;
import com.ralvotix.proxyserver.metadata.MetadataStore;

import java.io.File;

/**
 * Answers which address a video should be played from: the cached file once it holds the whole
 * video, otherwise the network URL.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    private volatile DiskLruCache diskCache;
    private volatile MetadataStore metadataStore;

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public void setDiskCache(DiskLruCache diskCache) {
        this.diskCache = diskCache;
    }

    public void setMetadataStore(MetadataStore metadataStore) {
        this.metadataStore = metadataStore;
    }

    public String getProxyUrl(String key, String url) {
        DiskLruCache cache = diskCache;
        MetadataStore store = metadataStore;
        if (!ProxyServer.enabled || cache == null || store == null || key == null) {
            return url;
        }
        File file = cache.getFile(key);
        MetadataEntry entry = store.get(key);
        if (file != null && entry != null && entry.contentLength > 0 && file.length() == entry.contentLength) {
            return Uri.fromFile(file).toString();
        }
        return url;
    }

    public void close() {
        diskCache = null;
        metadataStore = null;
    }
}
