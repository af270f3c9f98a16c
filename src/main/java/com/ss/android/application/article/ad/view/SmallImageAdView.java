/*
 * Shows one small-image feed ad and fills it from an AdClickEvent in bindAd, placing text
 * according to where the ad comes from. In-house ads take the title and advertiser and get
 * clickListener on both action buttons. App-install ads take a rating or advertiser plus title and
 * body, and other ads take the advertiser with title and body in joined "title: body" form. Each
 * setter reads adStyle to decide whether to write the main-row widgets or the bottom* widgets.
 * titleText and bodyText carry state between setTitle and setBody so whichever runs second can
 * join them, and reset clears that state and hides the optional icons before the view is reused.
 */
package com.ss.android.application.article.ad.view;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;

import com.ss.android.ad.model.AdClickEvent;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.article.ad.AdViewSizes;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.setting.DebugSettings;
import com.ss.android.framework.statistic.AppLog;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

/**
 * A feed ad with a small image. The style set by applyStyle picks which widgets get content: the
 * default row, or the bottom container with the bottom* widgets. So applyStyle must run before the
 * setters, and a style change does not move text that was already set.
 */
public class SmallImageAdView extends AdTouchFrameLayout implements AdView {
    private final static String TAG = SmallImageAdView.class.getSimpleName();
    protected android.content.Context context;
    protected View rootView;

    /**
     * Styles 4 and 5 route content to the bottom widgets, and setRating acts only in style 1; any
     * other value uses the main row.
     */
    protected int adStyle = 1;
    /**
     * strokeColor and textColor are colour strings that setCallToAction reads through parseColor,
     * so they must be set before it runs; strings that fail to parse fall back to #262626.
     */
    protected String strokeColor;
    protected String textColor;
    /**
     * These start empty, so a joined title made before the other half is known reads like "Acme:
     * ".
     */
    protected String titleText = "";
    protected String bodyText = "";

    /**
     * Attached to both action buttons only for in-house ads; it reports the click to adListener
     * and then calls performClick.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (adListener != null) {
                adListener.onAdClicked();
                performClick();
            }
        }
    };

    protected com.ss.android.ad.AdView.AdViewListener adListener;

    protected TextView body;
    protected Button actionButton;
    protected TextView title;
    protected SSImageView image;
    protected TextView source;
    protected TextView advertiser;
    protected SSImageView sponsorImage;
    protected TextView bottomActionButton;
    protected TextView bottomSource;
    protected TextView bottomAdvertiser;
    protected SSImageView bottomSponsorImage;
    protected Drawable defaultBackground;
    protected RatingBar ratingBar;
    protected SSImageView appIcon;
    protected SSImageView bottomAppIcon;
    protected View leftContainer;
    protected View imageContainer;
    protected View bottomContainer;
    /**
     * Set on every bind, true only for AdMob ads, and read by requestLayoutIfNeeded at the end of
     * bindAd.
     */
    protected boolean needsLayout;

    public SmallImageAdView(android.content.Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    @Override
    public View getInnerView() {
        return rootView;
    }

    private void initViews() {
        View view = android.view.LayoutInflater.from(context)
                .inflate(R.layout.ad_view_small_image, null);
        addView(view);
        rootView = view;
        // Loaded once and put back on each non-Facebook bind, because a Facebook bind may have
        // replaced the root background with a plain colour.
        defaultBackground = getResources().getDrawable(R.drawable.bg_list_item);

        title = (TextView) view.findViewById(R.id.title);
        body = (android.widget.TextView) view.findViewById(R.id.body);
        source = (TextView) view.findViewById(R.id.source);
        actionButton = (Button) view.findViewById(R.id.button);
        image = (SSImageView) view.findViewById(R.id.image);
        sponsorImage = (SSImageView) view.findViewById(R.id.sponsor);
        advertiser = (TextView) view.findViewById(R.id.advertiser);
        bottomAdvertiser = (TextView) view.findViewById(R.id.advertiser2);
        bottomActionButton = (TextView) view.findViewById(R.id.button2);
        bottomSource = (TextView) view.findViewById(R.id.source2);
        bottomContainer = view.findViewById(R.id.bottom_container);
        leftContainer = view.findViewById(R.id.left_container);
        imageContainer = view.findViewById(R.id.image_container);
        bottomSponsorImage = (SSImageView) view.findViewById(R.id.sponsor2);
        bottomAdvertiser.setMaxWidth(AdViewSizes.getAdvertiserMaxWidth());
        appIcon = (SSImageView) view.findViewById(R.id.app_icon);
        bottomAppIcon = (SSImageView) view.findViewById(R.id.app_icon2);
        ratingBar = (RatingBar) view.findViewById(R.id.rating_bar);

        // When the flag is on, the image container is moved to the first slot of its parent, the
        // left container's margins are zeroed and the separation margin goes on the image
        // container.
        if (BaseApplication.isTTNetEnabled && imageContainer.getParent() != null) {
            ViewGroup parent = (ViewGroup) imageContainer.getParent();
            parent.removeView(imageContainer);
            parent.addView(imageContainer, 0);
            ViewUtils.setMargins(leftContainer, 0, 0, 0, 0);
            ViewUtils.setMargins(imageContainer, 0, 0,
                    context.getResources().getDimensionPixelOffset(R.dimen.ad_small_separate_margin), 0);
        }
    }

    /**
     * 设置广告样式，样式 4、5 使用底部容器布局
     */
    public SmallImageAdView applyStyle(int adStyle) {
        // On the local test channel, a nonzero debug substyle overrides the style passed in.
        if (AppLog.isLocalTestChannel() && DebugSettings.getInstance().getAdSubstyle() != 0) {
            this.adStyle = DebugSettings.getInstance().getAdSubstyle();
        } else {
            this.adStyle = adStyle;
        }

        // Styles 4 and 5 hide the main row's source, sponsor icon, action button and body, and
        // show the bottom container instead.
        if (this.adStyle == 4 || this.adStyle == 5) {
            setInnerViewsVisibility(View.GONE);
            ViewUtils.setVisibility(bottomContainer, View.VISIBLE);
            ViewUtils.setVisibility(body, View.GONE);
            // The title gets 4 lines only when density is above 2.0 and the font size index is not
            // 3. For example, density 3.0 with index 1 gives 4 lines, while density exactly 2.0
            // gives 3.
            boolean moreTitleLines = ViewUtils.getDensity(context) > 2.0f
                    && AppCore.getInstance().getFontSizeIndex() != 3;
            title.setMaxLines(moreTitleLines ? 4 : 3);
            // 样式4独有样式
            if (this.adStyle == 4) {
                // Style 4 gets 8dp padding, a light grey fill and its own advertiser text style.
                // The style 5 branch resets all three, because the same view may have been style 4
                // on an earlier bind.
                int padding = (int) ViewUtils.dp2px(context, 8f);
                bottomContainer.setPadding(padding, padding, padding, padding);
                bottomContainer.setBackgroundColor(parseColor("#F8F8F8"));
                bottomAdvertiser.setTextAppearance(context, R.style.ad_substyle_4_title);
            } else {
                bottomContainer.setBackgroundColor(Color.TRANSPARENT);
                bottomContainer.setPadding(0, 0, 0, 0);
                bottomAdvertiser.setTextAppearance(context, R.style.feed_info_layout_txt);
            }
        } else {
            setInnerViewsVisibility(View.VISIBLE);
            ViewUtils.setVisibility(bottomContainer, View.GONE);
            ViewUtils.setVisibility(body, View.VISIBLE);
            // The default style keeps the title to one line, with the body shown in its own view.
            title.setMaxLines(1);
        }

        return this;
    }

    /**
     * An empty URL leaves the icon hidden, as reset left it.
     */
    public SmallImageAdView loadAppIcon(String url) {
        if (!StringUtils.isEmpty(url)) {
            if (adStyle == 4 || adStyle == 5) {
                ImageLoader.loadImage(context, url, bottomAppIcon);
                ViewUtils.setVisibility(bottomAppIcon, View.VISIBLE);
            } else {
                ImageLoader.loadImage(context, url, appIcon);
                ViewUtils.setVisibility(appIcon, View.VISIBLE);
            }
        }
        return this;
    }

    private void setInnerViewsVisibility(int visibility) {
        ViewUtils.setVisibility(source, visibility);
        ViewUtils.setVisibility(sponsorImage, visibility);
        ViewUtils.setVisibility(actionButton, visibility);
    }

    public SmallImageAdView setTextColor(String textColor) {
        this.textColor = textColor;
        return this;
    }

    public SmallImageAdView setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
        return this;
    }

    public SmallImageAdView setSocialContext(String text) {
        return this;
    }

    public SmallImageAdView setPrefixedTitle(String text) {
        return setTitle(text, true);
    }

    /**
     * titleText is stored even when empty, so a later setBody join picks it up. In styles 4 and 5
     * with the prefix, titleText "Acme" and bodyText "Sale" show "Acme: Sale"; in the default
     * style the prefix flag is ignored.
     */
    public SmallImageAdView setTitle(String text, boolean prefixSponsored) {
        this.titleText = text;
        if (!StringUtils.isEmpty(text)) {
            if (adStyle == 4 || adStyle == 5) {
                if (prefixSponsored) {
                    title.setText(this.titleText + ": " + bodyText);
                } else {
                    title.setText(text);
                }
            } else {
                title.setText(text);
            }
        }
        return this;
    }

    public SmallImageAdView setPrefixedBody(String text) {
        return setBody(text, true);
    }

    /**
     * In styles 4 and 5 the body view is hidden, so body text goes into the title widget: joined
     * with titleText when prefixed, or replacing the title text when not.
     */
    public SmallImageAdView setBody(String text, boolean prefixSponsored) {
        bodyText = text;
        if (!StringUtils.isEmpty(text)) {
            if (adStyle == 4 || adStyle == 5) {
                if (prefixSponsored) {
                    title.setText(this.titleText + ": " + bodyText);
                } else {
                    title.setText(text);
                }
            } else {
                body.setText(text);
            }
        }
        return this;
    }

    /**
     * When the debug switch is on, the provider type is appended, so "Source" with "2" shows
     * "Source,2". Empty text changes nothing.
     */
    public SmallImageAdView setSourceText(String text, String type) {
        if (!StringUtils.isEmpty(text)) {
            if (DebugSettings.getInstance().isShowAdProviderId()) {
                text += "," + type;
            }
            if (adStyle == 4 || adStyle == 5) {
                bottomSource.setText(text);
            } else {
                source.setText(text);
            }
        }
        return this;
    }

    /**
     * Style 4 draws the bottom action as an outlined button with 10dp horizontal and 6dp vertical
     * padding. Style 5 shows it as plain coloured text with no padding or background. The main row
     * just sets the button text.
     */
    public SmallImageAdView setCallToAction(String text) {
        if (!StringUtils.isEmpty(text)) {
            if (adStyle == 4 || adStyle == 5) {
                bottomActionButton.setText(text);
                if (adStyle == 4) {
                    int verticalPadding = (int) ViewUtils.dp2px(context, 6f);
                    int horizontalPadding = (int) ViewUtils.dp2px(context, 10f);
                    bottomActionButton.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
                    bottomActionButton.setTextColor(parseColor(textColor));
                    ViewUtils.setBackgroundCompat(bottomActionButton, createStrokeDrawable(strokeColor));
                } else {
                    bottomActionButton.setTextColor(parseColor(textColor));
                    bottomActionButton.setPadding(0, 0, 0, 0);
                    ViewUtils.setBackgroundCompat(bottomActionButton, (Drawable) null);
                }
            } else {
                actionButton.setText(text);
            }
        }
        return this;
    }

    public SmallImageAdView setImage(String url) {
        if (!StringUtils.isEmpty(url)) {
            ImageLoader.loadImage(context, url, image);
        }
        return this;
    }

    /**
     * A sponsor image URL or drawable makes the matching sponsor view visible; reset hides both
     * again.
     */
    public SmallImageAdView setSponsorImage(String url) {
        if (!StringUtils.isEmpty(url)) {
            if (adStyle == 4 || adStyle == 5) {
                ImageLoader.loadImage(context, url, bottomSponsorImage);
                ViewUtils.setVisibility(bottomSponsorImage, View.VISIBLE);
            } else {
                ImageLoader.loadImage(context, url, sponsorImage);
                ViewUtils.setVisibility(sponsorImage, View.VISIBLE);
            }
        }
        return this;
    }

    public SmallImageAdView setSponsorIcon(Drawable drawable) {
        if (drawable != null) {
            if (adStyle == 4 || adStyle == 5) {
                bottomSponsorImage.setImageDrawable(drawable);
                ViewUtils.setVisibility(bottomSponsorImage, View.VISIBLE);
            } else {
                sponsorImage.setImageDrawable(drawable);
                ViewUtils.setVisibility(sponsorImage, View.VISIBLE);
            }
        }
        return this;
    }

    /**
     * The domain is stripped before display. Only the main-row advertiser is toggled visible,
     * because reset hides it.
     */
    public SmallImageAdView setAdvertiser(String text) {
        if (!StringUtils.isEmpty(text)) {
            if (adStyle == 4 || adStyle == 5) {
                bottomAdvertiser.setText(stripDomain(text));
            } else {
                advertiser.setText(stripDomain(text));
                ViewUtils.setVisibility(advertiser, View.VISIBLE);
            }
        }
        return this;
    }

    @Override
    public void setOnCloseClickListener(View.OnClickListener clickListener) {

    }

    /**
     * The rating is shown only in style 1, the default row layout.
     */
    public SmallImageAdView setRating(float rating) {
        if (adStyle == 1) {
            ratingBar.setRating(rating);
            ViewUtils.setVisibility(ratingBar, View.VISIBLE);
        }
        return this;
    }

    @Override
    public View getPinView() {
        return null;
    }

    /**
     * Hides every optional icon and the rating and clears the stored title and body. The bottom
     * container's background goes back to transparent, and a style 4 applyStyle sets it again.
     */
    @Override
    public void reset() {
        setOnViewClickListener(null);
        image.setImageDrawable(null);
        appIcon.setImageDrawable(null);
        bottomAppIcon.setImageDrawable(null);
        ViewUtils.setVisibility(sponsorImage, View.GONE);
        ViewUtils.setVisibility(bottomSponsorImage, View.GONE);
        ViewUtils.setVisibility(appIcon, View.GONE);
        ViewUtils.setVisibility(bottomAppIcon, View.GONE);
        ViewUtils.setVisibility(ratingBar, View.GONE);
        sponsorImage.setImageDrawable(null);
        ViewUtils.setVisibility(advertiser, View.GONE);
        bodyText = "";
        titleText = "";
        bottomContainer.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * 设置图片控件的大小
     */
    public SmallImageAdView setImageSize(int width, int height) {
        // setLayoutParams is called only when the size actually changes, so an unchanged size does
        // not trigger a new layout pass.
        ViewGroup.LayoutParams params = image.getLayoutParams();
        if (params.height != height || params.width != width) {
            params.height = height;
            params.width = width;
            image.setLayoutParams(params);
        }
        return this;
    }

    private String stripDomain(String url) {
        try {
            if (!StringUtils.isEmpty(url)) {
                if (url.startsWith("www.") || url.startsWith("WWW")) {
                    url = url.substring(4, url.length());
                }
                url = trimSuffix(url, ".com");
                url = trimSuffix(url, ".edu");
                url = trimSuffix(url, ".org");
                url = trimSuffix(url, ".COM");
                url = trimSuffix(url, ".EDU");
                url = trimSuffix(url, ".ORG");
            }
        } catch (Exception e) {
            // do nothing
        }
        return url;
    }

    private String trimSuffix(String url, String suffix) {
        // The cut happens at the first occurrence anywhere in the string, not only at the end, and
        // everything after it is dropped.
        return url.contains(suffix) ? url.substring(0, url.indexOf(suffix)) : url;
    }

    /**
     * Any colour string that Color.parseColor rejects falls back to #262626.
     */
    private int parseColor(String colorString) {
        int color;
        try {
            color = Color.parseColor(colorString);
        } catch (Throwable throwable) {
            color = Color.parseColor("#262626");
        }
        return color;
    }

    /**
     * Builds the style 4 button outline: a transparent fill, a 1dp border in strokeColor and 2dp
     * rounded corners.
     */
    private Drawable createStrokeDrawable(String strokeColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(context.getResources().getColor(android.R.color.transparent));
        drawable.setStroke((int) ViewUtils.dp2px(context, 1f), parseColor(strokeColor));
        drawable.setCornerRadius(ViewUtils.dp2px(context, 2f));
        return drawable;
    }

    @Override
    public void setAdListener(com.ss.android.ad.AdView.AdViewListener listener) {
        adListener = listener;
    }

    @Override
    public void setClickListener(View.OnClickListener listener) {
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
    public void bindAd(AdClickEvent ad) {
        if (ad == null || !ad.isValid()) {
            Logger.d(TAG, "bindAd, ad is null or inValid");
        } else {
            // Recomputed on every bind so an AdMob flag does not carry over to the next ad shown
            // in this view.
            needsLayout = AdViewHelper.isAdmobAd(ad);
            if (AdViewHelper.isInhouseAd(ad)) {
                setTitle(ad.getTitle(), false);
                if (!TextUtils.isEmpty(ad.getAdvertiser())) {
                    setAdvertiser(ad.getAdvertiser());
                }
                actionButton.setOnClickListener(clickListener);
                bottomActionButton.setOnClickListener(clickListener);
            } else {
                // Buttons of non-in-house ads are made non-clickable here.
                actionButton.setClickable(false);
                bottomActionButton.setClickable(false);
                // App-install ads show a rating in style 1, or otherwise put the ad title in the
                // advertiser slot, and then set title and body without joining.
                if (ad.isAppInstallAd()) {
                    if (adStyle == 1) {
                        setRating(ad.getRating());
                    } else {
                        setAdvertiser(ad.getTitle());
                    }
                    setTitle(ad.getTitle(), false);
                    setBody(ad.getBody(), false);
                } else {
                    setAdvertiser(ad.getAdvertiser());
                    setPrefixedTitle(ad.getTitle());
                    setPrefixedBody(ad.getBody());
                }
            }

            if (!TextUtils.isEmpty(ad.getIconUrl())) {
                loadAppIcon(ad.getIconUrl());
            }
            setImage(ad.getImageUrl());
            setCallToAction(ad.getCallToAction());
            // A sponsor icon URL takes precedence; the ad's drawable is used only when the URL is
            // empty.
            if (!TextUtils.isEmpty(ad.getSponsorIconUrl())) {
                setSponsorImage(ad.getSponsorIconUrl());
            } else if (ad.getSponsorIcon() != null) {
                setSponsorIcon(ad.getSponsorIcon());
            }
            // Binding happens after all content is set; the background and the optional relayout
            // follow it.
            ad.bindAdView(this);
            setBackgroundIfNeed(ad);
            requestLayoutIfNeeded();
        }
    }

    @Override
    public void bindAd(AdClickEvent ad, boolean willTrack) {
        // For in-house ads the button listeners set in bindAd are removed first; unbindAdView is
        // then called only for a non-null, valid ad.
        if (AdViewHelper.isInhouseAd(ad)) {
            actionButton.setOnClickListener(null);
            bottomActionButton.setOnClickListener(null);
        }

        if (ad != null && ad.isValid()) {
            ad.unbindAdView((com.ss.android.ad.AdView) this, willTrack);
        }
    }

    protected void requestLayoutIfNeeded() {
        if (needsLayout) {
            rootView.requestLayout();
        }
    }

    /**
     * Facebook ads use their own background colour. A colour that fails to parse, or parses to 0,
     * leaves the current background in place; every other ad gets the default list-item background
     * back.
     */
    private void setBackgroundIfNeed(AdClickEvent ad) {
        if (AdViewHelper.isFacebookAd(ad)) {
            int color = 0;
            try {
                color = Color.parseColor(ad.getBackground());
            } catch (Throwable throwable) {
            }
            if (color != 0) {
                rootView.setBackgroundColor(color);
            }
        } else {
            rootView.setBackgroundDrawable(defaultBackground);
        }
    }

    @Override
    public AdView setStyle(int style) {
        return applyStyle(style);
    }

    @Override
    public AdView setSize(int width, int height) {
        return setImageSize(width, height);
    }

    @Override
    public AdView setTitle(String text) {
        return setTextColor(text);
    }

    @Override
    public AdView setTitleAndBody(String title, String body) {
        return setSourceText(title, body);
    }

    @Override
    public AdView setActionText(String text) {
        return setStrokeColor(text);
    }

    @Override
    public AdView setDescription(String text) {
        return setSocialContext(text);
    }
}
