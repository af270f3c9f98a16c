/*
 * Renders a compact feed ad: a title, an image and an info row with body, source and a pop icon,
 * inflated once in the constructor and filled by bindAd from an AdClickEvent. The AdView interface
 * calls map onto the concrete setters here, and several of them return this without changing
 * anything. Call-to-action clicks go through ctaClickListener to the registered AdViewListener and
 * then to this view's own click handling. The two-argument bindAd undoes binding through the ad's
 * unbindAdView, and reset clears the view for reuse.
 */
package com.ss.android.application.article.ad.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.ad.model.AdClickEvent;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.article.view.feed.FeedTitleText;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.setting.DebugSettings;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

public class SmallAdView extends AdTouchFrameLayout implements AdView {

    private static final String TAG = SmallAdView.class.getSimpleName();
    private AdView.AdViewListener adListener;
    private FeedTitleText titleView;
    private TTAdInfoLayout infoLayout;
    private SSImageView imageView;
    private Context context;
    private View contentView;
    /**
     * Listener for the info row's pop icon, supplied at construction and attached again on each
     * bindAd.
     */
    private View.OnClickListener popIconClickListener;

    @Override
    public void setOnCloseClickListener(OnClickListener onCloseClickListener) {
        // do nothing
    }

    @Override
    public View getPinView() {
        return null;
    }

    @Override
    public void reset() {
        // Clears the click listener and the loaded image so a reused view shows nothing from its
        // previous ad; text fields keep whatever they held.
        setOnViewClickListener(null);
        imageView.setImageDrawable(null);
    }

    @Override
    public AdView setTitle(String title) {
        return this;
    }

    @Override
    public AdView setSize(int width, int height) {
        return setImageSize(width, height);
    }

    @Override
    public AdView setActionText(String actionText) {
        return this;
    }

    @Override
    public AdView setTitleAndBody(String title, String body) {
        // The title becomes the source text, and the body is appended as the provider id only when
        // the debug setting checked in setSource is on.
        return setSource(title, body);
    }

    @Override
    public AdView setDescription(String description) {
        return setLabel(description);
    }

    @Override
    public AdView setStyle(int style) {
        return this;
    }

    @Override
    public void show() {
        // do nothing
    }

    @Override
    public void release() {
        if (adListener != null) {
            adListener.onAdShown();
        }
    }

    @Override
    public void setAdListener(AdView.AdViewListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void setClickListener(OnClickListener onClickListener) {
        // do nothing
    }

    @Override
    public View getInnerView() {
        return contentView;
    }

    public SmallAdView(Context context, View.OnClickListener popIconListener) {
        super(context);
        this.context = context;
        this.popIconClickListener = popIconListener;
        // initViews reads the context field, so it must run after that field is assigned.
        initViews();
    }

    private void initViews() {
        contentView = LayoutInflater.from(context).inflate(R.layout.tt_ad_view_small_content, null);
        titleView = contentView.findViewById(R.id.title);
        imageView = contentView.findViewById(R.id.image);
        infoLayout = contentView.findViewById(R.id.info_layout);
        infoLayout.setCallToActionVisible(false);
        addView(contentView);
    }

    public SmallAdView setLabel(String label) {
        return this;
    }

    public SmallAdView setTitleText(String title) {
        // Null or empty titles are ignored, which leaves any earlier text in place.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        return this;
    }

    private View.OnClickListener ctaClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without a listener the click is swallowed: neither the ad callback nor performClick
            // runs.
            if (adListener != null) {
                adListener.onAdClicked();
                performClick();
            }
        }
    };

    public SmallAdView setBody(String body) {
        if (!TextUtils.isEmpty(body)) {
            infoLayout.setBodyText(body);
        }
        return this;
    }

    public SmallAdView setSource(String source, String providerId) {
        if (!StringUtils.isEmpty(source)) {
            if (DebugSettings.getInstance().isShowAdProviderId()) {
                // With the debug flag on, source "News" and provider "7" display as "News,7"; an
                // empty source skips the update even when a provider id exists.
                source += "," + providerId;
            }
            infoLayout.setSourceText(source);
        }
        return this;
    }

    public SmallAdView setImage(String url) {
        if (!StringUtils.isEmpty(url)) {
            ImageLoader.loadImage(context, url, imageView);
        }
        return this;
    }

    public SmallAdView setImageSize(int width, int height) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Writes the params back only when the size changed, which avoids a needless layout
        // request.
        if (params.height != height || params.width != width) {
            params.height = height;
            params.width = width;
            imageView.setLayoutParams(params);
        }
        return this;
    }

    @Override
    public void bindAd(AdClickEvent ad) {
        // A missing or invalid ad leaves every field and listener as it was.
        if (ad == null || !ad.isValid()) {
            Logger.d(TAG, "bindAd, ad is null or inValid");
            return;
        }
        setTitleText(ad.getTitle());
        setBody(ad.getBody());
        setSource(ad.getSource(), String.valueOf(ad.getProviderId()));
        setImage(ad.getImageUrl());

        infoLayout.setVisibility(View.VISIBLE);
        infoLayout.setPopIconClickListener(popIconClickListener);
        titleView.setMaxLines(3);
        infoLayout.setCallToActionClickListener(ctaClickListener);
        // The view is handed to the ad last, after all fields and listeners are set.
        ad.bindAdView(this);
    }

    @Override
    public void bindAd(AdClickEvent ad, boolean needClick) {
        // This runs before the validity check, so an in-house ad loses its call-to-action listener
        // even when it is then rejected.
        if (AdViewHelper.isInhouseAd(ad)) {
            infoLayout.setCallToActionClickListener(null);
        }
        if (ad == null || !ad.isValid()) {
            return;
        }
        ad.unbindAdView(this, needClick);
    }
}
