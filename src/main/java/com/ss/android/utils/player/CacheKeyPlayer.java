package com.ss.android.utils.player;

/**
 * A player that caches what it plays under a key given by its owner.
 */
public interface CacheKeyPlayer {
    void setCacheKey(String cacheKey);
}
