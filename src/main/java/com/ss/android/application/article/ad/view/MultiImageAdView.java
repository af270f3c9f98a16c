/*
 * Shows an ad as a title over three images, with the body, source, call to action and pop icon
 * held by a TTAdInfoLayout, inflated from ad_view_multi_image inside this touch-aware frame.
 * bindAd fills the title, body and images from an AdClickEvent, shows or hides the call to action
 * with matching padding, wires the pop icon and call-to-action listeners and hands the ad this
 * view through bindAdView. The two-argument bindAd clears both listeners and calls unbindAdView.
 * setSize gives all three images the same width and height. Call-to-action clicks reach the
 * AdViewListener set by setAdListener.
 */
package com.ss.android.application.article.ad.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.ad.AdView.AdViewListener;
import com.ss.android.ad.model.AdClickEvent;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.setting.DebugSettings;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.List;

public class MultiImageAdView extends AdTouchFrameLayout  implements AdView {

    private static final String logTag = MultiImageAdView.class.getSimpleName();

    private Context context;
    private SSImageView image1View;
    private SSImageView image2View;
    private SSImageView image3View;
    private TextView titleView;
    /**
     * Holds the body, source and call-to-action views and the pop icon; text, visibility, padding
     * and listeners for these all go through it.
     */
    private TTAdInfoLayout infoLayout;
    /**
     * Null until setAdListener is called; while it is null, call-to-action clicks do nothing, not
     * even performClick.
     */
    private AdViewListener adListener;

    private View rootView;
    private View.OnClickListener popIconClickListener;

    public MultiImageAdView(Context context, View.OnClickListener popIconClickListener) {
        super(context);
        this.context = context;
        this.popIconClickListener = popIconClickListener;
        initViews();
    }

    @Override
    public View getInnerView() {
        return rootView;
    }

    private void initViews() {
        View root = LayoutInflater.from(context).inflate(R.layout.ad_view_multi_image, null);
        addView(root);

        rootView = root;
        infoLayout = (TTAdInfoLayout) root.findViewById(R.id.info_layout);

        titleView = (TextView) root.findViewById(com.facebook.ads.R.id.title);
        image1View = (SSImageView) root.findViewById(R.id.image1);
        image2View = (SSImageView) root.findViewById(R.id.image2);
        image3View = (SSImageView) root.findViewById(R.id.image3);
    }

    public MultiImageAdView setBadge(String badge) {
        return this;
    }

    public MultiImageAdView setPrefix(String prefix) {
        return this;
    }

    public MultiImageAdView setSuffix(String suffix) {
        return this;
    }

    public MultiImageAdView setTitleText(String title) {
        // A title that StringUtils.isEmpty rejects is skipped, so the previous text stays.
        if (!StringUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        return this;
    }

    public MultiImageAdView setBody(String body) {
        if(!StringUtils.isEmpty(body)) {
            infoLayout.setBodyText(body);
        }
        return this;
    }

    public MultiImageAdView setSourceText(String source, String ration) {
        if(!StringUtils.isEmpty(source)) {
            if (DebugSettings.getInstance().isShowAdProviderId()) {
                source = source + "," + ration;
            }
            infoLayout.setSourceText(source);
        }
        return this;
    }

    public MultiImageAdView setCallToAction(String ctaText) {
        if(!StringUtils.isEmpty(ctaText)) {
            // Setting the text also makes the call to action visible; an empty text changes
            // neither.
            infoLayout.setCallToActionText(ctaText);
            infoLayout.setCallToActionVisible(true);
        }
        return this;
    }

    /**
     * Needs at least three URLs. A null or shorter list returns without touching any image, and
     * URLs after the third are ignored.
     */
    public MultiImageAdView setImages(List<String> imageUrls) {
        if (imageUrls == null || imageUrls.size() < 3)
            return this;
        // Each slot loads its URL or, when that URL is empty, shows the list-page placeholder
        // drawable.
        if(!StringUtils.isEmpty(imageUrls.get(0))) {
            ImageLoader.loadImage(context, imageUrls.get(0), image1View);
        } else {
            image1View.setImageResource(com.ss.android.media.R.drawable.default_simple_image_holder_listpage);
        }
        if(!StringUtils.isEmpty(imageUrls.get(1))) {
            ImageLoader.loadImage(context, imageUrls.get(1), image2View);
        } else {
            image2View.setImageResource(com.ss.android.media.R.drawable.default_simple_image_holder_listpage);
        }
        if(!StringUtils.isEmpty(imageUrls.get(2))) {
            ImageLoader.loadImage(context, imageUrls.get(2), image3View);
        } else {
            image3View.setImageResource(com.ss.android.media.R.drawable.default_simple_image_holder_listpage);
        }
        return this;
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
        setOnViewClickListener(null);
        // All three images are cleared and the call to action is hidden, so a reused view shows no
        // old images or button; the title and info texts are not cleared.
        image1View.setImageDrawable(null);
        image2View.setImageDrawable(null);
        image3View.setImageDrawable(null);
        infoLayout.setCallToActionVisible(false);

    }

    public MultiImageAdView setImageSize(int width, int height){
        resizeView(image1View, width, height);
        resizeView(image2View, width, height);
        resizeView(image3View, width, height);
        return this;
    }

    /**
     * New params are written only when the size differs, since setLayoutParams requests a new
     * layout even when nothing changed.
     */
    private void resizeView(View view, int width, int height){
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if(params.height != height || params.width != width) {
            params.height = height;
            params.width = width;
            view.setLayoutParams(params);
        }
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
    public AdView setTitle(String title) {
        // setTitle, setActionText and setDescription forward to setBadge, setPrefix and setSuffix,
        // which return this without changing anything.
        return setBadge(title);
    }

    @Override
    public AdView setTitleAndBody(String title, String body) {
        return setSourceText(title, body);
    }

    @Override
    public AdView setActionText(String actionText) {
        return setPrefix(actionText);
    }

    @Override
    public AdView setDescription(String description) {
        return setSuffix(description);
    }

    @Override
    public void setAdListener(AdViewListener adListener) {
        this.adListener = adListener;
    }

    @Override
    public void setClickListener(View.OnClickListener onClickListener) {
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
     * Reports the click to the ad listener and then runs this layout's own click handling; nothing
     * happens while adListener is null.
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

    @Override
    public void bindAd(AdClickEvent ad) {
        // For a null or invalid ad only a debug line is logged, and the views keep what was bound
        // before.
        if(ad!=null && ad.isValid()){
            // In this class the source line is filled only by setSourceText, which setTitleAndBody
            // calls; bindAd leaves it as it was.
            setBody(ad.getBody());
            setTitleText(ad.getTitle());
            // If the ad has fewer than three image URLs, the images left by reset or an earlier
            // bind stay.
            setImages(ad.getImageUrls());

            // Ads without a call to action hide it and drop the vertical padding. Other ads show
            // the call to action, with padding from tt_ad_info_layout_padding_vertical.
            if(ad.shouldHideCallToAction()) {
                infoLayout.setCallToActionVisible(false);
                infoLayout.setPaddingVertical(0);
            } else {
                setCallToAction(ad.getCallToAction());
                infoLayout.setCallToActionVisible(true);
                infoLayout.setPaddingVertical(getResources().getDimensionPixelOffset(R.dimen.tt_ad_info_layout_padding_vertical));
            }
            // Both listeners are attached on each valid bind and cleared by the two-argument
            // bindAd.
            infoLayout.setPopIconClickListener(popIconClickListener);
            infoLayout.setCallToActionClickListener(ctaClickListener);
            // The ad receives this view only after the content and listeners are in place.
            ad.bindAdView(this);

        } else {
            Logger.d(logTag, "bindAd, ad is null or inValid");
        }
    }

    @Override
    public void bindAd(AdClickEvent ad, boolean bindChallengeExtra) {
        // Both listeners are cleared even for a null or invalid ad; only a valid ad is asked to
        // unbind.
        infoLayout.setCallToActionClickListener(null);

        infoLayout.setPopIconClickListener(null);

        if(ad!=null && ad.isValid()){
            ad.unbindAdView(this, bindChallengeExtra);
        }
    }
}
