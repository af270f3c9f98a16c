/*
 * Adapts the item picked by IMobileAdProvider to BaseAdItem. Title, body and sponsor come from the
 * SDK object, the image URL is the value read by reflection at load time, and most other fields
 * are fixed defaults with no media view. Clicks are handled by the SDK object attached to the
 * whole ad view.
 */
package com.ss.android.ad.imobile;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.ad.AdView;
import com.ss.android.ad.model.AdDetail;
import com.ss.android.ad.model.BaseAdItem;

import java.util.List;

import jp.co.imobile.sdkads.android.ImobileSdkAdsNativeObject;

public class IMobileNativeAd extends BaseAdItem {

    private ImobileSdkAdsNativeObject adItem;
    private String imageUrl;

    public IMobileNativeAd(Context context, ImobileSdkAdsNativeObject adItem, long expireTime, int providerId, String imageUrl) {
        super(context, expireTime, providerId);
        this.adItem = adItem;
        this.imageUrl = imageUrl;
    }

    @Override
    public String getTitle() {
        return adItem.getTitle();
    }

    @Override
    public String getBody() {
        return adItem.getDescription();
    }

    @Override
    public String getImageUrl() {
        // Null when the reflective read in IMobileAdProvider failed.
        return this.imageUrl;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public Drawable getIconDrawable() {
        return null;
    }

    @Override
    public List<String> getImageUrls() {
        return null;
    }

    @Override
    public String getSource() {
        return adItem.getSponsored();
    }

    @Override
    public String getCallToAction() {
        // A fixed label, the same for every ad.
        return "試す";
    }

    @Override
    public String getDisclaimer() {
        return null;
    }

    @Override
    public float getRating() {
        return 0;
    }

    @Override
    public boolean isVideoAd() {
        return false;
    }

    @Override
    public boolean shouldShowMedia() {
        return false;
    }

    @Override
    public void renderMediaView(ViewGroup parent, boolean autoPlay) {

    }

    @Override
    public void bindAdView(AdView adView) {
        if (adView instanceof View) {
            View view = (View) adView;
            // The SDK object is attached to the root ad view only; unlike FbNativeAd, child views
            // are not collected, and any View is accepted.
            adItem.addClickFunction(view);
        }
    }

    @Override
    public void unbindAdView(AdView adView, boolean shouldReset) {
        if (adView instanceof View) {
            View view = (View) adView;
            // Clears whatever OnClickListener the root view holds. shouldReset is ignored, and the
            // SDK object is not released here.
            view.setOnClickListener(null);
        }
    }

    @Override
    public String getProviderName() {
        return "imobile";
    }

    @Override
    public int getImageWidth() {
        // Zero because no image size is known for this ad; getImageHeight does the same.
        return 0;
    }

    @Override
    public int getImageHeight() {
        return 0;
    }

    @Override
    public AdDetail getAdDetail(String type, String key) {
        return null;
    }
}
