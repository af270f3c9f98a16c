/*
 * Shows an app ad as a title and an image, with the body, source, call to action and pop icon held
 * by a TTAdInfoLayout, inflated from tt_ad_view_small_app inside this touch-aware frame. bindAd
 * fills these from an AdClickEvent, limits the title to four lines, wires the pop icon and
 * call-to-action listeners and hands the ad this view through bindAdView. The two-argument bindAd
 * clears the call-to-action listener only for ads that AdViewHelper.isInhouseAd accepts, then
 * unbinds valid ads. Call-to-action clicks reach the AdViewListener set by setAdListener.
 */
package com.ss.android.application.article.ad.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.ad.AdView.AdViewListener;
import com.ss.android.ad.model.AdClickEvent;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.article.view.feed.FeedTitleText;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.setting.DebugSettings;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

public class SmallAppAdView extends AdTouchFrameLayout implements AdView {

    private static final String logTag = SmallAppAdView.class.getSimpleName();

    private Context context;
    private FeedTitleText titleView;
    private SSImageView imageView;
    /**
     * Holds the body, source, call to action and pop icon; text and listeners for these go through
     * it.
     */
    private TTAdInfoLayout infoLayout;
    /**
     * Null until setAdListener is called; while it is null, call-to-action clicks do nothing, not
     * even performClick.
     */
    private AdViewListener adListener;

    private View rootView;
    private View.OnClickListener popIconClickListener;

    public SmallAppAdView(Context context, View.OnClickListener popIconClickListener) {
        super(context);
        this.context = context;
        this.popIconClickListener = popIconClickListener;
        initViews();
    }

    private void initViews() {
        View root = LayoutInflater.from(context).inflate(R.layout.tt_ad_view_small_app, null);
        rootView = root;

        titleView = (FeedTitleText) root.findViewById(com.facebook.ads.R.id.title);
        imageView = (SSImageView) root.findViewById(com.facebook.ads.R.id.image);
        infoLayout = (TTAdInfoLayout) root.findViewById(R.id.info_layout);
        addView(root);
    }

    @Override
    public View getInnerView() {
        return rootView;
    }

    @Override
    public void setOnCloseClickListener(View.OnClickListener onClickListener) {

    }

    @Override
    public View getPinView() {
        return null;
    }

    @Override
    public void reset() {
        // Only the image is cleared, so a later bind with an empty image URL leaves it blank
        // rather than showing the old image; texts stay until replaced.
        setOnViewClickListener(null);
        imageView.setImageDrawable(null);
    }

    @Override
    public AdView setDescription(String description) {
        return setBadge(description);
    }

    @Override
    public AdView setSize(int width, int height) {
        return this.setImageSize(width, height);
    }

    @Override
    public AdView setStyle(int style) {
        return this;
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
    public void setAdListener(AdViewListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public AdView setTitleAndBody(String title, String body) {
        return setSourceText(title, body);
    }

    @Override
    public void setClickListener(View.OnClickListener onClickListener) {
    }


    @Override
    public AdView setTitle(String title) {
        return this;
    }

    @Override
    public AdView setActionText(String callToAction) {
        return this;
    }


    /**
     * Reports the click to the ad listener, then runs this layout's own click handling through
     * performClick.
     */
    private View.OnClickListener ctaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (adListener != null) {

                adListener.onAdClicked();
                performClick();
            }
        }
    };

    public SmallAppAdView setBadge(String badge) {
        return this;
    }

    public SmallAppAdView setTitleText(String title) {
        // TextUtils.isEmpty is true for null and for an empty string, so both leave the previous
        // title in place.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        return this;
    }

    public SmallAppAdView setBody(String body) {
        if (!TextUtils.isEmpty(body)) {
            infoLayout.setBodyText(body);
        }
        return this;
    }

    public SmallAppAdView setSourceText(String source, String ration) {
        if(!StringUtils.isEmpty(source)) {
            // With the debug setting on, the second argument is appended after a comma, so "Shop"
            // and "4.5" give "Shop,4.5".
            if (DebugSettings.getInstance().isShowAdProviderId()) {
                source = source + "," + ration;
            }
            infoLayout.setSourceText(source);
        }
        return this;
    }

    /**
     * Only the text is set, and the call to action's visibility does not change here; an empty
     * text leaves the old one.
     */
    public SmallAppAdView setCallToAction(String ctaText) {
        if(!StringUtils.isEmpty(ctaText))
            infoLayout.setCallToActionText(ctaText);
        return this;
    }


    public SmallAppAdView setImage(String imageUrl) {
        if(!StringUtils.isEmpty(imageUrl)) {
            ImageLoader.loadImage(context, imageUrl, imageView);
        }
        return this;
    }

    /**
     * Params are written only when the size differs, because setLayoutParams requests a new layout
     * each time it is called.
     */
    public SmallAppAdView setImageSize(int width, int height){
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if(params.height != height || params.width != width) {
            params.height = height;
            params.width = width;
            imageView.setLayoutParams(params);
        }
        return this;
    }

    @Override
    public void bindAd(AdClickEvent ad){
        // For a null or invalid ad only a debug line is logged, and the views keep the previous
        // content.
        if(ad != null && ad.isValid()){
            setTitleText(ad.getTitle());

            setBody(ad.getBody());
            setSourceText(ad.getSource(), String.valueOf(ad.getRating()));
            setImage(ad.getImageUrl());
            // The info layout is made visible on every valid bind.
            infoLayout.setVisibility(VISIBLE);

            infoLayout.setPopIconClickListener(popIconClickListener);
            setCallToAction(ad.getCallToAction());
            // The title is capped at four lines on every valid bind.
            titleView.setMaxLines(4);
            infoLayout.setCallToActionClickListener(ctaClickListener);
            // The ad receives this view only after the content and listeners are in place.
            ad.bindAdView(this);
        } else {
            Logger.d(logTag, "bindAd, ad is null or inValid");
        }
    }

    @Override
    public void bindAd(AdClickEvent ad, boolean bindChallengeExtra) {
        // The call-to-action listener is cleared only for ads that AdViewHelper.isInhouseAd
        // accepts; the pop icon keeps its listener in every case.
        if (AdViewHelper.isInhouseAd(ad)) {
            infoLayout.setCallToActionClickListener(null);
        }

        // Unbinding is skipped for a null or invalid ad.
        if(ad!=null && ad.isValid()){
            ad.unbindAdView(this, bindChallengeExtra);
        }
    }


}
