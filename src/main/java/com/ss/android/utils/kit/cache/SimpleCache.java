/*
 * Keeps entries in a LinkedHashMap in access order; every method holds the cache's lock, which get
 * needs too because a read moves the entry to the end.
 */
package com.ss.android.utils.kit.cache;

import java.util.LinkedHashMap;
import java.util.Map;

/** A small thread-safe cache that drops the least recently used entry past its capacity. */
public class SimpleCache<K, V> {

    private final int capacity;
    private final LinkedHashMap<K, V> map;

    public SimpleCache() {
        this(32);
    }

    public SimpleCache(int capacity) {
        this.capacity = capacity;
        this.map = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                // Runs after each insertion: with capacity 2, put a, put b, get a, put c drops b.
                return size() > SimpleCache.this.capacity;
            }
        };
    }

    public synchronized V get(K key) {
        return map.get(key);
    }

    public synchronized void put(K key, V value) {
        if (key == null) {
            return;
        }
        // A null value removes the key; a null key is ignored.
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }

    public synchronized V remove(K key) {
        return map.remove(key);
    }

    public synchronized void clear() {
        map.clear();
    }

    public synchronized int size() {
        return map.size();
    }
}
