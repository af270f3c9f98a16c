package com.ss.android.ad.admob;

import android.content.Context;

import com.bytedance.common.utility.DebugUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.ss.android.ad.AdConfig;
import com.ss.android.ad.loader.AbstractAdLoader;
import com.ss.android.ad.request.RequestHandler;

/**
 * Loads AdMob native ads (app-install and content ads) for a slot and adds each loaded ad to the
 * pool under its type as an AdMobNativeAd.
 */
public class AdMobAdProvider extends AbstractAdLoader {

    public AdMobAdProvider(Context context, AdConfig config) {
        super(context);
        mConfigItem = config;
    }

    @Override
    protected void loadAdAsync(final String placementType, final AdConfig.Slots.Slot slot, final RequestHandler.RequestListener listener) {
        DebugUtils.log(getTag(), "loadAdAsync, type-->" + placementType);
        // slot.id is both the ad unit id and the key for the timeout check.
        AdLoader adLoader = new AdLoader.Builder(mContext, slot.id)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(final NativeAppInstallAd appInstallAd) {
                        // The package name is read from the SDK's private fields; "" when it cannot be.
                        onAdLoaded(placementType, slot, listener, new AdMobNativeAd(mContext.getApplicationContext(), null, appInstallAd,
                                mConfigItem.expires, getProviderId(), AdMobAdInfoExtractor.getAppPackageName(appInstallAd)));
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(final NativeContentAd contentAd) {
                        onAdLoaded(placementType, slot, listener, new AdMobNativeAd(mContext.getApplicationContext(), contentAd, null,
                                mConfigItem.expires, getProviderId(), AdMobAdInfoExtractor.getContentClickUrl(contentAd)));
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(final int errorCode) {
                        DebugUtils.log(getTag(), "ads load FAILED, error-->" + errorCode + ", placementType-->" + placementType);
                        runOnAdThread(new Runnable() {
                            @Override
                            public void run() {
                                cancelTimeoutCheck(slot.id);
                                if (listener != null) {
                                    listener.onFailure(slot.id, String.valueOf(errorCode));
                                }
                            }
                        });
                    }
                })
                .build();
        // The timeout check starts before loadAd(), so a callback that arrives early still finds a
        // check to cancel.
        startTimeoutCheck(slot.id, listener);
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Pool and listener work is moved onto the ad thread, as for the other providers.
     */
    private void onAdLoaded(final String placementType, final AdConfig.Slots.Slot slot, final RequestHandler.RequestListener listener,
                            final AdMobNativeAd adMobNativeAd) {
        DebugUtils.log(getTag(), "ads load SUCCESS, placementType-->" + placementType);
        runOnAdThread(new Runnable() {
            @Override
            public void run() {
                addToPool(placementType, adMobNativeAd, mAdPool);
                cancelTimeoutCheck(slot.id);
                if (listener != null) {
                    listener.onSuccess(slot.id);
                }
            }
        });
    }

    @Override
    public String getTag() {
        return "AdMobAdProvider[" + getProviderId() + "]";
    }
}
