/*
 * A FrameLayout that hosts one ad slot on an article detail page. bindAdView asks AdManager to
 * pick an ad, offering an InhouseAd built from the slot's adData as a candidate. If an ad is
 * picked it binds at once through doBindAd; if not, it may register as a load listener and bind
 * later in onLoadSuccess. doBindAd creates the child ad view through AdViewHelper, sizes its
 * image, wires click reporting and reports the slot as filled. The mAdLoaded flag lets it succeed
 * at most once per instance. Show and slot-info events are sent once each. A dislike shrinks the
 * view to zero height, destroys it and removes it from its parent.
 */
package com.ss.android.application.article.ad.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.ss.android.ad.AdManager;
import com.ss.android.ad.AdView;
import com.ss.android.ad.model.Ad2;
import com.ss.android.ad.model.AdClickEvent;
import com.ss.android.ad.model.AdDetail;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.mainpage.ContainerProvider;
import com.ss.android.application.article.ad.inhouse.BaseAd;
import com.ss.android.application.article.ad.inhouse.InhouseAd;
import com.ss.android.application.article.dislike.DislikeDialogManager;
import com.ss.android.application.article.dislike.DislikeItem;
import com.ss.android.application.article.dislike.negfeedback.FeedbackListener;
import com.ss.android.application.article.video.Mp4VideoManager;
import com.ss.android.application.article.video.VideoLayoutParams;
import com.ss.android.application.article.video.VideoPlayerController;
import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.application.article.video.view.CompleteLayoutIds;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.applog.AppLogHelper;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.params.EventParams2;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class DetailAdView extends FrameLayout implements AdManager.AdLoadListener,
        AdView.AdViewListener {

    private static final String TAG = DetailAdView.class.getSimpleName();

    /**
     * Created by doBindAd. Once it is non-null, hasAdView makes both load callbacks refuse any
     * later ad. destroy does not clear it.
     */
    private com.ss.android.application.article.ad.view.AdView mAdView;
    /**
     * Stored by bindAd. onAdShown, onAdClicked, sendClickEvent and onPreloadFinished use it
     * without a null check, so they depend on bindAd having stored an ad.
     */
    private BaseAd mAd;
    /**
     * Held weakly. Events are dropped without error once the reporter is collected or destroy has
     * cleared the reference.
     */
    private WeakReference<ArticleEventReporter> mAppRef;
    /**
     * Rebuilt from the reporter's params on each bindAd call. Used for V3 reports and passed to
     * the dislike manager.
     */
    private EventParams mStatHelper;
    private Context mContext;
    private OnClickListener mCloseClickListener;
    /**
     * Passed to AdViewHelper as the child view's dislike hook.
     */
    private OnClickListener mDislikeListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            showDislikeMenu();
        }
    };
    private ImageView mDivider;

    public void setOnCloseClickListener(OnClickListener closeClickListener) {
        mCloseClickListener = closeClickListener;
    }

    /**
     * May be null. Receives onAdReady or onAdUnavailable from notifyAdBound and notifyAdFailed.
     */
    private DetailAdCallback mCallback;

    /**
     * Set on the first successful doBindAd and never reset, so later calls report the ad as
     * unavailable.
     */
    private boolean mAdLoaded;
    /**
     * Set only when sendShowEvent actually sends, that is when mAdView exists.
     */
    private boolean mShowSent;
    /**
     * Set only when a reporter and an ad were both present, so earlier calls to sendAdInfoOnce can
     * be retried later.
     */
    private boolean mInfoSent;


    public DetailAdView(Context context) {
        super(context);

        mContext = context;
    }

    public DetailAdView(Context context, AttributeSet attributeset) {
        super(context, attributeset);

        mContext = context;
    }

    public boolean bindAd(BaseAd baseAd, ArticleEventReporter appRef) {
        // The shorter overloads default to no callback and hasMoreArticle = true.
        return bindAd(baseAd, appRef, null);
    }

    public boolean bindAd(BaseAd baseAd, ArticleEventReporter appRef, DetailAdCallback listener) {
        return bindAd(baseAd, appRef, listener, true);
    }

    public boolean bindAd(BaseAd baseAd, ArticleEventReporter appRef,
                          DetailAdCallback listener, boolean hasMoreArticle) {

        // Stored before the null check so that the failure below can still reach the callback.
        this.mCallback = listener;

        if ((baseAd == null) || (appRef == null)) {
            notifyAdFailed();
            return false;
        }

        mAd = baseAd;
        mAppRef = new WeakReference<>(appRef);
        mStatHelper = new EventParams(appRef.getEventParamHelper(), getClass());
        EventParams2.setAdInfo(mStatHelper, mAd);

        // Each bind replaces the ad's reporter with one built on this view's stat params.
        mAd.reporter = new BaseAd.AdReporter(mStatHelper);

        String placementId = baseAd.placementId;
        AdManager manager = AdManager.getInstance(mContext);
        AdManager.AdRequestInfo info = new AdManager.AdRequestInfo();

        // The InhouseAd candidate is offered only when the slot carries adData; otherwise null is
        // passed.
        Ad2 ad = manager.pickAd(baseAd.fillStrategy, placementId, info,
                (baseAd.adData != null) ? new InhouseAd(mContext, baseAd.adData) : null);

        // Stays -1 when nothing is picked, and is then reported as ad_platform through
        // BaseAd.providerNameOf.
        int providerId = -1;
        if (ad != null) {
            providerId = ad.getProviderId();
        }

        mStatHelper.putString("ad_platform", BaseAd.providerNameOf(providerId));
        Logger.d(TAG, "providerId-->" + providerId);

        if (ad != null) {
            baseAd.bind(ad, info, "detail_ad");
            ViewUtils.setLayoutSize(this, -3, -2);
            return doBindAd();
        }

        // wait for load listening
        if (hasMoreArticle || mAd.shouldPopout) {
            // If neither flag is set, the method returns false without notifying the callback and
            // without registering for a later load.
            AdManager.getInstance(mContext).addAdLoadListener(this);
        }

        return false;
    }

    public boolean doBindAd() {
        boolean bindSuc = false;
        Logger.d(TAG, "bindAd, doBindAd, mAdLoaded-->" + mAdLoaded);
        // A second call after a successful bind, or a call with an invalid ad, ends in the else
        // branch and calls onAdUnavailable.
        if (!mAdLoaded && mAd.isValid()) {

            mAdLoaded = true;

            int newSource = mAd.getProviderId();
            Logger.d(TAG, "bindAd, doBindAd, Ad Source-->" + newSource);

            ViewUtils.setLayoutSize(this, -3, -2);
            Resources res = mContext.getResources();
            int displayWidth = res.getDisplayMetrics().widthPixels;
            int imageHeight = res.getDimensionPixelSize(R.dimen.item_image_height);
            int imageWidth =  res.getDimensionPixelSize(R.dimen.item_image_width);
            // Example: a display 1080 px wide with 16 px padding gives (1080 - 32) / 3 = 349. This
            // is clamped between item_image_width and item_image_max_width, and the height keeps
            // the item_image_height : item_image_width ratio. With 300 : 200 dimens it becomes 349
            // * 200 / 300 = 232, using integer division.
            int maxImageWidth = (displayWidth -
                    res.getDimensionPixelOffset(R.dimen.item_multi_image_padding) * 2) / 3;
            // clamp the width between the item image width and the item image max width
            int actualImageWidth = Math.max(maxImageWidth,
                    res.getDimensionPixelSize(R.dimen.item_image_width));
            actualImageWidth = Math.min(actualImageWidth,
                    res.getDimensionPixelSize(R.dimen.item_image_max_width));
            int actualImageHeight = actualImageWidth * imageHeight / imageWidth;

            View.OnClickListener listener = null;
            // Only for an in-house ad that AdViewHelper reports as missing fill is the video
            // preloaded and mAdClickListener handed to the view. Otherwise the listener stays
            // null.
            if (AdViewHelper.isInhouseAd((AdClickEvent) mAd) && AdViewHelper.isAdFillMissing(mAd)) {
                Mp4VideoManager.preloadVideoAd(mContext, mAd);
                listener = mAdClickListener;
            }
            mAdView = AdViewHelper.createAdViewForData(mContext, mAd, mDislikeListener, listener);
            if (mAdView == null) {
                Logger.e(TAG, "adView == null, return");
                notifyAdFailed();
                return false;
            }
            mAdView.setStyle(mAd.substyle)
                    .setActionText(mAd.frameColor)
                    .setTitle(mAd.textColor)
                    .setDescription(mAd.bgColor)
                    .setTitleAndBody(mAd.label, mAd.getProviderName())
                    .setSize(actualImageWidth, actualImageHeight);

            mAdView.setAdListener(this);
            mAdView.setOnCloseClickListener(mCloseClickListener);

            mAdView.bindAd(mAd);

            // Either path sends the click event and notifies AdManager. An ad that reports clicks
            // gets a callback, and any other ad gets a tap detector on the view.
            if (mAd.isClickEnabled()) {
                mAd.setClickListener(new Ad2.AdClickListener() {
                    @Override
                    public void onClick() {
                        onAdClickedInternal();
                    }
                });
            } else {
                mAdView.setOnViewClickListener(new TouchDetector.TapListener() {
                    @Override
                    public void onTap() {
                        sendClickEvent();
                        AdManager.getInstance(mContext).onAdClicked(
                                mAd);
                    }
                });
            }

            // Only a View can be attached as a child. The create event and onAdReady are still
            // sent even when it is not one.
            if(mAdView instanceof View){
                addView((View)mAdView);
            }

            sendAdCreateEvent();

            notifyAdBound();

            bindSuc = true;
        } else {
            notifyAdFailed();
        }
        return bindSuc;
    }

    private void onAdClickedInternal() {
        sendClickEvent();
        AdManager.getInstance(mContext).onAdClicked(mAd);
    }

    private void notifyAdBound() {
        if (mCallback != null) {
            mCallback.onAdReady();
        }
    }

    private void notifyAdFailed() {
        if (mCallback != null) {
            mCallback.onAdUnavailable();
        }
    }


    /**
     * The ad's analytics map is built with true only for AdShow events. The map is merged into the
     * event even when the reporter is gone, and in that case nothing is reported.
     */
    private void sendEvent(BaseEvent event) {
        ArticleEventReporter app = null;
        if (mAppRef != null) {
            app  = mAppRef.get();
        }
        event.combineMap(mAd.toAnalyticsMap(event instanceof ArticleEvents.AdShow));
        if (app != null) {
            app.reportArticleEvent(event, null, null);
        }
    }

    /**
     * Does nothing, and leaves mShowSent false, until the ad view exists. Besides the article and
     * V3 reports, it also calls mAd.onShow and logs a "show" AdDetail.
     */
    private void sendShowEvent() {
        if (mAdView != null) {
            mShowSent = true;
            ArticleEvents.AdShow event = new ArticleEvents.AdShow();
            sendEvent(event);

            EventReporter.report(mContext, event.toV3(mStatHelper));

            if (mAd != null) {
                mAd.onShow();
                AdDetail adEvent = mAd.getAdDetail("detail_ad", "show");
                if (adEvent != null) {
                    AppLogHelper.logAdEvent(adEvent);
                }
            }

        }
    }

    private boolean hasAdView() {
        return mAdView != null;
    }

    private void sendClickEvent() {
        ArticleEvents.AdClick event = new ArticleEvents.AdClick();
        sendEvent(event);

        EventReporter.report(mContext, event.toV3(mStatHelper));

        AdDetail adEvent = mAd.getAdDetail("detail_ad", "click");
        if (adEvent != null) {
            AppLogHelper.logAdEvent(adEvent);
        }
    }

    public void sendAdInfoOnce() {
        if (!mInfoSent) {
            sendAdInfoEvent();
        }
    }

    /**
     * Reports the slot-show with the ad id, style and placement to both the article reporter and
     * the V3 reporter.
     */
    private void sendAdInfoEvent() {
        ArticleEventReporter app = null;
        if (mAppRef != null) {
            app  = mAppRef.get();
        }

        if ((app != null) && (mAd != null)) {
            mInfoSent = true;
            ArticleEvents.AdSlotShow event = new ArticleEvents.AdSlotShow();
            event.mAdId = mAd.adId;
            event.mAdStyle = mAd.style;
            event.mAdSlotType = mAd.placementId;

            app.reportArticleEvent(event, null, null);
            EventReporter.report(mContext, event.toV3(mStatHelper));
        }
    }

    private void sendAdCreateEvent() {
        ArticleEvents.AdSlotFill event = new ArticleEvents.AdSlotFill();
        sendEvent(event);
    }

    /**
     * Can be called repeatedly, for example on each visibility change. Only the first call made
     * after the ad view exists sends anything.
     */
    public void trySendAdShowEvent() {
        Logger.d(TAG, "trySendAdShowEvent");
        if(!mShowSent){
            sendShowEvent();
        }
    }

    /**
     * Unregistering stops AdManager from binding an ad later through onLoadSuccess. Clearing
     * mAppRef drops any events sent after this point.
     */
    public void destroy() {
        Logger.d(TAG, "onDestroy");

        AdManager.getInstance(mContext).removeAdLoadListener(this);

        if (mAdView != null) {
            // Passes the ad back to the child view with false. This runs before mAppRef is
            // cleared.
            mAdView.bindAd(mAd, false);
        }

        if (mAppRef != null) {
            mAppRef.clear();
            mAppRef = null;
        }

        mCloseClickListener = null;
    }

    public interface DetailAdCallback {
        void onAdReady();
        void onAdUnavailable();
    }

    /**
     * Shows or hides the bottom divider.
     */
    public void setDividerVisible(boolean isVisible) {
        // The divider is created once, on the first request to show it. It is 0.5 dp tall, full
        // width and placed at the bottom. Later calls only toggle its visibility.
        if (isVisible && mDivider == null) {
            mDivider = new SSImageView(mContext);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    (int)ViewUtils.dp2px(mContext, 0.5f), Gravity.BOTTOM);
            mDivider.setLayoutParams(params);
            mDivider.setImageResource(com.ss.android.media.R.color.divider);
            addView(mDivider, params);
        }

        ViewUtils.setVisibility(mDivider, isVisible ? VISIBLE : GONE);
    }

    /**
     * Rejects the load when an ad is already shown, when the hosting AbsActivity has no view yet,
     * or when the slot does not match. Returns true once an ad has been fetched, even if doBindAd
     * then fails. The next ad for the slot is preloaded only after a successful bind.
     */
    @Override
    public boolean onLoadSuccess(String slotId, int providerId) {
        if (hasAdView()) {
            Logger.d(TAG, "onLoadSuccess, hasAdShown=true");
            return false;
        }

        if ((mContext instanceof AbsActivity)
                && !((AbsActivity) mContext).isViewCreated()) {
            Logger.d(TAG, "onLoadSuccess, activity is not valid, return");
            return  false;
        }
        if ((mAd == null) || !StringUtils.equal(mAd.placementId, slotId)) {
            Logger.d(TAG, "onLoadSuccess, return false");
            return false;
        }

        AdManager.AdRequestInfo info = new AdManager.AdRequestInfo();
        Ad2 ad = AdManager.getInstance(mContext).fetchAd(providerId, slotId, info);

        if (ad == null) {
            Logger.d(TAG, "onLoadSuccess, return false");
            return false;
        }

        mAd.bind(ad, info, "detail_ad");

        if (doBindAd()) {
            AdManager.getInstance(mContext).tryPreloadAdAsync(slotId);
        }
        Logger.d(TAG, "onLoadSuccess, doBindAd");
        return true;
    }

    /**
     * Reached when loading ends without this view taking an ad. If the slot matches, the callback
     * hears onAdUnavailable; either way the method returns true once the early checks pass.
     */
    @Override
    public boolean onPreloadFinished(String slotId) {

        if (hasAdView()) {
            Logger.d(TAG, "onLoadFinish, hasAdShown=true");
            return false;
        }

        if ((mContext instanceof AbsActivity)
                && !((AbsActivity) mContext).isViewCreated()) {
            Logger.d(TAG, "onLoadFinish, activity is not valid, return");
            return  false;
        }

        if (StringUtils.equal(mAd.placementId, slotId)) {
            notifyAdFailed();
        }

        return true;
    }

    @Override
    public void onAdClosed() {
        sendEvent(new ArticleEvents.AdRealShow());
    }

    @Override
    public void onAdShown() {
        // onAdShown and onAdClicked each log an AdDetail, labelled "open_url_app" and
        // "click_button".
        AdDetail adEvent = mAd.getAdDetail("detail_ad", "open_url_app");
        if (adEvent != null) {
            AppLogHelper.logAdEvent(adEvent);
        }
    }

    @Override
    public void onAdClicked() {
        AdDetail adEvent = mAd.getAdDetail("detail_ad", "click_button");
        if (adEvent != null) {
            AppLogHelper.logAdEvent(adEvent);
        }
    }

    private void showDislikeMenu() {
        // The dislike click is reported even when the context is not an Activity and no dialog can
        // be shown.
        DislikeDialogManager.getInstance().reportClick(mAd, mContext, mStatHelper);
        showDislikeDialog();
    }

    private void showDislikeDialog() {
        if (mContext instanceof Activity) {
            DislikeDialogManager.getInstance().showDialog((Activity) mContext, new FeedbackListener() {
                @Override
                public void onItemsChanged(List<DislikeItem> selectedItems) {
                    onDislikeSelected(selectedItems);
                }

                @Override
                public void onItemChanged(DislikeItem item) {
                }
            });
        }
    }

    public void onDislikeSelected(List<DislikeItem> selectedItems) {

        // The submit is reported with the application context before the view starts to collapse.
        DislikeDialogManager.getInstance().reportSubmit(mAd,
                mContext.getApplicationContext(), selectedItems, mStatHelper);

        dismissWithAnimation();
    }

    private void dismissWithAnimation() {

        // Animates the layout height from its current value to 0 over 300 ms, resizing the view on
        // each frame.
        ValueAnimator animator = ValueAnimator.ofInt(getHeight(), 0).setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewUtils.setLayoutSize(DetailAdView.this,
                        -3,
                        value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Calls destroy before the view leaves its parent. The toast is shown only when
                // the parent is a ViewGroup from which the view can be removed.
                destroy();
                if (getParent() instanceof ViewGroup) {
                    ((ViewGroup) getParent()).removeView(DetailAdView.this);
                    ToastUtils.show(getResources().getString(com.ss.android.ad.R.string.ad_dislike_success),
                            Toast.LENGTH_SHORT);
                }
            }
        });
        animator.start();
    }
    /**
     * Clicks are debounced at 600 ms. The handler acts only for an in-house ad with a pin view
     * whose loader is an InhouseAd. Both the replay and the CTA actions run performClick before
     * handleAdClick, the opposite of the order in InhouseAd.bindAdView.
     */
    public final View.OnClickListener mAdClickListener = new DebouncedClickListener((long) 600) {
        @Override
        public void onSingleClick(View view) {
            if (mAd != null && mAdView != null && AdViewHelper.isInhouseAd(
                    (AdClickEvent) mAd) && mAdView.getPinView() != null) {
                Ad2 adItem = mAd.getLoader();
                if (adItem instanceof InhouseAd) {
                    final InhouseAd inhouseAd = (InhouseAd) adItem;
                    showVideoAd(mAdView.getPinView(), mAd, false, true,
                            null, null, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    inhouseAd.performClick();
                                    inhouseAd.handleAdClick();
                                }
                            }, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    inhouseAd.performClick();
                                    inhouseAd.handleAdClick();
                                }
                            });
                }
            }
        }
    };

    /**
     * Does nothing unless the context is a FragmentActivity. The player controller is a shared
     * singleton, so whatever it is playing is released before it is set up again. Video is muted,
     * long presses are refused, and the fullscreen container is null unless the context is a
     * ContainerProvider.
     */
    public void showVideoAd(View container, BaseAd ad,
                            boolean replay,
                            final boolean autoPlay,
                            VideoPlayerController.CompleteListener completeListener,
                            final OnClickListener rootClickListener,
                            final OnClickListener popIconClickListener,
                            final OnClickListener ctaClickListener) {

        if (mContext instanceof FragmentActivity) {

            VideoPlayerController2 playerController =
                    VideoPlayerController2.getInstance();
            playerController.releaseCurrent();

            // format info
            VideoLayoutParams.Builder builder = new VideoLayoutParams.Builder();
            VideoPlayerController.SeekBarListenerAdapter seekBarListenerAdapter =
                    new VideoPlayerController.SeekBarListenerAdapter() {
                @Override
                public void onViewClick(View view) {
                    // A root-view tap is forwarded only when autoPlay is false. containsId is
                    // tested before isVideoCompleteLayout, so an id that matches both goes to the
                    // CTA listener.
                    if (R.id.root_view == view.getId()) {
                        if (rootClickListener != null && !autoPlay) {
                            rootClickListener.onClick(view);
                        }
                    } else if (CompleteLayoutIds.containsId(view.getId())) {
                        if (ctaClickListener != null) {
                            ctaClickListener.onClick(view);
                        }
                    } else if (CompleteLayoutIds.isVideoCompleteLayout(view.getId())) {
                        if (popIconClickListener != null) {
                            popIconClickListener.onClick(view);
                        }
                    }
                }

                @Override
                public boolean onViewLongClick(View v) {
                    // disallow long click
                    return false;
                }
            };

            ViewGroup fullscreenContainer = null;
            if (mContext instanceof ContainerProvider) {
                fullscreenContainer =
                        ((ContainerProvider)mContext).getContainerView();
            }
            VideoLayoutParams videoLayoutParams = builder
                    .setContainer((ViewGroup) container)
                    .setFullscreenContainer(fullscreenContainer)
                    .setType(1)
                    .setStatParams("AD", null, "video")
                    .setSeekBarListener(seekBarListenerAdapter)
                    .setFullscreenListener(null)
                    .setMute(true)
                    .build();

            // init player data
            FragmentActivity activity = (FragmentActivity) mContext;
            playerController.init(activity, videoLayoutParams);
            playerController.setAutoPlay(autoPlay);
            playerController.setCompleteListener(completeListener);

            // Uses the container's current size, which is 0 x 0 if the container has not been laid
            // out yet.
            playerController.loadAdVideo(ad, replay, container.getWidth(), container.getHeight());
        }
    }

}
