/*
 * Key-based storage: save values with an expiry, check keys, load extras.
 */
package com.ss.android.ad.splash;

public interface SplashDataStore {
    SplashAdData loadExtras(String key);

    boolean saveData(String key, String value, int expireTime);

    boolean contains(String key);
}
