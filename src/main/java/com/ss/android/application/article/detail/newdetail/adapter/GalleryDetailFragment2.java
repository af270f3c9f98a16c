/*
 * Shows an article's image gallery as a horizontal pager and appends related galleries as the
 * reader nears the end. A PageSnapHelper on the RecyclerView calls showPage on each page change.
 * showPage uses switchItem to move read timing and title/tool bar binding between GalleryPage
 * objects, then runs bindPostAd and preloadNext and rewrites the index and description caption.
 * Each GalleryPage holds one gallery's article, detail data, items, stat params and read time;
 * defaultPage is filled in onCreate, and currentPage() falls back to it. getArticle,
 * getGalleryData and getDetailData are overridden to read from the current page, so inherited code
 * sees whichever gallery is on screen. reportStay walks every page in the adapter to send stay and
 * read-percentage events.
 */
package com.ss.android.application.article.detail.newdetail.adapter;

import rx.android.schedulers.AndroidSchedulers;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.ss.android.application.app.image.ImageUrls;
import com.ss.android.application.article.ad.inhouse.VideoAd;
import com.ss.android.application.article.ad.view.DetailAdView;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.application.article.comment.CommentItem;
import com.ss.android.application.article.detail.ArticleDetailData;
import com.ss.android.application.article.detail.ArticleDetailExtras;
import com.ss.android.application.article.detail.ArticleRelated;
import com.ss.android.application.article.detail.DetailGalleryItem;
import com.ss.android.application.article.detail.DetailPageCallback;
import com.ss.android.application.article.detail.DetailTitlebarView;
import com.ss.android.application.article.detail.DetailToolbarView;
import com.ss.android.application.article.detail.RelatedItem;
import com.ss.android.application.article.detail.StatisticsSource;
import com.ss.android.application.article.detail.newdetail.AbsDetailFragment;
import com.ss.android.application.article.detail.newdetail.DetailViews;
import com.ss.android.application.article.detail.newdetail.DraggableGalleryContainer;
import com.ss.android.application.article.detail.newdetail.ScrollParentMovementMethod;
import com.ss.android.application.article.detail.newdetail.comment.CommentSectionFragment;
import com.ss.android.application.article.detail.newdetail.commentdetail.CommentDetailPanel;
import com.ss.android.application.article.detail.newdetail.livevideo.LiveVideoCommentFragment;
import com.ss.android.application.article.detail.view.PageSnapHelper;
import com.ss.android.application.app.core.ArticleDbHelper;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.application.article.subscribe.SubscribeManager;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.page.slideback.AbsSlideBackActivity;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.params.EventParams2;
import com.ss.android.uilib.base.SSImageView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class GalleryDetailFragment2 extends AbsDetailFragment implements ArticleEventReporter,
        SubscribeManager.SubscribeChangeListener,
        CommentSectionFragment.CommentSectionListener, StatisticsSource {

    /**
     * Forwards title bar clicks to the host activity, but only while the fragment is added and the
     * activity implements ClickCallback; onBackClick returns handleBack's result.
     */
    private final DetailTitlebarView.ClickCallback titleBarCallback = new DetailTitlebarView.ClickCallback() {
        public boolean handleBack() {
            // Delegates only while the fragment is attached and the activity implements
            // ClickCallback; otherwise back is not handled.
            if (isAdded() && (getActivity() instanceof DetailTitlebarView.ClickCallback)) {
                return ((DetailTitlebarView.ClickCallback) getActivity()).onBackClick();
            }
            return false;
        }

        @Override
        public boolean onBackClick() {
            return handleBack();
        }

        @Override
        public void onTitleClick() {
            if (isAdded() && (getActivity() instanceof DetailTitlebarView.ClickCallback)) {
                ((DetailTitlebarView.ClickCallback) getActivity()).onTitleClick();
            }
        }
    };

    /**
     * State for one gallery in the pager: the fragment's own article (defaultPage) or a related
     * article loaded by loadRelatedPage. The fields above the data group track reading, loading
     * and ad state, and the data group holds what the adapter displays.
     */
    public static class GalleryPage {
        //page
        int maxPageIndex;
        EventParams statParams;
        /**
         * Set once, before loading starts, so preloadNext starts at most one related-load chain
         * per page and never retries it.
         */
        boolean relatedLoaded;
        /**
         * Set by bindPostAd when it hands this page's ad to the adapter, so the ad is added at
         * most once per page.
         */
        boolean adLoaded;
        DetailAdView adView;
        /**
         * jsonExtra is merged by buildPendingEvent and logExtra by buildBaseParams or reportPage.
         * For defaultPage they come from detailSource and pageFrom; for related pages, from the
         * loaded JSON and the article's mLogExtra.
         */
        String jsonExtra;
        String logExtra;
        //data
        Article article;
        ArticleDetailExtras detail;
        ArticleDetailData detailData;
        List<DetailGalleryItem> items;

        // number of items of this page that are images
        int getImageCount() {
            int count = 0;
            if (items != null) {
                for (DetailGalleryItem item : items) {
                    if (item.isImageType()) {
                        count++;
                    }
                }
            }
            return count;
        }

        public void reportEvent(BaseEvent baseEvent) {
            EventReporter.report(BaseApplication.getInstance(), baseEvent);
        }

        /**
         * While true, the first showPage that switches onto this page reports an enter event and
         * clears the flag. onCreate clears it for defaultPage, whose enter event comes from
         * setMenuVisibility instead.
         */
        boolean pendingShowEvent = true;

        public ObservableEvent buildPendingEvent() {
            ArticleEvents.VideoOverEventEmpty event = new ArticleEvents.VideoOverEventEmpty();
            event.combineJsonObject(jsonExtra);
            return event;
        }

        /**
         * With toReport true, builds a play event whose view is "detail_top" when the
         * "action_position" stat param equals that, else "Detail". With toReport false, builds an
         * over event sourced "Detail". Both merge the article base params including logExtra. The
         * true branch reads statParams, so that field must be set first.
         */
        public ObservableEvent buildParams(boolean toReport) {
            if (toReport) {
                ArticleEvents.VideoPlayEventEmpty event = new ArticleEvents.VideoPlayEventEmpty();
                final String position = statParams.getTypedParam(String.class, "action_position", 2);

                if (position != null && position.equals("detail_top")) {
                    event.mView = "detail_top";
                } else {
                    event.mView = "Detail";
                }
                event.mergeArticleParamsToViewWithPrefix(buildBaseParams(true), true);
                return event;
            } else {
                ArticleEvents.VideoOverEventEmpty event = new ArticleEvents.VideoOverEventEmpty();
                event.mSource = "Detail";
                event.mergeArticleParamsToViewWithPrefix(buildBaseParams(true), false);
                return event;
            }
        }

        /**
         * Starts from the article's stat item when there is an article, and adds the logExtra JSON
         * only when reportJson is true.
         */
        protected ObservableEvent buildBaseParams(boolean reportJson) {
            ArticleEvents.ArticleAggrEvent event = new ArticleEvents.ArticleAggrEvent();
            if (article != null) {
                event.combineEvent(article.toStatItem());
            }
            if(reportJson) {
                event.combineJsonObject(logExtra);
            }
            return event;
        }

        /**
         * Merges three parts into the event and sends it: the pending event (jsonExtra), the
         * toReport=true params (which already carry logExtra) and base params without logExtra.
         * reportJson then adds logExtra once more at the top level.
         */
        public void reportPage(BaseEvent event, boolean reportJson) {
            ObservableEvent eventObj = buildPendingEvent();
            ObservableEvent paramObj = buildParams(true);
            ObservableEvent baseObj = buildBaseParams(false);
            event.combineEvent(eventObj, paramObj, baseObj);
            if(reportJson) {
                event.combineJsonObject(logExtra);
            }
            EventReporter.report(BaseApplication.getInstance(), event);
        }

        long readElapsed;
        private long readStartTime;

        /**
         * readStartTime of 0 means the clock is stopped. Calling startReading again while running
         * restarts the clock, so the span already running is not counted.
         */
        void startReading() {
            readStartTime = System.currentTimeMillis();
        }

        /**
         * Adds the running span to readElapsed and clears the start, so a second stop in a row
         * adds nothing.
         */
        void stopReading() {
            if (readStartTime != 0) {
                readElapsed += System.currentTimeMillis() - readStartTime;
                readStartTime = 0;
            }
        }

        /**
         * Example: 10 images and maxPageIndex 3 give min(4, 10) * 100 / 10 = 40. The min caps the
         * result at 100, and a page with no images returns 0 instead of dividing by zero.
         */
        Integer getReadPercent() {
            int count = getImageCount();
            if (count == 0) {
                return 0;
            }
            return (Math.min(maxPageIndex + 1, count)) * 100 / count;
        }

        Integer getTotalPages() {
            return getImageCount();
        }

        Integer getReadPages() {
            int count = getImageCount();
            return Math.min(maxPageIndex + 1, count);
        }
    }

    /**
     * currentPosition is the adapter position across all appended pages, not the index inside one
     * gallery; pagerAdapter maps it to a page and a local index.
     */
    private DetailViews viewHolder;
    private MultiGroupAdapter pagerAdapter;
    private int currentPosition;
    private int maxWidth;
    private int height;
    private int totalWidth;
    private int adWidth;

    /**
     * Example: a 1080 px screen with 60 px padding gives an expected width of 340. The expected
     * width is raised to initWidth if smaller and capped at item_image_max_width. Height keeps the
     * initHeight:initWidth ratio. totalWidth and adWidth are the screen width minus the ad
     * padding.
     */
    protected void setupImageSizes() {
        final Resources res = getResources();
        final int maxWidth = res.getDimensionPixelSize(R.dimen.item_image_max_width);
        final int initHeight = res.getDimensionPixelSize(R.dimen.item_image_height);
        final int initWidth = res.getDimensionPixelSize(R.dimen.item_image_width);
        final int screenWidth = res.getDisplayMetrics().widthPixels;
        final int totalPadding = res.getDimensionPixelOffset(R.dimen.item_image_total_padding);
        final int adTotalPadding = res.getDimensionPixelOffset(R.dimen.item_ad_total_padding);
        int expectWidth = (screenWidth - totalPadding) / 3;
        if (expectWidth < initWidth) {
            expectWidth = initWidth;
        }
        this.maxWidth = expectWidth <= maxWidth ? expectWidth : maxWidth;
        this.height = this.maxWidth * initHeight / initWidth;
        this.totalWidth = screenWidth - adTotalPadding;
        this.adWidth = this.totalWidth;
    }

    @SuppressLint("SetJavaScriptEnabled")
    protected void setupViews(View view) {
        // Builds the DetailViews holder. The recycler view, adapter and caption are wired here,
        // and the holder is published to the field only at the end.
        final DetailViews viewHolder = new DetailViews();

        viewHolder.titleBar = (DetailTitlebarView) view.findViewById(R.id.title_bar);
        viewHolder.titleBar.setStyle(1);
        viewHolder.titleBar.setClickCallback(titleBarCallback);

        viewHolder.toolbar = (DetailToolbarView) view.findViewById(R.id.tool_bar);
        viewHolder.toolbar.setStyle(1);
        viewHolder.toolbar.setClickCallback((DetailToolbarView.ClickCallback) getActivity());

        viewHolder.recyclerView = (RecyclerView) view.findViewById(R.id.recycler_pager);
        // onPageChanged shows every new page. onPageSettled calls showPage again only when the
        // settled position differs from getCurrentPage(), so a settle on the same page does not
        // repeat showPage's work.
        new PageSnapHelper() {

            @Override
            protected void onPageChanged(int prePosition, int currentPosition) {
                showPage(currentPosition);
            }

            @Override
            protected void onPageSettled(int prePosition, int currentPosition) {
                if (currentPosition != getCurrentPage()) {
                    showPage(currentPosition);
                }
            }

            @Override
            protected void onScrollStateUpdated(RecyclerView recyclerView, int oldState, int newState) {
                // When scrolling stops, the next-gallery tip is offered unless it is already
                // showing. Any other scroll state hides it at once, so the tip never moves with
                // the pager.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (GalleryDetailFragment2.this.viewHolder.tipContainer.getVisibility() != View.VISIBLE) {
                        showNextGalleryTip();
                    }
                } else {
                    GalleryDetailFragment2.this.viewHolder.tipContainer.setVisibility(View.GONE);
                }
            }
        }.attachToRecyclerView(viewHolder.recyclerView);

        // defaultPage is added first, so it occupies the positions starting at 0. Related pages
        // are appended after it by loadArticleRelated.
        pagerAdapter = new MultiGroupAdapter(getActivity(), toggleClickListener);
        pagerAdapter.addPage(defaultPage);
        viewHolder.recyclerView.setAdapter(pagerAdapter);
        viewHolder.recyclerView.setLayoutManager(new LinearLayoutManager(this.getContext(),
                LinearLayoutManager.HORIZONTAL, false));

        viewHolder.titleView = (TextView) view.findViewById(R.id.description_txt);
        viewHolder.titleView.setMovementMethod(ScrollParentMovementMethod.getInstance());

        view.setTag(viewHolder);

        viewHolder.tipContainer = view.findViewById(R.id.next_gallery_tip);
        viewHolder.actionImage = (SSImageView) view.findViewById(R.id.next_gallery_thumbnail);

        // These entries go into parentParams, which is the parent of defaultPage's statParams and
        // the params used for the enter event's V3 form.
        parentParams.putObject("position", "detail");
        parentParams.putObject("click_by", "detail_page_comment_list");

        this.viewHolder = viewHolder;
    }

    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Sizes are computed before the views are set up. The page callback then hides the detail
        // and menu areas, since this layout draws its own bars.
        rootView = inflater.inflate(R.layout.gallery_detail_fragment2, container, false);
        setupImageSizes();
        setupViews(rootView);
        getPageCallback().setDetailVisible(false, true);
        getPageCallback().setMenuVisible(false);
        // the gallery's own toolbar stands in for the page's, which setLoading(true) hides
        getPageCallback().setLoading(true);

        // This local shadows the rootView field. The drag container is wired only when the inner
        // root is a DraggableGalleryContainer and the activity is a DragListener. Each callback
        // checks isAdded before casting getActivity().
        View rootView = this.rootView.findViewById(R.id.root_view);
        if (rootView != null && rootView instanceof DraggableGalleryContainer
                && DraggableGalleryContainer.DragListener.class.isInstance(getActivity())) {
            DraggableGalleryContainer dragContainer = (DraggableGalleryContainer) rootView;
            dragContainer.setContentViewId(R.id.recycler_pager);
            dragContainer.setBgViewId(R.id.bg_view);
            dragContainer.setOnDragListener(new DraggableGalleryContainer.DragListener() {
                @Override
                public void onAlphaChanged(float param) {
                    if (isAdded()) {
                        ((DraggableGalleryContainer.DragListener) getActivity()).onAlphaChanged(param);
                    }
                }

                @Override
                public void onReachTop() {
                    if (isAdded()) {
                        ((DraggableGalleryContainer.DragListener) getActivity()).onReachTop();
                    }
                }

                @Override
                public void onReachBottom() {
                    if (isAdded()) {
                        ((DraggableGalleryContainer.DragListener) getActivity()).onReachBottom();
                    }
                }
            });
        }
        return this.rootView;
    }

    /**
     * The comment section fragment gets the first chance at the result. super is called when that
     * fragment is absent or its handler returns false.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag("comment_section_fragment");
        if (!(fragment instanceof CommentSectionFragment)
                || !CommentSectionFragment.CommentSectionResultHandler.handleActivityResult(requestCode, resultCode, data,
                (CommentSectionFragment) fragment)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * On becoming visible: refresh the header, start defaultPage's read clock and show position 0.
     * The enter event is reported only if the article's mReadTimestamp lies within the last 60000
     * ms. Finally the article's item info is copied into its page's stat params.
     * defaultPage.article must be non-null here.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            refreshHeader();
            defaultPage.startReading();
            showPage(0);
            if(System.currentTimeMillis() - defaultPage.article.mReadTimestamp < 60000L){
                reportEnterEvent();
            }
            reportPage(defaultPage.article);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fills the first gallery page from the base-class article, detail extras and source
        // strings once the base initialisation has run.
        super.onCreate(savedInstanceState);
        // The base class's gallery data must be non-null here, since its galleryItems are read on
        // the next line.
        defaultPage.article = super.getArticle();
        defaultPage.detail = super.getGalleryData();
        defaultPage.items = defaultPage.detail.galleryItems;
        defaultPage.jsonExtra = this.detailSource;
        defaultPage.logExtra = this.pageFrom;
        defaultPage.pendingShowEvent = false;
        defaultPage.statParams = new EventParams(parentParams, GalleryDetailFragment2.class);
    }

    public void onStatus(boolean foreground, int centerX) {

    }

    protected void onShare() {

    }

    protected void onFavorite() {

    }


    public void onPageStart() {

    }

    public void onPageStop() {

    }

    public void onPageRefresh() {

    }

    /**
     * Does nothing before setupViews has run. Missing or empty gallery data calls onResumeView and
     * a deleted article calls onPauseView, and both skip binding. All data comes from the current
     * page through the overridden getters.
     */
    protected void refreshHeader() {
        if (viewHolder != null) {
            DetailPageCallback pageCallback = getPageCallback();
            Article article = getArticle();
            ArticleDetailExtras detail = getGalleryData();
            if (article == null || detail == null || detail.galleryItems == null || detail.galleryItems.isEmpty()) {
                pageCallback.onResumeView();
                return;
            }

            if (article.mDeleted) {
                pageCallback.onPauseView();
                return;
            }
            viewHolder.titleBar.bindArticle(article);
            viewHolder.toolbar.bindArticle(article);
            syncCurrentState();
        }
    }

    public void onCommentPublished() {

    }

    public void onFontChanged() {

    }

    /**
     * Writing opens the comment section with the input focused. Viewing goes through openComments,
     * which also reports the click.
     */
    @Override
    public void onWriteCommentClick(String commentPosition) {
        showCommentSection(true);
    }

    @Override
    public void onViewCommentClick(String commentPosition) {
        openComments();
    }

    public void onDetachPage() {

    }

    /**
     * detailData is stored on defaultPage before super runs, so while defaultPage is current,
     * getDetailData returns the new data during that call.
     */
    @Override
    protected void onDetailLoaded(ArticleDetailData detailData, boolean succ) {
        defaultPage.detailData = detailData;
        super.onDetailLoaded(detailData, succ);
        DetailPageCallback pageCallback = getPageCallback();
        if (viewHolder == null) {
            return;
        }
        // Clearing the related items leaves loadArticleRelated nothing to load for this page, as
        // long as this is defaultPage's data object.
        if (getArticle().mDeleted) {
            detailData.relatedItems.clear();
            pageCallback.onPauseView();
            return;
        }
        pageCallback.setShareEnabled(true);

        // Detail data now exists, so the post-gallery ad can be checked for the current position.
        bindPostAd();
    }

    public boolean shouldShowHeader() {
        return false;
    }

    protected void onRelatedLoaded(List<RelatedItem> relatedItems) {
    }

    /**
     * The current page's clock is stopped first so its open span is counted; switchItem has
     * already stopped the other pages. Pages never read are skipped. Stay time is sent in seconds,
     * for example 12500 ms becomes 12.5, followed by a read-percentage event for the same page.
     */
    protected void reportStay() {
        currentPage().stopReading();
        for (GalleryPage galleryPage :
                pagerAdapter.pages) {
            if (galleryPage.readElapsed > 0) {
                long readElapsed = galleryPage.readElapsed;
                ArticleEvents.ArticleDetailStayV3 event = new ArticleEvents.ArticleDetailStayV3();
                event.mStayTime = readElapsed / 1000.0;
                galleryPage.reportPage(event, true);
                galleryPage.reportEvent(event.toV3Event(galleryPage.statParams));

                StatEventLabels.ReadPctEvent readPctEvent = new StatEventLabels.ReadPctEvent();
                readPctEvent.mPct = galleryPage.getReadPercent();
                readPctEvent.mPageCount = galleryPage.getTotalPages();
                readPctEvent.mReadCount = galleryPage.getReadPages();
                readPctEvent.combineMapV3(EventParams2.fillReadPercentParams(galleryPage.statParams, null));
                galleryPage.reportEvent(readPctEvent);
            }
        }
    }

    public boolean isSwipeEnabled() {
        return false;
    }

    /**
     * Reported against the current page, with the V3 form built from the fragment's parentParams
     * rather than the page's own statParams.
     */
    protected void reportEnterEvent() {
        GalleryPage page = currentPage();
        ArticleEvents.ArticleDetailEnterV3 event = new ArticleEvents.ArticleDetailEnterV3();
        event.mPosition = "detail";
        page.reportPage(event, true);
        page.reportEvent(event.toV3(parentParams));
    }

    /**
     * newCount is added as a delta, not assigned; onCommentAdded passes 1.
     */
    @Override
    public void onCommentCountChanged(int newCount) {
        if (getArticle() != null) {
            getArticle().mCommentCount += newCount;
            if (isAdded()) {
                refreshHeader();
            }
        }
    }

    /**
     * The detail panel is placed in the comment section fragment's own child manager, so nothing
     * is shown while that section is not open.
     */
    @Override
    public void onShowCommentDetail(CommentItem commentItem, ArrayList<CommentItem> hotComments,
                                    boolean isPopupDetail) {
        final Fragment fragment = getChildFragmentManager().findFragmentByTag("comment_section_fragment");
        if (fragment != null) {
            CommentDetailPanel.showCommentDetail(commentItem, hotComments, getArticle(), this, pageFrom,
                    isPopupDetail, fragment.getChildFragmentManager(), R.id.comment_detail_container);
        }
    }

    /**
     * The comment count goes into the event only when it is 0 or more. The input is focused only
     * when the article has no comments and comments are not banned. getArticle() must be non-null
     * for the last line.
     */
    public void openComments() {
        ArticleEvents.ArticleCommentIconClick event = new ArticleEvents.ArticleCommentIconClick();
        if (getArticle() != null && getArticle().mCommentCount >= 0) {
            event.mArticleCommentCount = getArticle().mCommentCount;
        }
        GalleryPage page = currentPage();
        page.reportPage(event, true);
        page.reportEvent(event.toV3(page.statParams));
        showCommentSection(getArticle().mCommentCount == 0 && !getArticle().mBanComment);
    }

    /**
     * Only a LiveVideoCommentFragment under the tag consumes the press. Any other fragment under
     * that tag, or none, falls through to super.
     */
    @Override
    public boolean handleBackPressed() {
        // The comment fragment handles the back press first and consumes it.
        {
            FragmentManager fragmentManager = getChildFragmentManager();
            Fragment commentFragment = fragmentManager.findFragmentByTag("comment_section_fragment");
            if (commentFragment instanceof LiveVideoCommentFragment) {
                ((LiveVideoCommentFragment) commentFragment).handleBackPress();
                return true;
            }
        }
        return super.handleBackPressed();
    }

    /**
     * Adds the section only if none is present. When one already exists, focusCommentInput is
     * ignored. commitAllowingStateLoss lets the add go through after state has been saved.
     */
    private void showCommentSection(boolean focusCommentInput) {
        FragmentManager fragmentManager = getChildFragmentManager();
        Fragment commentFragment = fragmentManager.findFragmentByTag("comment_section_fragment");

        if (commentFragment == null) {
            commentFragment = LiveVideoCommentFragment.newInstance(getArticle(), focusCommentInput,
                    this.pageFrom);
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.card_slide_in_from_bottom, R.anim.card_slide_out_to_bottom)
                    .add(R.id.comment_fragment_container, commentFragment, "comment_section_fragment")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Each tap flips commentToggled and hides or shows the caption and both bars. showPage reads
     * the flag so the choice carries over to later image pages.
     */
    private final View.OnClickListener toggleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (viewHolder != null) {
                if (!commentToggled) {
                    setChromeVisible(false);
                    commentToggled = true;
                } else {
                    setChromeVisible(true);
                    commentToggled = false;
                }
            }
        }
    };

    private boolean commentToggled;

    private void setChromeVisible(boolean b) {
        if (viewHolder != null) {
            ViewUtils.setVisibility(viewHolder.titleView, b ? View.VISIBLE : View.GONE);
            ViewUtils.setVisibility(viewHolder.titleBar, b ? View.VISIBLE : View.GONE);
            ViewUtils.setVisibility(viewHolder.toolbar, b ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns early until the views, adapter and gallery items exist. currentPosition is updated
     * before switchItem, so currentPage() inside it and below already points at the new position's
     * page.
     */
    private void showPage(int position) {
        if (viewHolder == null || viewHolder.recyclerView == null || pagerAdapter == null
                || getGalleryData() == null || getGalleryData().galleryItems == null) {
            return;
        }

        int sourcePostion = currentPosition;
        currentPosition = position;
        if (switchItem(sourcePostion, position)) {
            GalleryPage galleryPage = currentPage();
            if (galleryPage.pendingShowEvent) {
                galleryPage.pendingShowEvent = false;
                reportEnterEvent();
            }
        }

        // Slide-back is allowed only on the very first item, so swiping right inside the pager is
        // not taken as a back gesture.
        if (getActivity() instanceof AbsSlideBackActivity) {
            ((AbsSlideBackActivity) getActivity())
                    .setSlideable(position == 0);
        }

        bindPostAd();
        preloadNext();
        DetailGalleryItem item = pagerAdapter.getItemAt(position);
        if (item.isAdType()) {
            // ad
            setChromeVisible(true);
            setTitleBarShown(false);
            ViewUtils.setVisibility(viewHolder.titleView, View.GONE);
            pagerAdapter.sendAdInfo(item);
        } else {
            viewHolder.titleBar.reset();
            viewHolder.titleBar.setTitle(getArticle().mTitle);
            setTitleBarShown(true);
            if (this.commentToggled) {
                ViewUtils.setVisibility(viewHolder.titleView, View.GONE);
                setChromeVisible(false);
            } else {
                ViewUtils.setVisibility(viewHolder.titleView, View.VISIBLE);
                setChromeVisible(true);
            }
            // total counts only image items of the current gallery, so ads are excluded. The
            // adapter maps the global position to the index within that gallery.
            final int total = currentPage().getImageCount();
            final int inPageIndex = pagerAdapter.getLocalIndex(position);
            // Example: local index 2 in a 12-image gallery gives "3/12". Only those characters get
            // the 16sp size, and two spaces separate them from the description.
            String indexText = String.valueOf(inPageIndex + 1) + "/" + String.valueOf(total);
            int labelLength = indexText.length();
            int fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                    getResources().getDisplayMetrics());
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(indexText);
            builder.setSpan(new AbsoluteSizeSpan(fontSize, false), 0, labelLength, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("  ").append(item.description);
            // Resets the caption's scroll so a long description from the previous item does not
            // stay scrolled.
            viewHolder.titleView.setScrollY(0);
            viewHolder.titleView.setText(builder, TextView.BufferType.SPANNABLE);
            currentPage().maxPageIndex = Math.max(currentPage().maxPageIndex, inPageIndex);
        }
    }

    /**
     * The tip is shown only when the next position belongs to a different, non-empty page, which
     * means on a gallery's last item. It loads the next gallery's first image and slides in from
     * the root view's right edge.
     */
    private void showNextGalleryTip() {
        GalleryPage currentPage = pagerAdapter.getPageAt(currentPosition);
        GalleryPage nextPage = pagerAdapter.getPageAt(currentPosition + 1);
        if (currentPage == nextPage || nextPage == null || nextPage.items == null
                || nextPage.items.isEmpty()) {
            viewHolder.tipContainer.animate().cancel();
            viewHolder.tipContainer.setVisibility(View.GONE);
        } else {
            DetailGalleryItem item = nextPage.items.get(0);
            ImageLoader.loadImage(getContext(), ImageUrls.fromImageInfo(item.image),
                    viewHolder.actionImage);
            viewHolder.tipContainer.setVisibility(View.VISIBLE);
            viewHolder.tipContainer.setTranslationX(rootView.getWidth());
            viewHolder.tipContainer.animate().translationX(0).start();
        }
    }

    /**
     * Returns true only when the move crosses into a different GalleryPage. The read clock then
     * moves to the new page and both bars are rebound to its article. Moves within one gallery
     * change nothing here.
     */
    private boolean switchItem(int sourcePostion, int currentPostion) {
        if (sourcePostion == currentPostion) {
            return false;
        }
        GalleryPage sourcePage = pagerAdapter.getPageAt(sourcePostion);
        GalleryPage currentPage = pagerAdapter.getPageAt(currentPostion);
        if (sourcePage == currentPage) {
            return false;
        }
        sourcePage.stopReading();
        currentPage.startReading();
        viewHolder.titleBar.bindArticle(currentPage.article);
        viewHolder.toolbar.bindArticle(currentPage.article);

        return true;
    }

    /**
     * Starts loading once 8 or fewer items remain from the current position; for example, 20 items
     * at position 12 leaves 8 and triggers it. The current page's related list is used, so each
     * appended page can later start its own chain.
     */
    private void preloadNext() {
        GalleryPage page = currentPage();
        if (!page.relatedLoaded && pagerAdapter.getItemCount() - currentPosition <= 8) {
            page.relatedLoaded = true;
            loadArticleRelated(page, 0);
        }
    }

    // loads the related gallery at startIndex, falling back to the next one on failure
    private void loadArticleRelated(final GalleryPage lastPage, final int startIndex) {
        // Stops when there is no detail data or every related item has been tried. relatedLoaded
        // stays true, so there is no later retry.
        if (lastPage.detailData == null || startIndex >= lastPage.detailData.relatedItems.size()) {
            return;
        }
        final RelatedItem relatedItem = lastPage.detailData.relatedItems.get(startIndex);
        // The page is built on the io scheduler and delivered on the main thread to be appended.
        // onError moves to the next related item, so failing items are skipped in order.
        loadRelatedPage(relatedItem, lastPage).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onNext(Object page) {
                onPageLoaded((GalleryPage) page);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                loadArticleRelated(lastPage, startIndex + 1);
            }

            public void onPageLoaded(GalleryPage page) {
                pagerAdapter.addPage(page);
            }
        });
    }

    /*package*/ Observable<GalleryPage> loadRelatedPage(
            final RelatedItem relatedItem, final GalleryPage galleryPage) {
        Observable<GalleryPage> result = galleryPage.buildParams(false).getObservable().map(new rx.functions.Func1() {
            @Override
            public Object call(Object jsonObj) {
                return loadPage((JSONObject) jsonObj);
            }

            public GalleryPage loadPage(JSONObject jsonObj) {
                ArticleRelated article = relatedItem.article;
                GalleryPage result = new GalleryPage();
                result.article = article;
                result.detail = loadArticleDetail(article, false);
                if (result.detail == null || result.detail.galleryItems == null ||
                        result.detail.galleryItems.isEmpty()) {
                    throw new RuntimeException();
                }
                // Detail data is requested with "apn" as the source when isApn is set; otherwise
                // the fragment's own detail source is used.
                String enterFrom = isApn ? "apn" : GalleryDetailFragment2.this.detailSource;
                result.detailData = loadDetailData(article.getItemKey(), article, enterFrom);
                if (result.detailData == null) {
                    throw new RuntimeException();
                }
                result.items = result.detail.galleryItems;
                result.jsonExtra = jsonObj.toString();
                result.logExtra = article.mLogExtra;
                // The new page's stat params are a child of the source page's params, with the
                // related article's item info, "click_related" as enter_from, and the source
                // article's group and item ids.
                result.statParams = new EventParams(galleryPage.statParams, GalleryDetailFragment2.class);
                EventParams2.setItemInfo(result.statParams, result.article);
                result.statParams.putObject("enter_from", "click_related");
                result.statParams.putObject("related_group_id", galleryPage.article.mGroupId);
                result.statParams.putObject("related_item_id", galleryPage.article.mItemId);
                return result;
            }
        });
        result = result.subscribeOn(rx.schedulers.Schedulers.io());
        return result;
    }

    /*package*/ ArticleDetailExtras loadArticleDetail(SpipeItem item, boolean adPosition) {
        if (item == null || item.mGroupId < 0) {
            return null;
        }
        ArticleDetailExtras result = null;
        try {
            result = ArticleQueryThread.fetchArticleDetail(ArticleDbHelper.getInstance(appContext),
                    item.mGroupId, item.mItemId, item.mAggrType, adPosition, null, item.mFromPush);
        } catch (Throwable error) {
            Logger.d(TAG, "get article detail exception: " + error);
        }
        return result;
    }

    /**
     * Falls back to defaultPage before the adapter exists or when no page maps to currentPosition,
     * so callers always get a page.
     */
    private GalleryPage currentPage() {
        if (pagerAdapter == null) {
            return defaultPage;
        }
        GalleryPage currentPage = pagerAdapter.getPageAt(currentPosition);
        return currentPage != null ? currentPage : defaultPage;
    }

    /**
     * Each getter prefers the current page's value and falls back to the base class, so inherited
     * code follows the gallery on screen.
     */
    @Override
    public Article getArticle() {
        GalleryPage page = currentPage();
        return page != null && page.article != null ? page.article : super.getArticle();
    }

    @Override
    public ArticleDetailExtras getGalleryData() {
        GalleryPage page = currentPage();
        return page != null && page.detail != null ? page.detail : super.getGalleryData();
    }

    @Override
    public ArticleDetailData getDetailData() {
        GalleryPage page = currentPage();
        return page != null && page.detailData != null ? page.detailData : super.getDetailData();
    }

    GalleryPage defaultPage = new GalleryPage();

    // binds the post-gallery ad once the reading position passes the ad's preload percentage
    private void bindPostAd() {
        // Binds at most once per page, and only when the page has ad info. A negative
        // playedPercentToPreload disables it. Example: 20 adapter items and 50 percent bind at
        // position 10, since 10 * 100 >= 20 * 50. The count is over all appended pages, not just
        // this gallery.
        GalleryPage currentPage = currentPage();

        if (currentPage.adLoaded || currentPage.detailData == null || currentPage.detailData.adInfo == null) {
            return;
        }
        VideoAd videoAd = currentPage.detailData.adInfo;
        int preloadAdPercent = videoAd.playedPercentToPreload;
        if (preloadAdPercent >= 0 &&
                currentPosition * 100 >= pagerAdapter.getItemCount() * preloadAdPercent) {
            Logger.i(TAG, "preloadAdPercent-->" + preloadAdPercent + ", mCurrPos * 100-->" + currentPosition * 100 + ", totalCount * percent-->" + pagerAdapter.getItemCount() * preloadAdPercent);
            currentPage.adLoaded = true;
            Logger.i(TAG, "tryBindPostGalleryAd");
            pagerAdapter.addAdToPage(currentPage, videoAd, this);
        }

    }

    /**
     * Hides the title bar's content and action buttons and shows or hides the tool bar. Each view
     * is null-checked.
     */
    private void setTitleBarShown(boolean shown) {
        if (viewHolder != null) {
            if (viewHolder.titleBar != null) {
                viewHolder.titleBar.setContentVisible(shown, false);
                viewHolder.titleBar.setActionButtonsVisible(shown);
            }
            if (viewHolder.toolbar != null) {
                viewHolder.toolbar.setVisibility(shown ? View.VISIBLE : View.GONE);
            }
        }

    }

    /**
     * Passes the current article's toolbar style to the page callback's removePage; getArticle()
     * must be non-null.
     */
    private void syncCurrentState() {
        final DetailPageCallback pageCallback = getPageCallback();
        if (pageCallback != null) {
            pageCallback.removePage(getArticle().getToolbarStyle());
        }
    }

    /**
     * Re-reads the subscription state from SubscribeManager for the current page's detail data;
     * the id argument is not compared.
     */
    @Override
    public void onSubscribeChanged(long id, boolean subscribed) {
        if (viewHolder != null) {
            ArticleDetailData data = GalleryDetailFragment2.this.getDetailData();
            if (data != null && data.subscribeInfo != null) {
                data.isSubscribed =
                        SubscribeManager.getInstance().isSubscribed(data.subscribeInfo.getSourceId());
            }
        }
    }

    /**
     * Both statistic hooks delegate to the current page, so events follow the gallery on screen.
     */
    @Override
    public ObservableEvent getSourceParam() {
        return currentPage().buildPendingEvent();
    }

    @Override
    public ObservableEvent getStatisticEvent(boolean toReport) {
        return currentPage().buildParams(toReport);
    }

    protected ObservableEvent buildStatParams(boolean toReport) {
        return null;
    }

    /**
     * Reports against the gallery holding the given article, or the current page when no article
     * is given. attachmentParams are merged before the page's own params.
     */
    @Override
    public void reportArticleEvent(BaseEvent event, Article article, Map<String, Object> attachmentParams) {
        GalleryPage page = article != null ? pagerAdapter.getPageByArticle(article) : currentPage();
        if (attachmentParams != null) {
            event.combineMap(attachmentParams);
        }
        page.reportPage(event, true);
    }

    protected void appendExtraParams(BaseEvent event, Map<String, Object> attachmentParams, JSONObject params, boolean isAd) {

    }

    /**
     * Favorite and unfavorite each send the legacy event through reportPage. They also send a V3
     * event whose params are a new EventParams built from the page's, with favor_position
     * "bottom_bar".
     */
    protected void reportFavorite(boolean favor) {
        GalleryPage page = currentPage();
        if (favor) {
            ArticleEvents.ArticleFavoriteV2 event = new ArticleEvents.ArticleFavoriteV2();
            event.mViewSection = "Bottom Bar";
            page.reportPage(event, true);
            EventParams params = new EventParams(page.statParams, this.getClass());
            params.putObject("favor_position", "bottom_bar");
            page.reportEvent(event.toV3(params));
        } else {
            ArticleEvents.ArticleUnfavoriteV3 event = new ArticleEvents.
                    ArticleUnfavoriteV3();
            event.mViewSection = "Bottom Bar";
            page.reportPage(event, true);
            EventParams params = new EventParams(page.statParams, this.getClass());
            params.putObject("favor_position", "bottom_bar");
            page.reportEvent(event.toV3(params));
        }
    }

    /**
     * Records the menu section and the share menu type, which the share helper's display mode
     * decides for that position.
     */
    protected void onActionSelected(BaseDetailActionDialog.PagePosition pos) {
        GalleryPage page = currentPage();
        ArticleEvents.ArticleMenuClick event = new ArticleEvents.ArticleMenuClick();
        event.mViewSection = pos.paraName;
        BaseDetailActionDialog.DisplayMode code = getShareHelper().getDisplayMode(pos);
        event.resolveShareMenuType(code);
        page.reportPage(event, true);
    }
    /**
     * The stat params of the article's gallery page get the article's params, as those of a
     * related page get them when it is loaded.
     */
    private void reportPage(Article article) {
        GalleryPage page = pagerAdapter != null ? pagerAdapter.getPageByArticle(article) : null;
        if (page == null) {
            page = defaultPage;
        }
        if (page.statParams != null && article != null) {
            EventParams2.setItemInfo(page.statParams, article);
        }
    }

    @Override
    public void onCommentAdded(CommentItem comment) {
        onCommentCountChanged(1);
    }

    /**
     * Refreshes the header only while attached.
     */
    @Override
    public void onListRefresh() {
        if (isAdded()) {
            refreshHeader();
        }
    }
}
