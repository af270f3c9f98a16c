/*
 * Shows an ad as a full-width image that can also serve as a video preview, with a title, body,
 * source line, call-to-action area, view or download icon and pop icon, inflated from
 * tt_ad_view_large_video_with_icon inside this touch-aware frame. The constructor stores listeners
 * for the pop icon and the video area. bindAd fills the views from an AdClickEvent, switches the
 * play icon and duration label on or off, wires the listeners and hands the ad this view through
 * bindAdView. The two-argument bindAd detaches the call-to-action listener and calls unbindAdView.
 * Clicks on the call-to-action area reach the AdViewListener set by setAdListener.
 */
package com.ss.android.application.article.ad.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.ad.AdView.AdViewListener;
import com.ss.android.ad.model.AdClickEvent;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.article.ad.inhouse.BaseAd;
import com.ss.android.application.article.view.feed.FeedTitleText;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.setting.DebugSettings;
import com.ss.android.iconfont.IconFontImageView;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.base.SSTextView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

public class LargeVideoIconAdView extends AdTouchFrameLayout implements AdView {

    private static final String logTag = LargeVideoIconAdView.class.getSimpleName();

    private Context context;
    private FeedTitleText titleView;
    private SSTextView bodyView;
    private SSTextView sourceView;
    private IconFontImageView popIconView;
    private IconFontImageView viewIconView;
    private SSTextView buttonView;
    private SSImageView imageView;
    /**
     * Null until setAdListener is called; while it is null, the call-to-action click handler does
     * nothing, not even performClick.
     */
    private AdViewListener adListener;

    private View rootView;
    private View.OnClickListener popIconClickListener;
    /**
     * Attached to the video container on each valid bindAd; whether it is null also decides
     * whether the container is clickable.
     */
    private View.OnClickListener videoClickListener;
    /**
     * Container over the image; setImage gives it the image's size, and getPinView returns it.
     */
    private ViewGroup videoContainer;
    /**
     * Click target for the call to action; bindAd replaces its listener and the two-argument
     * bindAd clears it.
     */
    private View ctaView;
    private SSImageView videoPlayIcon;
    private SSTextView durationView;

    public LargeVideoIconAdView(Context context, View.OnClickListener popIconClickListener, View.OnClickListener videoClickListener) {
        super(context);
        this.context = context;
        this.popIconClickListener = popIconClickListener;
        this.videoClickListener = videoClickListener;
        initViews();
    }

    private void initViews() {
        // With a null parent the root's own layout_ attributes are not applied; addView gives the
        // root this frame's default layout params.
        View root = LayoutInflater.from(context).inflate(R.layout.tt_ad_view_large_video_with_icon, null);
        rootView = root;

        titleView = (FeedTitleText) root.findViewById(com.facebook.ads.R.id.title);
        bodyView = (SSTextView) root.findViewById(R.id.body);
        sourceView = (SSTextView) root.findViewById(com.ss.android.ad.mopub.R.id.source);
        popIconView = (IconFontImageView) root.findViewById(R.id.pop_icon);
        viewIconView = (IconFontImageView) root.findViewById(R.id.view_icon);
        buttonView = (SSTextView) root.findViewById(com.facebook.R.id.button);
        imageView = (SSImageView) root.findViewById(com.facebook.ads.R.id.image);

        ctaView = root.findViewById(R.id.call_to_action_view);
        videoPlayIcon = (SSImageView) root.findViewById(R.id.video_play_icon);
        durationView = (SSTextView)root.findViewById(R.id.video_duration_label);

        videoContainer = (ViewGroup) root.findViewById(R.id.video_container);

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
        return videoContainer;
    }

    @Override
    public void reset() {
        // Only the image is cleared; the duration label, play icon and listeners keep their state
        // until the next bindAd.
        setOnViewClickListener(null);
        imageView.setImageDrawable(null);
    }

    @Override
    public AdView setTitle(String title) {
        return this;
    }

    @Override
    public AdView setDescription(String description) {
        return setHeader(description);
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
        // Does nothing when the listener is null, so any earlier listener stays; a listener set
        // here is replaced by clickListener the next time bindAd runs.
        if (onClickListener != null && ctaView != null) {
            ctaView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The caller's listener runs first, then the ad listener is told of the click.
                    onClickListener.onClick(v);
                    if (adListener != null) {
                        adListener.onAdClicked();
                    }
                }
            });
        }
    }

    public LargeVideoIconAdView setHeader(String header) {
        return this;
    }


    /**
     * Reports the click to the ad listener and then runs this layout's own click handling; nothing
     * happens while adListener is null.
     */
    private OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (adListener != null) {
                adListener.onAdClicked();
                performClick();
            }
        }
    };

    public LargeVideoIconAdView setTitleText(String title) {
        if (title != null) {
            titleView.setText(title);
        }
        return this;
    }

    public LargeVideoIconAdView setBody(String text) {
        if (text != null) {
            bodyView.setText(text);
        }
        return this;
    }

    public LargeVideoIconAdView setSourceText(String source, String ration) {
        if (source != null) {
            // With the debug setting on, the second argument is appended after a comma, so "Shop"
            // and "4.5" give "Shop,4.5"; a null source sets nothing.
            if (DebugSettings.getInstance().isShowAdProviderId()) {
                source = source + "," + ration;
            }
            sourceView.setText(source);
        }
        return this;
    }

    public LargeVideoIconAdView setCallToAction(String ctaText) {
        if (ctaText != null) {
            buttonView.setText(ctaText);
        }
        return this;
    }

    /**
     * ad must not be null, since its image width and height are read.
     */
    public LargeVideoIconAdView setImage(String imageUrl, AdClickEvent ad) {
        int screenWidth = ViewUtils.getScreenWidth(context);
        float ratio = 16.0f / 9;
        // Both sides must be positive, which also avoids a division by zero; otherwise the 16:9
        // default stands.
        if (ad.getImageWidth() > 0 && ad.getImageHeight() > 0) {
            ratio = (float) ad.getImageWidth() / ad.getImageHeight();
        }
        // Height is the width divided by the ratio, truncated: 1080 pixels at 16:9 gives 607, and
        // a 1200x600 image (ratio 2.0) gives 540.
        int screenHeight = (int) (screenWidth / ratio);
        ViewGroup.LayoutParams imageParams = imageView.getLayoutParams();
        imageParams.width = screenWidth;
        imageParams.height = screenHeight;
        imageView.setLayoutParams(imageParams);
        // The container receives the same LayoutParams object as the image, so both share one size
        // and a later change to that object affects both.
        videoContainer.setLayoutParams(imageParams);
        // An empty URL loads nothing and leaves the current drawable, which reset clears.
        if (!StringUtils.isEmpty(imageUrl)) {
            ImageLoader.loadImage(context, imageUrl, imageView);
        }

        return this;
    }

    public LargeVideoIconAdView setImageSize(int width, int height) {
        return this;
    }


    @Override
    public void bindAd(AdClickEvent ad) {
        // For a null or invalid ad only a debug line is logged, and the views keep the previous
        // ad's content.
        if (ad != null && ad.isValid()) {
            setTitleText(ad.getTitle());
            setBody(ad.getBody());
            setSourceText(ad.getSource(), String.valueOf(ad.getRating()));
            setImage(ad.getImageUrl(), ad);
            // The button is made visible on every valid bind, whatever state an earlier ad left it
            // in.
            buttonView.setVisibility(VISIBLE);
            setCallToAction(ad.getCallToAction());
            // Ads without a call to action show the view-count icon, and the others show the download icon.
            if (ad.shouldHideCallToAction()) {
                viewIconView.setImageDrawable(IconDrawables.viewNumberIcon(context));
            } else {
                viewIconView.setImageDrawable(IconDrawables.adDownloadIcon(context));
            }

            // The play icon and duration are shown only for a BaseAd that
            // AdViewHelper.isType9WithDetail accepts; any other ad hides both, so a reused view
            // does not keep them.
            if (ad instanceof BaseAd && AdViewHelper.isType9WithDetail((BaseAd) ad)) {
                setVideoMode(true);
                // The duration comes from the ad's video info and is formatted by
                // StringUtils.secondsToTimer.
                setVideoDuration(ad.getVideoInfo().mDuration);
            } else {
                setVideoMode(false);
            }
            videoContainer.setOnClickListener(videoClickListener);
            // setOnClickListener with a non-null listener makes a view clickable, but passing null
            // does not undo that, so clickability is set here to match the listener.
            videoContainer.setClickable(videoClickListener != null);
            // Replaces any listener that setClickListener put on the call-to-action area.
            ctaView.setOnClickListener(clickListener);
            popIconView.setOnClickListener(popIconClickListener);
            // The ad receives this view only after the content and listeners are in place.
            ad.bindAdView(this);
        } else {
            Logger.d(logTag, "bindAd, ad is null or inValid");
        }
    }

    @Override
    public void bindAd(AdClickEvent ad, boolean bindChallengeExtra) {
        // The call-to-action listener is cleared even for a null or invalid ad; the video
        // container and pop icon keep their listeners.
        ctaView.setOnClickListener(null);

        if (ad != null && ad.isValid()) {
            ad.unbindAdView(this, bindChallengeExtra);
        }
    }

    /**
     * The duration label and the play icon are always shown or hidden together.
     */
    private void setVideoMode(boolean visible) {
        durationView.setVisibility(visible ? VISIBLE : GONE);
        videoPlayIcon.setVisibility(visible ? VISIBLE : GONE);
    }

    private void setVideoDuration(double duration) {
        durationView.setText(StringUtils.secondsToTimer(duration));
    }
}
