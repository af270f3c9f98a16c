package com.ralvotix.proxyserver.metadata;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvotix.proxyserver.cache.DiskLruCache;

import org.json.JSONObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Content type and length of each cached resource, kept in preferences under the cache's hashed
 * key, so sync can compare them with the cache's own names.
 */
public class MetadataStore {
    private static volatile MetadataStore instance;

    private final SharedPreferences prefs;

    private MetadataStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("proxy_metadata", Context.MODE_PRIVATE);
    }

    public static MetadataStore getInstance(Context context) {
        if (instance == null) {
            synchronized (MetadataStore.class) {
                if (instance == null) {
                    instance = new MetadataStore(context);
                }
            }
        }
        return instance;
    }

    public MetadataEntry get(String key) {
        String raw = prefs.getString(DiskLruCache.hashKey(key), null);
        if (raw == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(raw);
            return new MetadataEntry(key, obj.optString("type", null), obj.optLong("length", -1));
        } catch (Exception e) {
            return null;
        }
    }

    public void put(MetadataEntry entry) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("type", entry.contentType);
            obj.put("length", entry.contentLength);
            prefs.edit().putString(DiskLruCache.hashKey(entry.key), obj.toString()).apply();
        } catch (Exception e) {
            // an entry that cannot be written is simply not kept
        }
    }

    /**
     * Drops the entries whose hashed key is no longer in the cache.
     */
    public void sync(Set<String> hashKeys) {
        Map<String, ?> all = prefs.getAll();
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : new HashSet<>(all.keySet())) {
            if (!hashKeys.contains(key)) {
                editor.remove(key);
            }
        }
        editor.apply();
    }

    public void close() {
        synchronized (MetadataStore.class) {
            instance = null;
        }
    }
}
