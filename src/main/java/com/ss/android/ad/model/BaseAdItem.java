/*
 * Gives provider ads their shared lifecycle: the expiry is fixed at construction, shows are
 * counted, clicks set a flag that nothing here clears, and availability is derived from those
 * together with isValid. All other methods here return an empty default (null, 0, false, "" or a
 * no-op), so a subclass overrides only what its provider supplies; getProviderName, getTitle,
 * getBody, getCallToAction, bindAdView and unbindAdView are left to subclasses.
 */
package com.ss.android.ad.model;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

/**
 * Common state of a provider's native ad: the provider id, the expire time, how often the ad was
 * shown and whether it was clicked. Content a provider lacks answers empty.
 */
public abstract class BaseAdItem implements Ad2 {

    protected Context context;
    protected final int providerId;
    private final long expireTime;
    private int showCount;
    private boolean clicked;

    /**
     * @param lifetime seconds from now until the ad expires
     */
    public BaseAdItem(Context context, long lifetime, int providerId) {
        this.context = context;
        this.providerId = providerId;
        // Seconds are turned into ms: a lifetime of 3600 created at time t expires at t +
        // 3,600,000; a lifetime of 0 is expired at once, because isExpired uses >=.
        this.expireTime = System.currentTimeMillis() + lifetime * 1000L;
    }

    @Override
    public int getProviderId() {
        return providerId;
    }

    @Override
    public long getExpireTime() {
        return expireTime;
    }

    public boolean isExpired() {
        // At exactly the expire millisecond the ad already counts as expired.
        return System.currentTimeMillis() >= expireTime;
    }

    @Override
    public int getShowCount() {
        return showCount;
    }

    @Override
    public void recordShow() {
        // Counts every call; this class has no way to reset or cap the count.
        showCount++;
    }

    @Override
    public boolean isClicked() {
        return clicked;
    }

    @Override
    public void markClicked() {
        // No method in this class sets the flag back to false, so once clicked, the ad stays
        // unavailable for good.
        clicked = true;
    }

    @Override
    public boolean isAvailable() {
        // The field checks come first; isValid is the part subclasses decide through getTitle.
        return !clicked && !isExpired() && isValid();
    }

    @Override
    public boolean isValid() {
        // Only a null title makes the ad invalid; an empty title still counts as valid.
        return getTitle() != null;
    }

    @Override
    public String getClickUrl() {
        return "";
    }

    @Override
    public int getStyle() {
        return 0;
    }

    @Override
    public int getSubstyle() {
        return 0;
    }

    @Override
    public String getLabel() {
        return null;
    }

    @Override
    public String getFrameColor() {
        return null;
    }

    @Override
    public String getTextColor() {
        return null;
    }

    @Override
    public String getImageUrl() {
        return null;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public List<String> getImageUrls() {
        return null;
    }

    @Override
    public String getSource() {
        return null;
    }

    @Override
    public String getAdvertiser() {
        return null;
    }

    @Override
    public float getRating() {
        return 0;
    }

    @Override
    public int getImageWidth() {
        return 0;
    }

    @Override
    public int getImageHeight() {
        return 0;
    }

    @Override
    public boolean isVideoAd() {
        return false;
    }

    @Override
    public boolean hasVideo() {
        // shouldShowMedia follows hasVideo, which follows isVideoAd, so overriding isVideoAd alone
        // turns all three on.
        return isVideoAd();
    }

    @Override
    public VideoInfo getVideoInfo() {
        return null;
    }

    @Override
    public boolean isAppInstallAd() {
        return false;
    }

    @Override
    public String getSponsorIconUrl() {
        return null;
    }

    @Override
    public Drawable getSponsorIcon() {
        return null;
    }

    public Drawable getIconDrawable() {
        return null;
    }

    public String getDisclaimer() {
        return null;
    }

    public boolean shouldShowMedia() {
        return hasVideo();
    }

    public boolean isRenderable() {
        return isValid();
    }

    @Override
    public void renderMediaView(ViewGroup parent, boolean autoPlay) {
    }

    /**
     * The listener is dropped unless a subclass overrides this, and isClickEnabled stays false by
     * default.
     */
    @Override
    public void setClickListener(AdClickListener listener) {
    }

    @Override
    public boolean isClickEnabled() {
        return false;
    }

    @Override
    public void onShow() {
    }

    @Override
    public AdDetail getAdDetail(String tag, String label) {
        return null;
    }

    @Override
    public AdDetail getAdDetail(String tag, String label, Map<String, Object> extras) {
        // Extras are dropped and the call falls back to the two-argument form, which returns null
        // unless overridden.
        return getAdDetail(tag, label);
    }

    @Override
    public String toString() {
        // Calls getProviderName, which this class leaves to subclasses.
        return getProviderName() + "{providerId=" + providerId + ", shows=" + showCount + ", clicked=" + clicked
                + ", expireTime=" + expireTime + "}";
    }
}
