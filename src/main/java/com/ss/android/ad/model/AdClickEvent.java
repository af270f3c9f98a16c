package com.ss.android.ad.model;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ss.android.ad.AdView;

import java.util.List;
import java.util.Map;

/**
 * An ad as a slot shows it: it wraps the loaded ad (ad2) that a loader picked for a placement,
 * answers for it, binds it to ad views and is what a click on it reports to the loaders.
 */
public abstract class AdClickEvent implements Ad2 {

    protected Ad2 ad2 = new DefaultAd();

    public abstract String getPlacementId();

    public abstract boolean isAutoPlay();

    public abstract String getBackground();

    /**
     * True once the wrapped ad has taken its click, or when nothing is wrapped.
     */
    public boolean isConsumed() {
        return ad2 == null || ad2.isClicked();
    }

    /**
     * Whether a pooled ad is the one this slot shows.
     */
    public boolean matches(Ad2 ad) {
        return ad != null && (ad == ad2 || ad == this);
    }

    public String getProviderType() {
        return ad2.getProviderName();
    }

    public boolean hasRating() {
        return getRating() > 0;
    }

    public boolean shouldHideCallToAction() {
        return TextUtils.isEmpty(getCallToAction());
    }

    @Override public int getProviderId() { return ad2.getProviderId(); }
    @Override public String getProviderName() { return ad2.getProviderName(); }
    @Override public String getClickUrl() { return ad2.getClickUrl(); }
    @Override public long getExpireTime() { return ad2.getExpireTime(); }
    @Override public int getShowCount() { return ad2.getShowCount(); }
    @Override public void recordShow() { ad2.recordShow(); }
    @Override public boolean isClicked() { return ad2.isClicked(); }
    @Override public void markClicked() { ad2.markClicked(); }
    @Override public boolean isAvailable() { return ad2.isAvailable(); }
    @Override public boolean isValid() { return ad2.isValid(); }
    @Override public int getStyle() { return ad2.getStyle(); }
    @Override public int getSubstyle() { return ad2.getSubstyle(); }
    @Override public String getLabel() { return ad2.getLabel(); }
    @Override public String getFrameColor() { return ad2.getFrameColor(); }
    @Override public String getTextColor() { return ad2.getTextColor(); }
    @Override public String getTitle() { return ad2.getTitle(); }
    @Override public String getBody() { return ad2.getBody(); }
    @Override public String getImageUrl() { return ad2.getImageUrl(); }
    @Override public String getIconUrl() { return ad2.getIconUrl(); }
    @Override public List<String> getImageUrls() { return ad2.getImageUrls(); }
    @Override public String getCallToAction() { return ad2.getCallToAction(); }
    @Override public String getSource() { return ad2.getSource(); }
    @Override public String getAdvertiser() { return ad2.getAdvertiser(); }
    @Override public float getRating() { return ad2.getRating(); }
    @Override public int getImageWidth() { return ad2.getImageWidth(); }
    @Override public int getImageHeight() { return ad2.getImageHeight(); }
    @Override public boolean isVideoAd() { return ad2.isVideoAd(); }
    @Override public boolean hasVideo() { return ad2.hasVideo(); }
    @Override public VideoInfo getVideoInfo() { return ad2.getVideoInfo(); }
    @Override public boolean isAppInstallAd() { return ad2.isAppInstallAd(); }
    @Override public String getSponsorIconUrl() { return ad2.getSponsorIconUrl(); }
    @Override public Drawable getSponsorIcon() { return ad2.getSponsorIcon(); }
    @Override public void renderMediaView(ViewGroup parent, boolean autoPlay) { ad2.renderMediaView(parent, autoPlay); }
    @Override public void bindAdView(AdView adView) { ad2.bindAdView(adView); }
    @Override public void unbindAdView(AdView adView, boolean shouldReset) { ad2.unbindAdView(adView, shouldReset); }
    @Override public boolean isClickEnabled() { return ad2.isClickEnabled(); }
    @Override public void onShow() { ad2.onShow(); }
    @Override public AdDetail getAdDetail(String tag, String label) { return ad2.getAdDetail(tag, label); }
    @Override public AdDetail getAdDetail(String tag, String label, Map<String, Object> extras) { return ad2.getAdDetail(tag, label, extras); }

    /**
     * The wrapped ad counts as clicked before the listener hears of the click.
     */
    @Override
    public void setClickListener(final AdClickListener listener) {
        final Ad2 ad = ad2;
        ad.setClickListener(listener == null ? null : new AdClickListener() {
            @Override
            public void onClick() {
                ad.markClicked();
                listener.onClick();
            }
        });
    }
}
