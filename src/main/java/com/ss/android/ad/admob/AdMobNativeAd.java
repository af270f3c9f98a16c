/*
 * Wraps one AdMob native ad, either a content ad or an app-install ad, as a BaseAdItem. The text
 * and image getters read whichever ad is set and fall back to an empty string or zero. Showing the
 * ad takes two calls. First, renderMediaView records the container meant for video and sets
 * mPendingBindVideo. Then bindAdView puts a NativeContentAdView or NativeAppInstallAdView inside
 * the host AdView, hands it the ad and, while the flag is set, attaches a MediaView in the
 * recorded container. unbindAdView clears the flag, hides or destroys the wrapper and detaches the
 * media view, so media comes back only after another renderMediaView.
 */
package com.ss.android.ad.admob;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.common.utility.DebugUtils;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.ss.android.ad.AdUtils;
import com.ss.android.ad.AdView;
import com.ss.android.ad.model.AdDetail;
import com.ss.android.ad.model.BaseAdItem;

import java.util.List;

/**
 * Ad implementation for AdMob native ads.
 * Supporting types:
 * 1. App Install Ad
 * 2. Content Ad
 */
public class AdMobNativeAd extends BaseAdItem {
    private static final String TAG = AdMobNativeAd.class.getSimpleName();

    /**
     * Fixed ids let a later bind find the wrapper and media view it added before and reuse them
     * instead of adding duplicates.
     */
    private static final int NATIVE_APP_AD_VIEW_ID = R.id.native_app_ad_view;
    private static final int NATIVE_CONTENT_AD_VIEW_ID = R.id.native_content_ad_view;
    private static final int MEDIA_VIEW_ID = R.id.admob_media_view;

    /**
     * The constructor accepts both ads; if both are set, most getters and bindAdView use the
     * content ad, while hasVideo checks the app-install ad first.
     */
    private NativeAppInstallAd mAppInstallAd;
    private NativeContentAd mContentAd;
    /**
     * Given by the caller; nothing in this class derives it from either ad.
     */
    private String mPackageName;

    /**
     * Set by renderMediaView. A media view is attached only while mPendingBindVideo is true, and
     * unbindAdView clears it.
     */
    private ViewGroup mVideoContainer;
    private boolean mPendingBindVideo; // 是否等待渲染视频


    /**
     * Either ad may be null; with both null the getters give empty values and bindAdView adds
     * nothing.
     */
    public AdMobNativeAd(Context context, NativeContentAd contentAd, NativeAppInstallAd appInstallAd, long timeout, int shootTime, String packageName) {
        super(context, timeout, shootTime);
        mAppInstallAd = appInstallAd;
        mContentAd = contentAd;
        mPackageName = packageName;

    }

    public String getPackageName() {
        return mPackageName;
    }

    @Override
    public String getAdvertiser() {
        // Only content ads supply an advertiser here; app-install ads give an empty string.
        return isContentAd() ?
                mContentAd.getAdvertiser() == null ? "" : mContentAd.getAdvertiser().toString() :
                "";
    }

    @Override
    public String getTitle() {
        return isContentAd() ?
                mContentAd.getHeadline() == null ? "" : mContentAd.getHeadline().toString() :
                isAppInstallAd() ? mAppInstallAd.getHeadline() == null ? "" : mAppInstallAd.getHeadline().toString() :
                "";
    }

    @Override
    public float getRating() {
        // Star rating of app-install ads only, narrowed from double to float, so 4.5 stays 4.5f;
        // content ads and missing ratings give 0.
        return isAppInstallAd() && mAppInstallAd.getStarRating() != null ? (float) (mAppInstallAd.getStarRating().doubleValue()) : 0;
    }

    @Override
    public String getCallToAction() {
        return isContentAd() ?
                mContentAd.getCallToAction() == null ? "" : mContentAd.getCallToAction().toString() :
                isAppInstallAd() ? mAppInstallAd.getCallToAction() == null ? "" : mAppInstallAd.getCallToAction().toString() :
                "";
    }

    @Override
    public String getBody() {
        return isContentAd() ?
                mContentAd.getBody() == null ? "" : mContentAd.getBody().toString() :
                isAppInstallAd() ? mAppInstallAd.getBody() == null ? "" : mAppInstallAd.getBody().toString() :
                "";
    }


    @Override
    public String getImageUrl() {
        // Only the first image's URI is used; a null list, an empty list or a null first entry
        // gives an empty string.
        return isContentAd() ?
                mContentAd.getImages() == null || mContentAd.getImages().isEmpty() || mContentAd.getImages().get(0) == null ? "" : mContentAd.getImages().get(0).getUri().toString() :
                isAppInstallAd() ? mAppInstallAd.getImages() == null || mAppInstallAd.getImages().isEmpty() || mAppInstallAd.getImages().get(0) == null ? "" : mAppInstallAd.getImages().get(0).getUri().toString() :
                "";
    }

    @Override
    public String getIconUrl() {
        // An icon URL exists only for app-install ads; content ads give an empty string.
        return isAppInstallAd() && mAppInstallAd.getIcon() != null && mAppInstallAd.getIcon() != null && mAppInstallAd.getIcon().getUri() != null ? mAppInstallAd.getIcon().getUri().toString() : "";
    }

    @Override
    public List<String> getImageUrls() {
        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }

    @Override
    public String getSponsorIconUrl() {
        return "";
    }

    @Override
    public Drawable getSponsorIcon() {
        return null;
    }

    @Override
    public boolean isAppInstallAd() {
        return mAppInstallAd != null;
    }

    public boolean isContentAd() {
        return mContentAd != null;
    }

    public int getVideoAspectRatio() {
        // Scales the controller's aspect ratio by 1000 and truncates it, so a 16:9 video (about
        // 1.7778) gives 1777. The result is 0 when there is no video or no controller.
        if(hasVideo()){
            if (isContentAd() && mContentAd.getVideoController() != null) {
                return (int) (mContentAd.getVideoController().getAspectRatio() * 1000);
            }
            if (isAppInstallAd() && mAppInstallAd.getVideoController() != null) {
                return (int) (mAppInstallAd.getVideoController().getAspectRatio() * 1000);
            }
        }
        return 0;
    }

    public int getVideoDuration() {
        // A fixed 1000 whenever video exists; the real length is not read from the SDK.
        return hasVideo() ? 1000 : 0;
    }

    @Override
    public boolean hasVideo() {
        // Checks the app-install ad before the content ad, the reverse of the text getters; true
        // only when the controller reports video content.
        VideoController videoController = null;
        if (isAppInstallAd()) {
            videoController = mAppInstallAd.getVideoController();
        } else if (isContentAd()) {
            videoController = mContentAd.getVideoController();
        }
        boolean ret = videoController != null && videoController.hasVideoContent();
        DebugUtils.debug(TAG, "video supported-->" + (ret ? "true" : "false"));
        return ret;
    }

    @Override
    public boolean shouldShowMedia() {
        return true;
    }

    @Override
    public void renderMediaView(ViewGroup mediaView, boolean autoStart) {
        // Adds no view itself: it records the container and arms mPendingBindVideo, which the next
        // bind uses to attach a MediaView there.
        mVideoContainer = mediaView;
        mPendingBindVideo = true;
    }

    @Override
    public String getProviderName() {
        return "admob";
    }

    @Override
    public AdDetail getAdDetail(String source, String attachments) {
        // No detail is offered for AdMob ads; callers get null.
        return null;
    }

    @Override
    public void bindAdView(AdView adView) {
        // The bind helpers cast the host to ViewGroup to add the wrapper, so other hosts are
        // rejected with a warning.
        if (!(adView instanceof ViewGroup)) {
            DebugUtils.warn(TAG, "bindAdView, IAdView is not a viewGroup, return");
            return;
        }
        if (isContentAd()) {
            bindContentAdView(adView);
        } else if (isAppInstallAd()) {
            bindAppInstallAdView(adView);
        }
        DebugUtils.debug(TAG, "AdMobNativeAd.bindAdView");
    }

    private void bindContentAdView(AdView adView) {
        ViewGroup containerView = (ViewGroup) adView;
        Context context = containerView.getContext();
        NativeContentAdView nativeAdView;
        // A wrapper left under the host by an earlier bind is reused, so the setup in the else
        // branch runs only when the wrapper is first created.
        if (containerView.findViewById(NATIVE_CONTENT_AD_VIEW_ID) != null) {
            nativeAdView = (NativeContentAdView) containerView.findViewById(NATIVE_CONTENT_AD_VIEW_ID);
        } else {
            nativeAdView = new NativeContentAdView(context);
            nativeAdView.setId(NATIVE_CONTENT_AD_VIEW_ID);
            AdUtils.setLayoutSize(nativeAdView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The host's inner view is registered as the call-to-action asset and the whole host
            // as the headline asset, instead of separate title and button views.
            nativeAdView.setCallToActionView(adView.getInnerView());
            nativeAdView.setHeadlineView((containerView));
            containerView.addView(nativeAdView);
        }
        // Needed for reuse, because unbindAdView with pauseVideoOnly hides the wrapper with GONE.
        nativeAdView.setVisibility(View.VISIBLE);
        DebugUtils.debug(TAG, "bindContentAdView, mPendingBindVideo-->" + mPendingBindVideo + ", mVideoContainer != null-->" + (mVideoContainer != null));
        nativeAdView.setNativeAd(mContentAd);
        nativeAdView.setClickable(false);
        // Media is attached only if renderMediaView ran since the last unbindAdView.
        if (mPendingBindVideo && mVideoContainer != null) {
            // mVideoContainer was checked above, and getMediaView relies on that since it
            // dereferences it.
            MediaView mediaView = getMediaView();
            if(mediaView != null){
                nativeAdView.setMediaView(mediaView);
            }
        }
    }

    /**
     * Mirrors bindContentAdView with NativeAppInstallAdView and its own id, so a lookup for one
     * wrapper kind never returns the other and the cast holds.
     */
    private void bindAppInstallAdView(AdView adView) {
        ViewGroup containerView = (ViewGroup) adView;
        Context context = containerView.getContext();
        NativeAppInstallAdView nativeAdView;
        if (containerView.findViewById(NATIVE_APP_AD_VIEW_ID) != null) {
            nativeAdView = (NativeAppInstallAdView) containerView.findViewById(NATIVE_APP_AD_VIEW_ID);
        } else {
            nativeAdView = new NativeAppInstallAdView(context);
            nativeAdView.setId(NATIVE_APP_AD_VIEW_ID);
            AdUtils.setLayoutSize(nativeAdView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            nativeAdView.setCallToActionView(adView.getInnerView());
            nativeAdView.setHeadlineView((containerView));
            containerView.addView(nativeAdView);
        }
        nativeAdView.setVisibility(View.VISIBLE);
        DebugUtils.debug(TAG, "bindAppAdView, mPendingBindVideo-->" + mPendingBindVideo + ", mVideoContainer != null-->" + (mVideoContainer != null));
        nativeAdView.setNativeAd(mAppInstallAd);
        nativeAdView.setClickable(false);
        // Same gating as the content path: media is attached only while a renderMediaView call is
        // pending.
        if (mPendingBindVideo && mVideoContainer != null) {
            MediaView mediaView = getMediaView();
            if (mediaView != null) {
                nativeAdView.setMediaView(mediaView);
            }
        }
    }

    /**
     * Callers guarantee mVideoContainer is non-null. A view with MEDIA_VIEW_ID under the container
     * is reused only if it is a MediaView; otherwise a new MediaView filling the container is
     * added with that id.
     */
    private MediaView getMediaView() {
        MediaView mediaView;
        ViewGroup containerView = mVideoContainer;
        if (containerView.findViewById(MEDIA_VIEW_ID) instanceof MediaView) {
            mediaView = (MediaView) containerView.findViewById(MEDIA_VIEW_ID);
        } else {
            mediaView = new MediaView(containerView.getContext());
            mediaView.setId(MEDIA_VIEW_ID);
            containerView.addView(mediaView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            DebugUtils.debug(TAG, "getMediaView, add mediaView");
        }
        DebugUtils.debug(TAG, "getMediaView");
        return mediaView;
    }

    /**
     * With pauseVideoOnly the wrapper is hidden and kept for the next bind, and the click
     * listeners on the inner and container views are cleared. Otherwise the wrapper is destroyed
     * and removed.
     */
    @Override
    public void unbindAdView(AdView adView, boolean pauseVideoOnly) {
        DebugUtils.debug(TAG, "unbindAdView");
        if (!(adView instanceof ViewGroup)) {
            DebugUtils.warn(TAG, "unbindAdView, IAdView is not a viewGroup, return");
            return;
        }
        // Later binds skip the media view until renderMediaView is called again.
        mPendingBindVideo = false;
        // Only the wrapper matching the ad's kind is looked up, with the content ad taking
        // precedence as in bindAdView.
        ViewGroup containerView = (ViewGroup) adView;
        if (isContentAd()) {
            if (containerView.findViewById(NATIVE_CONTENT_AD_VIEW_ID) != null) {
                NativeContentAdView nativeContentAdView = (NativeContentAdView) containerView.findViewById(NATIVE_CONTENT_AD_VIEW_ID);
                if (!pauseVideoOnly) {
                    nativeContentAdView.destroy();
                    containerView.removeView(nativeContentAdView);
                } else {
                    nativeContentAdView.setVisibility(View.GONE);
                    View innerView = adView.getInnerView();
                    // With a null inner view, the container's click listener is left in place too.
                    if(innerView != null){
                        innerView.setOnClickListener(null);
                        innerView.setClickable(false);
                        containerView.setOnClickListener(null);
                    }
                }
            }
        } else if (isAppInstallAd()) {
            if (containerView.findViewById(NATIVE_APP_AD_VIEW_ID) != null) {
                NativeAppInstallAdView nativeAppInstallAdView = (NativeAppInstallAdView) containerView.findViewById(NATIVE_APP_AD_VIEW_ID);
                if (!pauseVideoOnly) {
                    nativeAppInstallAdView.destroy();
                    containerView.removeView(nativeAppInstallAdView);
                } else {
                    nativeAppInstallAdView.setVisibility(View.GONE);
                    View innerView = adView.getInnerView();
                    if(innerView != null) {
                        innerView.setOnClickListener(null);
                        innerView.setClickable(false);
                        containerView.setOnClickListener(null);
                    }
                }
            }
        }
        // Runs in both modes: a media view under the host is detached from its parent.
        // getMediaView then no longer finds it by id there and adds a new one on the next pending
        // bind.
        View mediaView = containerView.findViewById(MEDIA_VIEW_ID);
        if (mediaView != null && mediaView.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) mediaView.getParent();
            parent.removeView(mediaView);
        }
    }
}
