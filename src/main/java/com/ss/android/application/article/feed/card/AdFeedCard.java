/*
 * Renders an ad cell in the article feed and reports its analytics events. bindData either reuses
 * an ad already attached to the cell's BaseAd or asks AdManager to pick one for the placement.
 * When neither yields a provider, it hides the card; for shouldPopout ads it also registers as a
 * load listener, so onLoadSuccess can fetch and show the ad later with an expand animation. showAd
 * takes one cached AdView per display type, keeps only that view visible, binds the ad to it and
 * wires click handling. The report methods merge the ad's analytics map with the feed's LogPb
 * event before sending. recycle, resume and unbind detach ads from the cached views and pause a
 * matching video.
 */
package com.ss.android.application.article.feed.card;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.ss.android.ad.AdManager;
import com.ss.android.ad.model.AdClickEvent;
import com.ss.android.ad.model.AdDetail;
import com.ss.android.ad.model.Ad2;
import com.ss.android.application.app.core.DebouncedClickListener;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.article.ad.inhouse.BaseAd;
import com.ss.android.application.article.ad.inhouse.InhouseAd;
import com.ss.android.application.article.ad.view.AdView;
import com.ss.android.application.article.ad.view.AdViewHelper;
import com.ss.android.application.article.ad.view.TouchDetector;
import com.ss.android.application.article.ad.view.VideoAdDetailActivity;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.video.Mp4VideoManager;
import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.applog.AppLogHelper;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.params.EventParams2;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts as ad load listener, ad view listener and adapter holder at once. Deferred binding is not
 * used: isPendingBind returns false and applyPendingBind does nothing.
 */
public class AdFeedCard extends BaseFeedCard
        implements AdManager.AdLoadListener, com.ss.android.ad.AdView.AdViewListener, ArticleListAdapter.Resumable,
        ArticleListAdapter.DeferredBindHolder, ArticleListAdapter.RecyclableHolder {
    private static final String TAG = AdFeedCard.class.getSimpleName();

    private Context cardContext;
    /**
     * Image width and height come from the adapter at construction and go to every ad view through
     * setSize.
     */
    private int columnWidth;
    private int scaledImageHeight;
    /**
     * The item view set in bindViews, which is also the view registered for impression tracking.
     */
    private View boundView;
    private ViewGroup contentsWrapper;
    private View divider;
    private View dividerBold;
    private CellRef article;
    private ArticleListAdapter.CellActionListener feedListener;
    private EventParams statisticParams;
    private int position;
    /**
     * The feed-level LogPb event; showAd rebuilds it and combineAndReport merges it into every ad
     * event.
     */
    private ArticleEvents.LogPbEvent statisticEvent = new ArticleEvents.LogPbEvent();
    /**
     * The BaseAd of the cell bound last, set by bindData; onLoadSuccess, the click listeners and
     * the report methods read it, so they must only run after a bind with ad data.
     */
    public BaseAd ad;
    /**
     * Ad views keyed by the display type from AdViewHelper.resolveDisplayType. getAdView creates
     * them lazily, so each type is built once per card and reused across binds.
     */
    private SparseArray<AdView> adViews = new SparseArray<>();
    /**
     * Which ad each cached view currently holds; showAd uses it to release the previous ad before
     * binding a new one, and unbindAds removes the entries.
     */
    private Map<com.ss.android.ad.AdView, AdClickEvent> boundAds = new HashMap<>();

    public AdFeedCard(ViewGroup parent, Context context,
                      ArticleListAdapter articleListAdapter,
                      ArticleListAdapter.CellActionListener feedListener, EventParams statisticParams) {
        super(parent, context, articleListAdapter, feedListener, statisticParams);
        this.cardContext = context;
        this.columnWidth = articleListAdapter.imageWidth;
        this.scaledImageHeight = articleListAdapter.imageHeight;
        this.feedListener = feedListener;
        this.statisticParams = statisticParams;
    }

    @Override
    public void bindViews(View itemView) {
        this.boundView = itemView;
        this.contentsWrapper = (ViewGroup) boundView.findViewById(R.id.contents_wrapper);
        this.divider = boundView.findViewById(R.id.divider);
        this.dividerBold = boundView.findViewById(R.id.divider_bold);
    }

    private AtomicBoolean visibleFlag;
    /**
     * One-shot flag: after markSkipNextPreDraw, the next unbind only clears it instead of pausing
     * the ad video.
     */
    private boolean skipNextPreDraw = false;

    public void markSkipNextPreDraw() {
        skipNextPreDraw = true;
    }

    @Override
    public View getPinView() {
        // Resolves the ad view for the current ad's display type, creating it if it is not cached
        // yet; before any ad is bound it returns null.
        return ad == null ? null : getAdView(ad).getPinView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.common_ad_item;
    }

    @Override
    public void bindData(CellRef article, int position, AtomicBoolean visibleFlag) {
        // Without ad data only the wrapper is hidden, and the fields keep the previous bind's
        // values.
        if (article == null || article.adData == null) {
            // the ad content can be null here.
            hideAdViews();
            return;
        }

        // Impressions are tracked against the whole item view, even when the ad is hidden below.
        if (feed.mImpressionRegistry != null) {
            feed.mImpressionRegistry.trackArticleView(article, boundView);
        }

        this.visibleFlag = visibleFlag;
        this.position = position;
        this.article = article;
        final BaseAd adData = article.adData;

        this.ad = adData;

        // The shared params are tagged with this ad's info and then reused for the ad's reporter,
        // so the ad's own events carry the same params.
        EventParams2.setAdInfo(statisticParams, adData);

        adData.reporter = new BaseAd.AdReporter(statisticParams);

        // adPlatform stays -1 unless a provider is found, and -1 is the no-ad case tested below.
        // adFetched is true only for a freshly picked ad, the only case in bindData where showAd
        // reports show events.
        boolean adFetched = false;
        int adPlatform = -1;
        AdManager adManager = AdManager.getInstance(cardContext);
        // An ad already attached to this BaseAd is reused as is; adFetched stays false, so its
        // fill and display events are not sent again from here.
        if (adData.getLoader() != null) {
            adPlatform = adData.getProviderId();
            adFetched = false;
        } else {
            final String adSlot = adData.placementId;
            final AdManager.AdRequestInfo requestInfo = new AdManager.AdRequestInfo();

            // The cell's own ad payload, if present, is wrapped as an InhouseAd candidate that
            // pickAd weighs along with the fill strategy and slot.
            InhouseAd inhouseAd = adData.adData == null ? null : new InhouseAd(cardContext,
                    adData.adData);
            final Ad2 ad2 = adManager.pickAd(adData.fillStrategy, adSlot, requestInfo, inhouseAd);

            if (ad2 != null) {
                // Binding makes getLoader non-null, which showAd needs before it draws anything.
                adData.bind(ad2, requestInfo, "embeded_ad");
                adPlatform = ad2.getProviderId();
                adFetched = true;
            }
            Logger.d(TAG, "bindAd, Ad Source-->" + adPlatform);
        }

        // Runs before the no-ad check, so the slot-show event goes out even when no ad fills the
        // slot.
        reportAdEvent(article);

        statisticParams.putString("ad_platform", BaseAd.providerNameOf(adPlatform));

        // With no provider the card is hidden; a popout ad waits for AdManager to call
        // onLoadSuccess for its slot.
        if (adPlatform == -1) {
            Logger.d(TAG, "bindAd, setViewGone");
            if (adData.shouldPopout) {
                AdManager.getInstance(cardContext).addAdLoadListener(this);
            }
            hideAdViews();
        } else {
            // A normal bind never animates; the expand animation is used only when an ad arrives
            // later through onLoadSuccess.
            showAd(false, adFetched);
        }
    }

    /**
     * Draws the current ad into the view for its display type. It does nothing if the ad has no
     * loader or the view built for it is not a View. animated adds the expand animation;
     * shouldReportShow sends the fill and display events and records the show on the ad.
     */
    private void showAd(boolean animated, boolean shouldReportShow) {
        if (this.ad.getLoader() != null) {
            // A fresh LogPb event on each show, so log data from an earlier ad is not merged into
            // this ad's reports.
            statisticEvent = new ArticleEvents.LogPbEvent();
            statisticEvent.combineEvent(feedListener.getEventHelper());
            statisticEvent.combineJsonObject(article.logExtra);
            Logger.d(TAG, "bindAd, setViewVisible. adId-->" + ad.adId);

            final BaseAd adData = this.ad;
            AdView adView = getAdView(adData);

            // Only the view for this ad's type stays visible; views of other display types from
            // earlier binds are set to GONE.
            if (adView instanceof View) {
                for (int i = 0; i < adViews.size(); i++) {
                    AdView _adView = adViews.valueAt(i);
                    if (_adView instanceof View) {
                        // only the target ad view stays visible
                        ViewUtils.setVisibility((View) _adView, adView == _adView ? View.VISIBLE : View.GONE);
                    }
                }

                // A reused view may still hold an ad from an earlier bind; bindAd with true
                // releases that ad before the new one is bound.
                AdClickEvent boundAd = boundAds.get(adView);
                if (boundAd != null && boundAd != ad) {
                    // unbind the last ad
                    Logger.d(TAG, "doBindAd, unbindAd~~");
                    adView.bindAd(boundAd, true);
                }
                boundAds.put(adView, adData);

                adView.setStyle(adData.substyle)
                        .setActionText(adData.frameColor)
                        .setTitle(adData.textColor)
                        .setTitleAndBody(adData.label, adData.getBody())
                        .setSize(this.columnWidth, this.scaledImageHeight)
                ;

                // The card receives the view's shown, clicked and closed callbacks.
                adView.setAdListener(this);
                adView.bindAd(adData);

                // For in-house type-9 ads with a detail page, a tap on the whole card records the
                // click and opens the video detail screen. The view's own click listener records
                // the click and performs the ad's click action.
                if (AdViewHelper.isType9WithDetail(adData) && adData.hasDetailPage()
                        && adData.getLoader() instanceof InhouseAd) {

                    ((View) adView).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((InhouseAd) (adData.getLoader())).handleAdClick();
                            openVideoDetail();
                        }
                    });

                    adView.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((InhouseAd) (adData.getLoader())).handleAdClick();
                            ((InhouseAd) (adData.getLoader())).performClick();
                        }
                    });
                }

                // Click reporting goes through the ad's own listener when the ad has clicks
                // enabled, otherwise through a tap detector on the view; both paths end in
                // onAdViewClick.
                if (this.ad.isClickEnabled()) {
                    this.ad.setClickListener(new Ad2.AdClickListener() {
                        @Override
                        public void onClick() {
                            onAdViewClick();
                        }
                    });
                } else {
                    adView.setOnViewClickListener(new TouchDetector.TapListener() {
                        @Override
                        public void onTap() {
                            onAdViewClick();
                        }
                    });
                }

                // A newly created view is not yet attached, so the first show inserts it as the
                // wrapper's first child; later shows reuse the attached view.
                if (((View) adView).getParent() == null) {
                    contentsWrapper.addView(((View) adView), 0);
                }

                ViewUtils.setVisibility(((View) adView), View.VISIBLE);
                updateAdVisibility(article, animated);

                // Show reporting happens after the view is bound and visible, and only for a
                // freshly fetched ad.
                if (shouldReportShow) {
                    reportAdShow();
                    reportAdDisplay();
                    adData.recordShow();
                }
            }
        }
    }

    /**
     * The shared click path: it sends the click events first, then tells AdManager the current ad
     * was clicked.
     */
    private void onAdViewClick() {
        reportAdClick();
        AdManager.getInstance(cardContext).onAdClicked(ad);
    }

    /**
     * Returns the cached view for the ad's display type or builds one. For in-house type-9 ads it
     * preloads the video and sets the second click listener: the video detail listener when a
     * detail page exists, otherwise the action listener. A null result from the factory is not
     * cached, so the next call tries again.
     */
    private AdView getAdView(BaseAd adData) {
        int displayType = AdViewHelper.resolveDisplayType(adData);
        AdView adView = adViews.get(displayType);
        if (adView == null) {
            View.OnClickListener clickListener2 = null;
            if (AdViewHelper.isInhouseAd(adData) && AdViewHelper.isType9WithDetail(adData)) {
                Mp4VideoManager.preloadVideoAd(cardContext, adData);
                clickListener2 = adData.hasDetailPage() ? videoClickListener : actionClickListener;
            }

            adView = AdViewHelper.createAdViewForData(
                    cardContext, adData, detailClickListener, clickListener2);
            if (adView != null) {
                adViews.put(displayType, adView);
            }
        }

        return adView;
    }

    /**
     * Debounced with an interval of 600, so taps repeated inside it send a single stat click to
     * the feed listener.
     */
    public final View.OnClickListener detailClickListener = new DebouncedClickListener(600) {
        @Override
        public void onSingleClick(View v) {
            if (feedListener != null) {
                feedListener.onCellStatClick(article, v, CellRef.TYPE_AD_CELL, statisticParams);
            }
        }
    };

    public final View.OnClickListener videoClickListener = new DebouncedClickListener(600) {
        @Override
        public void onSingleClick(View v) {
            // Both guards read the ad at click time, so a click that comes after a rebind acts on
            // the newly bound ad.
            if (ad == null || getAdView(ad) == null) {
                return;
            }
            if (!AdViewHelper.isInhouseAd(ad) || getPinView() == null) {
                return;
            }

            Ad2 loader = ad.getLoader();
            if (loader instanceof InhouseAd) {
                InhouseAd inhouseAd = (InhouseAd) loader;

                openVideoDetail();

                inhouseAd.handleAdClick();
            }
        }
    };

    /**
     * Passes the pin view to the feed listener's bindAdView with two callbacks; each performs the
     * ad's click action and records the click.
     */
    public final View.OnClickListener actionClickListener = new DebouncedClickListener(600) {
        @Override
        public void onSingleClick(View v) {
            if (ad == null || getAdView(ad) == null) {
                return;
            }
            if (!AdViewHelper.isInhouseAd(ad) || getPinView() == null) {
                return;
            }

            Ad2 loader = ad.getLoader();
            if (loader instanceof InhouseAd) {
                final InhouseAd inhouseAd = (InhouseAd) loader;

                if (feedListener != null) {
                    feedListener.bindAdView(getPinView(), ad, false, true, null, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            inhouseAd.performClick();
                            inhouseAd.handleAdClick();
                        }
                    }, new View.OnClickListener() {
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
     * The BaseAd's enabled flag marks the slot-show as sent. It is set before reporting, so later
     * binds of the same ad send nothing, and if the feed has no event helper the flag is still set
     * and no event goes out. It reads this.article, so bindData must store the cell first.
     */
    private void reportAdEvent(CellRef article) {
        if (!this.article.adData.enabled) {
            this.article.adData.enabled = true;

            ObservableEvent eventHelper = feedListener.getEventHelper();
            if (eventHelper != null) {
                ArticleEvents.AdSlotShow event = new ArticleEvents.AdSlotShow();
                event.mAdId = article.adData.adId;
                event.mAdStyle = article.adData.style;
                event.mAdSlotType = article.adData.placementId;
                event.combineEvent(eventHelper);
                event.combineJsonObject(article.logExtra);
                EventReporter.report(cardContext, event);

                // The same event is reported twice: once as built and once converted to v3 with
                // the card's params.
                EventReporter.report(cardContext, event.toV3(statisticParams));
            }
        }
    }

    /**
     * Every cached view releases its ad with the unbind flag true and is reset; the load listener
     * is removed too, so a late load cannot bind into a recycled card.
     */
    @Override
    public void recycle() {
        unbindAds(true);
        Logger.d(TAG, "onMovedToRecycle, mIsTTAdShowEventSent = false");
    }

    @Override
    public void unbind() {
        // A pending skip is used up here, and the video keeps playing for that one unbind.
        if (skipNextPreDraw) {
            skipNextPreDraw = false;
        } else {
            pauseAdVideo();
        }
    }

    /**
     * Large-card ads use the bold divider and others the thin one, and both are hidden for a
     * hidden cell. With animated, a pre-draw listener runs the expand animation on the next frame.
     */
    private void updateAdVisibility(CellRef article, boolean animated) {
        if (animated) {
            contentsWrapper.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }

        if (article.adData.isLargeCardAd()) {
            divider.setVisibility(View.GONE);
            dividerBold.setVisibility(article.hidden ? View.GONE : View.VISIBLE);
        } else {
            dividerBold.setVisibility(View.GONE);
            divider.setVisibility(article.hidden ? View.GONE : View.VISIBLE);
        }
        ViewUtils.setVisibility(contentsWrapper, View.VISIBLE);
    }

    /**
     * Runs once per registration: it reads the wrapper's laid-out height, then animates the layout
     * height from 0 up to that value over 300 ms.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // It removes itself first, so later frames draw normally and the animation starts only
            // once.
            contentsWrapper.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);

            final int height = contentsWrapper.getHeight();

            // The content stays invisible while the space opens and is shown only when the
            // animation ends.
            contentsWrapper.setVisibility(View.INVISIBLE);

            ValueAnimator animator = ValueAnimator.ofInt(0, height);
            animator.setDuration(300);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    Logger.d(TAG, "onAnimationEnd, setVisible");
                    ViewUtils.setVisibility(contentsWrapper, View.VISIBLE);

                    // At the end the animated fixed height is replaced by the final layout size.
                    ViewUtils.setLayoutSize(contentsWrapper, -3, -2);
                }
            });
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int height = (Integer) animation.getAnimatedValue();
                    ViewUtils.setLayoutSize(contentsWrapper, -3, height);
                }
            });
            animator.start();
            // Returning false cancels this frame, so the full-height layout is never drawn before
            // the animation starts.
            return false;
        }
    };

    @Override
    public void applyPendingBind() {
    }

    /**
     * Unlike recycle, this passes false as the unbind flag to each view.
     */
    @Override
    public void resume() {
        // disconnect the ads
        unbindAds(false);
    }

    private void hideAdViews() {
        ViewUtils.setVisibility(contentsWrapper, View.GONE);
        Logger.d(TAG, "setViewVisible, gone");
    }

    /**
     * The load listener is removed first. Then each cached View rebinds its recorded ad, or the
     * current ad if none is recorded, with doUnbindAd, is reset and loses its entry in boundAds.
     */
    private void unbindAds(boolean doUnbindAd) {
        AdManager.getInstance(cardContext).removeAdLoadListener(this);
        for (int i = 0; i < adViews.size(); i++) {
            AdView adView = adViews.valueAt(i);
            if (adView instanceof View) {
                AdClickEvent boundAd = boundAds.get(adView);
                adView.bindAd(boundAd != null ? boundAd : ad, doUnbindAd);
                adView.reset();

                boundAds.remove(adView);
            }
        }
    }

    /**
     * Only loads for this card's placement are handled. It returns true only when a fetched ad was
     * bound and shown with animation and reports; a view-less AbsActivity unregisters and
     * declines.
     */
    @Override
    public boolean onLoadSuccess(String adSlot, int strategy) {
        if (!StringUtils.equal(adSlot, ad.placementId)) {
            return false;
        }

        if (cardContext instanceof AbsActivity && !((AbsActivity) cardContext).isViewCreated()) {
            // the activity is not valid anymore
            Logger.d(TAG, "onLoadSuccess, activity is not valid, return");
            AdManager.getInstance(cardContext).removeAdLoadListener(this);
            return false;
        }
        Logger.d(TAG, "onLoadSuccess, doBindAd");

        final AdManager.AdRequestInfo requestInfo = new AdManager.AdRequestInfo();
        // This local ad is the fetched Ad2; this.ad below is still the card's BaseAd.
        Ad2 ad = AdManager.getInstance(cardContext).fetchAd(strategy, adSlot, requestInfo);
        if (ad != null) {
            // once the ad is available, the listener can be removed safely.
            AdManager.getInstance(cardContext).removeAdLoadListener(this);

            this.ad.bind(ad, requestInfo, "embeded_ad");

            showAd(true, true);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isPendingBind() {
        return false;
    }

    @Override
    public boolean onPreloadFinished(String adSlot) {
        return false;
    }

    private void combineAndReport(BaseEvent event) {
        // The ad's analytics map gets the AdShow variant flag only for display events; the LogPb
        // fields are merged after it.
        event.combineMap(ad.toAnalyticsMap(event instanceof ArticleEvents.AdShow));
        event.combineEvent(statisticEvent);
        EventReporter.report(cardContext, event);
    }

    public void reportAdDisplay() {
        ArticleEvents.AdShow event = new ArticleEvents.AdShow();
        combineAndReport(event);

        // Display is reported twice: the legacy event through combineAndReport, then its v3 form
        // with the card's params.
        EventReporter.report(cardContext, event.toV3(statisticParams));
    }

    private void reportAdShow() {
        combineAndReport(new ArticleEvents.AdSlotFill());
    }

    private void reportAdClick() {
        ArticleEvents.AdClick event = new ArticleEvents.AdClick();
        combineAndReport(event);

        EventReporter.report(cardContext, event.toV3(statisticParams));

        // The ad's own click detail for the embeded_ad tag is also logged when one exists.
        final AdDetail adDetail = ad.getAdDetail("embeded_ad", "click");
        if (adDetail != null) {
            AppLogHelper.logAdEvent(adDetail);
        }
    }

    @Override
    public void onAdClosed() {
        combineAndReport(new ArticleEvents.AdRealShow());
    }

    @Override
    public void onAdShown() {
        final AdDetail adDetail = ad.getAdDetail("embeded_ad", "open_url_app");
        if (adDetail != null) {
            AppLogHelper.logAdEvent(adDetail);
        }
    }

    @Override
    public void onAdClicked() {
        final AdDetail adDetail = ad.getAdDetail("embeded_ad", "click_button");
        if (adDetail != null) {
            AppLogHelper.logAdEvent(adDetail);
        }
    }

    /**
     * Only in-house ads open the detail. The ad is passed through the article AdManager under its
     * numeric id, and the intent carries only that key.
     */
    private void openVideoDetail() {
        if (AdViewHelper.isInhouseAd(ad)) {
            String adKey = String.valueOf(ad.getNumericId());
            com.ss.android.application.article.ad.manager.AdManager.getInstance(cardContext).putAd(adKey, ad);

            Intent intent = new Intent();
            intent.setClass(cardContext, VideoAdDetailActivity.class);

            intent.putExtra("extra_ad_key", adKey);
            // The detail screen continues playback only if the player has moved past the start and
            // its current video is this ad's available video.
            if (VideoPlayerController2.getInstance().getCurrentPosition() > 0L
                    && ad.getVideoInfo() != null
                    && ad.getVideoInfo().isAvailable()
                    && StringUtils.equal(VideoPlayerController2.getInstance().getVideoId(), ad.getVideoInfo().mId)) {
                intent.putExtra("extra_continue_video_play", true);
            }
            cardContext.startActivity(intent);
        }
    }

    private void pauseAdVideo() {
        VideoPlayerController2 controller2 = VideoPlayerController2.getInstance();

        // Only the shared player in play state 1 that is playing this ad's available video is
        // paused, so videos of other cells are left alone.
        if (controller2.getPlayState() == 1
                && ad != null
                && ad.getVideoInfo() != null
                && ad.getVideoInfo().isAvailable()
                && StringUtils.equal(controller2.getVideoId(), ad.getVideoInfo().mId)) {
            controller2.pause();
        }
    }
}
