/*
 * Renders a media ad shown after a video ends: a title, body, label, app icon, call-to-action
 * button and either the ad's video or a background image. bindAd fills the text, lets
 * bindMediaLayout choose video or image, routes call-to-action taps to the frame's click handling
 * and hands the view to the ad through bindAdView. bindAd(ad, forceBind) undoes that binding.
 * reset clears the click listener and the previous images before reuse. Subclasses can reach the
 * protected views and adjust them in onLayoutReady, which runs once from the constructor.
 */
package com.ss.android.application.article.ad.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.ad.model.AdClickEvent;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.setting.DebugSettings;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;

/**
 * VideoEndView for media ad.
 */
public class VideoEndAdView extends AdTouchFrameLayout implements AdView {
    private static final String logTag = VideoEndAdView.class.getSimpleName();

    /**
     * All view fields are assigned once in initViews, which runs from the constructor.
     */
    protected Context context;
    protected ViewGroup videoContainer;
    protected View innerView;
    protected TextView titleView;
    protected TextView labelView;
    protected SSImageView iconView;
    protected SSImageView bgImage;
    protected TextView bodyView;
    protected Button ctaButton;
    protected ImageView closeButton;
    protected ImageView backButton;

    public VideoEndAdView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    @Override
    public void setOnCloseClickListener(OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }

    private void initViews() {

        // Inflated without a parent and added to this frame, so the XML root's layout attributes
        // are not used as its layout params.
        View layout = LayoutInflater.from(context).inflate(
                R.layout.ad_view_video_end_content, null);
        this.addView(layout);
        innerView = layout;

        videoContainer = (ViewGroup)layout.findViewById(R.id.video_container);
        backButton = (ImageView)layout.findViewById(R.id.back);
        bgImage = (SSImageView)layout.findViewById(R.id.bg_img);
        bodyView = (TextView)layout.findViewById(R.id.body);
        closeButton = (ImageView)layout.findViewById(R.id.right_close);
        // The ids come from several R classes, and each cast assumes the layout's view type at
        // that id.
        iconView = (SSImageView)layout.findViewById(com.ss.android.ad.mopub.R.id.source);
        titleView = (TextView)layout.findViewById(com.facebook.ads.R.id.title);
        labelView = (TextView)layout.findViewById(R.id.label);
        ctaButton = (Button)layout.findViewById(com.facebook.R.id.button);
        // The hook runs during construction, after the lookups and before the click areas are
        // enlarged. A subclass's own field initializers have not yet run at this point.
        onLayoutReady();
        // The 12 and 14 dp values are converted to pixels and passed in expandClickArea's argument
        // order. The call-to-action button grows by 12 dp on every side.
        int margin1 = dpToPx(12);
        int margin2 = dpToPx(14);
        ViewUtils.expandClickArea(closeButton, margin2, 0, margin1, margin1);
        ViewUtils.expandClickArea(ctaButton, margin1, margin1, margin1, margin1);
    }

    protected void onLayoutReady() {

    }

    @Override
    public View getPinView() {
        return null;
    }

    @Override
    public void reset() {
        // Only the click listener and the images are cleared here. The visibility of the
        // background image, video and icon stays as the last bind left it until the next bindAd
        // sets it again.
        setOnViewClickListener(null);

        // 清除上一个图片
        iconView.setImageDrawable(null);
        bgImage.setImageDrawable(null);
    }

    @Override
    public AdView setStyle(int layoutType) {
        return applyLayoutType(layoutType);
    }

    @Override
    public AdView setSize(int width, int height) {
        return setDimensionsImpl(width, height);
    }

    @Override
    public AdView setTitle(String title) {
        return setBodyTextValue(title);
    }

    @Override
    public AdView setTitleAndBody(String title, String body) {
        return setLabelWithSource(title, body);
    }

    @Override
    public AdView setActionText(String title) {
        return setLabelText(title);
    }

    @Override
    public AdView setDescription(String title) {
        return setCtaTextValue(title);
    }

    public VideoEndAdView applyLayoutType(int layoutType) {
        switch (layoutType) {
        }
        return this;
    }

    public VideoEndAdView setBodyTextValue(String title) {
        return this;
    }

    public VideoEndAdView setLabelText(String title) {
        return this;
    }

    public VideoEndAdView setCtaTextValue(String title) {
        return this;
    }

    /**
     * 设置推广信息.
     */
    public VideoEndAdView setLabelWithSource(String source, String adSource) {
        // Only a null source is skipped, so an empty string still overwrites the label. With the
        // provider-id debug flag on, "A" and "B" give "A,B".
        if (source != null) {
            if (DebugSettings.getInstance().isShowAdProviderId()) {
                source += ",";
                source += adSource;
            }
            labelView.setText(source);
        }
        return this;
    }

    public VideoEndAdView setDimensionsImpl(int w, int h) {
        return this;
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden icon takes no space.
     */
    public VideoEndAdView setIconVisible(boolean visibility) {
        ViewUtils.setVisibility(iconView, visibility ? View.VISIBLE : View.GONE);
        return this;
    }

    public VideoEndAdView setBody(String text) {
        bodyView.setText(text);
        return this;
    }

    private int dpToPx(int dp) {
        return (int)ViewUtils.dp2px(context, dp);
    }

    public VideoEndAdView setTitleText(String text) {
        titleView.setText(text);
        return this;
    }

    /**
     * 设置app图标.
     */
    public VideoEndAdView setIconUrl(String url) {
        // An empty URL leaves the previous image. bindAd then hides the icon through
        // setIconVisible.
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.loadImage(context, url, iconView);
        }
        return this;
    }

    /**
     * Showing the background image hides the video container, so only one media view is visible.
     */
    private VideoEndAdView showBgImage(String url) {
        ImageLoader.loadImage(context, url, bgImage);
        ViewUtils.setVisibility(bgImage, View.VISIBLE);
        ViewUtils.setVisibility(videoContainer, View.GONE);
        return this;
    }

    public VideoEndAdView setCtaText(String text) {
        ctaButton.setText(text);
        return this;
    }

    private void bindMediaLayout(final AdClickEvent ad) {
        // The background image is used when the ad has no video or when AdViewHelper reports its
        // fill as missing.
        if (!ad.hasVideo() || AdViewHelper.isAdFillMissing(ad)) {
            showBgImage(ad.getImageUrl());
            ViewUtils.setVisibility(bgImage, View.VISIBLE);
            ViewUtils.setVisibility(videoContainer, View.GONE);
        } else {
            // The ad renders its video into the container, with autoplay taken from the ad itself.
            ad.renderMediaView(videoContainer, ad.isAutoPlay());
            ViewUtils.setVisibility(bgImage, View.GONE);
            ViewUtils.setVisibility(videoContainer, View.VISIBLE);
        }
    }

    /**
     * 绑定ad数据.
     */
    @Override
    public void bindAd(final AdClickEvent ad) {
        // A null or invalid ad is only logged, so the views keep whatever the last bind or reset
        // left.
        if (ad != null && ad.isValid()) {
            setTitleText(ad.getTitle());
            setBody(ad.getBody());
            bindMediaLayout(ad);
            setCtaText(ad.getCallToAction());
            // Each bind installs a new listener that forwards call-to-action taps to the frame's
            // click handling.
            ctaButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    performClick();
                }
            });
            // The icon is shown only when the ad has an icon URL, and it is hidden otherwise.
            if (!TextUtils.isEmpty(ad.getIconUrl())) {
                setIconUrl(ad.getIconUrl());
                setIconVisible(true);
            } else {
                setIconVisible(false);
            }

            ad.bindAdView(this);
        } else {
            Logger.w(logTag, "bindAd, ad is null or inValid");
        }
    }

    @Override
    public void bindAd(AdClickEvent ad, boolean forceBind) {
        if (ad != null && ad.isValid()) {
            // Only a non-null, valid ad is unbound, with forceBind passed through.
            ad.unbindAdView(VideoEndAdView.this, forceBind);
        }
    }

    @Override
    public View getInnerView() {
        return innerView;
    }

    @Override
    public void show() {
        if (adListener != null) {
            adListener.onAdClosed();
        }
    }

    @Override
    public void release() {
        if (adListener != null) {
            adListener.onAdShown();
        }
    }

    /**
     * Read by show and release. While it is null, those calls do nothing.
     */
    protected AdView.AdViewListener adListener;

    @Override
    public void setAdListener(AdView.AdViewListener listener) {
        adListener = listener;
    }

    @Override
    public void setClickListener(View.OnClickListener listener) {

    }
}
