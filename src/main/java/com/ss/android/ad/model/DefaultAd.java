/*
 * Stands in for "no ad" with fixed answers: every getter returns 0, false, null or "", and every
 * action does nothing. AdClickEvent starts with one as its loadedAd, so its forwarding calls work
 * before a real ad is set.
 */
package com.ss.android.ad.model;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.ss.android.ad.AdView;

import java.util.List;
import java.util.Map;

/**
 * Stands for "no ad loaded": it is never valid, shows nothing and binds to no view.
 */
public class DefaultAd implements Ad2 {
    @Override public int getProviderId() { return 0; }
    /**
     * The only non-empty string here; AdClickEvent.getProviderType reports it while nothing is
     * loaded.
     */
    @Override public String getProviderName() { return "undefined"; }
    @Override public String getClickUrl() { return ""; }
    /**
     * An expire time of 0 is never compared: isAvailable returns false on its own.
     */
    @Override public long getExpireTime() { return 0; }
    @Override public int getShowCount() { return 0; }
    @Override public void recordShow() { }
    /**
     * markClicked stores nothing, so this stays false even after a click is marked, and an
     * AdClickEvent still holding a DefaultAd reports isConsumed as false.
     */
    @Override public boolean isClicked() { return false; }
    @Override public void markClicked() { }
    @Override public boolean isAvailable() { return false; }
    /**
     * Fixed at false, unlike BaseAdItem, which derives validity from the title.
     */
    @Override public boolean isValid() { return false; }
    @Override public int getStyle() { return 0; }
    @Override public int getSubstyle() { return 0; }
    @Override public String getLabel() { return null; }
    @Override public String getFrameColor() { return null; }
    @Override public String getTextColor() { return null; }
    @Override public String getTitle() { return null; }
    @Override public String getBody() { return null; }
    @Override public String getImageUrl() { return null; }
    @Override public String getIconUrl() { return null; }
    @Override public List<String> getImageUrls() { return null; }
    @Override public String getCallToAction() { return null; }
    @Override public String getSource() { return null; }
    @Override public String getAdvertiser() { return null; }
    @Override public float getRating() { return 0; }
    @Override public int getImageWidth() { return 0; }
    @Override public int getImageHeight() { return 0; }
    @Override public boolean isVideoAd() { return false; }
    @Override public boolean hasVideo() { return false; }
    @Override public VideoInfo getVideoInfo() { return null; }
    @Override public boolean isAppInstallAd() { return false; }
    @Override public String getSponsorIconUrl() { return null; }
    @Override public Drawable getSponsorIcon() { return null; }
    @Override public void renderMediaView(ViewGroup parent, boolean autoPlay) { }
    @Override public void bindAdView(AdView adView) { }
    @Override public void unbindAdView(AdView adView, boolean shouldReset) { }
    /**
     * The listener is discarded, including the wrapping one that AdClickEvent.setClickListener
     * passes in, so no click is ever reported or marked.
     */
    @Override public void setClickListener(AdClickListener listener) { }
    @Override public boolean isClickEnabled() { return false; }
    @Override public void onShow() { }
    /**
     * Both overloads return null, so this ad yields no AdDetail to log.
     */
    @Override public AdDetail getAdDetail(String tag, String label) { return null; }
    @Override public AdDetail getAdDetail(String tag, String label, Map<String, Object> extras) { return null; }
}
