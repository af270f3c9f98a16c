/*
 * Adapts a loaded Facebook NativeAd to BaseAdItem. Text and image getters read from the SDK ad,
 * and fixed values fill the rest. bindAdView adds an AdChoices icon container, sets a listener
 * that forwards clicks and impressions, and registers the leaf views for interaction.
 * renderMediaView creates a MediaView on demand; both views are found again later by fixed ids.
 * unbindAdView unregisters and destroys the NativeAd, optionally stripping the views it added.
 */
package com.ss.android.ad.fb;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.common.utility.DebugUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.ss.android.ad.AdUtils;
import com.ss.android.ad.AdView;
import com.ss.android.ad.model.AdDetail;
import com.ss.android.ad.model.AdItem;
import com.ss.android.ad.model.BaseAdItem;

import java.util.ArrayList;
import java.util.List;

public class FbNativeAd extends BaseAdItem {

    private static final String TAG = FbNativeAd.class.getSimpleName();

    private static final int CHOICE_CONTAINER_ID = R.id.fb_ad_choice_container;
    private static final int MEDIA_VIEW_ID = R.id.fb_media_view;
    /**
     * View tag key that holds the NativeAd last bound to a view, so that binding a different ad to
     * the same view can first unregister the old one.
     */
    private static final int TAG_ID = R.id.tag_fb_ad;

    private NativeAd nativeAd;
    private String url;

    /**
     * Read only when the SDK reports a click, so it can be set before or after bindAdView.
     */
    private AdItem.AdClickListener clickListener;

    public FbNativeAd(Context context, NativeAd nativeAd, long expireTime, int providerId, String url) {
        super(context, expireTime, providerId);
        this.nativeAd = nativeAd;
        this.url = url;
    }

    @Override
    public String getTitle() {
        DebugUtils.log(TAG, "title-->" + nativeAd.getAdTitle());
        return nativeAd.getAdTitle();
    }

    @Override
    public String getBody() {
        return nativeAd.getAdBody();
    }


    @Override
    public String getImageUrl() {
        NativeAd.Image coverImage = nativeAd.getAdCoverImage();
        // Returns null when the ad has no cover image.
        return coverImage == null ? null : coverImage.getUrl();
    }

    @Override
    public String getIconUrl() {
        NativeAd.Image icon = nativeAd.getAdIcon();
        return icon == null ? null : icon.getUrl();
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
        return nativeAd.getAdSocialContext();
    }

    @Override
    public String getCallToAction() {
        return nativeAd.getAdCallToAction();
    }

    @Override
    public String getDisclaimer() {
        return "";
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
        // Always true, so hosts always ask this item to render its media view.
        return true;
    }

    @Override
    public void renderMediaView(ViewGroup parent, boolean autoPlay) {
        MediaView mediaView;
        // Reuses a MediaView already added under MEDIA_VIEW_ID, so rendering into the same parent
        // again does not stack views. If another kind of view holds that id, a new MediaView is
        // added anyway.
        View v = parent.findViewById(MEDIA_VIEW_ID);
        if (v instanceof MediaView) {
            mediaView = (MediaView) parent.findViewById(MEDIA_VIEW_ID);
        } else {
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            mediaView = new MediaView(parent.getContext());
            mediaView.setId(MEDIA_VIEW_ID);
            // Added as the parent's last child, at full width with a wrap_content height.
            parent.addView(mediaView, params);
        }
        mediaView.setAutoplay(autoPlay);
        mediaView.setNativeAd(nativeAd);
    }


    /**
     * 执行绑定操作
     * @param adView
     */
    @Override
    public void bindAdView(final AdView adView) {
        // A ViewGroup is needed to host the AdChoices container and to search child views. Any
        // other AdView implementation returns without registering anything.
        if (!(adView instanceof ViewGroup)) {
            DebugUtils.d(TAG, "bindAdView, IAdView is not a ViewGroup, return");
            return;
        }
        ViewGroup view = (ViewGroup) adView;

        Context context = view.getContext();
        FrameLayout adChoiceParent = null;
        /**
         * 把choice添加到帧布局中
         */
        if (view.findViewById(CHOICE_CONTAINER_ID) == null) {
            //需要主动创建
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The container is right-aligned, sized wrap_content and appended to the ad view.
            adChoiceParent = new FrameLayout(context);
            adChoiceParent.setId(CHOICE_CONTAINER_ID);
            params.gravity = Gravity.RIGHT;
            view.addView(adChoiceParent, params);
        } else {
            View tmp = view.findViewById(CHOICE_CONTAINER_ID);
            // If an existing view with that id is not a FrameLayout, no AdChoices icon is added.
            adChoiceParent = tmp instanceof FrameLayout ? (FrameLayout) tmp : null;
        }
        if (adChoiceParent != null) {
            // Each bind adds another 20 dp square AdChoicesView to the container, converted by
            // AdUtils.dpToPx and truncated to int. unbindAdView removes them only when shouldReset
            // is true.
            AdChoicesView choicesView = new AdChoicesView(context, nativeAd, true);
            int diameter = (int) AdUtils.dpToPx(context, 20);
            FrameLayout.LayoutParams adChoiceParams = new FrameLayout.LayoutParams(diameter, diameter);
            adChoiceParams.gravity = Gravity.RIGHT;
            adChoiceParent.addView(choicesView, adChoiceParams);
        }

        // Replaces the loading listener that FbAdProvider set. From here on only clicks, forwarded
        // to clickListener, and impressions, which show the ad view, are acted on.
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {
                if (clickListener != null) {
                    clickListener.onClick();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (adView != null) {
                    adView.show();
                }
            }
        });
        // When the view was last bound to a different NativeAd, that ad is unregistered first so
        // the view is not registered with two ads.
        Object tag = view.getTag(TAG_ID);
        if (tag instanceof NativeAd && tag != nativeAd) {
            ((NativeAd) tag).unregisterView();
        }
        view.setTag(TAG_ID, nativeAd);
        // Makes the container itself clickable, since it is the view registered with the SDK
        // below.
        view.setClickable(true);
        /**
         * 先去掉原先的所有的关联
         */
        nativeAd.unregisterView();
        /**
         * 收集需要注册点击的子View
         */
        List<View> list = new ArrayList<View>();
        // Only leaf views are gathered here; the container is passed separately as the first
        // argument.
        collectClickableViews(list, view);
        try {
            nativeAd.registerViewForInteraction(view, list);
        } catch (Exception e) {
            // A failed registration is reported rather than thrown, so the listener and tag set
            // above stay in place.
            AdUtils.reportException(e);
        }
        DebugUtils.log(TAG, "FbNativeAd.bindAdView");
    }

    /**
     * Depth-first walk that adds every non-ViewGroup descendant; a ViewGroup itself is never
     * added. For example, a layout holding a TextView and a FrameLayout with an ImageView yields
     * [TextView, ImageView].
     */
    private void collectClickableViews(List<View> list, View view) {
        // An excluded view hides its whole subtree: AdChoicesView, AdCarouselView and FbIgnoredView children
        // are never collected.
        if (!(view instanceof AdChoicesView) && !(view instanceof com.facebook.ads.internal.view.hscroll.AdCarouselView) && !(view instanceof FbIgnoredView)) {
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    collectClickableViews(list, vg.getChildAt(i));
                }
            } else {
                list.add(view);
            }
        }

    }

    @Override
    public void unbindAdView(AdView adView, boolean shouldReset) {
        // Unregisters, destroys and then drops the listener, so this NativeAd cannot serve a later
        // bind.
        nativeAd.unregisterView();

        nativeAd.destroy();
        nativeAd.setAdListener(null);
        DebugUtils.log(TAG, "unbindAdView");

        // With shouldReset, the AdChoices icons are removed while their container stays, the
        // MediaView is detached from its parent, and every collected leaf view is made
        // non-clickable.
        if (shouldReset && adView instanceof ViewGroup) {
            ViewGroup view = (ViewGroup) adView;
            ViewGroup adChoice = (ViewGroup) view.findViewById(CHOICE_CONTAINER_ID);
            if (adChoice != null) {
                adChoice.removeAllViews();
            }
            View v = view.findViewById(MEDIA_VIEW_ID);
            if (v != null && v.getParent() instanceof ViewGroup) {
                ((ViewGroup) v.getParent()).removeView(v);
            }

            List<View> list = new ArrayList<View>();
            collectClickableViews(list, view);
            for (View child : list) {
                child.setClickable(false);
            }
        }

    }

    @Override
    public String getProviderName() {
        return "facebook";
    }

    @Override
    public boolean isRenderable() {
        return true;
    }

    @Override
    public int getImageWidth() {
        NativeAd.Image coverImage = nativeAd.getAdCoverImage();
        // 0 when the ad has no cover image, as in getImageHeight.
        return coverImage == null ? 0 : coverImage.getWidth();
    }

    @Override
    public int getImageHeight() {
        NativeAd.Image coverImage = nativeAd.getAdCoverImage();
        return coverImage == null ? 0 : coverImage.getHeight();
    }

    @Override
    public AdDetail getAdDetail(String type, String key) {
        return null;
    }

    @Override
    public boolean hasVideo() {
        return true;
    }

    @Override
    public void setClickListener(AdItem.AdClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public String getClickUrl() {
        // An empty string when FbAdUrlHelper could not read the URL, because FbAdProvider passes
        // its result through unchanged.
        return url;
    }
}
