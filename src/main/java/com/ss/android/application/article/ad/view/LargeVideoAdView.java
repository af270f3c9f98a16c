/*
 * Shows an ad as a full-width image with a title, body, source line, button and pop icon, inflated
 * from tt_ad_view_large_video inside this touch-aware frame. The constructor stores the pop icon
 * listener and builds the view tree. bindAd then copies an AdClickEvent's text and image into the
 * child views, attaches the listeners and calls ad.bindAdView(this). The two-argument bindAd
 * detaches the button listener and calls ad.unbindAdView. Button clicks reach the AdViewListener
 * given to setAdListener and then this layout's own click handling, while several AdView setters
 * return this without changing anything.
 */
package com.ss.android.application.article.ad.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.ad.AdView.AdViewListener;
import com.ss.android.ad.model.AdClickEvent;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.article.view.feed.FeedTitleText;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.setting.DebugSettings;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.SSTextView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

public class LargeVideoAdView extends AdTouchFrameLayout implements AdView {

    private static final String logTag = LargeVideoAdView.class.getSimpleName();

    /**
     * Used to inflate the layout, read the screen width and load images; it is the same context
     * passed to the superclass.
     */
    private Context context;
    private FeedTitleText titleView;
    private SSTextView bodyView;
    private SSTextView sourceView;
    private IconFontImageView popIconView;
    private SSTextView buttonView;
    private SSImageView imageView;
    /**
     * Null until setAdListener is called; while it is null, button clicks are ignored completely,
     * including the performClick step.
     */
    private AdViewListener adListener;

    private View rootView;
    /**
     * Taken from the constructor and attached to the pop icon on each valid bindAd; a null value
     * clears the icon's listener.
     */
    private View.OnClickListener popIconClickListener;

    public LargeVideoAdView(Context context, View.OnClickListener popIconClickListener) {
        super(context);
        this.context = context;
        this.popIconClickListener = popIconClickListener;
        initViews();
    }

    private void initViews() {
        // With a null parent the root element's own layout_ attributes are not applied; addView
        // below gives the root this frame layout's default layout params instead.
        View root = LayoutInflater.from(context).inflate(R.layout.tt_ad_view_large_video, null);
        rootView = root;

        // The casts require the layout to hold views of exactly these types under these IDs; a
        // wrong type fails here, and a missing ID leaves a null field that fails on first use.
        titleView = (FeedTitleText) root.findViewById(com.facebook.ads.R.id.title);
        bodyView = (SSTextView) root.findViewById(R.id.body);
        sourceView = (SSTextView) root.findViewById(com.ss.android.ad.mopub.R.id.source);
        popIconView = (IconFontImageView) root.findViewById(R.id.pop_icon);
        buttonView = (SSTextView) root.findViewById(com.facebook.R.id.button);
        imageView = (SSImageView) root.findViewById(com.facebook.ads.R.id.image);
        addView(root);
    }

    @Override
    public AdView setTitleAndBody(String title, String source) {
        return setSourceText(title, source);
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
        // setImage loads nothing for an empty URL, so clearing the drawable here is what keeps a
        // reused view from showing the previous ad's image.
        setOnViewClickListener(null);
        imageView.setImageDrawable(null);
    }

    @Override
    public AdView setDescription(String description) {
        return setHeader(description);
    }

    @Override
    public AdView setTitle(String title) {
        return this;
    }

    @Override
    public AdView setActionText(String callToAction) {
        return this;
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
    public void setClickListener(View.OnClickListener onClickListener) {
    }

    public LargeVideoAdView setHeader(String header) {
        return this;
    }


    /**
     * Shared button listener: it reports the click to the ad listener first and then runs this
     * layout's own click handling through performClick.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (adListener != null) {
                adListener.onAdClicked();
                performClick();
            }
        }
    };

    public LargeVideoAdView setTitleText(String title) {
        // A null title keeps the previous text, but an empty string is set and blanks the title.
        if (title != null) {
            titleView.setText(title);
        }
        return this;
    }

    public LargeVideoAdView setBody(String text) {
        if (text != null) {
            bodyView.setText(text);
        }
        return this;
    }

    public LargeVideoAdView setSourceText(String source, String ration) {
        if (source != null) {
            // In this debug mode the second argument is appended after a comma, so source "Shop"
            // with "4.5" shows "Shop,4.5"; otherwise that argument is ignored, and nothing is set
            // when source is null.
            if (DebugSettings.getInstance().isShowAdProviderId()) {
                source = source + "," + ration;
            }
            sourceView.setText(source);
        }
        return this;
    }

    public LargeVideoAdView setCallToAction(String ctaText) {
        if (ctaText != null) {
            buttonView.setText(ctaText);
        }
        return this;
    }

    /**
     * Sizes the image to the full screen width and a height taken from the ad's aspect ratio, then
     * loads the URL; ad must not be null because its image size is read.
     */
    public LargeVideoAdView setImage(String imageUrl, AdClickEvent ad) {
        int screenWidth = ViewUtils.getScreenWidth(context);
        float ratio = 16.0f / 9;
        // Both sides must be positive, which also avoids dividing by zero; otherwise the 16:9
        // default stands.
        if (ad.getImageWidth() > 0 && ad.getImageHeight() > 0) {
            ratio = (float) ad.getImageWidth() / ad.getImageHeight();
        }
        // The cast truncates: a 1080-pixel screen at 16:9 gives 607, and a 1200x600 image (ratio
        // 2.0) gives 540.
        int screenHeight = (int) (screenWidth / ratio);
        ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
        imageParams.width = screenWidth;
        imageParams.height = screenHeight;
        // The changed params are set back so the view requests a new layout with the new size.
        imageView.setLayoutParams(imageParams);
        if (!StringUtils.isEmpty(imageUrl)) {
            ImageLoader.loadImage(context, imageUrl, imageView);
        }
        return this;
    }

    public LargeVideoAdView setImageSize(int width, int height){
        return this;
    }

    @Override
    public void bindAd(AdClickEvent ad) {
        // For a null or invalid ad only a debug line is logged, and the views keep whatever was
        // bound before.
        if(ad!=null && ad.isValid()){
            setTitleText(ad.getTitle());
            setBody(ad.getBody());
            setSourceText(ad.getSource(), String.valueOf(ad.getRating()));
            setImage(ad.getImageUrl(), ad);
            // The button is made visible on every valid bind, whatever state an earlier ad left it
            // in.
            buttonView.setVisibility(VISIBLE);
            setCallToAction(ad.getCallToAction());
            buttonView.setOnClickListener(clickListener);
            popIconView.setOnClickListener(popIconClickListener);
            // The ad is handed this view only after the text, image and listeners are in place.
            ad.bindAdView(this);
        } else {
            Logger.d(logTag, "bindAd, ad is null or inValid");
        }
    }

    @Override
    public void bindAd(AdClickEvent ad, boolean bindChallengeExtra) {
        // The button listener is cleared even for a null or invalid ad; only a valid ad is asked
        // to unbind the view.
        buttonView.setOnClickListener(null);

        if(ad!=null && ad.isValid()){
            ad.unbindAdView(this, bindChallengeExtra);
        }
    }
}
