/*
 * Shows a paged list of feed items inside the native profile screen. loadMore builds a FeedRequest
 * for one fixed category and runs it on an ArticleQueryThread. Results arrive in onResult, which
 * merges them into mItems and updates the paging flags and cursor held in mDataHolder. needRefresh
 * decides whether the next request replaces the list or appends items older than
 * mDataHolder.minCursorValue, and page tags each request so that only the newest answer is
 * applied. Reloads are triggered by onResume when the repin time or night mode changed, and by
 * scrolling near the end of the list. Stay, refresh and enter events are reported through event
 * objects that are built lazily and cached.
 */
package com.ss.android.application.app.nativeprofile;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleListUtils;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.detail.DetailNavigator;
import com.ss.android.application.article.feed.ArticleListFragment;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.FeedHandler;
import com.ss.android.application.article.feed.FeedRequest;
import com.ss.android.application.article.feed.FeedResultListener;
import com.ss.android.application.article.feed.RecyclerViewUtils;
import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.CombinableEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.event.StatEventLabels.CategoryRefreshEvent;
import com.ss.android.framework.statistic.event.StatEventLabels.StreamLoadmoreV1Event;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observer;

public class NativeProfileFeedFragment extends ArticleListFragment implements ArticleListAdapter.CellActionListener, FeedResultListener {
    /**
     * Set in onResume and zeroed by canScrollUp after the stay event is sent. Zero means no stay
     * is being timed, so a second pause without a resume reports nothing.
     */
    private long stayStartMillis;
    private CategoryItem categoryItem;
    /**
     * The cell that showArticleDetail looked up by index; cleared again on every resume.
     */
    public CellRef currentArticle;
    protected String tag;
    /**
     * Static, so it is shared by every instance. It holds the group id of the article last opened
     * from a detail click and is reset to 0 on resume.
     */
    public static long lastGroupId;
    /**
     * Set to 1 by showArticleDetail and back to 0 at the end of onResume, so only the first resume
     * after opening a detail skips the reload check.
     */
    private int detailOpening;
    protected TextView emptyView;
    private String categoryConfigMark;
    protected String categoryParameter;
    /**
     * Last repin time seen by onResume. Starting at -1 makes the first resume reload unless the
     * repin time is also -1.
     */
    protected long lastRefreshTag = -1L;
    private String position;
    /**
     * Incremented before each request and matched against result.groupId in onResult, so answers
     * to older requests are dropped.
     */
    protected int page;
    /**
     * True means the next request replaces mItems from the top; false means it appends older items
     * after the current cursor.
     */
    protected boolean needRefresh = true;
    /**
     * Cleared by the first loadMore that sees an empty list, so only that request is flagged
     * as the first load.
     */
    private boolean firstLoad = true;
    /**
     * Night mode as it was at the last load; onResume reloads when it differs from the current
     * setting.
     */
    private boolean nightModeSnapshot = false;
    protected final FeedHandler feedController = new FeedHandler(this);
    /**
     * Starts at -1, which differs from every RecyclerView scroll state, so the first state change
     * always reaches adjustEditMode.
     */
    private int lastScrollState = -1;

    public RecyclerView getRecyclerView() {
        return this.mRecyclerView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // profileActivity is stored only when the host is a NativeProfileActivity; otherwise it
        // stays null.
        if (context instanceof NativeProfileActivity) {
            this.profileActivity = (NativeProfileActivity)context;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getActivity() != null) {
            Bundle bundle = this.getArguments();
            if (bundle != null) {
                this.position = bundle.getString("position");
                // Missing category arguments default to empty strings, which are then sent as they
                // are in every FeedRequest.
                this.categoryParameter = bundle.getString("category_parameter", "");
                this.categoryConfigMark = bundle.getString("category_config_mark", "");
            }

        }
    }

    @Override
    protected void markRefreshStart(boolean start) {
        super.markRefreshStart(true);
    }

    @Override
    protected void onEmptyChanged(boolean empty) {
        super.onEmptyChanged(empty);
    }

    @Override
    protected void showNotify(int type, String message, int resId, boolean show, long duration, boolean animate, int flags) {
    }

    @Override
    protected int getListType() {
        // The same list type goes into the FeedRequest, the saved feed state and the detail
        // intent's list_type extra.
        return 4;
    }

    @Override
    protected ObservableEvent createStatHelper() {
        FragmentActivity activity = this.getActivity();
        // Under any other host a fresh ObservableEvent is used, so no statistics are shared with
        // the activity.
        return activity instanceof NativeProfileActivity ? ((NativeProfileActivity)activity).getStatisticEvent(false) : new ObservableEvent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Pull-to-refresh is off; the spinner is driven only by the setRefreshing calls in
        // loadMore and by the refresh-stop calls in onResult.
        this.mRefreshLayout.setEnabled(false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.bindEmptyView(view);
        // feedCallback is only set through setCallback, so this does nothing unless a callback was
        // registered before the view was created.
        if (this.feedCallback != null) {
            this.feedCallback.onShow();
        }

    }

    private void bindEmptyView(View view) {
        this.mFeedView = view;
        this.emptyView = (TextView)view.findViewById(R.id.empty_text_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            this.tag = bundle.getString("tag");
            this.detailSource = bundle.getString("detail_source");
        }

        if (StringUtils.isEmpty(this.tag)) {
            // Falls back to "news" when the arguments carry no tag; the value is forwarded as the
            // detail intent's tag extra.
            this.tag = "news";
        }

        this.mLoading = false;
        // Captured here so that onResume can tell whether night mode changed while the list was
        // hidden.
        this.nightModeSnapshot = this.mAppConfig.isNightMode();
        this.setEnterFrom("click_home_page_list", false);
    }

    @Override
    public void onResume() {
        super.onResume();
        long lastRefreshTime = this.appCore.getLastRepinTime();
        // Skips the reload while a request is in flight. It also skips it on the resume that
        // follows opening a detail from here, because showArticleDetail set detailOpening to 1 and it is
        // cleared only below.
        if (!this.mLoading && (lastRefreshTime != this.lastRefreshTag || this.nightModeSnapshot != this.mAppConfig.isNightMode()) && this.detailOpening != 1) {
            // Recording the repin time means later resumes reload only after another change.
            // Refresh type 2 makes getVideoContainer report the load as "Auto", and loadMore runs
            // 50 ms later through the RecyclerView's message queue.
            this.lastRefreshTag = lastRefreshTime;
            this.needRefresh = true;
            this.nightModeSnapshot = this.mAppConfig.isNightMode();
            this.setRefreshType(2);
            this.mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    NativeProfileFeedFragment.this.loadMore();
                }
            }, 50L);
        }

        // Each resume restarts stay timing and clears the detail-opening state set by
        // showArticleDetail.
        this.stayStartMillis = System.currentTimeMillis();
        this.detailOpening = 0;
        this.currentArticle = null;
        lastGroupId = 0L;
        this.removePendingItemsDelayed();
        if (this.feedCallback != null) {
            this.feedCallback.onHide();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Reports the time spent on the list before the fragment is paused.
        this.canScrollUp();
        this.mAdapter.adjustEditMode(1);
        VideoPlayerController2.getInstance().onPause(this.getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Reports the time since stayStartMillis as a StreamStay event in seconds, in both the plain
     * form and the v3 form. For example, 2500 ms becomes 2.5. A negative span, such as one caused
     * by the clock moving back, is clamped to 0.
     */
    private void canScrollUp() {
        if (this.stayStartMillis > 0L) {
            long staytime = System.currentTimeMillis() - this.stayStartMillis;
            if (staytime < 0L) {
                staytime = 0L;
            }

            ArticleEvents.StreamStay event = new ArticleEvents.StreamStay();
            event.combineEvent(this.getSourceEvent(), this.getEventByType(true));
            event.mStayTime = staytime / 1000.0;
            EventReporter.report(this.getContext().getApplicationContext(), event);
            EventReporter.report(this.getContext().getApplicationContext(), event.toV3(this.eventParamHelper));
        }

        this.stayStartMillis = 0L;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.native_posts_fragment;
    }

    @Override
    protected void showArticleDetail(int index, CellRef item, View view, boolean openComments) {
        // Nothing opens when the list is empty, the activity is gone or item is null.
        if (!this.mItems.isEmpty()) {
            final FragmentActivity activity = this.getActivity();
            if (activity != null) {
                if (item == null) {
                    return;
                }

                // The whole list and the clicked index are handed to putFeedState, keyed by list
                // type and category.
                this.mDataHolder.position = index;
                this.mDataHolder.articles = this.mItems;
                this.appCore.putFeedState(this.mDataHolder, this.getListType(), this.getCurrentCategory().category);
                this.detailOpening = 1;
                // The ids placed in the intent come from mItems at index, while the video-or-not
                // choice and the log extras come from item. An index outside the list leaves
                // currentArticle null, and then nothing is opened.
                this.currentArticle = index >= 0 && index < this.mItems.size() ? this.mItems.get(index) : null;
                Article article = this.currentArticle != null ? this.currentArticle.article : null;
                if (article != null) {
                    lastGroupId = article.mGroupId;

                    final Intent openIntent;
                    if (item.article != null && ArticleListUtils.isVideoType(item.article.mDetailType)) {
                        openIntent = DetailNavigator.getInstance().newVideoDetailIntent(activity);
                    } else {
                        openIntent = DetailNavigator.getInstance().newDetailIntent(activity);
                    }

                    openIntent.putExtra("tag", this.tag);
                    openIntent.putExtra("view_comments", openComments);
                    openIntent.putExtra("group_id", article.mGroupId);
                    openIntent.putExtra("item_id", article.mItemId);
                    openIntent.putExtra("aggr_type", article.mAggrType);
                    openIntent.putExtra("detail_type", article.mDetailType);
                    openIntent.putExtra("list_type", this.getListType());
                    openIntent.putExtra("log_extra", item.logExtra);
                    // The detail screen is started only once the source event's observable emits
                    // on the main thread. Each emission adds detail_source and log_pb and then
                    // calls startActivityForResult with request code 110.
                    this.getEventByType(false).getObservable().observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Observer() {
                        @Override
                        public void onNext(Object obj) {
                            this.onDetailSource((JSONObject)obj);
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e1) {
                        }

                        public void onDetailSource(JSONObject jsonObject) {
                            if (jsonObject != null) {
                                openIntent.putExtra("detail_source", jsonObject.toString());
                            }

                            if (item.article != null) {
                                EventParams ep = new EventParams(NativeProfileFeedFragment.this.eventParamHelper, NativeProfileFeedFragment.class);
                                ep.putString("log_pb", item.article.mLogPb);
                                openIntent.putExtras(ep.attachToBundle((Bundle)null));
                            }

                            NativeProfileFeedFragment.this.startActivityForResult(openIntent, 110);
                        }
                    });
                }

            }
        }
    }

    @Override
    protected void loadMore() {
        boolean isConnect = false;
        boolean isFirstLoad = false;
        if (this.mItems.isEmpty()) {
            this.needRefresh = true;
            if (this.firstLoad) {
                isFirstLoad = true;
                this.firstLoad = false;
            }
        }

        // isConnect is set when there is no network, or when appending with no local items left.
        // It is also passed on to the FeedRequest.
        if (!NetworkUtils.isNetworkAvailable(this.mContext)) {
            isConnect = true;
        } else if (!this.needRefresh && !this.mDataHolder.hasMoreLocal) {
            isConnect = true;
        }

        // Example: appending while offline with hasMore false only stops the spinner and sends no
        // request.
        if (!this.needRefresh && isConnect && !this.mDataHolder.hasMore) {
            this.mRefreshLayout.setRefreshing(false);
        } else {
            long endTime = 0L;
            if (!this.needRefresh) {
                if (!this.mItems.isEmpty()) {
                    endTime = this.mDataHolder.minCursorValue;
                    CellRef lastCellRef = this.mItems.get(this.mItems.size() - 1);
                    if (lastCellRef != null) {
                        lastCellRef.getUserRepinTime();
                    }
                }

                // An append without a positive cursor has no bound, so both flags are cleared and
                // the method returns before mLoading is set. After that, the scroll listener stops
                // asking for more.
                if (endTime <= 0L) {
                    this.mDataHolder.hasMoreLocal = false;
                    this.mDataHolder.hasMore = false;
                    return;
                }
            }

            // Bumping page before sending means any result still in flight for an earlier page
            // fails the groupId check in onResult.
            ++this.page;
            // While mLoading is true, onResume and the scroll listener start no new request;
            // onResult clears it.
            this.mLoading = true;
            this.emptyView.setVisibility(View.GONE);
            if (!this.mItems.isEmpty() && !this.needRefresh) {
                this.mFooterHolder.showLoading();
            } else {
                this.mFooterHolder.hideAll();
            }

            if (this.needRefresh) {
                this.mRefreshLayout.setRefreshing(true);
            }

            // Reports the refresh event for the current refresh type before the request is sent.
            this.getVideoContainer();
            // A refresh sends endTime 0, and an append sends the current cursor; each request asks
            // for 20 items.
            FeedRequest request = new FeedRequest(this.getListType(), this.page, this.getCurrentCategory().category, this.categoryConfigMark, isConnect, 0L, endTime, 20, isFirstLoad, false, null, null, null, this.categoryParameter, "Subscribe");
            (new ArticleQueryThread(this.mContext, this.feedController, request)).start();
        }
    }

    /**
     * Maps refresh type 2, 5 and 6 to "Auto", "Pull Down" and "Load More". Any other type reports
     * nothing and leaves the type unchanged. Type 6 sends a StreamLoadmore event; the others send
     * a StreamRefresh that carries the label. The v3 form is cast to CategoryRefreshEvent. After
     * reporting, the type is reset to 0, so each set type is reported only once.
     */
    private void getVideoContainer() {
        String type = null;
        if (this.getRefreshType() == 2) {
            type = "Auto";
        } else if (this.getRefreshType() == 5) {
            type = "Pull Down";
        } else if (this.getRefreshType() == 6) {
            type = "Load More";
        }

        if (!StringUtils.isEmpty(type)) {
            BaseEvent refreshEvent;
            if (this.getRefreshType() == 6) {
                refreshEvent = new ArticleEvents.StreamLoadmore();
                refreshEvent.combineEvent(this.getEventHelper());
            } else {
                ArticleEvents.StreamRefresh event = new ArticleEvents.StreamRefresh();
                event.combineEvent(this.getEventHelper());
                event.mStreamRefreshBy = type;
                refreshEvent = event;
            }

            EventReporter.report(this.getActivity(), refreshEvent);
            CategoryRefreshEvent v3Event = (CategoryRefreshEvent)refreshEvent.toV3(this.eventParamHelper);
            EventReporter.report(this.getActivity(), v3Event);
            // When the v3 event carries the "loadmore" refresh type, an extra v1 load-more event
            // is sent as well.
            if ("loadmore".equals(v3Event.mRefreshType)) {
                EventReporter.report(this.getActivity(), new StreamLoadmoreV1Event());
            }

            this.setRefreshType(0);
        }

    }

    @Override
    public void onResult(boolean isSuccess, FeedRequest result) {
        // Results are ignored once the view is gone, or when they belong to a page other than the
        // latest request.
        if (this.isViewCreated() && result != null && result.groupId == this.page) {
            this.mFooterHolder.hideAll();
            this.mLoading = false;
            if (!isSuccess) {
                // On failure an error text is shown, and a pending refresh is ended without
                // touching mItems.
                this.showNotifyText(this.getString(NetworkServiceHelper.getErrorMessageResId(result.pageSize)));
                if (this.needRefresh) {
                    this.stopRefreshAnimation();
                    this.needRefresh = false;
                }

                this.refreshFromTop();
            } else {
                List<CellRef> moreItem = result.articleList;
                List<CellRef> retList;
                boolean isAutoRefresh = false;
                // Refresh branch: the list and cursor are cleared before merging, so retList is
                // built against an empty list. hasMoreLocal is taken from isSticky unless the
                // result is a top result.
                if (this.needRefresh) {
                    this.mDataHolder.minCursorValue = 0L;
                    this.mItems.clear();
                    retList = ArticleListUtils.merge(this.mItems, moreItem);
                    this.needRefresh = false;
                    if (!result.isTop) {
                        this.mDataHolder.hasMoreLocal = result.isSticky;
                    }

                    if (retList.isEmpty()) {
                        this.mDataHolder.hasMore = false;
                    }

                    // A refresh result that is not a top result but has enabled and isFinished set
                    // schedules one more refresh at the end of this method.
                    if (!result.isTop && result.enabled && result.isFinished) {
                        isAutoRefresh = true;
                    }

                    this.mFeedPresenter = result.adInfo;
                    this.stopRefreshAnimation();
                } else if (result.isTop) {
                    retList = ArticleListUtils.merge(this.mItems, moreItem);
                    if (!retList.isEmpty()) {
                        this.mDataHolder.hasMore = true;
                    } else {
                        this.mDataHolder.hasMore = false;
                    }
                } else {
                    // Append branch: hasMore is set to true only when new items arrived; an empty
                    // append leaves it as it was.
                    this.mDataHolder.hasMoreLocal = result.isSticky;
                    retList = ArticleListUtils.merge(this.mItems, moreItem);
                    if (!retList.isEmpty()) {
                        this.mDataHolder.hasMore = true;
                    }
                }

                if (!retList.isEmpty()) {
                    this.mItems.addAll(retList);
                }

                // The cursor keeps the smallest positive endTime seen. Otherwise it steps down by
                // one, stopping at 0. Example: with cursor 5000, an endTime of 4000 gives 4000,
                // while an endTime of 6000 or 0 gives 4999. Once the cursor is 0, the next append
                // returns early in loadMore.
                if (result.endTime > 0L && (this.mDataHolder.minCursorValue <= 0L || this.mDataHolder.minCursorValue > result.endTime)) {
                    this.mDataHolder.minCursorValue = result.endTime;
                } else {
                    this.mDataHolder.minCursorValue = Math.max(0L, this.mDataHolder.minCursorValue - 1L);
                }

                this.refreshFromTop();
                // StreamEnter is reported only once per fragment, when the list first holds items.
                if (!this.mItems.isEmpty() && this.firstShowEvent == null) {
                    this.firstShowEvent = new ArticleEvents.StreamEnter();
                    this.firstShowEvent.combineEvent(this.getEventHelper());
                    EventReporter.report(this.getActivity(), this.firstShowEvent);
                    EventReporter.report(this.getContext().getApplicationContext(), this.firstShowEvent.toV3(this.eventParamHelper));
                }

                // Runs the refresh flagged above as a new refresh request, but only if the network
                // is up.
                if (isAutoRefresh && NetworkUtils.isNetworkAvailable(this.mContext)) {
                    this.needRefresh = true;
                    this.loadMore();
                }

            }
        }
    }

    @Override
    public ObservableEvent getEventHelper() {
        // Built on the first call from the source event and the view event, then reused for the
        // fragment's lifetime.
        if (this.pageEvent == null) {
            ArticleEvents.LogPbEvent event = new ArticleEvents.LogPbEvent();
            event.combineEvent(this.getSourceEvent(), this.getEventByType(true));
            this.pageEvent = event;
        }

        return this.pageEvent;
    }

    @Override
    public void onCellClick(CellRef item, View view) {
    }

    @Override
    public ArrayList<CellRef> getCellList() {
        return null;
    }

    public interface FeedCallback {
        void onShow();

        void onHide();
    }

    public ObservableEvent getSourceEvent() {
        // Combines the detail_source JSON read in onActivityCreated. A call made before then would
        // cache an event built from a null detailSource.
        if (this.sourceEvent == null) {
            ArticleEvents.VideoOverEventEmpty empty = new ArticleEvents.VideoOverEventEmpty();
            empty.combineJsonObject(this.detailSource);
            this.sourceEvent = empty;
        }

        return this.sourceEvent;
    }

    /**
     * true returns the cached view event labelled "click_home_page_list"; false returns the cached
     * source event carrying the same label as its source. Each is created on its first request.
     */
    public ObservableEvent getEventByType(boolean isView) {
        CombinableEvent targetEvt;
        if (isView) {
            if (this.clickEvent == null) {
                ArticleEvents.VideoPlayEventEmpty empty = new ArticleEvents.VideoPlayEventEmpty();
                empty.mView = "click_home_page_list";
                this.clickEvent = empty;
            }

            targetEvt = this.clickEvent;
        } else {
            if (this.clickSourceEvent == null) {
                ArticleEvents.VideoOverEventEmpty empty = new ArticleEvents.VideoOverEventEmpty();
                empty.mSource = "click_home_page_list";
                this.clickSourceEvent = empty;
            }

            targetEvt = this.clickSourceEvent;
        }

        return targetEvt;
    }

    @Override
    protected void onBeforeUpdateCells() {
    }

    @Override
    protected void refreshAdapterState() {
        // The empty text is shown whenever mItems is empty and hidden otherwise.
        if (this.mItems.isEmpty()) {
            this.emptyView.setVisibility(View.VISIBLE);
        } else {
            this.emptyView.setVisibility(View.GONE);
        }

    }

    @Override
    protected boolean removeDislikedItems(boolean userDislike) {
        return false;
    }

    @Override
    public void onScrollStateChangedExternal(RecyclerView recyclerView, int newState) {
        super.onScrollStateChangedExternal(recyclerView, newState);
        // adjustEditMode is called only when the scroll state actually changes.
        if (this.lastScrollState != newState) {
            this.lastScrollState = newState;
            this.mAdapter.adjustEditMode(newState);
        }

        // Loads more when scrolling stops (state 0), no request is running and the list has items.
        // The check count <= first + visible + 1 reduces to: last visible position >= count - 2.
        // Example: with 21 items, last visible 19 loads more, while 18 does not. Only hasMoreLocal
        // is checked here; loadMore applies the other rules.
        if (newState == 0 && !this.mLoading && !this.mItems.isEmpty()) {
            int count = this.mLayoutManager.getItemCount();
            int firstPosition = RecyclerViewUtils.getFirstVisiblePosition(this.mLayoutManager);
            int lastPosition = RecyclerViewUtils.getLastVisiblePosition(this.mLayoutManager);
            int childItemCount = lastPosition - firstPosition + 1;
            if (this.mDataHolder.hasMoreLocal && count > 1 && count <= firstPosition + childItemCount + 1) {
                this.setRefreshType(6);
                this.loadMore();
            }
        }

    }

    @Override
    public void onScrolledExternal(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolledExternal(recyclerView, dx, dy);
    }

    @Override
    protected boolean shouldRemoveDeleted() {
        return false;
    }

    @Override
    protected CategoryItem getCurrentCategory() {
        // Created once, with the fixed id "72" and the follow tab title, and reused for every
        // request and saved feed state.
        if (this.categoryItem == null) {
            this.categoryItem = new CategoryItem("72", this.getString(com.ss.android.ad.R.string.bottom_tab_follow_title));
        }

        return this.categoryItem;
    }

    public void setCallback(FeedCallback callback) {
        this.feedCallback = callback;
    }

    /**
     * The event objects below are created lazily by their getters and cached for the fragment's
     * lifetime.
     */
    private ObservableEvent pageEvent;
    private ArticleEvents.StreamEnter firstShowEvent;
    private ArticleEvents.VideoOverEventEmpty sourceEvent;
    private String detailSource;
    private ArticleEvents.VideoPlayEventEmpty clickEvent;
    private ArticleEvents.VideoOverEventEmpty clickSourceEvent;
    private FeedCallback feedCallback;
    private NativeProfileActivity profileActivity;
}
