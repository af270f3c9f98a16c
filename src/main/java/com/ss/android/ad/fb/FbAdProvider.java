/*
 * Loads native ads from the Facebook ads SDK one slot at a time and stores each loaded ad in the
 * loader's pool as an FbNativeAd. The first instance created in a process uses reflection to swap
 * an executor held inside the SDK for a single-threaded SafeThreadPoolExecutor, and a static flag
 * stops later instances from trying again. loadAdAsync starts a timeout check keyed by the slot id
 * and then asks the SDK to load. The SDK listener posts its work to the ad thread, cancels that
 * same check and reports success or failure to the request listener.
 */
package com.ss.android.ad.fb;

import android.content.Context;

import com.bytedance.common.utility.DebugUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.ss.android.ad.AdConfig;
import com.ss.android.ad.AdUtils;
import com.ss.android.ad.loader.AbstractAdLoader;
import com.ss.android.ad.request.RequestHandler;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FbAdProvider extends AbstractAdLoader {

    /**
     * Log tag for the executor replacement only; ordinary loading logs use the per-instance tag
     * from getTag.
     */
    private final static String ETAG = "FbHack";

    /**
     * 全局标志，只需要hack一次
     */
    private static boolean sFbExecutorHacked = false;

    public FbAdProvider(Context context, AdConfig config) {
        super(context);
        mConfigItem = config;

        // Done in the constructor so the replacement is already in place before the first
        // loadAdAsync asks the SDK to load.
        hackFbInternalExecutor();
    }

    /**
     * 通过反射把Facebook内部的线程池替换为单线程、吞掉异常的线程池
     */
    private void hackFbInternalExecutor() {
        if (!sFbExecutorHacked) {
            try {
                // Walks a fixed chain: static method "a" taking a Context returns an object, its
                // field "e" holds a second object, and that object's field "d" holds the executor.
                // Any missing class, method or field throws into the catch below and leaves the
                // SDK as it was.
                Class<?> clazz = Class.forName("com.facebook.ads.internal.g.g");
                Class<?> eClass = Class.forName("com.facebook.ads.internal.g.e");
                Method method = clazz.getMethod("a", Context.class);
                method.setAccessible(true);
                // The application context is passed, so no activity context is handed to the SDK.
                Object internalObj = method.invoke(null, mContext.getApplicationContext());
                Field declaredFieldE = clazz.getDeclaredField("e");
                declaredFieldE.setAccessible(true);
                Object eObj = declaredFieldE.get(internalObj);
                Field declaredField = eClass.getDeclaredField("d");
                declaredField.setAccessible(true);

                Object executorObj = declaredField.get(eObj);
                // Only a ThreadPoolExecutor is replaced; null or any other type in that field is
                // logged and left alone.
                if (executorObj instanceof ThreadPoolExecutor) {
                    DebugUtils.log(ETAG, "hackFbInternalExecutor->find thread pool executor, do hack...");
                    // One core thread, one max thread and an unbounded queue, so tasks run one at
                    // a time in submission order. The zero keep-alive has no effect because the
                    // single thread is a core thread.
                    declaredField.set(eObj, new SafeThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>()));
                } else {
                    DebugUtils.log(ETAG, "hackFbInternalExecutor->cannot find thread pool, do NOTHING...");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Placed outside the try so a failed attempt also counts as done.
            sFbExecutorHacked = true;
        }
    }

    @Override
    protected void loadAdAsync(final String placementType, final AdConfig.Slots.Slot slot, final RequestHandler.RequestListener listener) {
        DebugUtils.log(getTag(), "loadAdAsync, type-->" + placementType);
        // A new NativeAd is built for each request from the slot id; the listeners below capture
        // it so it can be wrapped once it has loaded.
        final NativeAd nativeAd = new NativeAd(mContext, slot.id);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, final AdError adError) {
                AdUtils.assertAdThread();
                DebugUtils.log(getTag(), "ads load FAILED, error-->" + adError.getErrorCode() + ", placementType-->" + placementType);
                runOnAdThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cancels the check started in loadAdAsync before the listener hears of
                        // the failure; the SDK error code is passed as a decimal string.
                        cancelTimeoutCheck(slot.id);
                        if (listener != null) {
                            listener.onFailure(slot.id, String.valueOf(adError.getErrorCode()));
                        }
                    }
                });
            }

            @Override
            public void onAdLoaded(Ad ad) {
                AdUtils.assertAdThread();
                DebugUtils.log(getTag(), "ads load SUCCESS, placementType-->" + placementType);
                runOnAdThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the click URL through reflection; the result is an empty string
                        // when it cannot be found.
                        String url = FbAdUrlHelper.extractUrl(nativeAd);

                        // Wraps the ad using the config's expiry and this provider's id, and
                        // passes the application context rather than mContext itself.
                        FbNativeAd fbNativeAd = new FbNativeAd(mContext.getApplicationContext(), nativeAd, mConfigItem.expires, getProviderId(), url);
                        // The ad is pooled under its placement type before the timeout is
                        // cancelled and success is reported, so it is already in mAdPool when
                        // onSuccess runs.
                        addToPool(placementType, fbNativeAd, mAdPool);
                        cancelTimeoutCheck(slot.id);
                        if (listener != null) {
                            listener.onSuccess(slot.id);
                        }
                    }
                });

            }

            // Clicks and impressions are ignored here. FbNativeAd.bindAdView later sets its own
            // listener on the same NativeAd, replacing this one.
            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        // The check starts before loadAd, so it is already running when either callback above
        // cancels it.
        startTimeoutCheck(slot.id, listener);
        nativeAd.loadAd();
    }

    @Override
    public String getTag() {
        // For example, provider id 3 gives "FbAdProvider[3]".
        return "FbAdProvider[" + getProviderId() + "]";
    }

    /**
     * Wraps every task passed to execute so that a Throwable it throws is caught inside run. The
     * worker thread keeps running, and the single-thread pool goes on serving later tasks.
     */
    private static class SafeThreadPoolExecutor extends ThreadPoolExecutor {

        public SafeThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        }

        @Override
        public void execute(final Runnable command) {
            super.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        command.run();
                    } catch (Throwable e) {
                        // 吞掉任务抛出的异常
                    }
                }
            });
        }
    }
}
