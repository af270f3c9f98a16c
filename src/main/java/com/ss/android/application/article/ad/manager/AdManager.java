/*
 * Singleton that configures the library-level AdManager and persists the remote ad provider
 * configs into the "ad_config" SharedPreferences. loadFromAppSetting initializes the library from
 * the remote config and saves the configs in the background. loadAds restores saved configs,
 * initializes the library with them and may preload feed ads. The saved data carries version_code
 * 2, and older or unmarked data is ignored. Preload results are reported as AdRequest events, and
 * BaseAd instances are cached by string key.
 */
package com.ss.android.application.article.ad.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.ss.android.ad.AdConfig;
import com.ss.android.ad.AdManager.PreloadListener;
import com.ss.android.application.app.core.RemoteConfig;
import com.ss.android.application.app.event.ArticleEvents.AdRequest;
import com.ss.android.application.app.image.ImageCacheManager;
import com.ss.android.application.article.ad.AdConfigs;
import com.ss.android.application.article.ad.ArticleAdContextProvider;
import com.ss.android.application.article.ad.inhouse.BaseAd;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.setting.DebugSettings;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.network.threadpool.BackgroundTask;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.cache.SimpleCache;
import com.ss.android.utils.kit.file.FileUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class AdManager implements PreloadListener {
    private static final String TAG = AdManager.class.getSimpleName();

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile AdManager instance;

    public SimpleCache<String, BaseAd> cache = new SimpleCache<>();

    /**
     * Holds the application context, so the singleton does not keep an Activity alive.
     */
    private static Context appContext;

    /**
     * Wires the library manager: it sets the context provider, sets caching from the debug
     * setting, registers this object as the preload listener, and calls the static setEnabled with
     * false.
     */
    private AdManager(Context context) {
        appContext = context.getApplicationContext();
        com.ss.android.ad.AdManager.getInstance(context).setContextProvider(new ArticleAdContextProvider());
        com.ss.android.ad.AdManager.getInstance(context).setCacheEnabled(DebugSettings.getInstance().isAdPriorityEnable());
        com.ss.android.ad.AdManager.getInstance(context).setPreloadListener(this);
        com.ss.android.ad.AdManager.setEnabled(false);
    }

    /**
     * Only the first call's context is used. Later calls ignore the argument.
     */
    public static AdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager(context);
                }
            }
        }
        return instance;
    }

    private SharedPreferences getPrefs() {
        return appContext.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
    }

    public void loadFromAppSetting(RemoteConfig remoteConfig) {
        Logger.d(TAG, "fromAppSetting");
        if (remoteConfig.mAdConfig != null) {
            onAdsLoaded(remoteConfig.mAdConfig);
            com.ss.android.ad.AdManager.getInstance(appContext).initConfig(remoteConfig.mAdConfig);
            // The background task iterates a copy, not the list held by remoteConfig.
            saveAds(new ArrayList<>(remoteConfig.mAdConfig));
        }
    }

    private void saveAds(final List<AdConfig> ads) {
        BackgroundTask.execute(new Runnable() {
            @Override
            public void run() {
                SharedPreferences.Editor editor = getPrefs().edit();
                // Clearing first removes providers that are no longer in the config. Only configs
                // with preload slots are stored, each under its providerId as the key.
                editor.clear();
                try {
                    for (AdConfig entity : ads) {
                        if (entity.hasPreloadSlots()) {
                            String content = GsonProvider.getGson().toJson(entity, AdConfig.class);
                            editor.putString(String.valueOf(entity.providerId), content);
                        }
                    }
                    // readCachedAds rejects data without this marker. If an entry throws, the
                    // marker is skipped, but the cleared state is still applied, so the next load
                    // treats the data as outdated.
                    editor.putInt("version_code", 2);
                } catch (Throwable t) {
                    // ignore
                }
                editor.apply();
            }
        });
    }

    private void onAdsLoaded(List<AdConfig> ads) {
    }

    public void loadAds() {
        Logger.d(TAG, "initData");
        // readCachedAds runs when the posted task runs, so the preferences are read on the
        // handler's thread. subscribeOn moves only the per-key parsing onto the pool scheduler.
        ThreadPools.getHandler().post(new Runnable() {
            @Override
            public void run() {
                readCachedAds()
                        .subscribeOn(ThreadPools.getScheduler())
                        .subscribe(new Subscriber<List<AdConfig>>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                Logger.d(TAG, "onError, error-->" + e.getMessage());
                            }

                            @Override
                            public void onNext(List<AdConfig> ads) {
                                // Called at most once with the whole list. An outdated store emits
                                // nothing, so the library is not initialized from the cache.
                                handleAds(ads);
                            }

                            public void handleAds(List<AdConfig> ads) {
                                onAdsLoaded(ads);
                                com.ss.android.ad.AdManager.getInstance(appContext).initConfig(ads);
                                // Feed ads are preloaded only when the appCore flag is set.
                                if (AdConfigs.getInstance().appCore.get()) {
                                    com.ss.android.ad.AdManager.getInstance(appContext).preloadFeedAds();
                                }
                            }
                        });
            }
        });
    }

    private Observable<List<AdConfig>> readCachedAds() {
        // getAll also returns the "version_code" entry. parseAd skips it because that key is not
        // an integer.
        final Map<String, ?> ads = getPrefs().getAll();
        if (ads == null || isOutdated(ads)) {
            return Observable.empty();
        }
        Logger.d(TAG, "keySet-->" + ads.keySet().size());
        return Observable.from(ads.keySet()).flatMap(new Func1<String, Observable<AdConfig>>() {
            @Override
            public Observable<AdConfig> call(String key) {
                AdConfig ad = parseAd(ads, key);
                if (ad != null) {
                    return Observable.just(ad);
                }
                return Observable.empty();
            }
        }).toList();
    }

    private boolean isOutdated(Map<String, ?> ads) {
        int versionCode = 0;
        try {
            // A missing marker unboxes null and a non-Integer fails the cast. Both exceptions
            // leave versionCode at 0, so the data counts as outdated.
            versionCode = (Integer) ads.get("version_code");
        } catch (Exception e) {
            // ignore
        }
        return versionCode < 2;
    }

    private AdConfig parseAd(Map<String, ?> ads, String key) {
        AdConfig ad = null;
        try {
            // Keys must be non-negative integers with String values. For example, "version_code"
            // throws NumberFormatException and "-1" fails the check, and both give null, which the
            // caller drops.
            int adId = Integer.parseInt(key);
            String adJson = (String) ads.get(key);
            if (adId >= 0 && adJson != null) {
                ad = GsonProvider.getGson().fromJson(adJson, AdConfig.class);
            }
        } catch (Exception e) {
            // ignore
        }
        return ad;
    }

    public void scheduleClearSplashImages() {
        // The flag is set before the deletion is scheduled, so the deletion is scheduled only
        // while the flag is false, whether or not it succeeds.
        if (!AdConfigs.getInstance().splashCleared.get()) {
            AdConfigs.getInstance().splashCleared.set(true);
            BackgroundTask.execute(new Runnable() {
                @Override
                public void run() {
                    clearOldSplashImages();
                }
            });
        }
    }

    private void clearOldSplashImages() {
        String path = ImageCacheManager.getSplashCacheDir(appContext).getAbsolutePath();
        if (!TextUtils.isEmpty(path)) {
            try {
                FileUtils.delete(path);
                Logger.d(TAG, "clearOldSplashImages");
            } catch (Throwable t) {
                // ignore
            }
        }
    }

    @Override
    public void onPreloadFailed(String adSlotType, String adSlot, int adSource, String errorMessage, double adRequestTime) {
        // adSource is recorded both as the source and as the provider id. The request is reported
        // once as-is and once in its toRequestEvent form.
        AdRequest request = new AdRequest();
        request.mRequestStatus = "Failed";
        request.mErrorMessage = errorMessage;
        request.mAdSlot = adSlot;
        request.mAdSlotType = adSlotType;
        request.mAdSource = adSource;
        request.mAdRequestTime = adRequestTime;
        request.mAdProviderId = adSource;
        EventReporter.report(appContext, request);
        EventReporter.report(appContext, request.toRequestEvent());
    }

    @Override
    public void onPreloadSuccess(String adSlotType, String adSlot, int adSource, double adRequestTime) {
        // Mirrors onPreloadFailed with status "Succeed" and no error message.
        AdRequest request = new AdRequest();
        request.mRequestStatus = "Succeed";
        request.mAdSlot = adSlot;
        request.mAdSlotType = adSlotType;
        request.mAdSource = adSource;
        request.mAdRequestTime = adRequestTime;
        request.mAdProviderId = adSource;
        EventReporter.report(appContext, request);
        EventReporter.report(appContext, request.toRequestEvent());
    }

    public void putAd(String key, BaseAd ad) {
        cache.put(key, ad);
    }

    public void removeAd(String key) {
        cache.remove(key);
    }

    public BaseAd getAd(String key) {
        return cache.get(key);
    }
}
