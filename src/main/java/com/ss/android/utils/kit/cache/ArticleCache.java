package com.ss.android.utils.kit.cache;

/** The cache of articles already loaded, by key: a {@link SimpleCache} of a larger size. */
public class ArticleCache<K, V> extends SimpleCache<K, V> {

    public ArticleCache() {
        super(200);
    }

    public ArticleCache(int capacity) {
        super(capacity);
    }
}
