/*
 * Decides whether a splash ad may be shown and which one, and keeps the ad list it chooses from up
 * to date. The in-memory list in cachedData comes from two sources: loadLocalAd takes the disk
 * cache read by LocalSplashLoader, and fetchSplashAd downloads a new list at most once an hour,
 * saves it and passes it through the main-looper handler to handleMessage, which starts material
 * prefetching and swaps the list in. selectAdToShow filters that list through canShowNow, which
 * enforces foreground, leave and splash intervals, and isAdReady, which checks each ad's state,
 * time window and downloaded files. It then picks by splash type depending on the first-refresh
 * state. Each reason an ad is rejected is reported with a toast.
 */
package com.ss.android.ad.splash.core;

import android.os.Looper;
import android.os.Message;

import com.ss.android.ad.splash.R;
import com.ss.android.ad.splash.core.model.SplashAdData;
import com.ss.android.ad.splash.utils.CollectionUtils;
import com.ss.android.ad.splash.utils.Logger;
import com.ss.android.ad.splash.utils.MessageHandler2;
import com.ss.android.ad.splash.utils.NetworkUtils;
import com.ss.android.ad.splash.utils.SplashAdUtils;
import com.ss.android.ad.splash.utils.StringUtils2;
import com.ss.android.ad.splash.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

class SplashAdController implements MessageHandler2.MessageCallback {
    private static volatile SplashAdController instance = null;
    private static final String TAG = "SplashAdSdk";
    /**
     * Message code that fetchSplashAd sends and handleMessage matches to install newly fetched
     * data.
     */
    private static final int MSG_AD_DATA_LOADED = 1;

    // Local cache data
    private volatile SplashAdData cachedData;
    // Last show timestamp
    private long lastShowTime = 0;
    // Last network request timestamp
    private long lastRequestTime = 0;
    // Configured splash interval
    private long splashInterval = 1800000L;
    // Configured leave interval
    private long leaveInterval = 300000L;
    // Handle thread messaging
    private final MessageHandler2 handler = new MessageHandler2(Looper.getMainLooper(), this);

    private SplashAdController() {}

    /**
     * Get instance
     *
     * @return SplashAdController
     */
    public static SplashAdController getInstance() {
        if (instance == null) {
            synchronized (SplashAdController.class) {
                if (instance == null) {
                    instance = new SplashAdController();
                }
            }
        }

        return instance;
    }

    /**
     * Load local SplashAppAd
     */
    void loadLocalAd() {
        // Runs on the IO executor because awaitLoadedAd can block for up to 5 s; whatever it
        // returns, including null, replaces cachedData.
        SplashAdRuntime.getIoExecutor().submit(new Runnable() {
            @Override
            public void run() {
                SplashAdData loaded = LocalSplashLoader.getInstance().awaitLoadedAd();
                cachedData = loaded;
                Logger.d(TAG, "Local SplashAppAd is " + (loaded == null ? null : loaded.toString()));
            }
        });
    }


    /**
     * Record the time an ad was last shown
     */
    void setLastShowTime(long newShowTime) {
        // Feeds the splash interval check in canShowNow.
        lastShowTime = newShowTime;
    }

    /**
     * Fetch the advertisement from the network
     */
    void fetchSplashAd() {
        // Request at most once an hour, and only when the network is connected
        if (System.currentTimeMillis() - lastRequestTime > 3600000L &&
                isNetworkAvailable()) {
            // Update the new time
            lastRequestTime = System.currentTimeMillis();
            // lastRequestTime is stamped before the request, so a failed, empty or timed-out fetch
            // still holds off the next one for an hour; the request runs on the network executor,
            // but the get below blocks the calling thread for up to 10 s.
            Future<com.ss.android.ad.splash.SplashAdData> resultFuture =
                    SplashAdRuntime.getNetworkExecutor().submit(new Callable<com.ss.android.ad.splash.SplashAdData>() {
                @Override
                public com.ss.android.ad.splash.SplashAdData call() throws Exception {
                    // Retrieve resources from the network
                    com.ss.android.ad.splash.SplashAdData result = null;
                    // Without a network implementation no request is made and the logged hint asks
                    // whether onAppForeground ran before SplashAdManager was initialised.
                    if (SplashAdRuntime.getSplashNetwork() == null) {
                        Logger.d(TAG, "SplashNetWork为空，检查一下是不是SplashAdLifecycleHandler.onAppForeground()"
                                        + "方法在SplashAdManager初始化前调用了？");
                    } else {
                        String requestUrl = SplashAdUtils.getSplashRequestUrl();
                        if (!StringUtils2.isEmpty(requestUrl)) {
                            result = SplashAdRuntime.getSplashNetwork().loadAdData(requestUrl);
                        }
                    }
                    return result;
                }
            });

            try {
                // Timeout 10s
                com.ss.android.ad.splash.SplashAdData resultSplashAppData = resultFuture.get(10, TimeUnit.SECONDS);
                // A null or invalid result, a timeout or any exception leaves cachedData, the
                // intervals and the stored list unchanged.
                if (resultSplashAppData != null && resultSplashAppData.isValid()) {
                    // Parse the remaining content
                    JSONObject resultExtra = resultSplashAppData.getExtras();
                    if (resultExtra != null) {
                        SplashAdData newSplashData = new com.ss.android.ad.splash.core.model.SplashAdData();

                        JSONObject data = resultExtra.optJSONObject("data");
                        if (data != null) {
                            // The local variable shadows the field, hence this.; with the key
                            // missing, 600 s becomes 600000 ms before toLeaveInterval maps it to
                            // the stored value.
                            long leaveInterval = data.optLong("leave_interval", 600);
                            this.leaveInterval = SplashAdUtils.toLeaveInterval(leaveInterval * 1000L);

                            // With the key missing, 7200 s becomes 7200000 ms before
                            // toSplashInterval maps it to the stored value.
                            long splashInterval = data.optLong("splash_interval", 7200);
                            this.splashInterval =
                                    SplashAdUtils.toSplashInterval(splashInterval * 1000L);

                            // Show limit
                            SplashAdPrefs.getInstance()
                                    .putShowLimit(data.optInt("show_limit", 0)).apply();

                            // Without a splash array the intervals and show limit are still
                            // updated, but neither the stored list nor cachedData changes.
                            JSONArray splashJsonArray = data.optJSONArray("splash");
                            if (splashJsonArray != null) {
                                // The current time is used as the cache time; the same JSON is
                                // saved below and later reparsed by LocalSplashLoader with the
                                // saved cache time.
                                newSplashData.parse(splashJsonArray, System.currentTimeMillis());

                                // Store the ad list
                                SplashAdPrefs.getInstance().edit()
                                        .putAdJson(splashJsonArray.toString()).apply();

                                SplashAdRuntime.onAdDataChanged();

                                // Update the latest data to the cache
                                Message message = new Message();
                                message.what = MSG_AD_DATA_LOADED;
                                message.obj = newSplashData;
                                // The parsed data reaches cachedData only through handleMessage on
                                // the main looper, not by assigning it here on the fetching
                                // thread.
                                handler.sendMessage(message);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Is the network connected
     *
     * @return boolean
     */
    private boolean isNetworkAvailable() {
        return NetworkUtils.isConnected(SplashAdRuntime.getContext());
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_AD_DATA_LOADED:
                // Request data from the server, update the local cache in memory
                if (msg.obj instanceof com.ss.android.ad.splash.core.model.SplashAdData) {
                    // Restamps the request time at delivery, so the one-hour gap is counted from
                    // when new data arrived.
                    lastRequestTime = System.currentTimeMillis();
                    com.ss.android.ad.splash.core.model.SplashAdData newCacheData =
                            (com.ss.android.ad.splash.core.model.SplashAdData) msg.obj;
                    // Prefetching ad materials
                    prefetchAdMaterials(newCacheData);
                    // prefetchAdMaterials only submits a background task, so the new list becomes
                    // current right away even while its files are still downloading.
                    cachedData = newCacheData;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Select and return the most suitable ad for the display
     *
     * @return the selected ad, or null if none can be shown
     */
    com.ss.android.ad.splash.core.model.SplashAd selectAdToShow(boolean isFirstRefresh) {
        com.ss.android.ad.splash.core.model.SplashAd selected = null;
        // Read into a local once, so a concurrent swap cannot change the list partway through
        // selection.
        SplashAdData data = cachedData;
        if (data != null) {
            // The branch follows the runtime first-refresh state; the isFirstRefresh parameter
            // only decides whether a CPT ad that is found sets the stored cpt-only flag.
            if (SplashAdRuntime.isFirstRefresh()) {
                // isCpt is true while the stored cpt-only flag is false, so the CPT selector runs
                // until that flag is set and later first refreshes use the non-CPT selector.
                boolean isCpt = !SplashAdPrefs.getInstance().isCptOnly();
                List<com.ss.android.ad.splash.core.model.SplashAd> availableAdList =
                        filterAds(data.ads, true);
                if (!CollectionUtils.isEmpty(availableAdList)) {
                    if (isCpt) {
                        // First refresh, prefer a CPT ad
                        selected = selectFirstRefreshCptAd(availableAdList, isFirstRefresh);
                    } else {
                        // First refresh, select a non-CPT ad
                        selected = selectFirstRefreshNonCptAd(availableAdList);
                    }
                }
            } else {
                // Non-first refresh, select the first available ad
                List<com.ss.android.ad.splash.core.model.SplashAd> availableAdList =
                        filterAds(data.ads, false);
                // With collectAll false the list holds at most one ad, the first ready one in list
                // order.
                if (!CollectionUtils.isEmpty(availableAdList)) {
                    selected = availableAdList.get(0);
                }
            }
        }

        return selected;
    }

    private List<com.ss.android.ad.splash.core.model.SplashAd> filterAds(
            List<com.ss.android.ad.splash.core.model.SplashAd> availableAdList, boolean collectAll) {
        // An empty or null ad list shows the no-ad toast and returns null, which selectAdToShow
        // treats as nothing to show.
        if (CollectionUtils.isEmpty(availableAdList)) {
            ToastUtils.show(SplashAdRuntime.getContext()
                    .getString(R.string.splash_ad_not_showing_reason_no_ad));
            return null;
        } else if (canShowNow()) {
            List<com.ss.android.ad.splash.core.model.SplashAd> filteredAdList = new ArrayList<>();
            for (com.ss.android.ad.splash.core.model.SplashAd ad : availableAdList) {
                // Child ads are checked before their parent
                List<com.ss.android.ad.splash.core.model.SplashAd> multiAdList = ad.getMultiAds();
                // Children are added before their parent: for parent A with children [C1 invalid,
                // C2 ready] and A ready, collectAll true gives [C2, A] and collectAll false gives
                // [C2].
                if (multiAdList != null && !multiAdList.isEmpty()) {
                    for (com.ss.android.ad.splash.core.model.SplashAd multiAd : multiAdList) {
                        if (multiAd == null || !multiAd.isValid()) {
                            continue;
                        }

                        if (isAdReady(multiAd)) {
                            filteredAdList.add(multiAd);

                            if (!collectAll) {
                                return filteredAdList;
                            }
                        }
                    }
                }

                // Original ad
                if (isAdReady(ad)) {
                    filteredAdList.add(ad);

                    if (!collectAll) {
                        return filteredAdList;
                    }
                }
            }

            return filteredAdList;
        }

        return null;
    }

    /**
     * Checks run in order and only the first failing one shows its toast; for example, with the
     * app last left 120000 ms ago and leaveInterval 300000 ms, showing is blocked by the leave
     * interval.
     */
    private boolean canShowNow() {
        boolean canShow = false;

        long curTime = System.currentTimeMillis();
        // Being in the foreground blocks showing only after more than 10 s since it came to the
        // foreground; within the first 10 s this check passes.
        if (SplashAdRuntime.isForeground() &&
                (curTime - SplashAdRuntime.getLastForegroundTime() > 10 * 1000L)) {
            // Unfavorable factor: currently foreground
            ToastUtils.show(SplashAdRuntime.getContext()
                    .getString(R.string.splash_ad_not_showing_reason_in_foreground));
        } else if (curTime - SplashAdRuntime.getLastLeaveTime() < leaveInterval) {
            ToastUtils.show(SplashAdRuntime.getContext()
                    .getString(R.string.splash_ad_not_showing_reason_leave_interval));
        } else if (curTime - lastShowTime < splashInterval) {
            // Unfavorable factor: display time has not yet been reached
            ToastUtils.show(SplashAdRuntime.getContext()
                    .getString(R.string.splash_ad_not_showing_reason_splash_interval));
        } else {
            canShow = true;
        }

        return canShow;
    }

    private com.ss.android.ad.splash.core.model.SplashAd selectFirstRefreshCptAd(
            List<com.ss.android.ad.splash.core.model.SplashAd> availableAdList,
            boolean isFirstRefresh) {
        if (!CollectionUtils.isEmpty(availableAdList)) {
            // Look for a CPT ad
            for (com.ss.android.ad.splash.core.model.SplashAd ad : availableAdList) {
                // Splash type 1 is searched first across the whole list, then type 3; within a
                // type, list order decides.
                if (ad.getSplashType() == 1) {
                    if (isFirstRefresh) {
                        // The flag is stored only when the caller passes isFirstRefresh true, so a
                        // CPT ad found otherwise leaves the next first refresh on this selector.
                        SplashAdPrefs.getInstance().setCptOnly(true).apply();
                    }
                    return ad;
                }
            }

            // If not found, fall back to an ad of type 3
            for (com.ss.android.ad.splash.core.model.SplashAd ad : availableAdList) {
                if (ad.getSplashType() == 3) {
                    if (isFirstRefresh) {
                        SplashAdPrefs.getInstance().setCptOnly(true).apply();
                    }
                    return ad;
                }
            }

            // With no type 1 or 3 ad the flag is set whatever isFirstRefresh is, so later first
            // refreshes switch to the non-CPT selector.
            SplashAdPrefs.getInstance().setCptOnly(true).apply();
            ToastUtils.show(SplashAdRuntime.getContext()
                    .getString(R.string.splash_ad_not_showing_reason_first_refresh_error_only_cpt));
        }

        return null;
    }

    private com.ss.android.ad.splash.core.model.SplashAd selectFirstRefreshNonCptAd(
            List<com.ss.android.ad.splash.core.model.SplashAd> availableAdList) {
        if (!CollectionUtils.isEmpty(availableAdList)) {
            // Select any non-CPT advertisement
            for (com.ss.android.ad.splash.core.model.SplashAd ad : availableAdList) {
                // Returns the first ad whose type is not 1, so a type 3 ad can be chosen here; if
                // all are type 1, a toast is shown and null returned.
                if (ad.getSplashType() != 1) {
                    return ad;
                }
            }

            ToastUtils.show(SplashAdRuntime.getContext()
                    .getString(R.string.splash_ad_not_showing_reason_not_first_refresh_error));
        }

        return null;
    }

    private boolean isAdReady(com.ss.android.ad.splash.core.model.SplashAd ad) {
        boolean ready = false;
        // A null or invalid ad is not ready and shows no toast.
        if (ad != null && ad.isValid()) {
            long curTime = System.currentTimeMillis();
            // Checks run in order: callback state, start time, expiry, then materials; an ad whose
            // start time is one minute from now fails the start-time check even if its files are
            // present.
            if (ad.isCallback()) {
                // Whether it is being called back
                ToastUtils.show(SplashAdRuntime.getContext()
                        .getString(R.string.splash_ad_not_showing_reason_callback, ad.getId()));
            } else if (ad.getDisplayStartTime() > curTime) {
                // Display time not reached
                ToastUtils.show(SplashAdRuntime.getContext()
                        .getString(R.string.splash_ad_not_showing_reason_time_not_yet, ad.getId()));
            } else if (ad.getExpireTime() < curTime) {
                // Is the ad expired
                ToastUtils.show(SplashAdRuntime.getContext()
                        .getString(R.string.splash_ad_not_showing_reason_expired, ad.getId()));
            } else {
                // Has advertising materials
                switch (ad.getMaterialType()) {
                    // Material types 0 and 4 need the image file, 2 needs the video file, 3 needs
                    // both, and any other type is not ready and shows no toast.
                    case 0:
                    case 4:
                        if (SplashAdUtils.isFileDownloaded(SplashAdUtils.getImagePath(ad))) {
                            ready = true;
                        } else {
                            ready = false;
                            ToastUtils.show(SplashAdRuntime.getContext().getString(
                                    R.string.splash_ad_not_showing_reason_image_not_download,
                                    ad.getId()));
                        }

                        break;
                    case 2:
                        if (SplashAdUtils.isFileDownloaded(SplashAdUtils.getVideoPath(ad))) {
                            ready = true;
                        } else {
                            ready = false;
                            ToastUtils.show(SplashAdRuntime.getContext().getString(
                                    R.string.splash_ad_not_showing_reason_video_not_download,
                                    ad.getId()));
                        }

                        break;
                    case 3:
                        ready = SplashAdUtils.isFileDownloaded(SplashAdUtils.getImagePath(ad)) &&
                                SplashAdUtils.isFileDownloaded(SplashAdUtils.getVideoPath(ad));
                        if (!ready) {
                            ToastUtils.show(SplashAdRuntime.getContext().getString(
                                    R.string.splash_ad_not_showing_reason_image_or_video_not_download,
                                    ad.getId()));
                        }

                        break;
                    default:
                        ready = false;
                        break;
                }
            }
        }

        return ready;
    }

    /**
     * Prefetching ad materials
     *
     * @param splashAppData Advertising content entity
     */
    private void prefetchAdMaterials(final com.ss.android.ad.splash.core.model.SplashAdData splashAppData) {
        // Skips prefetching when there is no data, no ads or no connection; the network type is
        // checked again inside the task because it can change before the task runs.
        if (splashAppData == null || !NetworkUtils.isConnected(SplashAdRuntime.getContext())) {
            return;
        }

        final List<com.ss.android.ad.splash.core.model.SplashAd> ads = splashAppData.ads;
        if (CollectionUtils.isEmpty(ads)) {
            return;
        }

        SplashAdRuntime.getNetworkExecutor().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    NetworkUtils.NetworkType networkType = NetworkUtils.getNetworkType(SplashAdRuntime.getContext());
                    if (networkType == NetworkUtils.NetworkType.NONE) {
                        return;
                    }
                    boolean isWifi = networkType == NetworkUtils.NetworkType.WIFI;

                    for (com.ss.android.ad.splash.core.model.SplashAd ad : ads) {
                        if (ad == null || !ad.isValid()) {
                            continue;
                        }

                        // Image-type ads are cached on any network; other material types are
                        // handled only on WiFi.
                        if (ad.getMaterialType() == 0 || ad.getMaterialType() == 4) {
                            // For image, cache the raw materials first
                            boolean shouldDownloadAllImage = false;
                            // cacheImage is true only for a file newly downloaded now, so already
                            // cached images are not recorded again and do not trigger the non-WiFi
                            // stop.
                            if (cacheImage(ad)) {
                                SplashAdPrefs.getInstance().recordCachedFile(SplashAdUtils.getImagePath(ad));
                                shouldDownloadAllImage = !isWifi;
                            }

                            // Also cache the images of the child ads
                            if (!CollectionUtils.isEmpty(ad.getMultiAds())) {
                                for (com.ss.android.ad.splash.core.model.SplashAd multiAd : ad.getMultiAds()) {
                                    if (multiAd == null || !multiAd.isValid()) {
                                        continue;
                                    }

                                    if (multiAd.getMaterialType() == 0 || multiAd.getMaterialType() == 4) {
                                        if (cacheImage(multiAd)) {
                                            SplashAdPrefs.getInstance().recordCachedFile(SplashAdUtils.getImagePath(multiAd));
                                            // A newly downloaded child image also counts toward
                                            // stopping on non-WiFi, even when the parent image was
                                            // already cached.
                                            shouldDownloadAllImage = !isWifi;
                                        }
                                    }
                                }
                            }

                            // On non-WiFi networks, stop after the first ad that cached an image
                            if (shouldDownloadAllImage) {
                                // On non-WiFi with image ads [A already cached, B newly
                                // downloaded, C], A continues, B stops the loop and C is not
                                // fetched; on WiFi the loop never stops here.
                                break;
                            }
                        } else if (isWifi) {
                            // Video does not cache in non-WiFi network
                            if (cacheVideo(ad)) {
                                // Only a video downloaded during this run is recorded, and only on
                                // WiFi.
                                SplashAdPrefs.getInstance().recordCachedFile(SplashAdUtils.getVideoPath(ad));
                            }

                            // Material type 3 needs both files for isAdReady, so its image is
                            // fetched along with the video.
                            if (ad.getMaterialType() == 3) {
                                // Type 3 also needs its image
                                if (cacheImage(ad)) {
                                    SplashAdPrefs.getInstance().recordCachedFile(SplashAdUtils.getImagePath(ad));
                                }
                            }
                        }
                    }
                } catch (Throwable throwable) {
                    // Any throwable, including a missing network implementation, ends the whole
                    // prefetch run and skips the remaining ads.
                    throwable.printStackTrace();
                }
            }

            private boolean cacheVideo(com.ss.android.ad.splash.core.model.SplashAd ad) {
                String videoUrl = SplashAdUtils.getVideoPath(ad);
                String videoFileName = SplashAdUtils.getFileName(videoUrl);

                // Evaluation stops early: an empty URL or file name, or a file already downloaded,
                // gives false without a network call; otherwise the result of downloadMaterial is
                // returned.
                return !StringUtils2.isEmpty(videoUrl) && !StringUtils2.isEmpty(videoFileName) &&
                        !SplashAdUtils.isFileDownloaded(videoUrl) &&
                        SplashAdRuntime.getSplashNetwork().downloadMaterial(videoUrl, videoFileName,
                                2);
            }

            private boolean cacheImage(com.ss.android.ad.splash.core.model.SplashAd ad) {
                String imageUrl = SplashAdUtils.getImagePath(ad);
                String imageFileName = SplashAdUtils.getFileName(imageUrl);

                // Same order of checks as cacheVideo, with the image path and the image material
                // code passed to downloadMaterial.
                return !StringUtils2.isEmpty(imageUrl) && !StringUtils2.isEmpty(imageFileName) &&
                        !SplashAdUtils.isFileDownloaded(imageUrl) &&
                        SplashAdRuntime.getSplashNetwork().downloadMaterial(imageUrl, imageFileName,
                                1);
            }
        });
    }
}
