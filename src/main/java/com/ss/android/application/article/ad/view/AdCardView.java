/*
 * Renders one native ad as a large card by inflating a single layout that holds several
 * alternative slots for title, body, source, sponsor icon, app icon and call-to-action, and
 * showing only those the chosen style uses. A caller first picks the style through setStyle or
 * applyDisplayStrategy, which builds a LargeAdDisplayStrategy and sets slot visibility and
 * padding. bindAd then reads an AdClickEvent and hands each field to a setter that writes it into
 * the slot the strategy selects, sizes the image or video area, and sets the background. Because
 * every setter branches on the strategy, the style must be applied before binding; reset restores
 * default visibility and clears images so the view can be reused for another ad.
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
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ss.android.ad.model.AdClickEvent;
import com.ss.android.article.pagenewark.R;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.article.ad.AdViewSizes;
import com.ss.android.framework.setting.DebugSettings;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

/**
 * The card works as a builder: most setters return this, so calls can be chained after
 * applyDisplayStrategy. Any setter whose text or URL is empty or null leaves its slot unchanged.
 */
public class AdCardView extends AdTouchFrameLayout implements AdView {

    /**
     * Log tag, used only when bindAd receives an ad that is null or not valid.
     */
    private static final String TAG = AdCardView.class.getSimpleName();

    /**
     * Kept from the constructor and used for inflation, dp conversion and image loading.
     */
    protected Context context;
    protected View contentView;
    protected TextView titleView;
    protected TextView bodyView;
    protected TextView sourceView;
    protected Button ctaButton;
    protected SSImageView imageView;
    protected ViewGroup videoContainer;
    protected TextView secondaryTitleView;
    protected TextView secondarySourceView;
    protected TextView tertiaryBodyView;
    protected TextView tertiaryTitleView;
    protected TextView tertiaryButton;
    protected TextView tertiarySourceView;
    protected TextView quaternaryBodyView;
    protected View bottomContainer;
    protected View imageTopCover;
    protected View topContainer;
    protected View tertiaryBottomContainer;

    protected SSImageView sponsorIconView;
    protected SSImageView secondarySponsorView;
    protected SSImageView tertiarySponsorView;
    protected SSImageView appIconView;
    protected SSImageView tertiaryAppIconView;
    protected RatingBar ratingBar;
    protected AdView.AdViewListener adListener;

    /**
     * Pixel value of the detail_ad_horizontal_margin dimension, applied as left and right padding
     * either to the whole content or to the inner rows, depending on the strategy.
     */
    protected int horizontalMargin;
    /**
     * Shared drawable set as the content background for every ad that setBackgroundIfNeed does not
     * treat as a Facebook ad.
     */
    protected Drawable itemBackground;

    /**
     * Text color of the tertiary call-to-action button, read by setCtaText through parseColor. A
     * null or unparsable value falls back to a fixed default color.
     */
    protected String textColorHex;
    /**
     * Stroke color of the tertiary button's border, read when setCtaText builds it, so it must be
     * set before the call-to-action text.
     */
    protected String borderColorHex;

    /**
     * Holds the style after applyDisplayStrategy. The initial 1 is only a default and is
     * overwritten on every call.
     */
    protected int adStyle = 1;
    /**
     * Set by bindAd when the ad is an AdMob ad, so requestRelayoutIfNeeded asks the content view
     * for a new layout pass once binding is done.
     */
    protected boolean needsRelayout;
    /**
     * Every slot setter branches on this strategy. Until applyDisplayStrategy runs, the DEFAULT
     * strategy decides where content goes.
     */
    protected LargeAdDisplayStrategy displayStrategy = LargeAdDisplayStrategy.DEFAULT;

    // forwards button clicks to the ad listener and to this view
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Clicks are forwarded only while a listener is set: the listener is told first, then
            // performClick runs this card's own click handling, so a button click counts as a
            // click on the whole card.
            if (adListener != null) {
                adListener.onAdClicked();
                AdCardView.this.performClick();
            }
        }
    };

    /**
     * Builds the full view tree at once, so every slot field is non-null as soon as the
     * constructor returns, provided the layout contains all the ids.
     */
    public AdCardView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Read once here. applyDisplayStrategy and reset later reuse it for padding.
        horizontalMargin = context.getResources().getDimensionPixelOffset(R.dimen.detail_ad_horizontal_margin);
        itemBackground = getResources().getDrawable(R.drawable.bg_list_item);
        // Inflating with a null parent means the layout root's own layout attributes are not
        // applied. The content takes the parameters that addView gives it.
        View contentview = LayoutInflater.from(context).inflate(R.layout.ad_view_large_content, null);
        contentView = contentview;
        addView(contentview);

        // Ids come from several generated R classes. Each must exist in ad_view_large_content, or
        // the field stays null and later calls on it fail.
        titleView = (TextView) contentview.findViewById(com.facebook.ads.R.id.title);
        bodyView = (TextView) contentview.findViewById(R.id.body);
        sourceView = (TextView) contentview.findViewById(com.ss.android.ad.mopub.R.id.source);

        ctaButton = (Button) contentview.findViewById(com.facebook.R.id.button);

        imageView = (SSImageView) contentview.findViewById(com.facebook.ads.R.id.image);
        sponsorIconView = (SSImageView) contentview.findViewById(R.id.sponsor);

        videoContainer = (ViewGroup) contentview.findViewById(R.id.video_container);
        bottomContainer = contentview.findViewById(com.ss.android.ad.mopub.R.id.bottom_container);
        imageTopCover = contentview.findViewById(R.id.image_top_cover_container);
        topContainer = contentview.findViewById(com.ss.android.ad.mopub.R.id.top_container);
        secondaryTitleView = (TextView) contentview.findViewById(R.id.title_secondary);
        secondarySourceView = (TextView) contentview.findViewById(R.id.source_secondary);
        secondarySponsorView = (SSImageView) contentview.findViewById(R.id.sponsor_secondary);
        tertiaryBodyView = (TextView) contentview.findViewById(R.id.body3);
        tertiaryTitleView = (TextView) contentview.findViewById(R.id.title3);
        tertiaryBottomContainer = contentview.findViewById(R.id.bottom_container3);
        tertiaryButton = (TextView) contentview.findViewById(R.id.button3);
        tertiarySourceView = (TextView) contentview.findViewById(R.id.source3);
        tertiarySponsorView = (SSImageView) contentview.findViewById(R.id.sponsor3);
        // Caps the tertiary title width before any text is set, so long titles wrap or truncate
        // instead of pushing aside the icon or source beside it.
        tertiaryTitleView.setMaxWidth(AdViewSizes.getTitleMaxWidth());
        quaternaryBodyView = (TextView) contentview.findViewById(R.id.body4);
        tertiaryAppIconView = (SSImageView) contentview.findViewById(R.id.app_icon3);
        appIconView = (SSImageView) contentview.findViewById(R.id.app_icon);
        ratingBar = (RatingBar) contentview.findViewById(R.id.rating_bar);
    }

    /**
     * On the local test channel a non-zero debug ad style overrides the requested one. For
     * example, with a debug style of 3 and a request for 1, style 3 is applied. Otherwise the
     * argument is used unchanged.
     */
    public AdCardView applyDisplayStrategy(int style) {
        if (AppLog.isLocalTestChannel() && DebugSettings.getInstance().getAdStyle() != 0) {
            adStyle = DebugSettings.getInstance().getAdStyle();
        } else {
            adStyle = style;
        }

        displayStrategy = LargeAdDisplayStrategyFactory.createStrategy(adStyle);

        // Hides every optional top and body slot and resets the top padding and bottom-row margin
        // first, so a view reused from an earlier style starts from the same baseline before one
        // slot is switched on below.
        ViewUtils.setVisibility(imageTopCover, View.GONE);
        ViewUtils.setVisibility(topContainer, View.GONE);
        ViewUtils.setVisibility(quaternaryBodyView, View.GONE);
        ViewUtils.setVisibility(tertiaryBodyView, View.GONE);
        setContentTopPadding(0);
        // 10dp becomes the top margin of the tertiary bottom row. The quaternary body style
        // overrides it to 0 further down.
        int tertiaryBottomContainerMargin = (int) ViewUtils.dp2px(context, 10);
        ViewUtils.setMargins(tertiaryBottomContainer, -3,
            tertiaryBottomContainerMargin, -3, -3);

        // At most one of these branches runs, so a style with several flags set uses only the
        // first match in this order.
        if (displayStrategy.isSecondaryStyle() || displayStrategy.isAltStyle()) {
            ViewUtils.setVisibility(imageTopCover, View.VISIBLE);
        } else if (displayStrategy.isRatingStyle()) {
            ViewUtils.setVisibility(topContainer, View.VISIBLE);
        } else if (displayStrategy.isTertiaryBodyStyle()) {
            ViewUtils.setVisibility(tertiaryBodyView, View.VISIBLE);
        } else if (displayStrategy.isQuaternaryBodyStyle()) {
            ViewUtils.setVisibility(quaternaryBodyView, View.VISIBLE);
            // The quaternary body style also gets 12dp of content top padding, replacing the 0 set
            // above.
            setContentTopPadding((int) ViewUtils.dp2px(context, 12));
            ViewUtils.setMargins(tertiaryBottomContainer, -3,
                0, -3, -3);
        }

        // Both bottom rows are hidden first and then at most one is shown. Tertiary-bottom takes
        // priority if the strategy reports both.
        ViewUtils.setVisibility(bottomContainer, View.GONE);
        ViewUtils.setVisibility(tertiaryBottomContainer, View.GONE);
        if (displayStrategy.isTertiaryBottomStyle()) {
            ViewUtils.setVisibility(tertiaryBottomContainer, View.VISIBLE);
        } else if (displayStrategy.isBottomContainerStyle()) {
            ViewUtils.setVisibility(bottomContainer, View.VISIBLE);
        }

        // Padding moves between levels: with hasNoPadding the whole content is inset by the margin
        // and the inner rows get none. Otherwise the content has none and the body and bottom rows
        // are inset, so the image can span the full width.
        if (displayStrategy.hasNoPadding()) {
            setHorizontalPadding(contentView, horizontalMargin);
            setHorizontalPadding(tertiaryBodyView, 0);
            setHorizontalPadding(bottomContainer, 0);
            tertiaryBottomContainer.setPadding(0, 0, 0, 0);
        } else {
            setHorizontalPadding(contentView, 0);
            setHorizontalPadding(tertiaryBodyView, horizontalMargin);
            setHorizontalPadding(bottomContainer, horizontalMargin);
            tertiaryBottomContainer.setPadding(horizontalMargin, 0, horizontalMargin, 0);
        }
        return this;
    }

    /**
     * Changes only the top padding and keeps the current left, right and bottom values, so it does
     * not undo setHorizontalPadding.
     */
    private void setContentTopPadding(int topPadding) {
        contentView.setPadding(contentView.getPaddingLeft(), topPadding,
            contentView.getPaddingRight(), contentView.getPaddingBottom());
    }

    public AdCardView setTextColorHex(String textColorHex) {
        this.textColorHex = textColorHex;
        return this;
    }

    public AdCardView setBorderColorHex(String borderColorHex) {
        this.borderColorHex = borderColorHex;
        return this;
    }

    //------------AdView implements--------------------------------------------

    @Override
    public void setClickListener(OnClickListener clickListener) {

    }

    @Override
    public View getInnerView() {
        return contentView;
    }

    @Override
    public AdView setStyle(int style) {
        return applyDisplayStrategy(style);
    }

    @Override
    public AdView setSize(int width, int height) {
        return setDimensions(width, height);
    }

    @Override
    public View getPinView() {
        return null;
    }

    @Override
    public AdView setTitle(String title) {
        return setTextColorHex(title);
    }

    @Override
    public AdView setTitleAndBody(String title, String providerId) {
        return setSource(title, providerId);
    }

    @Override
    public AdView setActionText(String strAction) {
        return setBorderColorHex(strAction);
    }

    @Override
    public void setOnCloseClickListener(OnClickListener listener) {

    }

    @Override
    public AdView setDescription(String strDesc) {
        return setUnusedText(strDesc);
    }

    public AdCardView setUnusedText(String text) {
        return this;
    }

    /**
     * The title goes to the main title in rating style, to the secondary title in secondary style,
     * and otherwise to the tertiary title, whose size and color depend on the mini flag: 12sp with
     * color c3 for mini, 14sp for all others.
     */
    public AdCardView setTitleText(String titleText) {
        if (!StringUtils.isEmpty(titleText)) {
            if (displayStrategy.isRatingStyle()) {
                titleView.setText(titleText);
            } else if (displayStrategy.isSecondaryStyle()) {
                secondaryTitleView.setText(titleText);
            } else {
                tertiaryTitleView.setText(titleText);
                if (displayStrategy.isMiniStyle()) {
                    tertiaryTitleView.setTextSize(12);
                    tertiaryTitleView.setTextColor(getResources().getColor(R.color.c3));
                } else {
                    tertiaryTitleView.setTextSize(14);
                    tertiaryTitleView.setTextColor(getResources().getColor(R.color.ad_substyle4_title_color));
                }
            }
        }
        return this;
    }

    /**
     * If the strategy matches none of these body styles, the text is dropped. Alt style reuses the
     * secondary title view for the body.
     */
    public AdCardView setBody(String bodyText) {
        if (!StringUtils.isEmpty(bodyText)) {
            if (displayStrategy.isAltStyle()) {
                secondaryTitleView.setText(bodyText);
            } else if (displayStrategy.isPrimaryBodyStyle()) {
                bodyView.setText(bodyText);
            } else if (displayStrategy.isTertiaryBodyStyle()) {
                tertiaryBodyView.setText(bodyText);
            } else if (displayStrategy.isQuaternaryBodyStyle()) {
                quaternaryBodyView.setText(bodyText);
            }
        }
        return this;
    }

    /**
     * When the debug provider-id setting is on, the id is appended after a comma. For example,
     * source "News" and id "7" display as "News,7". The id is appended only when the source is
     * non-empty.
     */
    public AdCardView setSource(String sourceText, String providerId) {
        if (!StringUtils.isEmpty(sourceText)) {
            if (DebugSettings.getInstance().isShowAdProviderId()) {
                sourceText = sourceText + "," + providerId;
            }

            if (displayStrategy.isTopPosition()) {
                sourceView.setText(sourceText);
            } else if (displayStrategy.isTertiaryPosition()) {
                tertiarySourceView.setText(sourceText);
            } else if (displayStrategy.isSecondaryPosition()) {
                // The secondary source is hidden by reset, so it is made visible here each time it
                // gets text.
                ViewUtils.setVisibility(secondarySourceView, View.VISIBLE);
                secondarySourceView.setText(sourceText);
            }
        }
        return this;
    }

    public AdCardView setCtaText(String ctaText) {
        if (!StringUtils.isEmpty(ctaText)) {
            // Only the tertiary button is styled here: a bordered transparent background in
            // borderColorHex and text in textColorHex. The plain ctaButton keeps its layout
            // styling.
            if (displayStrategy.isTertiaryBottomStyle()) {
                tertiaryButton.setText(ctaText);
                ViewUtils.setBackgroundCompat(tertiaryButton, createBorderDrawable(borderColorHex));
                tertiaryButton.setTextColor(parseColor(textColorHex));
            } else if (displayStrategy.isBottomContainerStyle()) {
                ctaButton.setText(ctaText);
            }
        }
        return this;
    }

    /**
     * Loading a non-empty URL also hides the video container, so image and video are never both
     * visible after this call.
     */
    public AdCardView setImageUrl(String imageUrl) {
        if (!StringUtils.isEmpty(imageUrl)) {
            ImageLoader.loadImage(context, imageUrl, imageView);
            imageView.setVisibility(View.VISIBLE);
            videoContainer.setVisibility(View.GONE);
        }
        return this;
    }

    /**
     * The first part runs even when the URL is empty. Loading style shows the tertiary icon with a
     * 6dp left margin and a placeholder drawable, while other styles reset that left margin to 0.
     */
    public AdCardView setAppIconUrl(String appIconUrl) {
        if (displayStrategy.isAppIconLoadingStyle()) {
            tertiaryAppIconView.setVisibility(View.VISIBLE);
            int tertiaryAppLeftMargin = (int) ViewUtils.dp2px(context, 6);
            ViewUtils.setMargins(tertiaryAppIconView, tertiaryAppLeftMargin,
                -3, -3, -3);
            if (StringUtils.isEmpty(appIconUrl)) {
                tertiaryAppIconView.setImageResource(R.drawable.headportrait_loading);
            }
        } else {
            ViewUtils.setMargins(tertiaryAppIconView, 0, -3, -3, -3);
        }

        if (!StringUtils.isEmpty(appIconUrl)) {
            if (displayStrategy.isBottomContainerStyle()) {
                ImageLoader.loadImage(context, appIconUrl, appIconView);
                appIconView.setVisibility(View.VISIBLE);
            } else if (displayStrategy.hasAppIcon()) {
                // Tertiary icon size is the normal dimension unless the strategy is mini. It is
                // applied to both width and height, so the icon stays square.
                int size = (int) getResources().getDimension(R.dimen.ad_info_bar_icon_normal);
                if (displayStrategy.isMiniStyle()) {
                    size = (int) getResources().getDimension(R.dimen.ad_info_bar_icon_mini);
                }
                ViewUtils.setLayoutSize(tertiaryAppIconView, size, size);
                if (displayStrategy.isAppIconLoadingStyle()) {
                    ImageLoader.loadImage(context, appIconUrl, tertiaryAppIconView,
                        R.drawable.headportrait_loading);
                } else {
                    ImageLoader.loadImage(context, appIconUrl, tertiaryAppIconView);
                }
                tertiaryAppIconView.setVisibility(View.VISIBLE);
            }
        }
        return this;
    }

    /**
     * The rating bar is shown only in rating style. In other styles the value is ignored and the
     * bar stays hidden.
     */
    public AdCardView setRating(float rating) {
        if (displayStrategy.isRatingStyle()) {
            ratingBar.setVisibility(View.VISIBLE);
            ratingBar.setRating(rating);
        }
        return this;
    }

    /**
     * Placement follows the strategy's position flags in the order top, secondary, tertiary, and
     * only the matched icon view is made visible.
     */
    public AdCardView setSponsorUrl(String sponsorIconUrl) {
        if (!StringUtils.isEmpty(sponsorIconUrl)) {
            if (displayStrategy.isTopPosition()) {
                ImageLoader.loadImage(context, sponsorIconUrl, sponsorIconView);
                ViewUtils.setVisibility(sponsorIconView, View.VISIBLE);
            } else if (displayStrategy.isSecondaryPosition()) {
                ImageLoader.loadImage(context, sponsorIconUrl, secondarySponsorView);
                ViewUtils.setVisibility(secondarySponsorView, View.VISIBLE);
            } else if (displayStrategy.isTertiaryPosition()) {
                ImageLoader.loadImage(context, sponsorIconUrl, tertiarySponsorView);
                ViewUtils.setVisibility(tertiarySponsorView, View.VISIBLE);
            }
        }
        return this;
    }

    /**
     * Same placement as setSponsorUrl but with a ready drawable. bindAd calls it only when the ad
     * has no sponsor icon URL.
     */
    public AdCardView setSponsorDrawable(Drawable sponsorIcon) {
        if (sponsorIcon != null) {
            if (displayStrategy.isTopPosition()) {
                sponsorIconView.setImageDrawable(sponsorIcon);
                ViewUtils.setVisibility(sponsorIconView, View.VISIBLE);
            } else if (displayStrategy.isSecondaryPosition()) {
                secondarySponsorView.setImageDrawable(sponsorIcon);
                ViewUtils.setVisibility(secondarySponsorView, View.VISIBLE);
            } else if (displayStrategy.isTertiaryPosition()) {
                tertiarySponsorView.setImageDrawable(sponsorIcon);
                ViewUtils.setVisibility(tertiarySponsorView, View.VISIBLE);
            }
        }
        return this;
    }

    public AdCardView setDimensions(int width, int height) {
        return this;
    }

    @Override
    public void reset() {
        setOnViewClickListener(null);

        imageView.setImageDrawable(null);
        sponsorIconView.setImageDrawable(null);
        secondarySponsorView.setImageDrawable(null);
        tertiarySponsorView.setImageDrawable(null);
        tertiaryAppIconView.setImageDrawable(null);
        appIconView.setImageDrawable(null);

        ViewUtils.setVisibility(appIconView, View.GONE);
        ViewUtils.setVisibility(ratingBar, View.GONE);
        ViewUtils.setVisibility(tertiaryAppIconView, View.GONE);
        ViewUtils.setVisibility(videoContainer, View.GONE);
        ViewUtils.setVisibility(imageView, View.VISIBLE);
        ViewUtils.setVisibility(sponsorIconView, View.GONE);
        ViewUtils.setVisibility(secondarySponsorView, View.GONE);
        ViewUtils.setVisibility(tertiarySponsorView, View.GONE);
        ViewUtils.setVisibility(bottomContainer, View.VISIBLE);
        ViewUtils.setVisibility(topContainer, View.VISIBLE);
        ViewUtils.setVisibility(imageTopCover, View.GONE);
        ViewUtils.setVisibility(tertiaryBottomContainer, View.GONE);
        ViewUtils.setVisibility(tertiaryBodyView, View.GONE);
        ViewUtils.setVisibility(secondarySourceView, View.GONE);
        ViewUtils.setVisibility(secondarySponsorView, View.GONE);

        // Restores the content's horizontal inset and removes the bottom row's, matching the
        // default layout until a style is applied again.
        setHorizontalPadding(contentView, horizontalMargin);
        setHorizontalPadding(bottomContainer, 0);

        // Resource id 0 removes any background left on the tertiary bottom row.
        tertiaryBottomContainer.setBackgroundResource(0);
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

    @Override
    public void setAdListener(AdView.AdViewListener l) {
        adListener = l;
    }

    @Override
    public void bindAd(AdClickEvent adClickEvent) {
        // Nothing is bound for a null or invalid ad, and the view keeps whatever it showed before.
        if (adClickEvent != null && adClickEvent.isValid()) {
            // Recorded first so requestRelayoutIfNeeded at the end knows whether to request a new
            // layout.
            needsRelayout = AdViewHelper.isAdmobAd(adClickEvent);
            if (AdViewHelper.isInhouseAd(adClickEvent)) {
                //inhouse ad: the title goes into the body slot, the description into the title slot
                setBody(adClickEvent.getTitle());
                setTitleText(adClickEvent.getBody());
                //route button clicks to the ad listener
                ctaButton.setOnClickListener(clickListener);
                tertiaryButton.setOnClickListener(clickListener);
            } else {
                // For other ads the buttons are made non-clickable, so their taps fall through to
                // the card and are handled by the ad's own binding.
                setTitleText(adClickEvent.getTitle());
                setBody(adClickEvent.getBody());
                ctaButton.setClickable(false);
                tertiaryButton.setClickable(false);

            }
            // Sizing runs before the remaining slots are filled and decides whether the image or
            // the video container is shown.
            bindAdSize(adClickEvent);

            setCtaText(adClickEvent.getCallToAction());
            // A sponsor icon URL takes priority over a drawable. If neither exists, all sponsor
            // views stay as reset left them.
            if (!TextUtils.isEmpty(adClickEvent.getSponsorIconUrl())) {
                setSponsorUrl(adClickEvent.getSponsorIconUrl());
            } else if (adClickEvent.getSponsorIcon() != null) {
                setSponsorDrawable(adClickEvent.getSponsorIcon());
            }

            setAppIconUrl(adClickEvent.getIconUrl());

            if (adClickEvent.hasRating()) {
                setRating(adClickEvent.getRating());
            }

            // Lets the ad attach itself to this card after every slot is filled. The background
            // and relayout steps follow so they apply to the bound content.
            adClickEvent.bindAdView(this);
            setBackgroundIfNeed(adClickEvent);
            requestRelayoutIfNeeded();
        } else {
            Logger.d(TAG, "bindAd, ad is null or inValid");
        }
    }

    @Override
    public void bindAd(AdClickEvent ad, boolean forceGif) {
        // The in-house check runs before the null check, so it receives whatever ad was passed.
        // The buttons' click listeners are cleared for in-house ads only.
        if (AdViewHelper.isInhouseAd(ad)) {
            ctaButton.setOnClickListener(null);
            tertiaryButton.setOnClickListener(null);
        }

        if (ad != null && ad.isValid()) {
            ad.unbindAdView(this, forceGif);
        }
    }

    //------helper----------------------

    private int parseColor(String color) {
        // Starts from a fixed fallback color. Any failure in parsing, including a
        // NullPointerException from trim on a null string, is swallowed, and the fallback is
        // returned.
        int colorInt = Color.parseColor("#262626");
        try {
            colorInt = Color.parseColor(color.trim());
        } catch (Throwable t) {
        }
        return colorInt;
    }

    /**
     * Builds a transparent rounded rectangle with a 1dp stroke and 2dp corners. At a density of
     * 3.0 that is a 3px stroke and a 6px radius.
     */
    private Drawable createBorderDrawable(String color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(context.getResources().getColor(android.R.color.transparent));
        int strokeWidth = (int) ViewUtils.dp2px(context, 1);
        int strokeColor = parseColor(color);
        drawable.setStroke(strokeWidth, strokeColor);
        float cornerRadius = ViewUtils.dp2px(context, 2);
                drawable.setCornerRadius(cornerRadius);
        return drawable;
    }

    /**
     * Only a new layout pass is requested here. Nothing is resized directly.
     */
    protected void requestRelayoutIfNeeded() {
        if (needsRelayout) {
            contentView.requestLayout();
        }
    }

    /**
     * Sets the same value on both sides and keeps top and bottom. A null view is skipped, since
     * some slots may be absent.
     */
    private void setHorizontalPadding(View view, int margin) {
        if (view != null) {
            view.setPadding(margin, view.getPaddingTop(), margin, view.getPaddingBottom());
        }
    }

    /**
     * For Facebook ads the ad's background color string is applied if it parses. A result of 0,
     * from a parse failure or a fully transparent color, leaves the current background. All other
     * ads get the shared list-item drawable.
     */
    private void setBackgroundIfNeed(AdClickEvent ad) {
        if (AdViewHelper.isFacebookAd(ad)) {
            int bgColor = 0;
            try {
                bgColor = Color.parseColor(ad.getBackground());
            } catch (Throwable t) {
            }
            if (bgColor != 0) {
                contentView.setBackgroundColor(bgColor);
            }
        } else {
            contentView.setBackgroundDrawable(itemBackground);
        }
    }

    /**
     * modify the view size to the ratio of ad material.
     *
     * @param ad ad
     */
    private void bindAdSize(AdClickEvent ad) {
        // The display width in pixels is the base: height = width / ratio. With 1080px and the
        // default 1.92, the height is (int) 562.5 = 562.
        final int width = context.getResources().getDisplayMetrics().widthPixels;
        final float minRatio = 1.0F;
        final float defaultRatio = 1.92F;
        final boolean shouldSetImageUrl;
        float ratio;
        // Ads whose fill is missing, and ads without video, use the default ratio and show the
        // image. Only video ads take their ratio from the ad's reported media size.
        if (AdViewHelper.isAdFillMissing(ad)) {
            shouldSetImageUrl = true;
            ratio = defaultRatio;
        } else if (ad.hasVideo()) {
            shouldSetImageUrl = false;
            int photoWidth = ad.getImageWidth();
            int photoHeight = ad.getImageHeight();
            if (photoHeight > 0 && photoWidth > 0) {
                // For example, 1280x720 gives about 1.78, so on a 1080px screen the height is 607.
                // A portrait 720x1280 gives 0.5625, which is below 1.0, so it falls back to 1.92
                // and a height of 562.
                ratio = (float) photoWidth / photoHeight;
                if (ratio < minRatio) {
                    ratio = defaultRatio;
                }
            } else {
                ratio = defaultRatio;
            }
            final int height = (int) (width / ratio);
            setVideoContainerSize(width, height);
            // The media view is rendered into the container only after the container is sized and
            // made visible.
            ad.renderMediaView(videoContainer, ad.isAutoPlay());
        } else {
            shouldSetImageUrl = true;
            ratio = defaultRatio;
        }

        if (shouldSetImageUrl) {
            setImageUrl(ad.getImageUrl());
            final int height = (int) (width / ratio);
            setImageSize(width, height);
        }

        // resize the video view size and image view size
        final int screenWidth = ViewUtils.getScreenWidth(context);
        final int screenHeight = (int) (screenWidth / ratio);
        ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
        imageParams.width = screenWidth;
        imageParams.height = screenHeight;
        imageView.setLayoutParams(imageParams);

        ViewGroup.LayoutParams videoParams = videoContainer.getLayoutParams();
        videoParams.width = screenWidth;
        videoParams.height = screenHeight;
        videoContainer.setLayoutParams(videoParams);
    }

    /**
     * Besides resizing, this shows the image and hides the video container, even if setImageUrl
     * was skipped because the URL was empty.
     */
    private void setImageSize(int width, int height) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = width;
        params.height = height;
        imageView.setLayoutParams(params);
        videoContainer.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);
    }

    /**
     * The reverse of setImageSize: it shows the video container and hides the image, so calling
     * one after the other decides which is visible.
     */
    private void setVideoContainerSize(int width, int height) {
        ViewGroup.LayoutParams params = videoContainer.getLayoutParams();
        params.width = width;
        params.height = height;
        videoContainer.setLayoutParams(params);
        videoContainer.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
    }

}
