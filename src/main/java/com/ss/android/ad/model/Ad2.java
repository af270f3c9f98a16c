package com.ss.android.ad.model;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.ss.android.ad.AdView;

import java.util.List;
import java.util.Map;

/**
 * One loaded ad as a provider loader keeps it in its pool: its content, its show and click state
 * and its lifetime, and the binding of the ad to a view.
 */
public interface Ad2 extends AdItem {

    /**
     * Video of an in-house ad, read from "video_info". playUrl is filled once the play info is
     * loaded.
     */
    class VideoInfo {
        @SerializedName("video_id")
        public String mId;

        @SerializedName("signature")
        public String mSignature;

        /**
         * Direct URL of the video file, when the ad carries one.
         */
        @SerializedName("url")
        public String url;

        @SerializedName("duration")
        public double mDuration;

        @SerializedName("width")
        public int mWidth;

        @SerializedName("height")
        public int mHeight;

        public transient String playUrl;

        public boolean isAvailable() {
            return mId != null && mId.length() > 0;
        }
    }

    int getProviderId();

    String getProviderName();

    String getClickUrl();

    /**
     * Absolute time in ms after which the ad may no longer be shown.
     */
    long getExpireTime();

    int getShowCount();

    void recordShow();

    boolean isClicked();

    void markClicked();

    /**
     * Valid, not expired and not clicked.
     */
    boolean isAvailable();

    boolean isValid();

    int getStyle();

    int getSubstyle();

    String getLabel();

    String getFrameColor();

    String getTextColor();

    String getTitle();

    String getBody();

    String getImageUrl();

    String getIconUrl();

    List<String> getImageUrls();

    String getCallToAction();

    String getSource();

    String getAdvertiser();

    float getRating();

    int getImageWidth();

    int getImageHeight();

    boolean isVideoAd();

    boolean hasVideo();

    VideoInfo getVideoInfo();

    boolean isAppInstallAd();

    String getSponsorIconUrl();

    Drawable getSponsorIcon();

    void renderMediaView(ViewGroup parent, boolean autoPlay);

    void bindAdView(AdView adView);

    void unbindAdView(AdView adView, boolean shouldReset);

    void setClickListener(AdClickListener listener);

    boolean isClickEnabled();

    void onShow();

    AdDetail getAdDetail(String tag, String label);

    AdDetail getAdDetail(String tag, String label, Map<String, Object> extras);
}
