/*
 * Loads the splash ad list that was cached on disk and hands it to a waiting caller. startLoad
 * submits the read to the IO executor and keeps the Future in a static field; awaitLoadedAd later
 * blocks on that Future for up to 5 s. SplashAdController.loadLocalAd calls awaitLoadedAd from its
 * own IO task, so startLoad must run before it or the caller gets null. The load reads the cached
 * JSON and its cache time from SplashAdPrefs and parses them into a SplashAdData, returning null
 * when splash is disabled, the cache is empty or parsing fails.
 */
package com.ss.android.ad.splash.core;

import com.ss.android.ad.splash.core.model.SplashAdData;
import com.ss.android.ad.splash.utils.Logger;
import com.ss.android.ad.splash.utils.StringUtils2;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

class LocalSplashLoader {
    private static volatile LocalSplashLoader instance;
    /**
     * Written by startLoad and read by awaitLoadedAd; being static, a second startLoad replaces
     * the Future that any later wait will see.
     */
    private static Future<SplashAdData> pendingLoad;

    /**
     * Get instance
     * @return LocalSplashLoader
     */
    public static LocalSplashLoader getInstance() {
        if (instance == null) {
            synchronized (LocalSplashLoader.class) {
                if (instance == null) {
                    instance = new LocalSplashLoader();
                }
            }
        }

        return instance;
    }

    /**
     * Get cache data asynchronously
     */
    public void startLoad() {
        Callable<SplashAdData> loadTask = new Callable<SplashAdData>() {
            @Override
            public SplashAdData call() throws Exception {
                return load();
            }

            SplashAdData load() throws Exception {
                return loadLocalAdData();
            }

        };
        pendingLoad = SplashAdRuntime.getIoExecutor().submit(loadTask);
    }

    /**
     * Get local cache ad data
     * @return SplashAdData
     */
    private SplashAdData loadLocalAdData() {
        SplashAdData localData = null;
        // When splash is disabled the cache is not read at all, so awaitLoadedAd returns null.
        if (SplashAdRuntime.isSplashDisabled()) {
            return localData;
        }

        SplashAdRuntime.onAdDataChanged();
        long loadCacheStartTime = System.currentTimeMillis();
        String localSplashJson = SplashAdPrefs.getInstance().getCachedAdJson();
        Logger.d("SplashAdSdk", "load splashAdData from local time : " +
                (System.currentTimeMillis() - loadCacheStartTime));
        // The stored cache time is passed along with the JSON, so the parsed data keeps the time
        // it was saved rather than the time it was loaded.
        localData = parseAdData(localSplashJson, SplashAdPrefs.getInstance().getCachedAdTime());

        return localData;
    }

    /**
     * Ad data analysis
     * @param localSplashJson cached ad list JSON
     * @return the parsed data, or null if it is empty or invalid
     */
    private SplashAdData parseAdData(String localSplashJson, long cachedAdTime) {
        SplashAdData splashAdData = null;
        // A null or empty cached string skips parsing and yields null.
        if (!StringUtils2.isEmpty(localSplashJson)) {
            try {
                long currentTime = System.currentTimeMillis();
                splashAdData = new com.ss.android.ad.splash.core.model.SplashAdData();
                splashAdData.parse(new JSONArray(localSplashJson), cachedAdTime);
                Logger.d("SplashAdSdk", "parseAppAd time : " + (System.currentTimeMillis() - currentTime));
            } catch (Exception e) {
                // Any parse error drops the partly filled object, so callers get either a fully
                // parsed result or null.
                splashAdData = null;
            }
        }

        return splashAdData;
    }

    /**
     * Get cached data
     * @return SplashAdData
     */
    public SplashAdData awaitLoadedAd() {
        SplashAdData result = null;
        try {
            // Add a 5s timeout for data acquisition
            result = pendingLoad.get(5000, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
