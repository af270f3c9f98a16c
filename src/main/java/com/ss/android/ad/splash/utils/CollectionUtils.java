/*
 * Null-safe emptiness check for collections, where null counts as empty.
 */
package com.ss.android.ad.splash.utils;

import java.util.Collection;

public class CollectionUtils {
    private CollectionUtils() {
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
