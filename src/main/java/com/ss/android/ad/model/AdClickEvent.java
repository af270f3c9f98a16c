/*
 * Presents one slot's ad by forwarding almost every Ad2 call to loadedAd, which starts as a
 * DefaultAd, so before a loader's ad is put in, the answers are those of no ad: not valid, not
 * available, no title. Subclasses supply the placement, auto-play and background, and may replace
 * loadedAd. A click listener set here is wrapped so that the wrapped ad marks itself clicked
 * first, and isConsumed then reports the click through loadedAd.isClicked.
 */
package com.ss.android.ad.model;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.ss.android.ad.AdView;

import java.util.List;
import java.util.Map;

/**
 * An ad as a slot shows it: it wraps the loaded ad (loadedAd) that a loader picked for a placement,
 * answers for it, binds it to ad views and is what a click on it reports to the loaders.
 */
public abstract class AdClickEvent implements Ad2 {

    /**
     * Starts as a DefaultAd, so every forwarding method below returns defaults rather than failing
     * before a subclass assigns the real ad.
     */
    protected Ad2 loadedAd = new DefaultAd();

    public abstract String getPlacementId();

    public abstract boolean isAutoPlay();

    public abstract String getBackground();

    /**
     * True once the wrapped ad has taken its click, or when nothing is wrapped.
     */
    public boolean isConsumed() {
        return loadedAd == null || loadedAd.isClicked();
    }

    /**
     * Whether a pooled ad is the one this slot shows.
     */
    public boolean matches(Ad2 ad) {
        // Compares identity, not equals: a pooled ad matches only if it is the very object
        // wrapped, or this wrapper itself; null never matches.
        return ad != null && (ad == loadedAd || ad == this);
    }

    public String getProviderType() {
        // With the initial DefaultAd this reports "undefined".
        return loadedAd.getProviderName();
    }

    public boolean hasRating() {
        // A rating of zero or less, such as the 0 that DefaultAd and BaseAdItem return by default,
        // counts as no rating.
        return getRating() > 0;
    }

    public boolean shouldHideCallToAction() {
        // TextUtils.isEmpty treats null and "" alike, so a wrapped DefaultAd, whose call to action
        // is null, hides it.
        return TextUtils.isEmpty(getCallToAction());
    }

    /**
     * Each forwarding method reads loadedAd at call time, so once loadedAd is replaced they all
     * answer for the new ad; setClickListener is the only override that adds behavior.
     */
    @Override public int getProviderId() { return loadedAd.getProviderId(); }
    @Override public String getProviderName() { return loadedAd.getProviderName(); }
    @Override public String getClickUrl() { return loadedAd.getClickUrl(); }
    @Override public long getExpireTime() { return loadedAd.getExpireTime(); }
    @Override public int getShowCount() { return loadedAd.getShowCount(); }
    @Override public void recordShow() { loadedAd.recordShow(); }
    @Override public boolean isClicked() { return loadedAd.isClicked(); }
    @Override public void markClicked() { loadedAd.markClicked(); }
    @Override public boolean isAvailable() { return loadedAd.isAvailable(); }
    @Override public boolean isValid() { return loadedAd.isValid(); }
    @Override public int getStyle() { return loadedAd.getStyle(); }
    @Override public int getSubstyle() { return loadedAd.getSubstyle(); }
    @Override public String getLabel() { return loadedAd.getLabel(); }
    @Override public String getFrameColor() { return loadedAd.getFrameColor(); }
    @Override public String getTextColor() { return loadedAd.getTextColor(); }
    @Override public String getTitle() { return loadedAd.getTitle(); }
    @Override public String getBody() { return loadedAd.getBody(); }
    @Override public String getImageUrl() { return loadedAd.getImageUrl(); }
    @Override public String getIconUrl() { return loadedAd.getIconUrl(); }
    @Override public List<String> getImageUrls() { return loadedAd.getImageUrls(); }
    @Override public String getCallToAction() { return loadedAd.getCallToAction(); }
    @Override public String getSource() { return loadedAd.getSource(); }
    @Override public String getAdvertiser() { return loadedAd.getAdvertiser(); }
    @Override public float getRating() { return loadedAd.getRating(); }
    @Override public int getImageWidth() { return loadedAd.getImageWidth(); }
    @Override public int getImageHeight() { return loadedAd.getImageHeight(); }
    @Override public boolean isVideoAd() { return loadedAd.isVideoAd(); }
    @Override public boolean hasVideo() { return loadedAd.hasVideo(); }
    @Override public VideoInfo getVideoInfo() { return loadedAd.getVideoInfo(); }
    @Override public boolean isAppInstallAd() { return loadedAd.isAppInstallAd(); }
    @Override public String getSponsorIconUrl() { return loadedAd.getSponsorIconUrl(); }
    @Override public Drawable getSponsorIcon() { return loadedAd.getSponsorIcon(); }
    @Override public void renderMediaView(ViewGroup parent, boolean autoPlay) { loadedAd.renderMediaView(parent, autoPlay); }
    @Override public void bindAdView(AdView adView) { loadedAd.bindAdView(adView); }
    @Override public void unbindAdView(AdView adView, boolean shouldReset) { loadedAd.unbindAdView(adView, shouldReset); }
    @Override public boolean isClickEnabled() { return loadedAd.isClickEnabled(); }
    @Override public void onShow() { loadedAd.onShow(); }
    @Override public AdDetail getAdDetail(String tag, String label) { return loadedAd.getAdDetail(tag, label); }
    @Override public AdDetail getAdDetail(String tag, String label, Map<String, Object> extras) { return loadedAd.getAdDetail(tag, label, extras); }

    /**
     * The wrapped ad counts as clicked before the listener hears of the click.
     */
    @Override
    public void setClickListener(final AdClickListener listener) {
        // The ad is captured now: if loadedAd is replaced later, this listener stays on the old
        // ad, and it is the old ad that gets marked clicked.
        final Ad2 ad = loadedAd;
        // A null listener is passed on as null instead of being wrapped, since the wrapper would
        // call onClick on it; clearing the listener therefore also stops the click marking.
        ad.setClickListener(listener == null ? null : new AdClickListener() {
            @Override
            public void onClick() {
                // markClicked runs before the listener, so a listener that checks isClicked or
                // isConsumed inside onClick already sees true.
                ad.markClicked();
                listener.onClick();
            }
        });
    }
}
