/*
 * Adapts a loaded MoPub NativeAd to the BaseAdItem interface. The constructor keeps both the
 * NativeAd and its StaticNativeAd base. The text and image getters read from the static ad, while
 * video, size, rating, extra images, label and detail return fixed values. bindAdView attaches an
 * impression listener that calls adView.show() and prepares the view; unbindAdView clears the view
 * and removes that listener.
 */
package com.ss.android.ad.mopub;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.common.utility.DebugUtils;
import com.mopub.common.util.Drawables;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.StaticNativeAd;
import com.ss.android.ad.AdView;
import com.ss.android.ad.model.AdDetail;
import com.ss.android.ad.model.BaseAdItem;

import java.util.List;

public class MopubNativeAd extends BaseAdItem {
    private static final String TAG = MopubNativeAd.class.getSimpleName();

    private NativeAd nativeAd;
    private StaticNativeAd staticAd;

    public MopubNativeAd(Context context, NativeAd nativeAd, long expireTime, int providerId) {
        super(context, expireTime, providerId);
        // This throws ClassCastException unless the base ad is static; MopubAdProvider checks for
        // that before constructing.
        this.staticAd = (StaticNativeAd) nativeAd.getBaseNativeAd();
        this.nativeAd = nativeAd;
    }

    @Override
    public String getTitle() {
        return staticAd.getTitle();
    }

    @Override
    public String getBody() {
        return staticAd.getText();
    }

    @Override
    public String getImageUrl() {
        return staticAd.getMainImageUrl();
    }

    @Override
    public List<String> getImageUrls() {
        // Returns null, not an empty list, so callers must check for null.
        return null;
    }

    @Override
    public String getIconUrl() {
        return staticAd.getIconImageUrl();
    }

    @Override
    public String getLabel() {
        return "";
    }

    @Override
    public String getCallToAction() {
        return staticAd.getCallToAction();
    }

    @Override
    public String getSponsorIconUrl() {
        return staticAd.getPrivacyInformationIconImageUrl();
    }

    @Override
    public Drawable getSponsorIcon() {
        // Uses the SDK's bundled privacy icon drawable rather than loading getSponsorIconUrl().
        return Drawables.NATIVE_PRIVACY_INFORMATION_ICON.createDrawable(context);
    }

    @Override
    public boolean isVideoAd() {
        return false;
    }

    @Override
    public boolean hasVideo() {
        return false;
    }

    @Override
    public int getImageWidth() {
        // The image size is not known here, so width and height are both reported as 0.
        return 0;
    }

    @Override
    public int getImageHeight() {
        return 0;
    }

    @Override
    public void renderMediaView(ViewGroup container, boolean isVideo) {
    }

    @Override
    public float getRating() {
        return 0;
    }

    @Override
    public void bindAdView(final AdView adView) {
        // 绑定展示事件
        if (!(adView instanceof ViewGroup)) {
            // Nothing is registered in this case, so impressions never reach this adView.
            DebugUtils.warn(TAG, "bindAdView, IAdView is not a ViewGroup, return");
            return;
        }
        // The impression callback is what makes adView.show() run; clicks are not handled here.
        nativeAd.setMoPubNativeEventListener(new NativeAd.MoPubNativeEventListener() {
            @Override
            public void onImpression(View view) {
                adView.show();
            }

            @Override
            public void onClick(View view) {

            }
        });
        // The ViewGroup check above makes this cast valid; the view is prepared only after the
        // listener is in place.
        staticAd.prepare((View) adView);
        DebugUtils.debug(TAG, "bindAdView");
    }

    @Override
    public void unbindAdView(AdView adView, boolean isCache) {
        if (adView instanceof View) {
            // Unlike bind, any View is accepted here, and the listener is removed even when the
            // view is not one.
            staticAd.clear((View) adView);
        }
        // Removing the listener stops later impressions from calling show() on a view that is no
        // longer bound.
        nativeAd.setMoPubNativeEventListener(null);
        DebugUtils.debug(TAG, "unbindAdView");
    }

    @Override
    public String getProviderName() {
        return "mopub";
    }

    @Override
    public AdDetail getAdDetail(String data, String extraJson) {
        return null;
    }

    @Override
    public boolean isRenderable() {
        return true;
    }
}
