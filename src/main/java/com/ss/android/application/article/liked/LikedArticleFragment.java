/*
 * Shows the user's liked articles as a paged list, lets the user select and un-like several at
 * once, and reports page and list statistics. Every load goes through loadMore, which builds a
 * FeedRequest and starts an ArticleQueryThread that answers through feedHandler into onResult;
 * onResult keeps only the latest requestId, merges the items into mItems and moves the paging
 * cursor in mDataHolder. In edit mode, taps toggle entries in selectedItems, and deleteSelected
 * removes them, clears their liked flag and returns their ids to the host activity. Otherwise a
 * tap opens a detail screen with request code 110, and onActivityResult drops the item if
 * detailViewed was cleared meanwhile.
 */
package com.ss.android.application.article.liked;

import rx.android.schedulers.AndroidSchedulers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ss.android.application.app.event2.IntHolder;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.ArticleDbHelper;
import com.ss.android.application.app.core.SpipeItemDbHelper;
import com.ss.android.application.app.event.ArticleEvents.ArticleCancelDiggV3;
import com.ss.android.application.app.event.ArticleEvents.LogPbEvent;
import com.ss.android.application.app.event.ArticleEvents.StreamEnter;
import com.ss.android.application.app.event.ArticleEvents.StreamLoadmore;
import com.ss.android.application.app.event.ArticleEvents.StreamRefresh;
import com.ss.android.application.app.event.ArticleEvents.StreamStay;
import com.ss.android.application.app.event.ArticleEvents.VideoOverEventEmpty;
import com.ss.android.application.app.event.ArticleEvents.VideoPlayEventEmpty;
import com.ss.android.application.article.article.ArticleListUtils;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.detail.DetailNavigator;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.ArticleListFragment;
import com.ss.android.application.article.feed.FeedHandler;
import com.ss.android.application.article.feed.FeedRequest;
import com.ss.android.application.article.feed.FeedResultListener;
import com.ss.android.application.article.feed.FeedState;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.application.article.feed.RecyclerViewUtils;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.string.StringUtils;
import com.ss.android.wenda.utils.WendaUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observer;

public class LikedArticleFragment extends ArticleListFragment implements ArticleListAdapter.CellActionListener, FeedResultListener {
    /**
     * Shown together with emptyGoHomeView only while mItems is empty, and hidden again as soon as
     * a load starts.
     */
    protected View emptyView;

    protected TextView emptyGoHomeView;

    private TextView bottomDeleteView;

    private View bottomDeleteShadow;

    /**
     * While true, a tap toggles selection in showArticleDetail instead of opening the article.
     */
    private boolean editMode;

    /**
     * Created on the first tap in edit mode and set back to null by clearSelection, so null means
     * nothing is selected; getCellList hands it out as is.
     */
    private ArrayList<CellRef> selectedItems;

    protected String categoryTag;

    /**
     * Bumped for each request; onResult ignores any answer whose groupId differs, so only the
     * newest request changes the list.
     */
    protected int requestId;

    /**
     * Repin time seen at the last reload, starting at -1; onResume and onActivityResult compare it
     * with the app's current repin time to notice likes changed elsewhere.
     */
    protected long lastFeedTime = -1;

    /**
     * True means the next load replaces the list from the start instead of appending after the
     * last item.
     */
    protected boolean refreshing = true;

    /**
     * Lets only the first load on an empty list go out as an init request.
     */
    private boolean firstLoad = true;

    private CategoryItem category;

    /**
     * Repin time to scroll to after the next result; -1 means none, and every result resets it to
     * -1.
     */
    private long targetRepinTime = -1;

    /**
     * Night mode at the last load; a change seen in onResume forces a reload.
     */
    private boolean lastNightMode = false;

    /**
     * Built with this fragment as its FeedResultListener, so query results come back to onResult.
     */
    protected final FeedHandler feedHandler = new FeedHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Pull to refresh stays off, so every load goes through loadMore.
        mRefreshLayout.setEnabled(false);
        emptyView = view.findViewById(com.ss.android.article.pagenewark.R.id.empty_text_view);
        emptyGoHomeView = (TextView)view.findViewById(com.ss.android.article.pagenewark.R.id.likes_start_go_home);
        bottomDeleteView = (TextView) view.findViewById(com.ss.android.article.pagenewark.R.id.bottom_delete);
        bottomDeleteShadow = view.findViewById(com.ss.android.article.pagenewark.R.id.bottom_delete_shadow);
        // Kept as the anchor view for the Snackbar shown after a delete.
        mFeedView = view;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            categoryTag = bundle.getString("tag");
            detailSource = bundle.getString("detail_source");
            bundle.getString("enterby");
        }
        // The tag is passed to every detail screen, so it falls back to "news" when the arguments
        // give none.
        if (StringUtils.isEmpty(categoryTag)) {
            categoryTag = "news";
        }
        mAdapter.setBatchSelectable(true);
        // A clear loading flag lets the first onResume start a load.
        mLoading = false;
        // Recording the mode now means onResume reloads only if it changes later.
        lastNightMode = mAppConfig.isNightMode();
        setEnterFrom("click_likes_page_list", false);

        bottomDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteSelected();
            }
        });

        emptyGoHomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportBlankGuideClick();

                closeAndNotify();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reload only when nothing is loading, something changed (repin time or night mode) and no
        // detail screen is being returned from; openState is still OPENED at this point after a
        // detail screen, since it is reset only below.
        refreshList(-1, false);
        long checkpoint = appCore.getLastRepinTime();
        if (!mLoading && (checkpoint != lastFeedTime || lastNightMode != mAppConfig.isNightMode()) && openState != OPENED) {
            lastFeedTime = checkpoint;
            refreshing = true;
            lastNightMode = mAppConfig.isNightMode();
            // Type 2 is reported as an "Auto" refresh by reportLoadType.
            setRefreshType(2);
            // The load runs from the recycler view's message queue 50 ms later rather than inside
            // onResume.
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMore();
                }
            }, 50);
        }

        // Starts the stay timer read by reportStayTime in onPause.
        pageStartTime = System.currentTimeMillis();
        // Clears open tracking so a later result with code 110 is not taken as a return from this
        // visit's detail screen.
        openState = CLOSED;
        openedItem = null;
        openedGroupId = 0;
        detailViewed = true;

        // Runs each time the page comes back into view.
        removePendingItemsDelayed();
    }

    @Override
    public void onPause() {
        super.onPause();

        reportStayTime();
        mAdapter.adjustEditMode(1);
    }

    /**
     * Reports time on page in seconds (2500 ms gives 2.5), clamped to 0 if the clock went back;
     * pageStartTime is zeroed so a second call before the next onResume reports nothing.
     */
    private void reportStayTime() {
        if (pageStartTime > 0) {
            long stay = System.currentTimeMillis() - pageStartTime;
            if (stay < 0) {
                stay = 0;
            }

            StreamStay event = new StreamStay();
            event.combineEvent(getPageSourceEvent(), getStatsEvent(true));
            event.mStayTime = stay / 1000.0;
            EventReporter.report(getContext().getApplicationContext(), event);
            // The same event is also reported in its v3 form.
            EventReporter.report(getContext().getApplicationContext(), event.toV3(eventParamHelper));
        }
        pageStartTime = 0;
    }

    @Override
    protected int getLayoutId() {
        return com.ss.android.article.pagenewark.R.layout.likes_article_fragment;
    }

    /**
     * 调整编辑状态
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        mAdapter.setEditMode(editMode);
        mAdapter.setAutoScroll(editMode);

        // Stamping the repin time makes it differ from lastFeedTime, so the next onResume reloads
        // the list unless a detail screen was open.
        appCore.setLastRepinTime(System.currentTimeMillis());
        // Leaving edit mode discards the selection; the null check matters because clearSelection
        // dereferences selectedItems.
        if (!editMode && selectedItems != null) {
            clearSelection();
        }
    }

    public void setDeleteVisible(boolean visible) {
        // The delete button and its shadow always show or hide together.
        ViewUtils.setVisibility(bottomDeleteView, visible ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibility(bottomDeleteShadow, visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            // Hiding ends edit mode in the adapter and, by stamping the repin time, asks for a
            // reload on the next resume.
            mAdapter.setEditMode(false);
            appCore.setLastRepinTime(System.currentTimeMillis());
        }
    }

    @Override
    protected void showArticleDetail(int position, CellRef cellRef, View view, boolean onlyOpenWithUrl) {
        if (editMode) {
            if (selectedItems == null) {
                selectedItems = new ArrayList<>();
            }

            // Membership is decided by cellId, so a different CellRef object for the same cell
            // counts as selected.
            boolean selected = false;
            for (CellRef selectedItem : selectedItems) {
                if (selectedItem.cellId.equals(cellRef.cellId)) {
                    selected = true;
                    break;
                }
            }

            if (selected) {
                selectedItems.remove(cellRef);
            } else {
                selectedItems.add(cellRef);
            }

            ((CheckBox) view.findViewById(com.ss.android.article.pagenewark.R.id.delete_check)).setChecked(!selected);
            return;
        }

        // Articles open only when the list has items and both the activity and cellRef exist.
        if (!mItems.isEmpty()) {
            final FragmentActivity activity = getActivity();
            if (activity == null || cellRef == null) {
                return;
            }

            // before open article, record current category & data state
            mDataHolder.pageCount = position;
            mDataHolder.articles = mItems;
            appCore.putFeedState(mDataHolder, 9, null);

            // OPENED makes onResume skip its reload and lets onActivityResult decide whether the
            // article was un-liked.
            openState = OPENED;
            // An out-of-range position leaves openedItem null and openedGroupId 0, and a group id
            // of 0 is never matched by updateDetailViewed.
            openedItem = (position >= 0 && position < mItems.size() ? mItems.get(position) : null);
            final Article article = openedItem == null ? null : openedItem.article;
            openedGroupId = article == null ? 0 : article.mGroupId;
            // Assumed viewed until the detail screen reports otherwise through updateDetailViewed.
            detailViewed = true;
            //= wendaQa拦截=
            if (cellRef.article != null && cellRef.article.mGroupSource == 10) {
                WendaUtils.openBuzzQaSchema(cellRef, activity);
            } else if (cellRef.article != null && cellRef.article.mGroupSource == 9) {
                WendaUtils.openBuzzQaSchemaLegacy(cellRef, activity);
            }
            //= 打开详情页=
            else {
                openDetail(cellRef, activity, onlyOpenWithUrl);
            }
        }
    }

    /**
     * Video-type articles get the video detail intent, all others the plain one; the extras carry
     * tag, source, list type 9 and the log extra.
     */
    private void openDetail(CellRef cellRef, Context activity, final boolean onlyOpenWithUrl) {
        if (cellRef == null || activity == null) {
            return;
        }
        final Intent intent;
        if (cellRef.article != null && ArticleListUtils.isVideoType(cellRef.article.mDetailType)) {
            intent = DetailNavigator.getInstance().newVideoDetailIntent(activity);
        } else {
            intent = DetailNavigator.getInstance().newDetailIntent(activity);
        }
        intent.putExtra("tag", categoryTag);
        intent.putExtra("detail_source", detailSource);
        intent.putExtra("list_type", 9);
        intent.putExtra("view_comments", onlyOpenWithUrl);
        intent.putExtra("log_extra", cellRef.logExtra);

        // The screen is started only in onNext of the stats observable, on the main thread; if it
        // completes or fails without emitting, no detail screen opens.
        getStatsEvent(false).getObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
            @Override
            public void onCompleted() {
                // do nothing
            }

            @Override
            public void onError(Throwable e) {
                // do nothing
            }

            @Override
            public void onNext(Object o) {
                appendLogPb((JSONObject) o);
            }

            public void appendLogPb(JSONObject o) {
                if (o != null) {
                    // A non-null emitted object replaces the detail_source extra put above with
                    // its JSON text.
                    intent.putExtra("detail_source", o.toString());
                }

                if (cellRef.article != null) {
                    EventParams params = new EventParams(eventParamHelper, LikedArticleFragment.class);
                    params.putObject("log_pb", cellRef.article.mLogPb);
                    intent.putExtras(params.attachToBundle((Bundle) null));
                }

                startActivityForResult(intent, 110);
            }
        });
    }

    /**
     * Static so that code without a reference to this fragment can update detailViewed through
     * updateDetailViewed.
     */
    public static long openedGroupId;

    public CellRef openedItem;

    /**
     * Static flag read in onActivityResult; false on return means the opened article is treated as
     * un-liked.
     */
    public static boolean detailViewed;

    /**
     * Only the currently opened nonzero group is affected: with openedGroupId 42, (false, 42)
     * clears the flag, while (false, 7) or (false, 0) does nothing.
     */
    public static void updateDetailViewed(boolean viewed, long groupId) {
        if (0 != groupId && groupId == openedGroupId) {
            detailViewed = viewed;
        }
    }

    public static void updateDetailViewedByArticle(boolean viewed, Article item) {
        if (item != null) {
            updateDetailViewed(viewed, item.mGroupId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 110) {
            // The item is removed from the visible list first, then its liked flag is cleared and
            // saved through undigItem.
            if (openState == OPENED && !detailViewed) {
                // treat as un-digg
                mItems.remove(openedItem);
                mAdapter.updateCells(mItems);

                undigItem(openedItem);
            }

            // On RESULT_OK, if likes changed since the last load, the feed state stored under type
            // 8 supplies a repin time to scroll to after the next result.
            if (resultCode == Activity.RESULT_OK) {
                FeedState feedState = appCore.getFeedState(8, (String) null);
                if (feedState != null && appCore.getLastRepinTime() != lastFeedTime) {
                    targetRepinTime = feedState.minCursorValue;
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void loadMore() {
        boolean isInit = false;
        // An empty list always forces a full refresh, and the first such refresh is flagged as the
        // init request.
        if (mItems.isEmpty()) {
            refreshing = true;
            if (firstLoad) {
                firstLoad = false;
                isInit = true;
            }
        }

        final boolean isOffline = !NetworkUtils.isNetworkAvailable(mContext);
        // True when offline, or when appending and the holder says nothing more is left.
        boolean hasMoreRepin = isOffline || (!refreshing && !mDataHolder.hasMore);

        // The query runs when refreshing, when hasMoreRepin is false, or when canRefresh is set.
        // Online and appending with hasMore true gives hasMoreRepin false, so it loads; offline
        // and appending with canRefresh false only stops the spinner.
        if (refreshing || !hasMoreRepin || mDataHolder.canRefresh) {
            long maxTime = 0;
            long insert = 0;
            // Appending pages from maxCursorValue and passes the last item's behotTime; a cursor
            // of 0 or below marks the end, clears hasMore and canRefresh and returns without a
            // request.
            if (!refreshing) {
                // load more from the cursor of the last item
                if (!mItems.isEmpty()) {
                    maxTime = mDataHolder.maxCursorValue;
                    CellRef maxItem = mItems.get(mItems.size() - 1);
                    if (maxItem != null) {
                        insert = maxItem.behotTime;
                    }
                }
                if (maxTime <= 0) {
                    mDataHolder.hasMore = false;
                    mDataHolder.canRefresh = false;
                    return;
                }
            }

            // A new id makes any answer still in flight stale for onResult.
            requestId++;
            mLoading = true;
            emptyView.setVisibility(View.GONE);
            emptyGoHomeView.setVisibility(View.GONE);
            // The footer spinner shows only when appending to items already on screen.
            if (mItems.isEmpty() || refreshing) {
                mFooterHolder.hideAll();
            } else {
                mFooterHolder.showLoading();
            }
            if (refreshing) {
                mRefreshLayout.setRefreshing(true);
            }

            reportLoadType();
            FeedRequest req = new FeedRequest(getListType(), requestId, hasMoreRepin,
                    0, maxTime, 16, isInit, false, insert);
            // The thread runs the query and answers through feedHandler, which calls onResult.
            new ArticleQueryThread(mContext, feedHandler, req).start();

        } else {
            mRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Maps refresh type 2, 5 and 6 to a label; any other type reports nothing and leaves the type
     * as it is.
     */
    private void reportLoadType() {
        String refreshType = null;
        if (getRefreshType() == 2) {
            refreshType = "Auto";
        } else if (getRefreshType() == 5) {
            refreshType = "Pull Down";
        } else if (getRefreshType() == 6) {
            refreshType = "Load More";
        }

        if (!StringUtils.isEmpty(refreshType)) {
            BaseEvent event;
            // Type 6 is reported as a load-more event, the others as a refresh event carrying the
            // label.
            if (getRefreshType() == 6) {
                event = new StreamLoadmore();
                event.combineEvent(getEventHelper());
            } else {
                StreamRefresh refresh = new StreamRefresh();
                refresh.combineEvent(getEventHelper());
                refresh.mStreamRefreshBy = refreshType;
                event = refresh;
            }

            // report both the old event and its v3 form
            EventReporter.report(getActivity(), event);
            // The v3 form is read as a CategoryRefreshEvent, and a v3 refresh type of "loadmore"
            // adds one more event.
            StatEventLabels.CategoryRefreshEvent refreshTypeEventV3 = (StatEventLabels.CategoryRefreshEvent) event.toV3(eventParamHelper);
            EventReporter.report(getActivity(), refreshTypeEventV3);
            if ("loadmore".equals(refreshTypeEventV3.mRefreshType)) {
                StatEventLabels.StreamLoadmoreV1Event event1 = new StatEventLabels.StreamLoadmoreV1Event();
                EventReporter.report(getActivity(), event1);
            }
            // Resetting to 0 keeps the next load unreported unless a caller sets a type again.
            setRefreshType(0);
        }
    }

    @Override
    public void onResult(boolean success, FeedRequest request) {
        // ignore results of outdated requests
        if (!isViewCreated() || request == null || request.groupId != requestId) {
            return;
        }

        // Both outcomes end loading and hide the footer.
        mFooterHolder.hideAll();
        mLoading = false;
        // On failure the current items stay, an error message is shown, and a pending scroll
        // target is applied and then dropped.
        if (!success) {
            showNotifyText(getString(NetworkServiceHelper.getErrorMessageResId(request.pageSize)));
            if (refreshing) {
                stopRefreshAnimation();
                refreshing = false;
            }
            refreshFromTop();

            if (!mItems.isEmpty()) {
                scrollToTargetItem();
            }

            targetRepinTime = -1;
        } else {

            List<CellRef> newItems = request.articleList;
            boolean newMsg = false;
            boolean scroll2Top = false;
            List<CellRef> batchItems = null;
            // A refresh empties the list and cursor first, so the merge sees an empty list and the
            // view scrolls to the top.
            if (refreshing) {
                mDataHolder.maxCursorValue = 0;
                mItems.clear();
                batchItems = ArticleListUtils.merge(mItems, newItems);
                scroll2Top = true;
                refreshing = false;

                // set hasMore
                if (!request.isTop) {
                    // When the request is not a top request, hasMore follows its isSticky flag.
                    mDataHolder.hasMore = request.isSticky;
                }
                if (batchItems.isEmpty()) {
                    mDataHolder.canRefresh = false;
                }

                // Set only for a finished, enabled, non-top refresh; it chains a second refresh at
                // the end of this method.
                newMsg = !request.isTop && request.enabled && request.isFinished;

                mFeedPresenter = request.adInfo;
                stopRefreshAnimation();
            } else {
                if (!request.isTop) {
                    mDataHolder.hasMore = request.isSticky;
                }

                // merge returns the items to append; any new items allow later refreshes, and an
                // empty top answer turns them off.
                batchItems = ArticleListUtils.merge(mItems, newItems);

                if (batchItems.isEmpty()) {
                    if (request.isTop) {
                        mDataHolder.canRefresh = false;
                    }
                } else {
                    mDataHolder.canRefresh = true;
                }

            }

            if (!batchItems.isEmpty()) {
                mItems.addAll(batchItems);
            }

            // update the cursor for the next page
            if (request.endTime > 0 && (mDataHolder.maxCursorValue <= 0 ||
                    mDataHolder.maxCursorValue > request.endTime)) {
                // Keeps the smallest positive endTime as the paging cursor. Otherwise the cursor
                // steps down by one, floored at 0. With cursor 1000, endTime 900 gives 900, while
                // endTime 1200 or 0 gives 999. Once the cursor reaches 0, the next load more stops
                // in loadMore.
                mDataHolder.maxCursorValue = request.endTime;
            } else {
                mDataHolder.maxCursorValue = Math.max(0, mDataHolder.maxCursorValue - 1);
            }

            refreshFromTop();

            if (!mItems.isEmpty()) {
                // A pending repin target wins over scrolling to the top.
                if (!scrollToTargetItem() && scroll2Top) {
                    mRecyclerView.scrollToPosition(0);
                }

                // The list-shown event is built and reported once per fragment instance, the first
                // time the list has items.
                if (listShowEvent == null) {
                    listShowEvent = new StreamEnter();
                    listShowEvent.combineEvent(getEventHelper());
                    EventReporter.report(getActivity(), listShowEvent);
                    EventReporter.report(getContext().getApplicationContext(), listShowEvent.toV3(eventParamHelper));
                }
            }
            targetRepinTime = -1;

            // The chained refresh runs only when the network is available.
            if (newMsg && NetworkUtils.isNetworkAvailable(mContext)) {
                refreshing = true;
                loadMore();
            }
        }
    }

    private StreamEnter listShowEvent;

    private long pageStartTime;

    /**
     * Picks the item whose repin time is nearest targetRepinTime, keeping the earliest on ties:
     * target 500 with repin times 300, 480 and 520 gives differences 200, 20 and 20, so index 1.
     * The header count is added to turn it into an adapter position. Returns true whenever a
     * target is set.
     */
    private boolean scrollToTargetItem() {
        boolean handled = false;
        if (targetRepinTime > 0) {
            // find the item repinned closest to the target time
            long smallestShift = Long.MAX_VALUE;
            int target = -1;
            for (int i = 0; i < mItems.size(); i++) {
                CellRef item = mItems.get(i);
                if (item != null && item.article != null) {
                    long r = item.article.mUserRepinTime;
                    if (smallestShift > Math.abs(targetRepinTime - r)) {
                        smallestShift = Math.abs(targetRepinTime - r);
                        target = i;
                    }
                }
            }

            int index = target + mAdapter.getHeaderCount();
            mRecyclerView.scrollToPosition(index);

            handled = true;
        }

        return handled;
    }

    @Override
    protected void onBeforeUpdateCells() {
    }

    private String detailSource;

    /**
     * Built once from the page-source event and the play stats event, then reused for every list
     * event.
     */
    @Override
    public ObservableEvent getEventHelper() {
        if (pageEvent == null) {
            LogPbEvent logPbEvent = new LogPbEvent();
            logPbEvent.combineEvent(getPageSourceEvent(), getStatsEvent(true));
            pageEvent = logPbEvent;
        }
        return pageEvent;
    }

    private ObservableEvent pageEvent;

    @Override
    public void onCellClick(CellRef item, View v) {
    }

    /**
     * Each call made while the list is empty reports the blank guide as shown again.
     */
    @Override
    protected void refreshAdapterState() {
        if (mItems.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            emptyGoHomeView.setVisibility(View.VISIBLE);
            reportBlankGuideShow();
        } else {
            emptyView.setVisibility(View.GONE);
            emptyGoHomeView.setVisibility(View.GONE);
        }

        updateLikedState(false);
    }

    /**
     * Tells LikedActivity whether there is anything to edit; skipped while hidden unless forced.
     */
    public void updateLikedState(boolean force) {
        final FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof LikedActivity && (!isHidden() || force)) {
            ((LikedActivity) activity).setEditEnabled(!mItems.isEmpty(), force);
        }
    }

    @Override
    public ArrayList<CellRef> getCellList() {
        return selectedItems;
    }

    /**
     * Does nothing without a selection. The items leave the list first; then each has its like
     * count lowered (never below 0) and its liked flag cleared and saved.
     */
    private void deleteSelected() {
        if (null == selectedItems || selectedItems.size() <= 0) {
            return;
        }

        mItems.removeAll(selectedItems);
        refreshFromTop();

        int batchCount = selectedItems.size();
        // One slot per selected item; an item without an article leaves its slot at 0.
        long ids[] = new long[batchCount];
        Article article;
        ArrayList<SpipeItem> articleList = new ArrayList<SpipeItem>();

        for (int i = 0; i < selectedItems.size(); i++) {
            CellRef cellRef = selectedItems.get(i);
            article = cellRef.article;
            if (null != article) {
                articleList.add(article);
                article.mDiggCount--;
                if (article.mDiggCount < 0) {
                    article.mDiggCount = 0;
                }
            }

            undigItem(cellRef);
            if (null != article) {
                ids[i] = article.mItemId;
            }
        }

        if (articleList.size() > 0) {
            // Only items with an article go into batch action 21.
            mBatchActionHelper.sendBatchAction(21, articleList);
        }

        // hand the un-digged ids back to the caller
        resultIntent.putExtra("ext_undig_id_list", ids);
        getActivity().setResult(Activity.RESULT_OK, resultIntent);

        clearSelection();

        // Tells the host activity that editing has ended.
        if (getActivity() instanceof LikedActivity) {
            ((LikedActivity) getActivity()).setEditing(false);
        }

        // A missing plural resource only logs and skips the Snackbar.
        try {
            String label = mContext.getResources().getQuantityString(com.ss.android.ad.R.plurals.favor_deleted,
                    batchCount, batchCount);
            Snackbar.make(mFeedView, label, Snackbar.LENGTH_SHORT).show();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

        reportDelete(batchCount);

        // If the server has more, the next page is loaded to fill the gap left by the removed
        // items.
        if (mDataHolder.hasMore) {
            mAdapter.adjustEditMode(2);
            setRefreshType(6);
            loadMore();
        }
    }

    private Intent resultIntent = new Intent();

    /**
     * Posts an IntHolder holding 0 on the default EventBus, then finishes the host activity.
     */
    private void closeAndNotify() {
        IntHolder unreadCount = new IntHolder();
        unreadCount.value = 0;
        org.greenrobot.eventbus.EventBus.getDefault().post(unreadCount);
        getActivity().finish();
    }

    /**
     * Callers must ensure selectedItems is not null; afterwards it is null again.
     */
    private void clearSelection() {
        selectedItems.clear();
        selectedItems = null;
    }

    /**
     * Acts only on liked articles: clears the flag and saves it, but only when the database helper
     * for the item type is an ArticleDbHelper.
     */
    private void undigItem(CellRef cellRef) {
        if (null == cellRef) {
            return;
        }
        Article article = cellRef.article;
        if (null == article || !article.mUserDigg) {
            return;
        }

        article.mUserDigg = false;
        SpipeItemDbHelper itemDbHelper = AppCore.getInstance().getDbHelper(article.mItemType);
        if (ArticleDbHelper.class.isInstance(itemDbHelper)) {
            ((ArticleDbHelper) itemDbHelper).saveArticleAction(article);
        }
    }

    @Override
    protected boolean removeDislikedItems(boolean recreate) {
        // Always returns false.
        return false;
    }

    @Override
    public void onScrollStateChangedExternal(RecyclerView recyclerView, int newState) {
        super.onScrollStateChangedExternal(recyclerView, newState);
        // The adapter hears only real changes of scroll state; lastScrollState starting at -1
        // makes the first one pass.
        if (lastScrollState != newState) {
            lastScrollState = newState;
            mAdapter.adjustEditMode(newState);
        }

        // 计算是否需要自动加载
        if (newState == RecyclerView.SCROLL_STATE_IDLE && !mLoading && !mItems.isEmpty()) {
            final int totalItemCount = mLayoutManager.getItemCount();
            final int firstVisibleItem = RecyclerViewUtils.getFirstVisiblePosition(mLayoutManager);
            final int lastVisibleItem = RecyclerViewUtils.getLastVisiblePosition(mLayoutManager);
            int visibleItemCount = lastVisibleItem - firstVisibleItem + 1;

            // Loads the next page once the last visible position is within two of the end. With
            // first 10 and last 18, visible is 9 and 9 + 10 + 1 = 20, so a total of 20 loads and
            // 21 does not.
            if (mDataHolder.hasMore && totalItemCount > 1 &&
                    (visibleItemCount + firstVisibleItem + 1) >= (totalItemCount)) {
                setRefreshType(6);
                loadMore();
            }
        }
    }

    @Override
    public void onScrolledExternal(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolledExternal(recyclerView, dx, dy);
    }

    @Override
    public CategoryItem getCurrentCategory() {
        // Built once, under the "__favor__" id and the favorites title.
        if (category == null) {
            category = new CategoryItem("__favor__", getString(com.ss.android.ad.R.string.title_favorite));
        }
        return category;
    }

    @Override
    protected int getListType() {
        // Type 9 goes into each FeedRequest and detail intent and is the key for the saved feed
        // state.
        return 9;
    }

    @Override
    protected boolean shouldRemoveDeleted() {
        // Always returns false.
        return false;
    }

    private static final int CLOSED = 0;

    private static final int OPENED = 1;

    /**
     * CLOSED or OPENED; set to OPENED when a detail screen is started and back to CLOSED in
     * onResume.
     */
    private int openState;

    private int lastScrollState = -1;

    public void reportDelete(int actionCount) {
        // The count is how many items were deleted, and the event shares the page's event helper.
        ArticleCancelDiggV3 event = new ArticleCancelDiggV3();
        event.count = actionCount;
        event.combineEvent(getEventHelper());
        EventReporter.report(mContext, event);
        // action_position stays in the shared eventParamHelper, so later v3 events built from it carry
        // it too.
        eventParamHelper.putObject("action_position", "likes_page_list");
        EventReporter.report(mContext, event.toV3(eventParamHelper));
    }

    public void reportBlankGuideShow() {
        StatEventLabels.BlankPageGuideLinkShowEvent showEvent = new StatEventLabels.BlankPageGuideLinkShowEvent();
        showEvent.position = "likes_page_list";
        EventReporter.report(mContext, showEvent);
    }

    public void reportBlankGuideClick() {
        StatEventLabels.BlankPageGuideLinkClickEvent showEvent = new StatEventLabels.BlankPageGuideLinkClickEvent();
        showEvent.position = "likes_page_list";
        EventReporter.report(mContext, showEvent);
    }

    /**
     * Built once from detailSource as it stands on the first call; later changes to detailSource
     * do not reach it.
     */
    public ObservableEvent getPageSourceEvent() {
        if (pageSourceEvent == null) {
            VideoOverEventEmpty eventEmpty = new VideoOverEventEmpty();
            eventEmpty.combineJsonObject(detailSource);
            pageSourceEvent = eventEmpty;
        }
        return pageSourceEvent;
    }


    /**
     * Returns one of two cached events: with isPlay, a play event with the view set; otherwise an
     * over event with the source set, both to "click_likes_page_list".
     */
    public ObservableEvent getStatsEvent(boolean isPlay) {
        if (isPlay) {
            if (viewStatsEvent == null) {
                VideoPlayEventEmpty event = new VideoPlayEventEmpty();
                event.mView = "click_likes_page_list";
                viewStatsEvent = event;
            }
            return viewStatsEvent;
        } else {
            if (sourceStatsEvent == null) {
                VideoOverEventEmpty event = new VideoOverEventEmpty();
                event.mSource = "click_likes_page_list";
                sourceStatsEvent = event;
            }
            return sourceStatsEvent;
        }
    }

    private VideoPlayEventEmpty viewStatsEvent;

    private VideoOverEventEmpty sourceStatsEvent;

    private VideoOverEventEmpty pageSourceEvent;
}
