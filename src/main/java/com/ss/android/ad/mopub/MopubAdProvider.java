/*
 * Loads native ads for a slot through the MoPub SDK and adds usable ones to the shared ad pool.
 * loadAdAsync asks for a fixed set of assets, builds a MoPubNative request whose callbacks hand
 * their work to runOnAdThread, registers a static renderer bound to the ad_view layout, starts the
 * slot's timeout check, and then sends the request. On load, a static ad is wrapped in
 * MopubNativeAd and pooled under the requested type; any other kind is reported as a failure. Both
 * the load and fail callbacks cancel the slot's timeout check, and the listener may be null.
 */
package com.ss.android.ad.mopub;

import android.content.Context;

import com.bytedance.common.utility.DebugUtils;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;
import com.ss.android.ad.AdConfig;
import com.ss.android.ad.loader.AbstractAdLoader;
import com.ss.android.ad.request.RequestHandler;

import java.util.EnumSet;

public class MopubAdProvider extends AbstractAdLoader {
    /**
     * These assets cover the title, text, icon, main image and call-to-action that MopubNativeAd
     * reads back from a loaded ad.
     */
    private final EnumSet<RequestParameters.NativeAdAsset> mDesiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
            RequestParameters.NativeAdAsset.TEXT,
            RequestParameters.NativeAdAsset.ICON_IMAGE,
            RequestParameters.NativeAdAsset.MAIN_IMAGE,
            RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT);

    public MopubAdProvider(Context context, AdConfig configItem) {
        super(context);
        // mConfigItem is inherited state; its expires value becomes the lifetime of every ad this
        // loader wraps.
        mConfigItem = configItem;
    }

    @Override
    protected void loadAdAsync(final String type, final AdConfig.Slots.Slot slot, final RequestHandler.RequestListener listener) {
        // Only the asset list is set; location is left null and keywords empty.
        final RequestParameters requestParameters = new RequestParameters.Builder()
                .location(null)
                .keywords("")
                .desiredAssets(mDesiredAssets)
                .build();
        // A new request is made on each call, with the slot id as the ad unit id and the ad type
        // stored on the request.
        final MoPubNative mpn = new MoPubNativeRequest(mContext, slot.id, new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(final NativeAd ad) {
                // The result is handled inside runOnAdThread, not directly in the SDK callback.
                runOnAdThread(new Runnable() {
                    @Override
                    public void run() {
                        DebugUtils.debug(getTag(), "loadAdAsync, load success. type-->" + type);
                        // The MopubNativeAd constructor casts getBaseNativeAd() to StaticNativeAd,
                        // so any other kind would throw there; it is reported as a failure
                        // instead.
                        if (ad.getBaseNativeAd() instanceof StaticNativeAd) {
                            final MopubNativeAd mopubAd = new MopubNativeAd(mContext.getApplicationContext(), ad, mConfigItem.expires, getProviderId());
                            addToPool(type, mopubAd, mAdPool);

                            if (listener != null) {
                                listener.onSuccess(slot.id);
                            }
                        } else {
                            if (listener != null) {
                                listener.onFailure(slot.id, "MoPub Init Failed");
                            }
                        }
                        // This runs after either branch, so the timeout check stops whether or not
                        // the ad was usable.
                        cancelTimeoutCheck(slot.id);
                    }
                });

            }

            @Override
            public void onNativeFail(final NativeErrorCode code) {
                runOnAdThread(new Runnable() {
                    @Override
                    public void run() {
                        DebugUtils.debug(getTag(), "loadAdAsync, load failed, errorCode-->" + code);
                        cancelTimeoutCheck(slot.id);

                        if (listener != null) {
                            listener.onFailure(slot.id, String.valueOf(code));
                        }
                    }
                });
            }
        }, type);
        // 将广告行为和UI显示视图对应起来
        ViewBinder.Builder builder = new ViewBinder.Builder(R.layout.ad_view)
                .titleId(R.id.text)
                .textId(R.id.body)
                .mainImageId(R.id.image)
                .iconImageId(R.id.icon)
                .privacyInformationIconImageId(R.id.sponsor)
                .callToActionId(R.id.button);
        // The renderer is registered before makeRequest so the SDK has a renderer for the returned
        // ad.
        mpn.registerAdRenderer(new MoPubStaticNativeAdRenderer(builder.build()) {});
        // The timeout check starts before the request, so a callback that arrives quickly still
        // finds a check to cancel.
        startTimeoutCheck(slot.id, listener);
        mpn.makeRequest(requestParameters);
    }

    @Override
    public String getTag() {
        // The provider id in the tag separates the log lines of several loaders.
        return "MopubAdProvider[" + getProviderId() + "]";
    }

    /**
     * A MoPubNative request that also carries the ad type string it was made for.
     */
    class MoPubNativeRequest extends MoPubNative {
        public String adType;

        public MoPubNativeRequest(Context context, String adUnitId, MoPubNativeNetworkListener moPubNativeNetworkListener, String oneType) {
            super(context, adUnitId, moPubNativeNetworkListener);

            this.adType = oneType;
        }
    }
}
