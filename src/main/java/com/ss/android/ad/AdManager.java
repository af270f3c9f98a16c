/*
 * Singleton that keeps one ad loader per provider id, built by reflection from AdConfig entries,
 * and coordinates preloading and cache lookups per placement type. Preload requests are posted to
 * a handler on the ad looper. There, tryPreloadAd gets a FillStrategy, starts the request handlers
 * that ProviderSelector returns, and marks the type as loading. Loaders report back on the ad
 * thread through the AdLoader.AdLoadListener callbacks. Success and finish events are reposted to
 * the main thread for the registered AdLoadListeners, but the PreloadListener is called directly.
 * pickAd walks a strategy's priority list over the loaders' caches and either returns an ad or
 * starts a preload; until initConfig registers loaders, no cache lookup can hit.
 */
package com.ss.android.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.ad.loader.AbstractAdLoader;
import com.ss.android.ad.loader.AdLoader;
import com.ss.android.ad.model.Ad2;
import com.ss.android.ad.model.AdClickEvent;
import com.ss.android.ad.request.ProviderRequestHandler;
import com.ss.android.ad.request.ProviderSelector;
import com.ss.android.ad.request.RequestHandler;
import com.ss.android.ad.strategy.FillStrategy;
import com.ss.android.ad.strategy.FillStrategyManager;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.collection.ListenerList;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AdManager implements AdLoader.AdLoadListener {

    private final static String TAG = AdManager.class.getSimpleName();

    /**
     * These callbacks run on the main thread through mainHandler. Listeners are called in
     * registration order, and the first one that returns true stops the rest, for both events.
     */
    public interface AdLoadListener {

        /**
         * 广告预加载结束
         *
         * @param pt 广告类型
         * @return return true表示将事件已消费，不需要后续的监听者继续回调
         */
        boolean onPreloadFinished(String pt);

        /**
         *
         * @param pt 广告类型
         * @param providerId 广告id
         */
        boolean onLoadSuccess(String pt, int providerId);

    }

    /**
     * Called directly on the ad thread, not the main thread. Failures whose error message
     * ProviderRequestHandler counts as fatal are never forwarded here.
     */
    public interface PreloadListener {

        void onPreloadSuccess(String type, String placementId, int providerId, double requestTime);

        void onPreloadFailed(String type, String placementId, int providerId, String error, double requestTime);

    }

    /**
     * Used only by wrapContext. When none is set, the context passes through unchanged.
     */
    public interface ContextProvider {
        Context wrapContext(Context context);
    }

    /**
     * Out-parameter that fetchAd fills from the chosen loader. When pickAd returns null or the
     * current ad, fetchAd never runs and the empty-string defaults remain.
     */
    public static class AdRequestInfo {
        public String placementId = "";
        public String strategy = "";
        public String provider = "";
    }

    /**
     * Runs on the ad looper, where tryPreloadAd and the loader callbacks check, through
     * AdUtils.assertAdThread, that they are running.
     */
    private Handler workHandler = new Handler(ThreadPools.getAdLooper());
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ListenerList<AdLoadListener> adLoadListeners = new ListenerList<>();
    private PreloadListener preloadListener;
    private final Object lock = new Object();
    /**
     * Written under lock in initConfig but read without it by the lookup, fetch and click paths,
     * hence a concurrent map. getProviders exposes this same live map.
     */
    private Map<Integer, AdLoader> providers = new ConcurrentHashMap<>();
    /**
     * True while requests for a placement type are in flight; set in tryPreloadAd and cleared in
     * onPreloadFinished.
     */
    private Map<String, Boolean> loadingStates = new ConcurrentHashMap<>();
    private ContextProvider contextProvider;

    /**
     * Volatile so that the unsynchronized first check in getInstance never sees a half-constructed
     * instance.
     */
    private static volatile AdManager sInstance = null;
    private static boolean sEnabled = false;

    private Context appContext;
    private WeakReference<Activity> activityRef;
    private boolean configEnabled = true;
    private boolean initialized;

    /**
     * State for preloadAll's 10-minute throttle. hasPreloaded also lets preloadIfNeeded do nothing
     * until preloadAll has run once.
     */
    private boolean hasPreloaded = false;
    private long lastPreloadTime = 0;
    /**
     * One-shot guards for preloadStreamAds and preloadVideoLargeAds. Nothing in this class resets
     * them, so each method starts loads at most once per instance.
     */
    private boolean feedPreloaded;
    private boolean videoLargePreloaded;

    private AdManager(Context context) {
        // Stores the application context, so the process-wide singleton never holds on to the
        // Activity or Service it was created from.
        appContext = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; the context passed on later calls is ignored.
     */
    public static AdManager getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AdManager.class) {
                if (sInstance == null) {
                    sInstance = new AdManager(context);
                }
            }
        }
        return sInstance;
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    /**
     * Also still subject to preloadAll's 10-minute interval, so calling it often causes at most
     * one pass per interval.
     */
    public void preloadIfNeeded() {
        if (hasPreloaded) {
            preloadAll();
        }
    }

    /**
     * A null or empty list only logs. Repeated calls add loaders only for provider ids not yet
     * registered; existing loaders are never replaced or removed.
     */
    public void initConfig(List<AdConfig> configList) {
        synchronized (lock) {
            if (configList == null || configList.isEmpty()) {
                Logger.d(TAG, "initConfig, empty");
            } else if (configEnabled) {
                // Iterates over a copy, so later changes to the caller's list do not affect this
                // pass.
                List<AdConfig> list = new ArrayList<>(configList);
                if (!initialized) {
                    initialized = true;
                    // 全局只会加载一次策略
                    FillStrategyManager.getInstance(appContext).loadStrategies();
                }
                for (AdConfig config : list) {
                    // When several configs share a providerId, the first one that creates a loader
                    // wins and the others are skipped.
                    if (!providers.containsKey(config.providerId)) {
                        createProvider(appContext, config);
                    }
                }
                Logger.d(TAG, "initConfig, providers created, size-->" + (providers == null ? 0 : providers.size()));
            }
        }
    }

    /**
     * Maps the provider name to a loader class name. An unknown name leaves the class name empty,
     * so Class.forName throws. Any exception, such as a missing class, no (Context, AdConfig)
     * constructor, a throwing constructor or a class that is not an AbstractAdLoader, is logged
     * and nothing is registered.
     */
    private void createProvider(Context context, AdConfig adConfig) {
        AbstractAdLoader adLoader = null;
        try {
            String className = "";
            if ("facebook".equals(adConfig.provider)) {
                className = "com.ss.android.ad.fb.FbAdProvider";
            } else if ("admob".equals(adConfig.provider)) {
                className = "com.ss.android.ad.admob.AdMobAdProvider";
            } else if ("mopub".equals(adConfig.provider)) {
                className = "com.ss.android.ad.mopub.MopubAdProvider";
            } else if ("imobile".equals(adConfig.provider)) {
                className = "com.ss.android.ad.imobile.IMobileAdProvider";
            }
            Class clazz = Class.forName(className);
            Constructor constructor = clazz.getConstructor(Context.class, AdConfig.class);
            adLoader = (AbstractAdLoader) constructor.newInstance(context, adConfig);
        } catch (Exception e) {
            Logger.d(TAG, "createProvider, exception-->" + e, e);
        }
        if (adLoader != null) {
            Logger.d(TAG, "createProvider, providerId-->" + adConfig.providerId);
            providers.put(adConfig.providerId, adLoader);
        }
    }

    public void preloadAll() {
        long now = System.currentTimeMillis();
        // 间隔10分钟进行一次主动预加载
        if (now - lastPreloadTime > 10 * 60 * 1000) {
            lastPreloadTime = now;
            int count = AdLoader.STREAM_PLACEMENT_TYPES.length;
            for (int i = 0; i < count; i++) {
                tryPreloadAdAsync(AdLoader.STREAM_PLACEMENT_TYPES[i]);
            }
            hasPreloaded = true;
        }
    }

    /**
     * Has no one-shot guard; only the isLoading checks stop repeated calls from starting duplicate
     * loads.
     */
    public void preloadFeedAds() {
        tryPreloadAdAsync("feed_first_small");
        tryPreloadAdAsync("feed_first_large");
    }

    public void preloadStreamAds() {
        if (!feedPreloaded) {
            feedPreloaded = true;
            int count = AdLoader.VIDEO_PLACEMENT_TYPES.length;
            for (int i = 0; i < count; i++) {
                tryPreloadAdAsync(AdLoader.VIDEO_PLACEMENT_TYPES[i]);
            }
        }
    }

    public void preloadVideoLargeAds() {
        if (!videoLargePreloaded) {
            videoLargePreloaded = true;
            Logger.d(TAG, "tryPreloadVideoLargeAds");
            tryPreloadAdAsync("video_large");
        }
    }

    public void addAdLoadListener(AdLoadListener adLoadListener) {
        adLoadListeners.add(adLoadListener);
        Logger.d(TAG, "addAdLoadListener, after add, observer size-->" + adLoadListeners.size());
    }

    public void removeAdLoadListener(AdLoadListener adLoadListener) {
        Logger.d(TAG, "removeAdLoadListener, before remove, observer size-->" + adLoadListeners.size());
        adLoadListeners.remove(adLoadListener);
    }

    /**
     * Reposted to the main thread, because this runs from onPreloadSuccess on the ad thread.
     */
    private void notifyLoadSuccess(final String type, final int providerId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger.d(TAG, "notifyLoadSuccess, observer size-->" + adLoadListeners.size());
                for (AdLoadListener adLoadListener : adLoadListeners) {
                    if (adLoadListener != null && adLoadListener.onLoadSuccess(type, providerId)) {
                        break;
                    }
                }
            }
        });
    }

    public void setPreloadListener(PreloadListener preloadListener) {
        this.preloadListener = preloadListener;
    }

    @Override
    public void onPreloadSuccess(String pt, String placementId, int providerId, double requestTime) {
        AdUtils.assertAdThread();
        Logger.d(TAG, "preload SUCCESS, providerId-->" + providerId + ", placementType-->" + pt + ", requestTime-->" + requestTime);
        notifyLoadSuccess(pt, providerId);
        if (preloadListener != null) {
            preloadListener.onPreloadSuccess(pt, placementId, providerId, requestTime);
        }
    }

    @Override
    public void onPreloadFailed(String pt, String placementId, int providerId, String errorMsg, double requestTime) {
        AdUtils.assertAdThread();
        Logger.d(TAG, "preload FAILED, providerId--> " + providerId + ", placementType-->" +  pt + ", requestTime-->" + requestTime);
        // Fatal errors are only logged; the PreloadListener hears only non-fatal failures.
        boolean isFatalError = ProviderRequestHandler.isFatalError(errorMsg);
        if (!isFatalError && preloadListener != null) {
            preloadListener.onPreloadFailed(pt, placementId, providerId, errorMsg, requestTime);
        }
    }

    @Override
    public void onPreloadFinished(final String t) {
        AdUtils.assertAdThread();
        Logger.d(TAG, "onPreloadFinished");
        // Cleared before the listeners are posted, so a listener that calls tryPreloadAdAsync for
        // the same type in response is not blocked by a stale loading flag.
        loadingStates.put(t, false);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adLoadListeners != null) {
                    for (AdLoadListener adLoadListener : adLoadListeners) {
                        if (adLoadListener != null && adLoadListener.onPreloadFinished(t)) {
                            break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Must run on the ad thread. A missing strategy or an empty priority list starts nothing and
     * leaves the type not loading.
     */
    private void tryPreloadAd(String type) {
        AdUtils.assertAdThread();
        if (isLoading(type)) {
            Logger.d(TAG, "tryPreloadAd, isLoading return");
            return;
        }
        Logger.d(TAG, "tryPreloadAd, type-->" + type);
        FillStrategy strategy = FillStrategyManager.getInstance(appContext).getStrategy(type);
        if (strategy != null) {
            List<Integer> priority = strategy.getPriority();
            List<List<Integer>> concurrentProviders = strategy.getConcurrentProviders();
            if (!priority.isEmpty()) {
                List<RequestHandler> selectedProviders = ProviderSelector.selectProviders(appContext, priority, concurrentProviders, type, this);
                if (selectedProviders != null) {
                    for (RequestHandler requestHandler : selectedProviders) {
                        // The flag is set only when at least one handler is returned. If
                        // ProviderSelector gives null or an empty list, the type stays not
                        // loading, and a later call tries again.
                        loadingStates.put(type, true);
                        requestHandler.handleRequest();
                    }
                }
            }
        }
    }

    /**
     * The check here only avoids posting needless work; tryPreloadAd checks again on the ad
     * thread, because another post may have started loading in the meantime.
     */
    public void tryPreloadAdAsync(final String type) {
        if (isLoading(type)) {
            Logger.d(TAG, "tryPreloadAdAsync, isLoading return!");
            return;
        }
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                tryPreloadAd(type);
            }
        });
    }

    /**
     * A type that has never been marked counts as not loading. The containsKey check also keeps a
     * null from being unboxed.
     */
    private boolean isLoading(String t) {
        return loadingStates.containsKey(t) && loadingStates.get(t);
    }

    public Map<Integer, AdLoader> getProviders() {
        return providers;
    }

    /**
     * 按照策略给出的优先级顺序，给出合适广告的所在的providerId，
     * 若返回-1表示缓存中没有可用广告。
     * 若currentAd不为空，用作判断缓存中的广告是否比当前展示的广告还有优先级。
     *
     * @param strategy    策略对象
     * @param placementType
     * @param currentAd   当前展示的广告，可能为空
     * @return providerId
     */
    public int getCachedAdSource(FillStrategy strategy, String placementType, Ad2 currentAd) {
        FillStrategyManager.getInstance(appContext).putStrategy(placementType, strategy);
        if (strategy != null) {
            List<Integer> priority = new ArrayList<>(strategy.getPriority());
            Logger.d(TAG, "getCachedAdSource, priority-->" + priority);
            int count = priority.size();
            // Returns the first provider id in priority order that either produced the valid
            // current ad or has an unclicked cached ad. For example, with priority [3, 1, 2], no
            // unclicked ad from loader 3 and a valid current ad from provider 1, it returns 1 and
            // never looks at 2.
            for (int i = 0; i < count; i++) {
                int providerId = priority.get(i);
                // 当前展示的广告来源优先时，直接返回其providerId
                if (currentAd != null && currentAd.isValid() && currentAd.getProviderId() == providerId) {
                    return providerId;
                }
                AdLoader adLoader = providers.get(providerId);
                if (adLoader != null && adLoader.hasUnClickedAd(placementType)) {
                    return providerId; // cache hit
                }
            }
        }
        return -1;
    }

    /**
     * 根据广告的placementType和策略，从相应的provider加载得到广告对象，并将placementId间接赋值
     *
     * @param providerId
     * @param placementType
     * @param requestInfo    placementId将在这里赋值
     * @return 广告对象
     */
    public Ad2 fetchAd(int providerId, String placementType, AdRequestInfo requestInfo) {
        // Returns null for an unregistered provider id. Otherwise requestInfo is filled before
        // picking, so it describes the loader even when pickOneAd returns null.
        AdLoader adLoader = providers.get(providerId);
        if (adLoader == null) {
            return null;
        }
        if (requestInfo != null) {
            requestInfo.placementId = adLoader.getPlacementId(placementType);
            requestInfo.provider = adLoader.getProvider();
            requestInfo.strategy = adLoader.getStrategy();
        }
        return adLoader.pickOneAd(placementType);
    }

    /**
     * 根据当前展示的广告和所用的策略从缓存选一个广告，若没有，返回null，并触发相应的预加载；
     * 若当前Ad为空，并且缓存也没有选中的广告，也触发相应的预加载；
     * 若选中的是当前广告的provider，返回当前广告，并触发相应的预加载；
     *
     * @param strategy
     * @param placementType
     * @param currentAd
     * @return 选中的广告
     */
    public Ad2 pickAd(FillStrategy strategy, String placementType, AdRequestInfo requestInfo, Ad2 currentAd) {
        // reportException throws a RuntimeException when ads are enabled; otherwise the error is
        // logged and null is returned.
        if (strategy == null) {
            AdUtils.reportException(new IllegalArgumentException("Strategy is null"));
            return null;
        }
        int providerId = getCachedAdSource(strategy, placementType, currentAd);
        // On a miss, and when the current ad's provider still ranks first, a preload is started so
        // the pool refills. The fetch path below starts none.
        if (providerId == -1) { // cache missed
            // 异步预加载
            tryPreloadAdAsync(placementType);
            return null;
        } else if (currentAd != null && providerId == currentAd.getProviderId()) { // cache hit by current ad
            // 异步预加载广告池
            tryPreloadAdAsync(placementType);
            return currentAd;
        }
        return fetchAd(providerId, placementType, requestInfo);
    }

    public void setContextProvider(ContextProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    public Context wrapContext(Context context) {
        return contextProvider == null ? context : contextProvider.wrapContext(context);
    }

    /**
     * Only forwards the flag to FillStrategyManager's debug-strategy switch.
     */
    public void setCacheEnabled(boolean enabled) {
        FillStrategyManager.getInstance(appContext).setUseDebugStrategy(enabled);
    }

    public void onAdClicked(AdClickEvent clickEvent) {
        // A click whose provider id has no registered loader is ignored.
        AdLoader adLoader = providers.get(clickEvent.getProviderId());
        if (adLoader != null) {
            adLoader.onAdClicked(clickEvent);
        }
    }

    public void setActivity(Activity activity) {
        // Held weakly, so getActivity returns null once the Activity is garbage-collected, as well
        // as before any call to this method.
        activityRef = new WeakReference<>(activity);
    }

    public Activity getActivity() {
        return (activityRef == null ? null : activityRef.get());
    }

}
