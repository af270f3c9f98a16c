/*
 * Shows one large-cover feed ad. The constructor inflates the layout once, and
 * bindAd(AdClickEvent) fills in the title, advertiser body, source, cover and call-to-action from
 * the ad before handing the view to ad.bindAdView. The cover height follows the ad image's aspect
 * ratio, and the video container gets the same size so the video overlay lines up with the cover.
 * Call-to-action clicks go through ctaClickListener, which reports to the listener from
 * setAdListener and then calls performClick. bindAd(ad, willTrack) undoes a binding by dropping
 * the in-house call-to-action listener and calling ad.unbindAdView.
 */
package com.ss.android.application.article.ad.view;

import android.view.View;
import android.view.ViewGroup;

import com.ss.android.ad.model.AdClickEvent;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.article.ad.inhouse.BaseAd;
import com.ss.android.application.article.view.feed.FeedTitleText;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.setting.DebugSettings;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.SSTextView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

public class LargeArticleAdView extends AdTouchFrameLayout implements AdView {
    private final static String TAG = LargeArticleAdView.class.getSimpleName();

    /**
     * Kept for inflating the layout, reading the screen width and loading the cover image.
     */
    private android.content.Context context;

    private com.ss.android.ad.AdView.AdViewListener adListener;
    private View rootView;
    private FeedTitleText titleView;
    private TTAdInfoLayout infoLayout;
    private SSImageView coverImage;
    private SSTextView durationLabel;
    private SSImageView playIcon;
    private ViewGroup videoContainer;

    /**
     * Both listeners come from the constructor and are attached again on every successful bindAd;
     * a null container listener also makes the video container non-clickable.
     */
    private View.OnClickListener popIconClickListener;
    private View.OnClickListener containerClickListener;

    /**
     * Reports the click to adListener and then calls performClick, so any OnClickListener set on
     * this view fires too; with no adListener set, a tap does nothing.
     */
    private View.OnClickListener ctaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (adListener != null) {
                adListener.onAdClicked();
                performClick();
            }
        }
    };

    public LargeArticleAdView(android.content.Context context,
                              View.OnClickListener popIconClickListener,
                              View.OnClickListener containerClickListener) {
        super(context);
        this.context = context;
        this.popIconClickListener = popIconClickListener;
        this.containerClickListener = containerClickListener;
        initViews();
    }

    private void initViews() {
        // The layout is inflated without a parent and then attached with addView, so rootView ends
        // up as this frame's only child.
        View view = android.view.LayoutInflater.from(context).inflate(R.layout.tt_ad_view_large_article, null);
        rootView = view;
        titleView = (FeedTitleText) view.findViewById(R.id.title);
        coverImage = (SSImageView) view.findViewById(R.id.image);
        infoLayout = (TTAdInfoLayout) view.findViewById(R.id.info_layout);
        playIcon = view.findViewById(R.id.video_play_icon);
        durationLabel = view.findViewById(R.id.video_duration_label);
        videoContainer = view.findViewById(R.id.video_container);
        addView(view);
    }

    public LargeArticleAdView setSponsoredLabel(String text) {
        return this;
    }

    public LargeArticleAdView setTitleText(String text) {
        if (text != null) {
            titleView.setText(text);
        }
        return this;
    }

    public LargeArticleAdView setBody(String text) {
        if (text != null) {
            infoLayout.setBodyText(text);
        }
        return this;
    }

    /**
     * When the debug switch is on, the provider type is appended, so "Source" with type "3" shows
     * "Source,3". Null text leaves the previous source untouched.
     */
    public LargeArticleAdView setSourceText(String text, String type) {
        if (text != null) {
            if (DebugSettings.getInstance().isShowAdProviderId()) {
                // 测试菜单里打开开关后能显示广告供应商
                text = text + "," + type;
            }
            infoLayout.setSourceText(text);
        }
        return this;
    }


    public LargeArticleAdView setCallToAction(String text) {
        if (text != null) {
            infoLayout.setCallToActionText(text);
        }
        return this;
    }

    // 加载了广告素材
    public LargeArticleAdView loadCover(String url, AdClickEvent ad) {
        // The cover spans the full screen width, and its height keeps the image's width-to-height
        // ratio.
        int screenWidth = ViewUtils.getScreenWidth(context);

        int imageHeight;
        // Example: a 1080-wide screen with a 1200x628 image gives ratio 1.911 and height 565. If
        // either dimension is zero or missing, 1.92 is used instead, so the height is 562.
        if (ad.getImageWidth() > 0 && ad.getImageHeight() > 0) {
            imageHeight = (int) ((float) screenWidth / ((float) ad.getImageWidth() / (float) ad.getImageHeight()));
        } else {
            imageHeight = (int) ((float) screenWidth / 1.92f);
        }

        // The same params object goes to the cover and the video container, so both share one
        // width and height.
        ViewGroup.LayoutParams params = coverImage.getLayoutParams();
        params.width = screenWidth;
        params.height = imageHeight;
        coverImage.setLayoutParams(params);
        videoContainer.setLayoutParams(params);

        // An empty URL skips the load, and the cover keeps whatever drawable it had, which is null
        // after reset.
        if (!StringUtils.isEmpty(url)) {
            ImageLoader.loadImage(context, url, coverImage);
        }
        return this;
    }

    @Override
    public void setOnCloseClickListener(View.OnClickListener clickListener) {

    }

    @Override
    public void reset() {
        // Only the click listener and the cover drawable are cleared; texts stay until the next
        // bind overwrites them with non-null values.
        setOnViewClickListener(null);
        coverImage.setImageDrawable(null);
    }

    /**
     * 大小由封面图决定，不需要被设置
     */
    public LargeArticleAdView setIgnoredSize(int width, int height) {
        return this;
    }

    @Override
    public AdView setStyle(int style) {
        // do nothing
        return this;
    }

    @Override
    public AdView setSize(int width, int height) {
        return setIgnoredSize(width, height);
    }

    @Override
    public AdView setTitle(String text) {
        return this;
    }

    @Override
    public AdView setTitleAndBody(String title, String body) {
        return setSourceText(title, body);
    }

    @Override
    public AdView setActionText(String text) {
        return this;
    }

    @Override
    public AdView setDescription(String text) {
        return setSponsoredLabel(text);
    }

    /**
     * The pin view is the video container, which loadCover sized to match the cover.
     */
    @Override
    public View getPinView() {
        return videoContainer;
    }

    /**
     * The duration label and the play icon always show or hide together.
     */
    private void setVideoVisible(boolean visible) {
        durationLabel.setVisibility(visible ? VISIBLE : GONE);
        playIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    private void setVideoDuration(double duration) {
        durationLabel.setText(StringUtils.secondsToTimer(duration));
    }

    @Override
    public void show() {

    }

    @Override
    public void release() {
        if (adListener != null) {
            adListener.onAdShown();
        }
    }

    @Override
    public void setAdListener(com.ss.android.ad.AdView.AdViewListener listener) {
        adListener = listener;
    }

    @Override
    public void setClickListener(View.OnClickListener listener) {
        // Runs the caller's listener first and then reports onAdClicked. bindAd later replaces the
        // call-to-action listener with ctaClickListener, so this wrapper only lasts until the next
        // bind. A null listener leaves the current one in place.
        if (listener != null && infoLayout != null) {
            infoLayout.setCallToActionClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onClick(view);
                    if (adListener != null) {
                        adListener.onAdClicked();
                    }
                }
            });
        }
    }

    @Override
    public View getInnerView() {
        return rootView;
    }

    @Override
    public void bindAd(AdClickEvent ad) {
        // For a null or invalid ad the call only logs, and the view keeps whatever content it had
        // before.
        if (ad == null || !ad.isValid()) {
            Logger.d(TAG, "bindAd, ad is null or inValid");
        } else {
            setTitleText(ad.getTitle());

            setBody(ad.getAdvertiser());
            setSourceText(ad.getSource(), String.valueOf(ad.getProviderType()));
            loadCover(ad.getImageUrl(), ad);
            // The call-to-action is hidden only when the ad asks for it and is not a video ad; a
            // hidden action row also drops its vertical padding to zero.
            if (ad.shouldHideCallToAction() && !isVideoAd(ad)) {
                infoLayout.setCallToActionVisible(false);
                infoLayout.setPaddingVertical(0);
            } else {
                infoLayout.setCallToActionVisible(true);
                infoLayout.setPaddingVertical(getResources().getDimensionPixelOffset(R.dimen.tt_ad_info_layout_padding_vertical));
                setCallToAction(ad.getCallToAction());
            }
            // Video ads show the play icon and a duration taken from the ad's video info; other
            // ads hide both.
            if (isVideoAd(ad)) {
                setVideoVisible(true);
                setVideoDuration(ad.getVideoInfo().mDuration);
            } else {
                setVideoVisible(false);
            }

            // Listeners are reattached on each bind, and ad.bindAdView runs only after all content
            // and listeners are in place.
            infoLayout.setPopIconClickListener(popIconClickListener);
            infoLayout.setCallToActionClickListener(ctaClickListener);
            videoContainer.setOnClickListener(containerClickListener);
            videoContainer.setClickable(containerClickListener != null);
            ad.bindAdView(this);
        }
    }

    private boolean isVideoAd(AdClickEvent ad) {
        // Only BaseAd instances that AdViewHelper.isType9WithDetail accepts count as video ads.
        return ad instanceof BaseAd && AdViewHelper.isType9WithDetail((BaseAd)ad);
    }

    @Override
    public void bindAd(AdClickEvent ad, boolean willTrack) {
        // In-house ads lose the call-to-action listener first; unbindAdView is then called only
        // for a non-null, valid ad.
        if (AdViewHelper.isInhouseAd(ad)) {
            infoLayout.setCallToActionClickListener(null);
        }

        if (ad != null && ad.isValid()) {
            ad.unbindAdView((com.ss.android.ad.AdView) this, willTrack);
        }
    }
}
