/*
 * Loads a native ad from the i-mobile SDK for a slot and pools the first item returned as an
 * IMobileNativeAd. The SDK calls need the current Activity from AdManager, so the whole request is
 * posted to the main looper. A missing activity or an incomplete config is reported as a failure
 * on the ad thread before any timeout check starts. After the check starts, the spot is
 * registered, started and asked for native data. Both callbacks stop the spot; success reports
 * through mHandler and failure reports the reason's ordinal.
 */
package com.ss.android.ad.imobile;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.common.utility.DebugUtils;
import com.ss.android.ad.AdConfig;
import com.ss.android.ad.AdManager;
import com.ss.android.ad.AdUtils;
import com.ss.android.ad.loader.AbstractAdLoader;
import com.ss.android.ad.request.RequestHandler;

import java.lang.reflect.Field;
import java.util.List;

import jp.co.imobile.sdkads.android.FailNotificationReason;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;
import jp.co.imobile.sdkads.android.ImobileSdkAdsNativeObject;

public class IMobileAdProvider extends AbstractAdLoader {

    /**
     * Main-looper handler created per instance; loadAdAsync posts its whole request here.
     */
    private Handler mMainHandler = new Handler(Looper.getMainLooper());

    public IMobileAdProvider(Context context, AdConfig config) {
        super(context);
        mConfigItem = config;
    }

    @Override
    protected String getTag() {
        return "imobile";
    }

    @Override
    protected void loadAdAsync(final String placementType, final AdConfig.Slots.Slot slot, final RequestHandler.RequestListener listener) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                final Activity activity = AdManager.getInstance(mContext).getActivity();
                // Without an activity the spot cannot be registered. The listener gets a fixed
                // message, and no timeout check has been started, so there is nothing to cancel.
                if (activity == null) {
                    DebugUtils.log(getTag(), "activity is null, return");
                    runOnAdThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailure(slot.id, String.valueOf("IMobile Init Failed"));
                            }
                        }
                    });
                    return;
                }
                // registerSpot needs pid and mid from the config plus the slot id. A missing value
                // produces the same message as a missing activity, so the listener cannot tell the
                // two cases apart.
                if (mConfigItem == null || mConfigItem.pid == null || mConfigItem.mid == null) {
                    DebugUtils.log(getTag(), "mConfigItem not valid, return");
                    runOnAdThread(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onFailure(slot.id, String.valueOf("IMobile Init Failed"));
                            }
                        }
                    });
                    return;
                }
                // Started only once both checks have passed, just before the SDK calls.
                startTimeoutCheck(slot.id, listener);
                try {
                    // The slot id is used as the spot id for registerSpot, start, getNativeAdData
                    // and both stop calls.
                    jp.co.imobile.sdkads.android.ImobileSdkAd.registerSpot(activity, mConfigItem.pid, mConfigItem.mid, slot.id);
                    jp.co.imobile.sdkads.android.ImobileSdkAd.start(slot.id);
                    jp.co.imobile.sdkads.android.ImobileSdkAd.getNativeAdData(activity, slot.id, new ImobileSdkAdListener() {
                        @Override
                        public void onNativeAdDataReceived(final List<ImobileSdkAdsNativeObject> list) {
                            super.onNativeAdDataReceived(list);
                            AdUtils.assertAdThread();
                            DebugUtils.log(getTag(), "ads load SUCCESS, placementType-->" + placementType);
                            // ImobileSdkAd.stop(slot.id) runs on both the success and failure callbacks once a
                            // result arrives.
                            jp.co.imobile.sdkads.android.ImobileSdkAd.stop(slot.id);
                            runOnAdThread(new Runnable() {
                                @Override
                                public void run() {
                                    // For a null or empty list, nothing is pooled, the timeout is
                                    // not cancelled and the listener is not called here.
                                    if (list != null && !list.isEmpty()) {
                                        ImobileSdkAdsNativeObject item = list.get(0);
                                        String imobileUrl = null;
                                        try {
                                            // Reads the item's private String field "e" and passes
                                            // it on as the image URL; on any exception it stays
                                            // null.
                                            Field imobileUrlField = ImobileSdkAdsNativeObject.class.getDeclaredField("e");
                                            imobileUrlField.setAccessible(true);
                                            imobileUrl = (String) imobileUrlField.get(item);
                                        } catch (Exception e) {

                                        }
                                        DebugUtils.log("imobile", "get ad, title-->" + item.getTitle() + "body-->" + item.getDescription() + "sponsor-->" + item.getSponsored() +"imageUrl-->" + imobileUrl);
                                        // Only the first item is used; any others in the list are
                                        // dropped.
                                        IMobileNativeAd imobileNativeAd = new IMobileNativeAd(mContext.getApplicationContext(), item, mConfigItem.expires, getProviderId(), imobileUrl);
                                        addToPool(placementType, imobileNativeAd, mAdPool);
                                        cancelTimeoutCheck(slot.id);
                                        // Success takes one more hop through mHandler, while the
                                        // failure path calls the listener directly on the ad
                                        // thread.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (listener != null) {
                                                    listener.onSuccess(slot.id);
                                                }
                                            }
                                        });
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailed(final FailNotificationReason reason) {
                            super.onFailed(reason);
                            // The ordinal is the reason's position in FailNotificationReason and
                            // is sent as a decimal string; for example, the third constant gives
                            // "2".
                            DebugUtils.log(getTag(), "ads load FAILED, error-->" + reason.ordinal() + ", placementType-->" + placementType);
                            jp.co.imobile.sdkads.android.ImobileSdkAd.stop(slot.id);
                            // Unlike the success path, the timeout is cancelled on the SDK
                            // callback thread before the work is posted to the ad thread.
                            cancelTimeoutCheck(slot.id);
                            runOnAdThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onFailure(slot.id, String.valueOf(reason.ordinal()));
                                    }
                                }
                            });
                        }
                    });
                } catch (Throwable e) {
                    // Exceptions from the SDK calls are only reported. The timeout check started
                    // above keeps running, and the listener is not told here.
                    AdUtils.reportException(e);
                }
            }
        });
    }
}
