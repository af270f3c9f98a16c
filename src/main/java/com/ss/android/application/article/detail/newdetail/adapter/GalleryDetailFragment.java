/*
 * Shows an article's pictures as a horizontal, snapping pager of pages, with optional ad and
 * related-article pages among them, and drives the title bar, toolbar and caption from whichever
 * page is selected. Page changes from the snap helper go to onPageSelected, which updates
 * currentPosition and lastReadPosition, shows or hides the chrome and may bind the ad once adInfo
 * from onDetailLoaded allows it. refreshArticle binds the gallery items through showArticle when
 * the fragment becomes visible or its comment count changes. Scrolling the related list feeds
 * trackVisibleItems, which keeps per-key visibility state and reports impression durations.
 * Comments open in a child fragment tagged "comment_section_fragment".
 */
package com.ss.android.application.article.detail.newdetail.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.article.ad.inhouse.VideoAd;
import com.ss.android.application.article.ad.view.DetailAdView;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.ArticleDetailData;
import com.ss.android.application.article.detail.DetailGalleryItem;
import com.ss.android.application.article.detail.DetailPageCallback;
import com.ss.android.application.article.detail.DetailTitlebarView;
import com.ss.android.application.article.detail.DetailNavigator;
import com.ss.android.application.article.detail.DetailToolbarView;
import com.ss.android.application.article.detail.RelatedItem;
import com.ss.android.application.article.detail.StatisticsSource;
import com.ss.android.application.article.detail.newdetail.AbsDetailFragment;
import com.ss.android.application.article.detail.newdetail.DetailViews;
import com.ss.android.application.article.detail.newdetail.DraggableGalleryContainer;
import com.ss.android.application.article.detail.newdetail.ScrollParentMovementMethod;
import com.ss.android.application.article.detail.newdetail.commentdetail.CommentDetailPanel;
import com.ss.android.application.article.detail.newdetail.comment.CommentSectionFragment;
import com.ss.android.application.article.detail.newdetail.livevideo.LiveVideoCommentFragment;
import com.ss.android.application.article.detail.view.PageSnapHelper;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.framework.statistic.params.EventParams2;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GalleryDetailFragment extends AbsDetailFragment implements SubscribeManager.SubscribeChangeListener,
        CommentSectionFragment.CommentSectionListener, StatisticsSource {
    private View rootView;
    private DetailViews viewHolder;
    private GalleryAdapter pagerAdapter;
    /**
     * Index of the selected page, written only by onPageSelected; the ad preload check and the
     * next-gallery tip both read it.
     */
    private int currentPosition;
    private VideoAd adInfo;
    /**
     * Set as the ad is bound, so preloadAdIfNeeded binds it at most once for this fragment
     * instance.
     */
    private boolean adPreloaded;
    /**
     * True after the user tapped to hide the chrome; picture pages keep that state as the user
     * swipes, while ad and related pages show the chrome without changing the flag.
     */
    private boolean chromeHidden;

    /**
     * Highest picture-page index selected so far, or -1 before any; read statistics count
     * lastReadPosition + 1 pages as read.
     */
    private int lastReadPosition = -1;
    /**
     * Sizes worked out by initDimens from the screen width and dimension resources.
     */
    private int itemImageWidth;
    private int itemImageHeight;
    private int adWidth;
    private int adItemWidth;
    /**
     * Last known on-screen state per related-article impression key, so an impression is reported
     * only when that state changes.
     */
    private final Map<String, Boolean> visibilityStates = new HashMap<>();
    /**
     * Time the article was last shown; while it is 0, reportReadStats reports nothing.
     */
    protected long readStartTime = 0L;
    private boolean flagUnused = false;

    /**
     * Passes title bar clicks on to the host activity when it implements the same callback;
     * otherwise back and close report false and a title click does nothing.
     */
    private final DetailTitlebarView.ClickCallback titlebarCallback = new DetailTitlebarView.ClickCallback() {
        @Override
        public boolean onBackClick() {
            // Back counts as handled only while attached to a host implementing ClickCallback.
            // onCloseClick reports the same value.
            return isAdded() && (getActivity() instanceof DetailTitlebarView.ClickCallback) && ((DetailTitlebarView.ClickCallback) getActivity()).onBackClick();
        }

        @Override
        public boolean onCloseClick() {
            return onBackClick();
        }

        @Override
        public void onTitleClick() {
            if (isAdded() && (getActivity() instanceof DetailTitlebarView.ClickCallback)) {
                ((DetailTitlebarView.ClickCallback) getActivity()).onTitleClick();
            }
        }
    };

    /**
     * Given to GalleryAdapter in initViews, so taps on the pages land here.
     */
    private final View.OnClickListener chromeToggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (viewHolder != null) {
                // Each tap flips both the views and the flag, and onPageSelected reads it with the
                // same meaning.
                if (!chromeHidden) {
                    setChromeVisible(false);
                    chromeHidden = true;
                } else {
                    setChromeVisible(true);
                    chromeHidden = false;
                }
            }
        }
    };

    /**
     * Given to GalleryAdapter; a tap on a related item opens that article through openRelatedItem.
     */
    private GalleryAdapter.RelatedClickListener galleryListener = new GalleryAdapter.RelatedClickListener() {
        @Override
        public void onRelatedItemClicked(RelatedItem relatedItem, int pos) {
            GalleryDetailFragment.this.openRelatedItem(relatedItem, pos);
        }
    };

    /**
     * Given to GalleryAdapter; every scroll of the related list reruns visibility tracking, so
     * impressions start and stop as items move.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            trackVisibleItems(recyclerView);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews must run before refreshArticle below, since refreshArticle does nothing while
        // viewHolder is still null.
        this.rootView = inflater.inflate(R.layout.gallery_detail_fragment1, container, false);
        initDimens();
        initViews(this.rootView);
        getPageCallback().setDetailVisible(false, true);
        getPageCallback().setMenuVisible(false);
        // the gallery's own toolbar stands in for the page's, which setLoading(true) hides
        getPageCallback().setLoading(true);
        View view = this.rootView.findViewById(R.id.root_view);
        // Drag-to-dismiss is wired only when the root is a DraggableGalleryContainer and the host
        // implements DragListener; each callback checks isAdded because a drag can end after
        // detachment, when getActivity returns null.
        if (view instanceof DraggableGalleryContainer && DraggableGalleryContainer.DragListener.class.isInstance(getActivity())) {
            ((DraggableGalleryContainer) view).setContentViewId(R.id.recycler_pager);
            ((DraggableGalleryContainer) view).setBgViewId(R.id.bg_view);
            ((DraggableGalleryContainer) view).setOnDragListener(new DraggableGalleryContainer.DragListener() {
                @Override
                public void onAlphaChanged(float alpha) {
                    if (GalleryDetailFragment.this.isAdded()) {
                        ((DraggableGalleryContainer.DragListener) GalleryDetailFragment.this.getActivity()).onAlphaChanged(alpha);
                    }
                }

                @Override
                public void onReachTop() {
                    if (GalleryDetailFragment.this.isAdded()) {
                        ((DraggableGalleryContainer.DragListener) GalleryDetailFragment.this.getActivity()).onReachTop();
                    }
                }

                @Override
                public void onReachBottom() {
                    if (GalleryDetailFragment.this.isAdded()) {
                        ((DraggableGalleryContainer.DragListener) GalleryDetailFragment.this.getActivity()).onReachBottom();
                    }
                }
            });
        }
        // Shown on its own rather than as a pager's page, nothing calls setMenuVisibility; a
        // visible page binds its pictures now.
        if (isMenuVisible()) {
            refreshArticle();
        }
        return this.rootView;
    }

    protected void initDimens() {
        // Thumbnail width is a third of the screen less padding, kept between item_image_width and
        // item_image_max_width, and the height keeps the width:height ratio of those resources.
        // Example: screen 1080, padding 60 gives 340; with width 300, max 400 and height 200, the
        // size is 340 by 340*200/300 = 226 after integer division.
        Resources resources = getResources();
        int imageMaxWidth = resources.getDimensionPixelSize(R.dimen.item_image_max_width);
        int imageHeight = resources.getDimensionPixelSize(R.dimen.item_image_height);
        int imageWidth = resources.getDimensionPixelSize(R.dimen.item_image_width);
        int screenWidth = resources.getDisplayMetrics().widthPixels;
        int totalPadding = resources.getDimensionPixelOffset(R.dimen.item_image_total_padding);
        int adTotalPadding = resources.getDimensionPixelOffset(R.dimen.item_ad_total_padding);
        int thumbWidth = (screenWidth - totalPadding) / 3;
        if (thumbWidth < imageWidth) {
            thumbWidth = imageWidth;
        }
        this.itemImageWidth = thumbWidth > imageMaxWidth ? imageMaxWidth : thumbWidth;
        // Multiplying before dividing keeps the integer division from dropping more precision.
        this.itemImageHeight = (this.itemImageWidth * imageHeight) / imageWidth;
        this.adWidth = screenWidth - adTotalPadding;
        this.adItemWidth = this.adWidth;
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    protected void initViews(View view) {
        final DetailViews detailViews = new DetailViews();
        detailViews.titleBar = (DetailTitlebarView) view.findViewById(R.id.title_bar);
        detailViews.titleBar.setStyle(1);
        detailViews.titleBar.bindArticle(getArticle());
        detailViews.titleBar.setClickCallback(this.titlebarCallback);
        detailViews.toolbar = (DetailToolbarView) view.findViewById(R.id.tool_bar);
        detailViews.toolbar.setStyle(1);
        detailViews.toolbar.setClickCallback((DetailToolbarView.ClickCallback) getActivity());
        detailViews.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);
        // onPageChanged forwards every change; onPageSettled forwards only when the settled page
        // differs from the helper's getCurrentPage. Scroll state 0, RecyclerView's idle value, may
        // show the next-gallery tip; any other state hides it while the pager moves.
        new PageSnapHelper() {
            @Override
            protected void onPageSettled(int previousPage, int currentPage) {
                if (currentPage != getCurrentPage()) {
                    GalleryDetailFragment.this.onPageSelected(currentPage);
                }
            }

            @Override
            protected void onPageChanged(int previousPage, int currentPage) {
                GalleryDetailFragment.this.onPageSelected(currentPage);
            }

            @Override
            protected void onScrollStateUpdated(RecyclerView recyclerView, int state, int page) {
                if (state == 0) {
                    GalleryDetailFragment.this.updateNextGalleryTip();
                } else {
                    GalleryDetailFragment.this.viewHolder.tipContainer.setVisibility(View.GONE);
                }
            }
        }.attachToRecyclerView(detailViews.recyclerView);
        this.pagerAdapter = new GalleryAdapter(getActivity(), this.chromeToggleListener, this.galleryListener, this.scrollListener);
        detailViews.recyclerView.setAdapter(this.pagerAdapter);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, not reversed, so pages run left to
        // right.
        detailViews.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        detailViews.titleView = (TextView) view.findViewById(R.id.description_txt);
        detailViews.titleView.setMovementMethod(ScrollParentMovementMethod.getInstance());
        view.setTag(detailViews);
        detailViews.tipContainer = view.findViewById(R.id.next_gallery_tip);
        detailViews.actionImage = (SSImageView) view.findViewById(R.id.next_gallery_thumbnail);
        // Every event later built from eventParamHelper carries these two values.
        this.eventParamHelper.putObject("position", "detail");
        this.eventParamHelper.putObject("click_by", "detail_page_comment_list");
        this.viewHolder = detailViews;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result goes first to an open comment section; only when there is none, or it does not
        // handle the result, does the base class get it.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("comment_section_fragment");
        if (!(fragment instanceof CommentSectionFragment) || !CommentSectionFragment.CommentSectionResultHandler.handleActivityResult(requestCode, resultCode, data, (CommentSectionFragment) fragment)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        if (menuVisible) {
            refreshArticle();
        }
    }

    protected void refreshArticle() {
        // Each refresh with gallery data reruns onPageSelected(0) through showArticle, so
        // currentPosition becomes 0 and the title and caption show page one; syncDetailState then
        // passes the article's toolbar style to the page callback.
        if (this.viewHolder != null) {
            showArticle(this.viewHolder, getArticle(), getArticle().mGroupId);
            syncDetailState();
        }
    }

    @Override
    protected void onDetailLoaded(ArticleDetailData articleDetailData, boolean succ) {
        // adInfo is stored even before the views exist. A deleted article clears its related items
        // and pauses the page; both of its returns end the same way. Otherwise sharing is enabled
        // and the ad threshold is checked at once, since the user may already be past it.
        super.onDetailLoaded(articleDetailData, succ);
        this.adInfo = articleDetailData.adInfo;
        DetailPageCallback pageCallback = getPageCallback();
        if (this.viewHolder != null) {
            if (getArticle().mDeleted) {
                articleDetailData.relatedItems.clear();
                if (pageCallback != null) {
                    pageCallback.onPauseView();
                    return;
                }
                return;
            }
            if (pageCallback != null) {
                pageCallback.setShareEnabled(true);
            }
            preloadAdIfNeeded();
        }
    }

    public void onStatus(boolean connected, int profileCompleted) {
    }

    protected void updateRelatedItems(List<RelatedItem> list) {
        // Removes every related page, then appends one built from the list, so the related page is
        // always last and appears once; an empty list still adds a related page. Walking from the
        // end leaves the indexes still to be visited in place as items are removed.
        for (int size = getGalleryData().galleryItems.size() - 1; size >= 0; size--) {
            DetailGalleryItem detailGalleryItem = getGalleryData().galleryItems.get(size);
            if (detailGalleryItem.isRelatedType()) {
                getGalleryData().galleryItems.remove(detailGalleryItem);
            }
        }
        getGalleryData().galleryItems.add(DetailGalleryItem.fromRelated(list));
        this.pagerAdapter.setItems(getGalleryData().galleryItems);
    }

    /**
     * This page does not load more content; the load and data callbacks below do nothing.
     */
    public boolean isLoadMoreEnabled() {
        return false;
    }

    public void onLoadStart() {
    }

    public void onLoadEnd() {
    }

    public void onCommentsLoaded() {
    }

    public void onRelatedLoaded() {
    }

    public void onAdLoaded() {
    }

    protected void onDataReady() {
    }

    protected int getReadPercent() {
        // Read count is lastReadPosition + 1, capped at the visible count. Example: 8 visible,
        // last index 3 gives min(4, 8)*100/8 = 50; before any page, -1 gives 0. Integer division
        // rounds down, so 3 of 7 gives 42.
        if (this.pagerAdapter == null || this.pagerAdapter.getItemCount() == 0) {
            return 0;
        }
        int visibleCount = this.pagerAdapter.countVisibleItems();
        if (visibleCount == 0) {
            return 0;
        }
        return (Math.min(this.lastReadPosition + 1, visibleCount) * 100) / visibleCount;
    }

    protected void reportReadStats() {
        // readStartTime is set only by showArticle after the views exist, so pagerAdapter is
        // non-null whenever this block runs.
        if (this.readStartTime > 0) {
            long stayMillis = System.currentTimeMillis() - this.readStartTime;
            // The stay event is skipped when the clock shows no elapsed time, but the read-percent
            // event is still sent.
            if (stayMillis > 0) {
                ArticleEvents.ArticleDetailStayV3 stayEvent = new ArticleEvents.ArticleDetailStayV3();
                // Milliseconds become seconds, for example 12500 ms becomes 12.5.
                stayEvent.mStayTime = ((double) stayMillis) / 1000.0d;
                reportArticleEvent(stayEvent, null, null);
                EventReporter.report(BaseApplication.getInstance(), stayEvent.toV3Event(this.eventParamHelper));
            }
            StatEventLabels.ReadPctEvent readPctStatEvent = new StatEventLabels.ReadPctEvent();
            readPctStatEvent.mPct = getReadPercent();
            readPctStatEvent.mPageCount = this.pagerAdapter.countVisibleItems();
            // The same cap as getReadPercent, so the read count and the percent agree.
            readPctStatEvent.mReadCount = Math.min(this.lastReadPosition + 1, readPctStatEvent.mPageCount.intValue());
            readPctStatEvent.combineMapV3(EventParams2.fillReadPercentParams(this.eventParamHelper, null));
            EventReporter.report(BaseApplication.getInstance(), readPctStatEvent);
        }
    }

    void showArticle(DetailViews detailViews, Article article, long groupId) {
        // A null article resumes the page, and a deleted one pauses it. With gallery data, the
        // items are bound and page 0 is selected; without it, the page resumes and the method
        // returns before read timing starts.
        if (detailViews != null) {
            DetailPageCallback pageCallback = getPageCallback();
            if (article == null) {
                if (pageCallback != null) {
                    pageCallback.onResumeView();
                }
            } else {
                if (article.mDeleted) {
                    if (pageCallback != null) {
                        pageCallback.onPauseView();
                        return;
                    }
                } else if (getGalleryData() != null && getGalleryData().galleryItems != null) {
                    this.pagerAdapter.setItems(getGalleryData().galleryItems);
                    onPageSelected(0);
                } else if (pageCallback != null) {
                    pageCallback.onResumeView();
                    return;
                }
                long now = System.currentTimeMillis();
                // Article was opened less than a minute after its last read
                if (now - article.mReadTimestamp < 60000L) {
                    onRecentlyRead(article);
                }
                // Reset on every show, so stay time counts from the most recent refresh.
                this.readStartTime = now;
                onArticleShown(article);
                // Uses this.viewHolder, which the only caller also passes as detailViews.
                this.viewHolder.toolbar.bindArticle(article);
            }
        }
    }

    @Override
    public void onWriteCommentClick(String commentPosition) {
        showCommentSection(true);
    }

    @Override
    public void onViewCommentClick(String commentPosition) {
        openComments();
    }

    public void onShare() {
    }

    @Override
    public boolean handleBackPressed() {
        // An open live-video comment section handles the press and the fragment reports it as
        // consumed.
        Fragment commentSection = getChildFragmentManager().findFragmentByTag("comment_section_fragment");
        if (commentSection instanceof LiveVideoCommentFragment) {
            ((LiveVideoCommentFragment) commentSection).handleBackPress();
            return true;
        }
        return super.handleBackPressed();
    }

    private void showCommentSection(boolean showKeyboard) {
        // Only one comment section is open at a time; when a fragment with the tag exists, the
        // call does nothing. commitAllowingStateLoss lets the add go through even after state is
        // saved, at the risk of losing it on restore.
        if (getChildFragmentManager().findFragmentByTag("comment_section_fragment") == null) {
            LiveVideoCommentFragment commentFragment = LiveVideoCommentFragment.newInstance(getArticle(), showKeyboard, this.pageFrom);
            getChildFragmentManager().beginTransaction().setCustomAnimations(R.anim.card_slide_in_from_bottom, R.anim.card_slide_out_to_bottom).add(R.id.comment_fragment_container, commentFragment, "comment_section_fragment").commitAllowingStateLoss();
        }
    }

    public void openComments() {
        // The comment count goes into the event only when it is known and not negative. The
        // keyboard opens only when there are no comments and commenting is allowed: count 0 and
        // not banned opens it, while count 5, or count 0 when banned, does not.
        boolean showKeyboard = true;
        ArticleEvents.ArticleCommentIconClick clickEvent = new ArticleEvents.ArticleCommentIconClick();
        if (!(getArticle() == null || getArticle().mCommentCount < 0)) {
            clickEvent.mArticleCommentCount = getArticle().mCommentCount;
        }
        reportArticleEvent(clickEvent, null, null);
        EventReporter.report(BaseApplication.getInstance(), clickEvent.toV3(this.eventParamHelper));
        if (!(getArticle().mCommentCount == 0 && !getArticle().mBanComment)) {
            showKeyboard = false;
        }
        showCommentSection(showKeyboard);
    }

    @Override
    public void onCommentCountChanged(int diff) {
        if (getArticle() != null) {
            getArticle().mCommentCount += diff;
            if (isAdded()) {
                refreshArticle();
            }
        }
    }

    @Override
    public void onShowCommentDetail(CommentItem commentItem, ArrayList<CommentItem> hotComments, boolean isShowCommentList) {
        Fragment commentSection = getChildFragmentManager().findFragmentByTag("comment_section_fragment");
        if (commentSection != null) {
            CommentDetailPanel.showCommentDetail(commentItem, hotComments, getArticle(), this, this.pageFrom, isShowCommentList, commentSection.getChildFragmentManager(), R.id.comment_detail_container);
        }
    }

    public boolean isFullscreen() {
        return false;
    }

    protected void trackVisibleItems(RecyclerView recyclerView) {
        // Walks every adapter position but checks only views that are laid out, using the position
        // as an index into relatedItems, so the two lists must line up. Any exception, such as an
        // index past relatedItems, is swallowed and ends the pass.
        RecyclerView.LayoutManager layoutManager;
        int itemCount;
        int[] location;
        boolean visible;
        if (recyclerView != null && getArticle() != null && getDetailData() != null) {
            DetailPageCallback pageCallback = getPageCallback();
            if (pageCallback != null) {
                try {
                    layoutManager = recyclerView.getLayoutManager();
                    ArticleDetailData articleDetailData = getDetailData();
                    itemCount = recyclerView.getAdapter().getItemCount();
                    location = new int[2];
                    int[] pageOffsets = pageCallback.getPageOffsets();
                    // The visible band runs from the sum of two page offsets down to the page
                    // size. An item is hidden when its top is at or below the bottom, or its
                    // bottom at or above the top. Example: band top 200, height 300 and top -100
                    // gives -100 <= -100, so hidden; top -99 is visible.
                    int visibleTop = pageOffsets[1] + pageOffsets[2];
                    int visibleBottom = pageCallback.getPageSizes()[1];
                    for (int position = 0; position < itemCount; position++) {
                        View relatedView = layoutManager.findViewByPosition(position);
                        if (relatedView != null) {
                            relatedView.getLocationOnScreen(location);
                            RelatedItem relatedItem = articleDetailData.relatedItems.get(position);
                            if (location[1] >= visibleBottom || location[1] <= visibleTop - relatedView.getHeight()) {
                                visible = false;
                            } else {
                                visible = true;
                            }
                            if (relatedItem.isArticle()) {
                                String relatedImpressionKey = relatedItem.article.getRelatedImpressionKey();
                                if (!StringUtils.isEmpty(relatedImpressionKey)) {
                                    // A key seen for the first time starts as not visible, so its
                                    // first visible sighting counts as a change and starts its
                                    // timing.
                                    if (!this.visibilityStates.containsKey(relatedImpressionKey)) {
                                        this.visibilityStates.put(relatedImpressionKey, false);
                                    }
                                    if (visible != this.visibilityStates.get(relatedImpressionKey).booleanValue()) {
                                        this.visibilityStates.remove(relatedImpressionKey);
                                        this.visibilityStates.put(relatedImpressionKey, visible);
                                        onItemVisibilityChanged(relatedImpressionKey, relatedItem, visible);
                                    }
                                }
                            } else if (visible && relatedItem.isAd() && (relatedView instanceof DetailAdView)) {
                                DetailAdView detailAdView = (DetailAdView) relatedView;
                                detailAdView.sendAdInfoOnce();
                                detailAdView.trySendAdShowEvent();
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    private void onPageSelected(int position) {
        // Ignored until the views, adapter and gallery data all exist. The host's swipe-back is
        // allowed only on the first page, which leaves horizontal drags on later pages to the
        // pager.
        if (this.viewHolder != null && this.viewHolder.recyclerView != null && this.pagerAdapter != null && getGalleryData() != null && getGalleryData().galleryItems != null) {
            this.currentPosition = position;
            if (getActivity() instanceof AbsSlideBackActivity) {
                ((AbsSlideBackActivity) getActivity()).setSlideable(position == 0);
            }
            preloadAdIfNeeded();
            // getItem must return an item for any position selected here, since it is dereferenced
            // without a check.
            DetailGalleryItem item = this.pagerAdapter.getItem(position);
            // Ad and related pages show the title bar view but hide its content and action buttons
            // and the toolbar; the related page then shows its content again in the related style
            // with its own title.
            if (item.isAdType()) {
                setChromeVisible(true);
                setBarsVisible(false);
                ViewUtils.setVisibility(this.viewHolder.titleView, View.GONE);
                this.pagerAdapter.refreshAd();
            } else if (item.isRelatedType()) {
                setChromeVisible(true);
                setBarsVisible(false);
                this.viewHolder.titleBar.setContentVisible(true, false);
                this.viewHolder.titleBar.switchToRelatedStyle();
                this.viewHolder.titleBar.setTitle(getString(com.ss.android.ad.R.string.subscribe_more_category));
                ViewUtils.setVisibility(this.viewHolder.titleView, View.GONE);
                trackVisibleItems(this.pagerAdapter.getRelatedRecyclerView());
            } else {
                this.viewHolder.titleBar.switchToGalleryStyle();
                this.viewHolder.titleBar.setTitle(getArticle().mTitle);
                setBarsVisible(true);
                // Picture pages honour chromeHidden. Their caption reads "n/total", two spaces,
                // then the description; position 2 of 10 gives "3/10".
                if (this.chromeHidden) {
                    ViewUtils.setVisibility(this.viewHolder.titleView, View.GONE);
                    setChromeVisible(false);
                } else {
                    ViewUtils.setVisibility(this.viewHolder.titleView, View.VISIBLE);
                    setChromeVisible(true);
                }
                int visibleCount = this.pagerAdapter.countVisibleItems();
                String counterText = String.valueOf(position + 1) + "/" + String.valueOf(visibleCount);
                int length = counterText.length();
                // The counter size follows the user's font scale.
                int fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16.0f, getResources().getDisplayMetrics());
                SpannableStringBuilder builder = new SpannableStringBuilder();
                builder.append(counterText);
                // The exclusive span keeps the 16sp size on only the "n/total"
                // counter. The description appended next does not inherit it.
                builder.setSpan(new AbsoluteSizeSpan(fontSize, false), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.append("  ").append(item.description);
                // The caption is scrolled back to the top so each new description starts at its
                // beginning.
                this.viewHolder.titleView.setScrollY(0);
                this.viewHolder.titleView.setText(builder, TextView.BufferType.SPANNABLE);
                // Only picture pages advance the read position, so ad and related pages never
                // count as read pictures.
                this.lastReadPosition = Math.max(this.lastReadPosition, position);
            }
        }
    }

    /**
     * Controls the title bar's content and action buttons and the toolbar, while setChromeVisible
     * controls the caption, the whole title bar and the toolbar; ad and related pages use both.
     */
    private void setBarsVisible(boolean visible) {
        if (this.viewHolder != null) {
            if (this.viewHolder.titleBar != null) {
                this.viewHolder.titleBar.setContentVisible(visible, false);
                this.viewHolder.titleBar.setActionButtonsVisible(visible);
            }
            if (this.viewHolder.toolbar != null) {
                this.viewHolder.toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void setChromeVisible(boolean visible) {
        int toolbarVisibility = View.VISIBLE;
        if (this.viewHolder != null) {
            ViewUtils.setVisibility(this.viewHolder.titleView, visible ? View.VISIBLE : View.GONE);
            ViewUtils.setVisibility(this.viewHolder.titleBar, visible ? View.VISIBLE : View.GONE);
            DetailToolbarView detailToolbarView = this.viewHolder.toolbar;
            if (!visible) {
                toolbarVisibility = View.GONE;
            }
            ViewUtils.setVisibility(detailToolbarView, toolbarVisibility);
        }
    }

    private void updateNextGalleryTip() {
        // The tip shows only when the next page is the related page and at least one related item
        // exists; a null next item hides it. Its thumbnail is the first related article's middle
        // image, and it slides in from the right edge by translating by the root width and
        // animating back to 0.
        DetailGalleryItem item = this.pagerAdapter.getItem(this.currentPosition + 1);
        if (item == null || !item.isRelatedType() || getDetailData() == null || getDetailData().relatedItems.size() <= 0) {
            // Cancelling a running slide first keeps it from animating the tip after it is hidden.
            this.viewHolder.tipContainer.animate().cancel();
            this.viewHolder.tipContainer.setVisibility(View.GONE);
            return;
        }
        ImageLoader.loadImage(getContext(), getDetailData().relatedItems.get(0).article.mMiddleImage, this.viewHolder.actionImage);
        this.viewHolder.tipContainer.setVisibility(View.VISIBLE);
        this.viewHolder.tipContainer.setTranslationX((float) this.rootView.getWidth());
        this.viewHolder.tipContainer.animate().translationX(0.0f).start();
    }

    // Binds the post-gallery ad once, after the current page passes the ad's preload percentage
    private void preloadAdIfNeeded() {
        int playedPercent;
        // Compared in integers to avoid division: with 10 items and percent 70, position 7 gives
        // 700 >= 700 and binds, while position 6 does not. A negative percent turns preloading
        // off.
        if (this.adInfo != null && (playedPercent = this.adInfo.playedPercentToPreload) >= 0 && !this.adPreloaded && this.currentPosition * 100 >= this.pagerAdapter.getItemCount() * playedPercent) {
            Logger.d(TAG, "preloadAdPercent-->" + playedPercent + ", mCurrPos * 100-->" + (this.currentPosition * 100) + ", totalCount * percent-->" + (this.pagerAdapter.getItemCount() * 90));
            VideoAd videoAd = this.adInfo;
            // The flag is set before binding so a second check never binds again.
            this.adPreloaded = true;
            Logger.d(TAG, "tryBindPostGalleryAd");
            this.pagerAdapter.initAdView(this, videoAd);
        }
    }

    @Override
    public void onSubscribeChanged(long id, boolean isSubscribed) {
        // Rather than using its arguments, re-reads the subscription state of the article's source
        // from SubscribeManager.
        if (this.viewHolder != null) {
            ArticleDetailData articleDetailData = getDetailData();
            if (articleDetailData != null && articleDetailData.subscribeInfo != null) {
                articleDetailData.isSubscribed = SubscribeManager.getInstance().isSubscribed(articleDetailData.subscribeInfo.getSourceId());
            }
        }
    }

    private void syncDetailState() {
        DetailPageCallback pageCallback = getPageCallback();
        // Skipped when no page callback is attached.
        if (pageCallback != null) {
            pageCallback.removePage(getArticle().getToolbarStyle());
        }
    }
    /**
     * Opens the tapped related article in a detail page of its own, entered from "click_related".
     */
    private void openRelatedItem(RelatedItem relatedItem, int pos) {
        // Does nothing without a related article, or once detached, when getContext returns null.
        if (relatedItem == null || relatedItem.article == null || getContext() == null) {
            return;
        }
        Article related = relatedItem.article;
        DetailNavigator.getInstance().openDetail(getContext(), related.mGroupId, related.mItemId, related.mAggrType,
                this.detailSource, "click_related", false);
    }

    /**
     * The article was marked read just before this page opened, so the page counts as entered.
     */
    private void onRecentlyRead(Article article) {
        ArticleEvents.ArticleDetailEnterV3 event = new ArticleEvents.ArticleDetailEnterV3();
        event.mPosition = "detail";
        reportArticleEvent(event, article, null);
        EventReporter.report(BaseApplication.getInstance(), event.toV3(this.eventParamHelper));
    }

    /**
     * The events of the page from now on carry the item info of the article shown.
     */
    private void onArticleShown(Article article) {
        EventParams2.setItemInfo(this.eventParamHelper, article);
    }

    /**
     * Start time per impression key while a related article is on screen; the entry is removed
     * when it leaves the screen.
     */
    private final Map<String, Long> relatedShownTimes = new HashMap<>();

    /**
     * Times how long a related article stays on screen; when it leaves the screen, one group
     * impression with that duration is reported for it.
     */
    private void onItemVisibilityChanged(String impressionKey, RelatedItem relatedItem, boolean visible) {
        if (visible) {
            this.relatedShownTimes.put(impressionKey, System.currentTimeMillis());
            return;
        }
        // remove returns and clears the start time, so each hide reports once; a hide with no
        // recorded start reports nothing. Example: shown at 1000 and hidden at 3500 gives a
        // duration of 2500 ms.
        Long shownAt = this.relatedShownTimes.remove(impressionKey);
        if (shownAt != null) {
            StatEventLabels.GroupImpressionEvent event = new StatEventLabels.GroupImpressionEvent();
            event.mDuration = System.currentTimeMillis() - shownAt;
            event.combineEvent(relatedItem.article.toStatItem());
            EventReporter.report(BaseApplication.getInstance(), event);
        }
    }

    /**
     * The detail source of the entry that opened the page.
     */
    @Override
    public ObservableEvent getSourceParam() {
        ArticleEvents.VideoOverEventEmpty event = new ArticleEvents.VideoOverEventEmpty();
        event.combineJsonObject(this.detailSource);
        return event;
    }

    @Override
    public ObservableEvent getStatisticEvent(boolean isDetailLabel) {
        Article article = getArticle();
        if (isDetailLabel) {
            ArticleEvents.VideoPlayEventEmpty event = new ArticleEvents.VideoPlayEventEmpty();
            event.mView = "Detail";
            if (article != null) {
                event.mergeArticleParamsToViewWithPrefix(article.toStatItem(), true);
            }
            return event;
        }
        ArticleEvents.VideoOverEventEmpty event = new ArticleEvents.VideoOverEventEmpty();
        event.mSource = "Detail";
        if (article != null) {
            event.mergeArticleParamsToViewWithPrefix(article.toStatItem(), false);
        }
        return event;
    }

    @Override
    public void onCommentAdded(CommentItem comment) {
        // A new comment adds one to the count, which rebinds the page while attached.
        onCommentCountChanged(1);
    }

    @Override
    public void onListRefresh() {
        // Rebinds only while attached, since the refresh reads the activity and resources.
        if (isAdded()) {
            refreshArticle();
        }
    }
}
