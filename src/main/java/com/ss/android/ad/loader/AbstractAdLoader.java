/*
 * Base for loaders that keep a pool of fetched Ad2 items per placement type and hand them out for
 * display. A preload enters through tryPreloadAd, which checks the config, the current stock and
 * the slot before handing off to the subclass's loadAdAsync. startTimeoutCheck, cancelTimeoutCheck
 * and addToPool serve that request on the ad thread. pickOneAd runs on the main thread, takes the
 * least-shown eligible ad and asks AdManager for another preload. The pool lists are touched from
 * both threads, so most scans and edits of them hold mLock. Most pool and timeout methods read
 * mConfigItem without a null check, so it must be set first.
 */
package com.ss.android.ad.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.ad.AdConfig;
import com.ss.android.ad.AdManager;
import com.ss.android.ad.AdUtils;
import com.ss.android.ad.model.Ad2;
import com.ss.android.ad.model.AdClickEvent;
import com.ss.android.ad.request.RequestHandler;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.utils.kit.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractAdLoader implements AdLoader {

    /**
     * In seconds; startTimeoutCheck falls back to it when the configured timeout is zero or
     * negative.
     */
    private static final long DEFAULT_AD_REQUEST_TIME_OUT = 3;

    protected Context mContext;

    protected AdConfig mConfigItem;

    /**
     * Runs on the shared ad looper, so timeout runnables and tasks posted by runOnAdThread execute
     * on the ad thread.
     */
    protected Handler mHandler = new Handler(ThreadPools.getAdLooper());

    /**
     * Pending timeout runnable per slot id, kept so cancelTimeoutCheck can take it back off the
     * handler.
     */
    private Map<String, Runnable> mRunableMap = new ConcurrentHashMap<>();

    /**
     * Maps each placement type to its ad list; the map is concurrent but the lists are plain
     * ArrayLists, which is why their iteration and edits take mLock.
     */
    protected Map<String, List<Ad2>> mAdPool = new ConcurrentHashMap<>();

    protected final Object mLock = new Object();


    public AbstractAdLoader(Context context) {
        mContext = AdManager.getInstance(context).wrapContext(context);
    }

    /**
     * Unknown types and a config without slots give null; each known type maps to one slot field.
     */
    protected AdConfig.Slots.Slot getPlacementByType(String type) {
        AdConfig.Slots.Slot placement = null;
        if (mConfigItem.slots != null) {
            switch (type) {
                case "feed_first_small":
                    placement = mConfigItem.slots.streamRightFirst;
                    break;
                case "feed_first_large":
                    placement = mConfigItem.slots.streamLargeFirst;
                    break;
                case "detail_large_image":
                    // 大图广告
                    placement = mConfigItem.slots.detailLargeImage;
                    break;
                case "detail_right_image":
                    // 右侧广告
                    placement = mConfigItem.slots.detailRightImage;
                    break;
                case "stream_large_image":
                    // feed流大图广告
                    placement = mConfigItem.slots.streamLargeImage;
                    break;
                case "stream_right_image":
                    // feed流右侧图广告
                    placement = mConfigItem.slots.streamRightImage;
                    break;
                case "video_large":
                    // 视频大图
                    placement = mConfigItem.slots.videoLarge;
                    break;
                case "related_small":
                    placement = mConfigItem.slots.relatedSmall;
                    break;
                // 原生视频
                case "feed_post_video":
                    placement = mConfigItem.slots.feedPostVideo;
                    break;
                case "detail_post_video":
                    placement = mConfigItem.slots.detailPostVideo;
                    break;
                case "post_gallery":
                    placement = mConfigItem.slots.postGallery;
                default:
                    break;
            }
        }
        return placement;
    }

    /**
     * 按占位符返回placementId
     */
    @Override
    public String getPlacementId(final String placementType) {
        AdConfig.Slots.Slot placement = getPlacementByType(placementType);
        return placement == null ? null : placement.id;
    }

    /**
     * A preload is needed only when no never-shown ad is stocked; the check also prunes dead
     * entries from the pool.
     */
    protected boolean needPreload(String type) {
        AdUtils.assertAdThread();
        return !hasUnShownAd(type);
    }

    /**
     * needPreload asserts the ad thread, so this must be called on it. An invalid config or
     * placement is reported through onFailure with a null slot id; a type that is already stocked is
     * reported through onSkipped.
     */
    @Override
    public void tryPreloadAd(final String type, final RequestHandler.RequestListener callback) {
        if (mConfigItem == null || !mConfigItem.hasPreloadSlots()) {
            Logger.d(getTag(), "tryPreloadAdAsync, config is not valid, type-->" + type);
            if (callback != null) {
                callback.onFailure(null, "Config Invalid");
            }
        } else if (!needPreload(type)) {
            Logger.d(getTag(), "tryPreloadAdAsync, type-->" + type + ", needPreload false");
            if (callback != null) {
                callback.onSkipped(type);
            }
        } else {
            final AdConfig.Slots.Slot placement = getPlacementByType(type);
            if (placement == null || !placement.isPreloadable()) {
                Logger.d(getTag(), "tryPreloadAdAsync, placementId invalid, type-->" + type);
                if (callback != null) {
                    callback.onFailure(null, "Placement Invalid");
                }
            } else {
                // Only reached when config, stock and slot all pass; the subclass does the actual
                // request.
                loadAdAsync(type, placement, callback);
            }
        }

    }

    protected abstract String getTag();

    protected abstract void loadAdAsync(String type, AdConfig.Slots.Slot slot, RequestHandler.RequestListener listener);

    protected void runOnAdThread(Runnable task) {
        // A caller already on the ad looper runs the task at once, in order with its own code;
        // other callers queue it on mHandler.
        boolean onAdThread = (Looper.myLooper() == ThreadPools.getAdLooper());
        if (onAdThread) {
            task.run();
        } else {
            mHandler.post(task);
        }
    }

    /**
     * 加载超时的检查
     *
     * @param slotId
     * @param listener
     */
    protected void startTimeoutCheck(final String slotId, final RequestHandler.RequestListener listener) {

        // On timeout the listener is told through onFailure, with the slot id and a timeout message.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // The handler posts to the ad looper, so this assertion holds when the timeout
                    // fires.
                    AdUtils.assertAdThread();
                    Logger.d(getTag(), "loadAdAsync, load failed, timeout");
                    listener.onFailure(slotId, "Request Timeout");
                    // The entry is removed only when a listener exists; with a null listener it
                    // stays until cancelTimeoutCheck.
                    mRunableMap.remove(slotId);
                }
            }
        };
        // A second check for the same slot id before cancelling replaces this entry. The earlier
        // runnable stays posted, and cancelTimeoutCheck can no longer reach it.
        mRunableMap.put(slotId, runnable);

        // adRequestTimeout is in seconds: 5 gives 5000 ms, and 0 or less falls back to 3000 ms.
        long adRequestTimeOut = mConfigItem.adRequestTimeout * 1000L;

        if (adRequestTimeOut <= 0) {
            adRequestTimeOut = DEFAULT_AD_REQUEST_TIME_OUT * 1000L;
        }

        mHandler.postDelayed(runnable, adRequestTimeOut);
    }

    /**
     * 加载完成需要取消该超时检查
     *
     * @param slotId
     */
    protected void cancelTimeoutCheck(String slotId) {
        Runnable runnable = mRunableMap.get(slotId);
        if (runnable != null) {
            // If the load finishes first, this stops the failure from firing. Once a timeout with
            // a listener has fired, the entry is already gone and nothing happens.
            mHandler.removeCallbacks(runnable);
            mRunableMap.remove(slotId);
        }
    }

    /**
     * Works in two passes under mLock. The first drops null, unavailable and over-limit ads and
     * finds the lowest show count among the rest. The second records a show on the first ad with
     * that count, returns it, and removes it once it reaches maxCount. With maxCount 3 and show
     * counts [2, 0, 1], the lowest is 0, so the second ad is returned with count 1 and stays in
     * the list; an ad recorded up to 3 would leave it.
     */
    private Ad2 pickOneAd(List<Ad2> list, int maxCount) {
        // Runs on the main thread while addToPool runs on the ad thread, hence the lock around
        // both passes.
        AdUtils.assertMainThread();
        if (list == null) {
            Logger.d(getTag(), "pickOneAd, list is null, return");
            return null;
        }
        Logger.d(getTag(), "pickOneAd");
        // Acts as the no-candidate value; with every ad filtered out, the list is empty and null
        // is returned.
        int maxPlayedCount = 10000;
        synchronized (mLock) {
            Iterator<Ad2> iterator = list.iterator();
            while (iterator.hasNext()) {
                Ad2 ad2 = iterator.next();
                if (ad2 != null && ad2.isAvailable() && ad2.getShowCount() <= maxCount) {
                    if (ad2.getShowCount() < maxPlayedCount) {
                        maxPlayedCount = ad2.getShowCount();
                    }
                } else {
                    iterator.remove();
                }
            }
            iterator = list.iterator();
            while (iterator.hasNext()) {
                Ad2 ad2 = iterator.next();
                if (ad2.getShowCount() == maxPlayedCount) {
                    ad2.recordShow();
                    if (ad2.getShowCount() >= maxCount) {
                        iterator.remove();
                    }
                    Logger.d(getTag(), "pickOneAd, success");
                    return ad2;
                }
            }
            Logger.d(getTag(), "pickOneAd, no ad");
            return null;
        }
    }

    protected void printAdMap(List<Ad2> list) {
        int count = 0;
        for (Ad2 ignored : list) {
            Logger.d(getTag(), "list[" + count + "]:" + ignored);
            count++;
        }
    }

    /**
     * 添加一条广告到广告池
     *
     * @param type
     * @param ad
     */
    protected void addToPool(final String type, Ad2 ad, Map<String, List<Ad2>> adPool) {
        AdUtils.assertAdThread();

        List<Ad2> list = adPool.get(type);
        if (list == null) {
            list = new ArrayList<Ad2>(6);
            adPool.put(type, list);
        }
        // 超出缓存数量时替换过期时间最早的一条
        synchronized (mLock) {
            // Appends while the list holds at most bufferSize ads, so it can reach bufferSize + 1.
            // With bufferSize 5, the sixth ad is appended and the seventh replaces one.
            if (list.size() > mConfigItem.bufferSize && !list.isEmpty()) {
                int index = 0;
                // Picks the earliest expiry before now: with now 1000 and expiries [1500, 800,
                // 600], index 2 is chosen. If nothing has expired, index 0 is replaced.
                long time = System.currentTimeMillis();
                for (int i = 0; i < list.size(); i++) {
                    // 替换最久不更新的item
                    long tmpTime = list.get(i).getExpireTime();
                    if (tmpTime < time) {
                        index = i;
                        time = tmpTime;
                    }
                }
                if (index < list.size()) {
                    list.set(index, ad);
                }
            } else {
                list.add(ad);
            }
            Logger.d(getTag(), "addToPool");
        }
    }

    /**
     * Scans in order, removing null, unavailable, over-limit or clicked ads as it goes. The answer
     * is true at the first ad that survives; with ignoreShowed false, at the first surviving ad
     * that has never been shown.
     */
    protected boolean hasAvailableAd(final String type, Map<String, List<Ad2>> adPool, boolean ignoreShowed) {
        List<Ad2> list = adPool.get(type);

        if (list != null) {
            synchronized (mLock) {
                Iterator<Ad2> iterator = list.iterator();
                while (iterator.hasNext()) {
                    Ad2 ad = iterator.next();
                    // Removal here is a side effect of a query, so hasUnShownAd and hasUnClickedAd
                    // shrink the pool too. With ignoreShowed false and show counts [1, 0], the
                    // first ad is kept but skipped and the second returns true.
                    if (ad != null && ad.isAvailable() && ad.getShowCount() <= mConfigItem.maxImpressionCount && !ad.isClicked()) {
                        if (ignoreShowed || ad.getShowCount() == 0) {
                            return true;
                        }
                    } else {
                        iterator.remove();
                    }
                }
            }
        }
        return false;
    }

    @Override
    public String getPlatformTag() {
        // The provider id as text, or an empty string before a config is set.
        return mConfigItem == null ? "" : String.valueOf(mConfigItem.providerId);
    }

    public int getProviderId() {
        return mConfigItem == null ? 0 : mConfigItem.providerId;
    }


    @Override
    public String getProvider() {
        return mConfigItem == null ? "" : mConfigItem.provider;
    }


    @Override
    public String getStrategy() {
        return mConfigItem == null ? "" : mConfigItem.strategy;
    }


    @Override
    public boolean hasUnClickedAd(String type) {
        return hasAvailableAd(type, mAdPool, true);
    }

    @Override
    public boolean hasUnShownAd(String type) {
        return hasAvailableAd(type, mAdPool, false);
    }

    /**
     * 获取一条广告
     *
     * @param type
     * @return
     */
    @Override
    public Ad2 pickOneAd(final String type) {
        // A missing list reaches the private pickOneAd as null, which returns null. The preload
        // request is made whether or not an ad was found.
        Ad2 ad = pickOneAd(mAdPool.get(type), mConfigItem.maxImpressionCount);
        // 一个广告被用了，需要进行预加载
        AdManager.getInstance(mContext).tryPreloadAdAsync(type);
        return ad;
    }

    @Override
    public void onAdClicked(AdClickEvent clickAdEvent) {
        // Consumed events are ignored; otherwise every matching ad in the event's placement list
        // is removed, not just the first, so none of them is shown again.
        if (clickAdEvent.isConsumed()) {
            return;
        }
        //广告被点击时，从缓存中删掉，以免展现出来
        List<Ad2> adList = mAdPool.get(clickAdEvent.getPlacementId());
        if (adList != null) {
            synchronized (mLock) {
                Iterator<Ad2> iterator = adList.iterator();
                while (iterator.hasNext()) {
                    Ad2 ad = iterator.next();
                    if (clickAdEvent.matches(ad)) {
                        Logger.d(getTag(), "onAdClicked, remove from pool");
                        iterator.remove();
                    }
                }
            }
        }
    }
}
