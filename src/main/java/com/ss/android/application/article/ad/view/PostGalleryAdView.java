/*
 * Renders a media ad as a gallery-style post: a large image or video area, plus title, body,
 * source, sponsor and app icon, and call-to-action text, drawn by one of two view sets chosen by
 * layoutType. A caller resets the view and picks the layout with setStyle. It may store the
 * call-to-action colors through the color setters, then calls bindAd. bindAd fills the text into
 * the set for the current layoutType, sizes the media area and hands the view to the ad through
 * bindAdView. Every text and icon setter branches on layoutType, so setStyle must run before
 * bindAd. On reuse, reset must run first, because applyLayoutType only changes visibility for
 * layout 1.
 */
package com.ss.android.application.article.ad.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.ad.model.AdClickEvent;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.article.ad.AdConfigs;
import com.ss.android.application.article.ad.AdViewSizes;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.setting.DebugSettings;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

/**
 * PostGalleryView for media ad.
 */
public class PostGalleryAdView extends AdTouchFrameLayout implements AdView {
    /**
     * PostGalleryAdView keeps two sets of views. Views without the bottom prefix serve layoutType 1,
     * and the bottom* views serve every other layout type.
     */
    private static final String logTag = PostGalleryAdView.class.getSimpleName();

    /**
     * Used for inflation, resource lookups, image loading and dp conversion throughout the view's
     * life.
     */
    private Context context;

    /**
     * The inflated root: getInnerView returns it, reset restores its horizontal padding, and
     * refreshLayoutIfNeeded re-lays it out.
     */
    private View innerView;

    // 布局样式: layoutType=1 使用第一套视图, 其他值(默认2)使用带后缀2的视图
    private int layoutType = 2;

    private TextView titleView;
    private TextView bodyView;
    private TextView sourceView;
    private TextView ctaView;
    private SSImageView imageView;
    private SSImageView sponsorView;
    private ViewGroup videoContainer;
    private View bottomContainer;

    /**
     * topContainer and the bottom* views are switched on or off by reset() and applyLayoutType().
     * Only layout 1 shows topContainer.
     */
    private View topContainer;
    private SSImageView appIconView;
    private TextView bottomTitleView;
    private TextView bottomBodyView;
    private TextView bottomSourceView;
    private SSImageView bottomSponsorView;
    private SSImageView bottomAppIconView;
    private TextView bottomCtaView;

    // bottomCtaView的文字、边框和背景颜色
    private String textColor;
    private String frameColor;
    private String bgColor;

    /**
     * Set by bindAd to true only for AdMob ads. It decides whether refreshLayoutIfNeeded requests
     * a layout pass.
     */
    private boolean videoEnabled;

    /**
     * Read once in initViews and reapplied to innerView's left and right padding on every reset.
     */
    private int horizontalMargin;

    // ctaView的监听
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener set, a tap does nothing at all. With one, the listener is told
            // first and then the frame's own click handling runs. bindAd attaches this listener to
            // ctaView only for in-house ads.
            if (adListener != null) {
                adListener.onAdClicked();

                performClick();
            }
        }
    };

    public PostGalleryAdView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        horizontalMargin = context.getResources().getDimensionPixelOffset(
                R.dimen.detail_ad_horizontal_margin);

        // Inflated without a parent and then added to this frame, so the XML root's layout
        // attributes are not applied as its layout params.
        View layout = LayoutInflater.from(context).inflate(
                R.layout.ad_view_post_gallery, null);
        this.addView(layout);
        innerView = layout;

        // The ids come from several R classes. Each cast assumes the layout has a view of that
        // type at that id.
        titleView = (TextView)layout.findViewById(com.facebook.ads.R.id.title);
        bodyView = (TextView)layout.findViewById(R.id.body);
        sourceView = (TextView)layout.findViewById(com.ss.android.ad.mopub.R.id.source);
        ctaView = (TextView)layout.findViewById(R.id.call_to_action);
        imageView = (SSImageView)layout.findViewById(com.facebook.ads.R.id.image);
        sponsorView = (SSImageView)layout.findViewById(R.id.sponsor);
        videoContainer = (ViewGroup)layout.findViewById(R.id.video_container);
        bottomContainer = layout.findViewById(com.ss.android.ad.mopub.R.id.bottom_container);

        // appIconView and topContainer belong to layout 1, and the views with a 2 suffix fill the
        // bottom set.
        appIconView = (SSImageView)layout.findViewById(R.id.app_icon);
        topContainer = layout.findViewById(com.ss.android.ad.mopub.R.id.top_container);
        bottomCtaView = (TextView)layout.findViewById(R.id.call_to_action2);
        bottomTitleView = (TextView)layout.findViewById(R.id.title2);
        bottomBodyView = (TextView)layout.findViewById(R.id.body2);
        bottomSourceView = (TextView)layout.findViewById(R.id.source2);
        bottomAppIconView = (SSImageView)layout.findViewById(R.id.app_icon2);
        bottomSponsorView = (SSImageView)layout.findViewById(R.id.sponsor2);
    }

    @Override
    public void setOnCloseClickListener(OnClickListener listener) {

    }

    @Override
    public View getPinView() {
        return null;
    }

    @Override
    public void reset() {
        // reset() restores the defaults for any layoutType other than 1: top container hidden,
        // bottomBodyView and bottom container shown, ctaView hidden. applyLayoutType() only changes
        // visibility for type 1, so a reused view depends on reset() running before setStyle() to
        // get these back.
        setOnViewClickListener(null);

        // 清除上一个图片
        imageView.setImageDrawable(null);
        sponsorView.setImageDrawable(null);
        bottomSponsorView.setImageDrawable(null);

        // Icons stay gone until setAppIconUrl loads one, so an ad without an icon URL shows none.
        appIconView.setImageDrawable(null);
        bottomAppIconView.setImageDrawable(null);
        ViewUtils.setVisibility(appIconView, View.GONE);
        ViewUtils.setVisibility(bottomAppIconView, View.GONE);
        // Defaults to the image rather than the video. bindMediaLayout switches this per ad.
        ViewUtils.setVisibility(videoContainer, View.GONE);
        ViewUtils.setVisibility(imageView, View.VISIBLE);
        ViewUtils.setVisibility(sponsorView, View.GONE);
        ViewUtils.setVisibility(bottomSponsorView, View.GONE);
        ViewUtils.setVisibility(topContainer, View.GONE);
        ViewUtils.setVisibility(bottomBodyView, View.VISIBLE);
        ViewUtils.setVisibility(bottomContainer, View.VISIBLE);
        ViewUtils.setVisibility(ctaView, View.GONE);

        // Puts the outer margin on the root and none on the bottom container, undoing any padding
        // a previous ad left.
        setHorizontalPadding(innerView, horizontalMargin);
        setHorizontalPadding(bottomContainer, 0);
        // Uses videoEnabled from the previous bind, since bindAd has not yet run for the next ad.
        refreshLayoutIfNeeded();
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
        return setTextColorHex(title);
    }

    @Override
    public AdView setTitleAndBody(String title, String body) {
        return setSourceText(title, body);
    }

    @Override
    public AdView setActionText(String title) {
        return setFrameColorValue(title);
    }

    @Override
    public AdView setDescription(String title) {
        return setBgColorValue(title);
    }

    public PostGalleryAdView setDimensionsImpl(int w, int h) {
        return this;
    }

    public PostGalleryAdView applyLayoutType(int layoutType) {
        // On a local test channel, a nonzero debug substyle overrides the requested type. For
        // example, a request for 2 with debug substyle 1 gives layout 1. Otherwise the argument is
        // kept as is.
        if (AppLog.isLocalTestChannel() && DebugSettings.getInstance().getAdSubstyle() != 0) {
            this.layoutType = DebugSettings.getInstance().getAdSubstyle();
        } else {
            this.layoutType = layoutType;
        }

        // Only layout 1 changes visibility here: it shows the top set and its call-to-action and
        // hides the bottom body and container. Any other value relies on the defaults reset left.
        if (this.layoutType == 1) {
            ViewUtils.setVisibility(topContainer, View.VISIBLE);
            ViewUtils.setVisibility(bottomBodyView, View.GONE);
            ViewUtils.setVisibility(bottomContainer, View.GONE);
            ViewUtils.setVisibility(ctaView, View.VISIBLE);
        }
        return this;
    }

    /**
     * The three color setters only store strings. Nothing is drawn until setCallToActionText reads
     * them, so they must be called before bindAd to take effect.
     */
    public PostGalleryAdView setTextColorHex(String textColor) {
        this.textColor = textColor;
        return this;
    }

    public PostGalleryAdView setFrameColorValue(String frameColor) {
        this.frameColor = frameColor;
        return this;
    }

    public PostGalleryAdView setBgColorValue(String bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    /**
     * 设置标题.
     */
    public PostGalleryAdView setTitleText(String title) {
        // A null or empty title leaves the previous text in place. The maximum width comes from
        // AdViewSizes for the current layout.
        if (!StringUtils.isEmpty(title)) {
            if (layoutType == 1) {
                titleView.setMaxWidth(AdViewSizes.getTitleMaxWidth(layoutType));
                titleView.setText(title);
            } else {
                bottomTitleView.setMaxWidth(AdViewSizes.getTitleMaxWidth(layoutType));
                bottomTitleView.setText(title);
            }
        }

        return this;
    }

    /**
     * 设置副标题.
     */
    public PostGalleryAdView setBodyText(String text) {
        if (!StringUtils.isEmpty(text)) {
            if (layoutType == 1) {
                bodyView.setText(text);
            } else {
                bottomBodyView.setText(text);
            }
        }

        return this;
    }

    /**
     * 设置推广信息.
     */
    public PostGalleryAdView setSourceText(String text, String adSource) {
        // Empty text leaves the label unchanged even when adSource is set. With the provider-id
        // debug flag on, text "A" and adSource "B" give "A,B", and a null adSource is appended as
        // the word null.
        if (!StringUtils.isEmpty(text)) {
            if (DebugSettings.getInstance().isShowAdProviderId()) {
                text += ",";
                text += (adSource);
            }
            if (layoutType == 1) {
                sourceView.setText(text);
            } else {
                bottomSourceView.setText(text);
            }
        }

        return this;
    }

    /**
     * 设置actionText.
     */
    public PostGalleryAdView setCallToActionText(String text) {
        // Only the bottom button is restyled from textColor, frameColor and bgColor. Layout 1
        // keeps its XML styling.
        if (!StringUtils.isEmpty(text)) {
            if (layoutType == 1) {
                ctaView.setText(text);
            } else {
                bottomCtaView.setText(text);

                // 设置样式
                ViewUtils.setBackgroundCompat(bottomCtaView, createBackground(frameColor, bgColor));
                bottomCtaView.setTextColor(parseColor(textColor));
                Logger.d(logTag, "setCallToActionText, textColor-->" + textColor
                        + ", frameColor-->" + frameColor
                        + ", bgColor-->" + bgColor);
            }
        }

        return this;
    }

    /**
     * 设置大图.
     */
    public PostGalleryAdView setImageUrl(String url) {
        // An empty URL leaves the media area as it is. A URL switches to the image and hides the
        // video.
        if (!StringUtils.isEmpty(url)) {
            ImageLoader.loadImage(context, url, imageView);
            imageView.setVisibility(VISIBLE);
            videoContainer.setVisibility(GONE);
        }

        return this;
    }

    /**
     * 设置app图标.
     */
    public PostGalleryAdView setAppIconUrl(String url) {
        // The icon in the current layout's set is made visible only when a URL is given, so
        // otherwise it stays gone from reset.
        if (!StringUtils.isEmpty(url)) {
            if (layoutType == 1) {
                ImageLoader.loadImage(context, url, appIconView);
                appIconView.setVisibility(VISIBLE);
            } else {
                ImageLoader.loadImage(context, url, bottomAppIconView);
                bottomAppIconView.setVisibility(VISIBLE);
            }
        }

        return this;
    }

    /**
     * 设置推广图标.
     */
    public PostGalleryAdView setSponsorUrl(String url) {
        // Loads into the sponsor view of the current layout's set and shows it. An empty URL
        // leaves it hidden.
        if (!StringUtils.isEmpty(url)) {
            if (layoutType == 1) {
                ImageLoader.loadImage(context, url, sponsorView);
                sponsorView.setVisibility(VISIBLE);
            } else {
                ImageLoader.loadImage(context, url, bottomSponsorView);
                bottomSponsorView.setVisibility(VISIBLE);
            }
        }

        return this;
    }

    /**
     * bindAd uses this only when the ad has no sponsor icon URL. A null drawable leaves the
     * sponsor views as reset left them.
     */
    public PostGalleryAdView setSponsorDrawable(Drawable drawable) {
        if (drawable != null) {
            if (layoutType == 1) {
                sponsorView.setImageDrawable(drawable);
                ViewUtils.setVisibility(sponsorView, View.VISIBLE);
            } else {
                bottomSponsorView.setImageDrawable(drawable);
                ViewUtils.setVisibility(bottomSponsorView, View.VISIBLE);
            }
        }
        return this;
    }

    private void setHorizontalPadding(View view, int padding) {
        if (view != null) {
            view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
        }
    }

    /**
     * The string is trimmed before parsing. A null color throws inside trim, and that is caught
     * like a bad format, so any failure returns the fixed fallback color.
     */
    private int parseColor(String color) {
        try {
            return Color.parseColor(color.trim());
        } catch (Throwable e) {
            return Color.parseColor("#262626");
        }
    }

    /**
     * A rectangle filled with fillColor, with a 1 dp stroke in strokeColor and 2 dp rounded
     * corners. Both colors go through parseColor's fallback.
     */
    private Drawable createBackground(String strokeColor, String fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(parseColor(fillColor));
        drawable.setStroke((int)(ViewUtils.dp2px(context, 1f)), parseColor(strokeColor));
        drawable.setCornerRadius(ViewUtils.dp2px(context, 2f));
        return drawable;
    }

    /**
     * update layout if needed.
     */
    protected void refreshLayoutIfNeeded() {
        // Only views bound to an AdMob ad request a layout. Others rely on normal layout passes.
        if (videoEnabled) {
            innerView.requestLayout();
        }
    }

    /**
     * 设置视频容器宽高.
     */
    private void setVideoSize(int w, int h) {
        // Reuses the container's existing layout params, which it has from inflation. Showing the
        // video hides the image, so only one media view is visible.
        ViewGroup.LayoutParams adLayoutParams = videoContainer.getLayoutParams();
        adLayoutParams.width = w;
        adLayoutParams.height = h;
        videoContainer.setLayoutParams(adLayoutParams);
        videoContainer.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
    }

    /**
     * 设置图片宽高.
     */
    private void setImageSize(int w, int h) {
        // The mirror of setVideoSize: it sizes the image and makes it the only visible media view.
        ViewGroup.LayoutParams adLayoutParams = imageView.getLayoutParams();
        adLayoutParams.width = w;
        adLayoutParams.height = h;
        imageView.setLayoutParams(adLayoutParams);
        videoContainer.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses between image and video and sets the aspect ratio fRatio used for the media height.
     * Every image branch uses 1.92.
     */
    private void bindMediaLayout(final AdClickEvent ad) {
        float fRatio;
        final int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        boolean showImage = false;

        // Facebook ads show an image at 1.92 whenever the article config disables Facebook media,
        // even if they carry video.
        if (AdViewHelper.isFacebookAd(ad) && !AdConfigs.getInstance().article.isFacebookMediaEnabled()) {
            // facebook广告统一按1.92的宽高比展示大图
            showImage = true;
            fRatio = 1.92f;
        } else if (ad.hasVideo()) {
            // 视频广告按素材宽高比展示
            int width = ad.getImageWidth();
            int height = ad.getImageHeight();
            // The ratio comes from the asset size, falling back to 1.92 if either side is zero or
            // negative. For example, 1280x720 gives about 1.78, so a 1080 px screen gets a video
            // height of 607.
            if (height > 0 && width > 0) {
                fRatio = (float) width / (float) height;
            } else {
                fRatio = 1.92f;
            }
            // 宽高比小于1.0的广告改为展示大图
            if (fRatio < 1f) {
                showImage = true;
                fRatio = 1.92f;
            }
            if (!showImage) {
                setVideoSize(screenWidth, (int) ((screenWidth) / fRatio));
                ad.renderMediaView(videoContainer, ad.isAutoPlay());
            }
        } else {
            showImage = true;
            fRatio = 1.92f;
        }

        if (showImage) {
            setImageUrl(ad.getImageUrl());
            setImageSize(screenWidth, (int) ((screenWidth) / 1.92f));
        }

        // Both the image and the video params are then overwritten with the screen width and width
        // / fRatio, so the hidden media view gets the same size as the visible one.
        int containerWidth = ViewUtils.getScreenWidth(context);
        int containerHeight = (int) (containerWidth / fRatio);

        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = containerWidth;
        params.height = containerHeight;
        imageView.setLayoutParams(params);
        ViewGroup.LayoutParams params2 = videoContainer.getLayoutParams();
        params2.width = containerWidth;
        params2.height = containerHeight;
        videoContainer.setLayoutParams(params2);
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
     * Read by the call-to-action listener, show and release. While it is null, those calls do
     * nothing.
     */
    private AdView.AdViewListener adListener;

    @Override
    public void setAdListener(AdView.AdViewListener listener) {
        adListener = listener;
    }

    @Override
    public void setClickListener(View.OnClickListener listener) {

    }

    @Override
    public View getInnerView() {
        return innerView;
    }

    /**
     * 绑定ad数据.
     */
    @Override
    public void bindAd(final AdClickEvent ad) {
        if (ad != null && ad.isValid()) {
            videoEnabled = AdViewHelper.isAdmobAd(ad);

            // 自营广告交换标题与正文的展示位置
            if (AdViewHelper.isInhouseAd(ad)) {
                setBodyText(ad.getTitle());
                setTitleText(ad.getBody());
                // Only in-house ads get the call-to-action listener. For other ads ctaView is made
                // non-clickable, so taps on it are not handled by this view's listener.
                ctaView.setOnClickListener(clickListener);
            } else {
                setTitleText(ad.getTitle());
                setBodyText(ad.getBody());
                ctaView.setClickable(false);
            }

            // Text is filled first, then the media, then the call-to-action, whose bottom styling
            // uses the colors stored earlier and the current layoutType.
            bindMediaLayout(ad);
            setCallToActionText(ad.getCallToAction());
            // A sponsor URL takes precedence over a sponsor drawable. If the ad has neither, the
            // sponsor views stay hidden.
            if (!TextUtils.isEmpty(ad.getSponsorIconUrl())) {
                setSponsorUrl(ad.getSponsorIconUrl());
            } else if (ad.getSponsorIcon() != null) {
                setSponsorDrawable(ad.getSponsorIcon());
            }
            setAppIconUrl(ad.getIconUrl());

            // The ad is bound only after every view is filled, and the layout is refreshed last,
            // using the videoEnabled value just set.
            ad.bindAdView(this);

            refreshLayoutIfNeeded();
        } else {
            Logger.w(logTag, "bindAd, ad is null or inValid");
        }
    }

    @Override
    public void bindAd(AdClickEvent ad, boolean forceBind) {
        // Removes the listener that bindAd attached for in-house ads. The ad is then unbound only
        // if it is non-null and valid, with forceBind passed through.
        if (AdViewHelper.isInhouseAd(ad)) {
            ctaView.setOnClickListener(null);
        }
        if (ad != null && ad.isValid()) {
            ad.unbindAdView(this, forceBind);
        }
    }
}
