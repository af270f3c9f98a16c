/*
 * Shows the user's favorited articles as a list, with an edit mode for deleting them in bulk.
 * onResume compares the stored last-favorite timestamp and the night-mode flag with the values
 * from the last check; on a change it calls loadMore, which builds a FeedRequest from the paging
 * cursors in mDataHolder and runs it on an ArticleQueryThread. The thread reports back through
 * mLoadHandler to onResult, which merges the cells into mItems and moves the cursor. In edit mode,
 * taps toggle cells in mSelectedCells and deleteSelected removes them. Outside edit mode a tap
 * opens a detail screen, and the static detail flags let onActivityResult drop an item that was
 * unfavorited there.
 */
package com.ss.android.application.article.favor;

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
import com.ss.android.application.app.event.ArticleEvents.ArticleUnfavoriteBatch;
import com.ss.android.application.app.event.ArticleEvents.LogPbEvent;
import com.ss.android.application.app.event.ArticleEvents.StreamEnter;
import com.ss.android.application.app.event.ArticleEvents.StreamLoadmore;
import com.ss.android.application.app.event.ArticleEvents.StreamRefresh;
import com.ss.android.application.app.event.ArticleEvents.StreamStay;
import com.ss.android.application.app.event.ArticleEvents.VideoOverEventEmpty;
import com.ss.android.application.app.event.ArticleEvents.VideoPlayEventEmpty;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleListUtils;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.detail.DetailNavigator;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.ArticleListFragment;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.application.article.feed.FeedHandler;
import com.ss.android.application.article.feed.FeedRequest;
import com.ss.android.application.article.feed.FeedResultListener;
import com.ss.android.application.article.feed.FeedState;
import com.ss.android.application.article.feed.RecyclerViewUtils;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.event.StatEventLabels.BlankPageGuideLinkClickEvent;
import com.ss.android.framework.statistic.event.StatEventLabels.BlankPageGuideLinkShowEvent;
import com.ss.android.framework.statistic.event.StatEventLabels.CategoryRefreshEvent;
import com.ss.android.framework.statistic.event.StatEventLabels.StreamLoadmoreV1Event;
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

/**
 * Acts as the FeedResultListener for its own query threads and, through getCellList, as the
 * CellActionListener that exposes the current selection to the adapter.
 */
public class FavoriteArticleFragment extends ArticleListFragment implements FeedResultListener, ArticleListAdapter.CellActionListener {
    protected String mTag;

    protected View mEmptyView;

    /**
     * Last favorite timestamp this fragment has seen. onResume compares it with
     * appCore.getLastFavoriteTime(), and a mismatch schedules a full reload.
     */
    protected long mLastFeedId = -1L;
    /**
     * When true, the next loadMore requests from the top with zero cursors, and onResult clears
     * mItems before adding the returned cells.
     */
    protected boolean mNeedReload = true;
    /**
     * Request id: each loadMore increments it and passes it in the FeedRequest. onResult ignores
     * any result whose groupId differs, so only the newest request is applied.
     */
    protected int mRequestCount;
    private TextView mBottomDeleteView;
    private View mBottomDeleteShadowView;
    protected TextView mGoHomeView;

    /**
     * Lets loadMore set the FeedRequest firstLoad flag at most once, on the first call made while
     * the list is empty.
     */
    private boolean mFirstLoad = true;
    private boolean mEditMode;
    /**
     * Set to 1 when a detail screen is opened from the list. onActivityResult checks it, onResume
     * skips its reload check while it is 1, and then onResume resets it to 0.
     */
    private int mOpenedDetailState;
    private long mResumeTime;
    /**
     * Cursor to scroll near after a reload; -1 means none. onActivityResult sets it from the saved
     * feed state, and onResult resets it to -1 after each result.
     */
    private long mRepinTime = -1L;
    private boolean mNightMode = false;
    private CategoryItem mCategoryItem;
    private ObservableEvent mCurrentEvent;
    private VideoOverEventEmpty mFavoriteSourceParams;
    private VideoPlayEventEmpty mFavoriteViewParams;
    private VideoOverEventEmpty mCommonEvent;


    /**
     * Built with this fragment as its listener; query threads post their results to it, and those
     * results reach onResult.
     */
    protected final FeedHandler mLoadHandler = new FeedHandler(this);

    public CellRef mCurrentCell;
    private Intent mResultIntent = new Intent();
    private StreamEnter mFirstShowEvent;
    private ArrayList<CellRef> mSelectedCells;
    /**
     * Static flags shared with the detail screen through setDetailShown. If the detail screen
     * clears sDetailShown for the group in sCurrentGroupId, onActivityResult removes that cell
     * from the list.
     */
    public static boolean sDetailShown;
    public static long sCurrentGroupId;

    private String mDetailSource;
    /**
     * Lets adjustEditMode run only when the scroll state actually changes, not on each repeated
     * callback.
     */
    private int mLastScrollState = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Pull-to-refresh is disabled; the refresh indicator is only driven from code, by loadMore
        // and onResult.
        mRefreshLayout.setEnabled(false);
        mEmptyView = view.findViewById(R.id.empty_text_view);
        mGoHomeView = (TextView) view.findViewById(R.id.history_start_go_home);
        mBottomDeleteView = (TextView) view.findViewById(R.id.bottom_delete);
        mBottomDeleteShadowView = view.findViewById(R.id.bottom_delete_shadow);
        // Kept as the anchor view for the Snackbar shown after a bulk delete.
        mFeedView = view;
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mTag = bundle.getString("tag");
            mDetailSource = bundle.getString("detail_source");
        }
        // Falls back to the "news" tag when the arguments give none; the tag is passed to the
        // detail screen in openDetail.
        if (StringUtils.isEmpty(mTag)) {
            mTag = "news";
        }
        // Makes cells selectable, so taps in edit mode reach showArticleDetail, where selection is
        // toggled.
        mAdapter.setSelectable(true);
        mLoading = false;
        mNightMode = mAppConfig.isNightMode();
        setEnterFrom("click_favorite", false);

        mBottomDeleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });

        mGoHomeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // reloadItems finishes the host activity, so this click event is reported just as
                // the screen closes.
                reloadItems();
                reportGoHomeClick();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshList(-1, false);
        long lastFeedId = appCore.getLastFavoriteTime();

        // A reload runs when nothing is loading, the favorite timestamp or the night mode has
        // changed since the last check, and we are not coming back from a detail opened by this
        // list.
        if (!mLoading && (lastFeedId != mLastFeedId || mNightMode != mAppConfig.isNightMode())
            && mOpenedDetailState != 1) {
            mLastFeedId = lastFeedId;
            mNeedReload = true;
            mNightMode = mAppConfig.isNightMode();
            // Refresh type 2 is reported as "Auto" by reportRefresh.
            setRefreshType(2);
            // loadMore is posted to the RecyclerView with a 50 ms delay instead of being called
            // directly from onResume.
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMore();
                }
            }, 50);
        }
        mResumeTime = System.currentTimeMillis();
        // Resets the detail tracking. onActivityResult is delivered before onResume, so it has
        // already read mOpenedDetailState and mCurrentCell at this point.
        mOpenedDetailState = 0;
        mCurrentCell = null;

        sCurrentGroupId = 0;
        sDetailShown = true;

        removePendingItemsDelayed();
    }

    @Override
    public void onPause() {
        super.onPause();
        reportStayTime();
        mAdapter.adjustEditMode(RecyclerView.SCROLL_STATE_DRAGGING);
    }

    private void reportStayTime() {
        // Reports only after a resume has set mResumeTime. For example, 2500 ms on screen gives
        // mStayTime 2.5 seconds, and a negative clock difference is clamped to 0.
        if (mResumeTime > 0) {
            long duration = System.currentTimeMillis() - mResumeTime;
            if (duration < 0) {
                duration = 0;
            }
            StreamStay event = new StreamStay();
            event.combineEvent(getVideoContainer(), getStatisticEvent(true));
            event.mStayTime = duration / 1000.0;
            EventReporter.report(getContext().getApplicationContext(), event);
            EventReporter.report(getContext().getApplicationContext(), event.toV3(eventParamHelper));
        }
        // Clearing the start time means a second pause without a new resume reports nothing.
        mResumeTime = 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.favorite_article_fragment;
    }

    /**
     * Stores the current time as the last favorite time, so the next onResume check sees a changed
     * timestamp and reloads. Leaving edit mode also drops any pending selection.
     */
    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
        mAdapter.setEditMode(editMode);
        mAdapter.setAutoScroll(editMode);
        appCore.setLastFavoriteTime(System.currentTimeMillis());
        if (!editMode && mSelectedCells != null) {
            clearSelection();
        }
    }

    public void setBottomBarVisible(boolean visible) {
        ViewUtils.setVisibility(mBottomDeleteView, visible ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibility(mBottomDeleteShadowView, visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Scrolling up is only allowed while edit mode is on.
     */
    public boolean canScrollUp() {
        return mEditMode;
    }

    public boolean isEditMode() {
        return mEditMode;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mAdapter.setEditMode(false);
            appCore.setLastFavoriteTime(System.currentTimeMillis());
        }
    }

    @Override
    protected void showArticleDetail(int position, CellRef cell, View view, boolean viewComments) {
        if (mEditMode) {
            if (mSelectedCells == null) {
                mSelectedCells = new ArrayList<>();
            }
            boolean selected = false;
            // Membership is checked by comparing cellId, so a cell counts as selected when its id
            // matches.
            for (CellRef selectedCell : mSelectedCells) {
                if (selectedCell.cellId.equals(cell.cellId)) {
                    selected = true;
                    break;
                }
            }
            if (selected) {
                mSelectedCells.remove(cell);
            } else {
                mSelectedCells.add(cell);
            }
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.delete_check);
            checkBox.setChecked(!selected);

        } else {
            if (mItems.isEmpty()) {
                return;
            }
            FragmentActivity activity = getActivity();
            if (activity == null || cell == null) {
                return;
            }

            // The tapped position and the full list are stored as the feed state for list type 2,
            // the same key onActivityResult reads back.
            mDataHolder.pageCount = position;
            mDataHolder.articles = mItems;
            appCore.putFeedState(mDataHolder, 2, null);

            mOpenedDetailState = 1;
            // A position outside mItems leaves mCurrentCell null and sCurrentGroupId 0, and
            // setDetailShown ignores group id 0.
            mCurrentCell = position >= 0 && position < mItems.size() ? mItems.get(position) : null;
            Article article = mCurrentCell == null ? null : mCurrentCell.article;
            sCurrentGroupId = article == null ? 0 : article.mGroupId;
            sDetailShown = true;

            // Articles whose mGroupSource is 10 or 9 open through the two WendaUtils openers. All
            // others go through openDetail.
            if (cell.article!=null && cell.article.mGroupSource == 10) {
                WendaUtils.openBuzzQaSchema(cell, activity);
            } else if (cell.article!=null && cell.article.mGroupSource == 9) {
                WendaUtils.openBuzzQaSchemaLegacy(cell, activity);
            } else {
                openDetail(cell, activity, viewComments);
            }
        }
    }

    /**
     * Picks the video detail screen when the article's detail type is a video type and the regular
     * detail screen otherwise. It adds the list context as extras; list_type 2 matches
     * getListType.
     */
    private void openDetail(CellRef cell, Context context, boolean viewComments) {
        if (cell == null || context == null) {
            return;
        }
        Intent intent;
        if (cell.article != null && ArticleListUtils.isVideoType(cell.article.mDetailType)) {
            intent = DetailNavigator.getInstance().newVideoDetailIntent(context);
        } else {
            intent = DetailNavigator.getInstance().newDetailIntent(context);
        }
        intent.putExtra("tag", mTag);
        intent.putExtra("detail_source", mDetailSource);
        intent.putExtra("list_type", 2);
        intent.putExtra("view_comments", viewComments);
        intent.putExtra("log_extra",
            cell.logExtra);
        Intent detailIntent = intent;

        // The activity is started from handleResult, so it opens only once the source statistic
        // event's observable emits. Each emission runs on the main thread, and if the observable
        // ends or fails without emitting, no detail opens.
        getStatisticEvent(false).getObservable().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onNext(JSONObject jsonObject) {
                        handleResult(jsonObject);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    public void handleResult(JSONObject jsonObject) {
                        if (jsonObject != null) {
                            // When the observable emits a JSON object, its string replaces the
                            // detail_source extra set above.
                            detailIntent.putExtra("detail_source", jsonObject.toString());
                        }

                        if (cell.article != null) {
                            EventParams eventParams = new EventParams(eventParamHelper, FavoriteArticleFragment.class);
                            eventParams.putString("log_pb", cell.article.mLogPb);
                            detailIntent.putExtras(eventParams.attachToBundle((Bundle) null));
                        }
                        // Request code 110 is what onActivityResult checks for to run its
                        // favorite-specific handling.
                        startActivityForResult(detailIntent, 110);
                    }
                });
    }

    public static void setDetailShown(boolean shown, long groupId) {
        // Only applies to the group this list last opened, and a group id of 0 is ignored. For
        // example, with sCurrentGroupId 42, a call with (false, 42) clears the flag and a call
        // with (false, 7) changes nothing.
        if (0 != groupId && groupId == sCurrentGroupId) {
            sDetailShown = shown;
        }
    }

    public static void setDetailShown(boolean shown, Article article) {
        if (article != null) {
            setDetailShown(shown, article.mGroupId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 110) {
            // The detail screen cleared the shown flag for the opened group, so the cell is
            // dropped from the list and its favorite flag is cleared in the database.
            if (mOpenedDetailState == 1 && !sDetailShown) {
                mItems.remove(mCurrentCell);
                mAdapter.updateCells(mItems);
                unrepinItem(mCurrentCell);
            }
            if (resultCode == Activity.RESULT_OK) {
                FeedState feedState = appCore.getFeedState(2, (String) null);
                // After an OK result, if the favorite timestamp has moved since the last load, the
                // saved cursor is kept so onResult can scroll near that item once the reload
                // finishes.
                if (feedState != null && appCore.getLastFavoriteTime() != mLastFeedId) {
                    mRepinTime = feedState.lastCursor;
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onBeforeUpdateCells() {
    }


    @Override
    protected void loadMore() {
        boolean firstLoad = false;
        // An empty list always forces a reload. The firstLoad flag is raised only for the first
        // such call in this fragment's life.
        if (mItems.isEmpty()) {
            mNeedReload = true;
            if (mFirstLoad) {
                mFirstLoad = false;
                firstLoad = true;
            }
        }
        // The request is marked for update when offline, or when a next page is asked for but the
        // data holder says there are no more pages.
        boolean needUpdate = !NetworkUtils.isNetworkAvailable(mContext) ||
                (!mNeedReload && !mDataHolder.hasMore);
        // Bails out without a request when no reload is pending, the update condition holds, and
        // the holder cannot refresh; the refresh spinner is stopped.
        if (!mNeedReload && needUpdate && !mDataHolder.canRefresh) {
            mRefreshLayout.setRefreshing(false);
            return;
        }

        long maxCursor = 0;
        long minCursor = 0;
        if (!mNeedReload) {
            if (!mItems.isEmpty()) {
                maxCursor = mDataHolder.maxCursorValue;
                CellRef cell = mItems.get(mItems.size() - 1);
                minCursor = cell != null ? cell.getUserRepinTime() : 0;
            }
            // A cursor of 0 or less means paging is exhausted, so hasMore and canRefresh are both
            // cleared and nothing is sent.
            if (maxCursor <= 0) {
                mDataHolder.hasMore = false;
                mDataHolder.canRefresh = false;
                return;
            }
        }
        mRequestCount++;
        mLoading = true;
        mEmptyView.setVisibility(View.GONE);
        mGoHomeView.setVisibility(View.GONE);
        // A reload hides the footer and shows the top refresh spinner instead; a next page shows
        // the footer's loading row.
        if (mItems.isEmpty() || mNeedReload) {
            mFooterHolder.hideAll();
        } else {
            mFooterHolder.showLoading();
        }
        if (mNeedReload) {
            mRefreshLayout.setRefreshing(true);
        }
        reportRefresh();
        // Requests pages of 20 for list type 2, tagged with mRequestCount so onResult can discard
        // stale results.
        FeedRequest feedRequest = new FeedRequest(getListType(), mRequestCount,
                needUpdate, 0, maxCursor, 20, firstLoad, false, minCursor);
        new ArticleQueryThread(mContext, mLoadHandler, feedRequest).start();
    }

    public void reportGuideShow() {
        BlankPageGuideLinkShowEvent e = new BlankPageGuideLinkShowEvent();
        e.position = "favorite_page_list";
        EventReporter.report(getContext(), e);
    }

    public void reportGoHomeClick() {
        BlankPageGuideLinkClickEvent e = new BlankPageGuideLinkClickEvent();
        e.position = "favorite_page_list";
        EventReporter.report(getContext(), e);
    }

    private void reportRefresh() {
        // Maps refresh type 2 to "Auto", 5 to "Pull Down" and 6 to "Load More". Any other type
        // reports nothing and leaves the type unchanged.
        String refreshBy = null;
        if (getRefreshType() == 2) {
            refreshBy = "Auto";
        } else if (getRefreshType() == 5) {
            refreshBy = "Pull Down";
        } else if (getRefreshType() == 6) {
            refreshBy = "Load More";
        }
        if (!StringUtils.isEmpty(refreshBy)) {
            BaseEvent event;
            // Type 6 is reported as a load-more event; the others are reported as refresh events
            // that carry the refresh label.
            if (getRefreshType() == 6) {
                StreamLoadmore streamLoadmore = new StreamLoadmore();
                streamLoadmore.combineEvent(getEventHelper());
                event = streamLoadmore;

            } else {
                StreamRefresh streamRefresh = new StreamRefresh();
                streamRefresh.combineEvent(getEventHelper());
                streamRefresh.mStreamRefreshBy = refreshBy;
                event = streamRefresh;
            }
            EventReporter.report(getActivity(), event);
            CategoryRefreshEvent v3Event = (CategoryRefreshEvent) event.toV3(eventParamHelper);
            EventReporter.report(getActivity(), v3Event);
            // When the converted event's refresh type is "loadmore", an extra load-more event is
            // also reported.
            if ("loadmore".equals(v3Event.mRefreshType)) {
                EventReporter.report(getActivity(), new StreamLoadmoreV1Event());
            }
            // Resetting the type to 0 keeps the same trigger from being reported again by a later
            // loadMore.
            setRefreshType(0);
        }
    }

    @Override
    public void onResult(boolean success, final FeedRequest feedRequest) {
        // Drops results that arrive after the view is gone, or that belong to an older request
        // than mRequestCount.
        if (!isViewCreated() || feedRequest == null || feedRequest.groupId != mRequestCount) {
            return;
        }
        mFooterHolder.hideAll();
        mLoading = false;
        if (!success) {
            // The error text resource is looked up from feedRequest.pageSize.
            showNotifyText(getString(NetworkServiceHelper.getErrorMessageResId(feedRequest.pageSize)));
            if (mNeedReload) {
                stopRefreshAnimation();
                mNeedReload = false;
            }
            refreshFromTop();
            if (!mItems.isEmpty()) {
                scrollToRepinItem();
            }
            mRepinTime = -1;
        } else {
            boolean reloadAgain = false;
            List<CellRef> cells = feedRequest.articleList;
            boolean newBoom = false;
            // A reload resets the cursor and clears mItems before merging, so the returned cells
            // replace the list.
            if (mNeedReload) {
                // clean data and reload
                mDataHolder.maxCursorValue = 0;
                mItems.clear();
                cells = ArticleListUtils.merge(mItems, cells);
                mNeedReload = false;

                newBoom = true;

                if (!feedRequest.isTop) {
                    mDataHolder.hasMore = feedRequest.isSticky;
                }
                if (cells.isEmpty()) {
                    mDataHolder.canRefresh = false;
                }

                // A reload can ask to be repeated. This needs isTop false and the request's
                // enabled and isFinished flags both set, and it is then run at the end of this
                // method when the network is available.
                reloadAgain = !feedRequest.isTop && feedRequest.enabled && feedRequest.isFinished;

                mFeedPresenter = feedRequest.adInfo;
                stopRefreshAnimation();
            } else {
                // Next-page results merge with the current items; an empty merge after a top
                // request clears canRefresh, and any new cells set it again.
                if (!feedRequest.isTop) {
                    mDataHolder.hasMore = feedRequest.isSticky;
                }

                cells = ArticleListUtils.merge(mItems, cells);

                if (cells.isEmpty()) {
                    if (feedRequest.isTop) {
                        mDataHolder.canRefresh = false;
                    }
                } else {
                    mDataHolder.canRefresh = true;
                }
            }
            if (!cells.isEmpty()) {
                mItems.addAll(cells);
            }
            // The cursor keeps the smallest positive endTime seen, e.g. 1000 then endTime 900
            // gives 900. Without a usable endTime it steps down by 1 with a floor of 0, e.g. 1000
            // gives 999. Reaching 0 makes the next loadMore end paging.
            if (feedRequest.endTime > 0 && (mDataHolder.maxCursorValue <= 0 || mDataHolder.maxCursorValue > feedRequest.endTime)) {
                mDataHolder.maxCursorValue = feedRequest.endTime;
            } else {
                mDataHolder.maxCursorValue = Math.max(0, mDataHolder.maxCursorValue - 1);
            }
            refreshFromTop();
            if (!mItems.isEmpty()) {
                // Scrolling to a remembered repin position takes priority; otherwise a fresh
                // reload scrolls back to the top.
                if (!scrollToRepinItem() && newBoom) {
                    mRecyclerView.scrollToPosition(0);
                }
                // The stream-enter event is reported once per fragment instance, on the first
                // result that leaves the list non-empty.
                if (mFirstShowEvent == null) {
                    mFirstShowEvent = new StreamEnter();
                    mFirstShowEvent.combineEvent(getEventHelper());
                    EventReporter.report(getActivity(), mFirstShowEvent);
                    EventReporter.report(getContext().getApplicationContext(), mFirstShowEvent.toV3(eventParamHelper));
                }
            }
            mRepinTime = -1;

            if (reloadAgain) {
                if (NetworkUtils.isNetworkAvailable(mContext)) {
                    mNeedReload = true;
                    loadMore();
                }
            }
        }
    }

    /**
     * Scrolls to the item whose repin time is closest to mRepinTime, offset by the adapter's
     * header count. For example, with mRepinTime 500 and items at 900, 520 and 100, index 1 is
     * picked, and with one header the scroll goes to position 2.
     */
    private boolean scrollToRepinItem() {
        boolean scrolled = false;
        if (mRepinTime > 0) {
            long minDiff = Long.MAX_VALUE;
            int index = -1;
            for (int i = 0; i < mItems.size(); i++) {
                CellRef cell = mItems.get(i);
                if (cell != null && cell.article != null) {
                    long diff = Math.abs(mRepinTime - cell.article.mUserRepinTime);
                    if (minDiff > diff) {
                        minDiff = diff;
                        index = i;
                    }
                }
            }
            index += mAdapter.getHeaderCount();
            mRecyclerView.scrollToPosition(index);
            scrolled = true;
        }
        return scrolled;
    }

    @Override
    protected void refreshAdapterState() {
        // The empty view and go-home button show only when mItems is empty.
        if (mItems.isEmpty()) {
            mEmptyView.setVisibility(View.VISIBLE);
            mGoHomeView.setVisibility(View.VISIBLE);
            // Reports BlankPageGuideLinkShowEvent for the empty state.
            reportGuideShow();
        } else {
            mEmptyView.setVisibility(View.GONE);
            mGoHomeView.setVisibility(View.GONE);
        }
        // Runs on every adapter refresh, so the host's edit controls follow whether the list has
        // items.
        notifyActivity(false);
    }

    public void notifyActivity(boolean isForce) {
        FragmentActivity activity = getActivity();
        // Updates the host's edit state only when the host is a FavoriteActivity and this fragment
        // is visible, unless the update is forced.
        if (activity != null && activity instanceof FavoriteActivity && (!isHidden() || isForce)) {
            ((FavoriteActivity) activity).updateEditState(!mItems.isEmpty(), isForce);
        }

    }

    /**
     * Does nothing without a selection. It removes the selected cells from the list, lowers each
     * article's repin count without going below 0, clears their favorite flag in the database, and
     * collects their item ids.
     */
    private void deleteSelected() {
        if (mSelectedCells != null && mSelectedCells.size() > 0) {
            mItems.removeAll(mSelectedCells);
            refreshFromTop();

            int size = mSelectedCells.size();
            long[] ids = new long[size];
            Article cur;
            ArrayList<SpipeItem> itemList = new ArrayList<>();
            for (int i = 0; i < mSelectedCells.size(); i++) {
                CellRef cell = mSelectedCells.get(i);
                cur = cell.article;
                if (cur != null) {
                    itemList.add(cur);
                    cur.mRepinCount--;
                    if (cur.mRepinCount < 0) {
                        cur.mRepinCount = 0;
                    }
                }
                unrepinItem(cell);
                ids[i] = cell.itemId;
            }

            // batch send request.
            if (itemList.size() > 0) {
                // Articles go to the server in one batch action of type 5; cells without an
                // article are still removed and their ids returned.
                mBatchActionHelper.sendBatchAction(5, itemList);
            }
            // The removed ids are returned to the caller through the host's RESULT_OK intent under
            // ext_unfavor_id_list.
            mResultIntent.putExtra("ext_unfavor_id_list", ids);
            getActivity().setResult(Activity.RESULT_OK, mResultIntent);

            // The selection is cleared first, so a later setEditMode(false) sees mSelectedCells as
            // null and does not clear it a second time.
            clearSelection();
            if (getActivity() instanceof FavoriteActivity) {
                ((FavoriteActivity) getActivity()).setEditMode(false);
            }

            try {
                Resources resources = mContext.getResources();
                // The count-based plural message is shown in a Snackbar; a missing resource is
                // caught and only logged.
                String unfavor = resources.getQuantityString(com.ss.android.ad.R.plurals.favor_deleted, size, size);
                Snackbar.make(mFeedView, unfavor, Snackbar.LENGTH_SHORT).show();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

            ArticleUnfavoriteBatch event = new ArticleUnfavoriteBatch();
            event.combineEvent(getEventHelper());
            event.mCount = size;
            EventReporter.report(getActivity(), event);
            // When more pages exist, the next one is fetched so the list refills after the
            // removal.
            if (mDataHolder.hasMore) {
                mAdapter.adjustEditMode(RecyclerView.SCROLL_STATE_SETTLING);
                loadMore();
            }
        }
    }


    /**
     * Posts an IntHolder with value 0 on the default EventBus and then finishes the host activity.
     */
    public void reloadItems() {
        IntHolder intHolder = new IntHolder();
        intHolder.value = 0;
        org.greenrobot.eventbus.EventBus.getDefault().post(intHolder);
        getActivity().finish();
    }


    /**
     * Requires a non-null selection; both callers check this before calling.
     */
    private void clearSelection() {
        mSelectedCells.clear();
        mSelectedCells = null;
    }

    private void unrepinItem(CellRef item) {
        // Only acts on articles still marked as favorited. It clears the flag and saves the change
        // through the item type's db helper when that helper is an ArticleDbHelper.
        if (item != null && item.article != null && item.article.mUserRepin) {
            item.article.mUserRepin = false;
            SpipeItemDbHelper dbHelper = AppCore.getInstance().getDbHelper(item.article.mItemType);
            if (dbHelper instanceof ArticleDbHelper) {
                ((ArticleDbHelper) dbHelper).saveArticleAction(item.article);
            }
        }
    }

    @Override
    public ArrayList<CellRef> getCellList() {
        // Returns null whenever nothing has been selected since edit mode last ended.
        return mSelectedCells;
    }

    @Override
    protected boolean removeDislikedItems(boolean doDislike) {
        return false;
    }

    @Override
    public void onScrollStateChangedExternal(RecyclerView recyclerView, int scrollState) {
        super.onScrollStateChangedExternal(recyclerView,scrollState);
        // adjustEditMode is called only on a change of scroll state, not on each repeated
        // callback.
        if (mLastScrollState != scrollState) {
            mLastScrollState = scrollState;
            mAdapter.adjustEditMode(scrollState);
        }

        if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            if (!mLoading && !mItems.isEmpty()) {
                int totalItemCount = mLayoutManager.getItemCount();
                int firstVisibleItem = RecyclerViewUtils.getFirstVisiblePosition(mLayoutManager);
                int lastVisibleItem = RecyclerViewUtils.getLastVisiblePosition(mLayoutManager);
                int visibleItemCount = lastVisibleItem - firstVisibleItem + 1;
                // Preloads when the last visible item is within one of the end. For example, with
                // 20 items, the first visible at 15 and the last at 18, the visible count is 4 and
                // 15 + 4 + 1 = 20, which reaches the total and triggers a load.
                if (mDataHolder.hasMore &&
                        totalItemCount > 1
                        && totalItemCount <= firstVisibleItem + visibleItemCount + 1) {
                    // this is preload
                    setRefreshType(6);
                    loadMore();
                }
            }
        }
    }

    @Override
    public void onScrolledExternal(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolledExternal(recyclerView, dx, dy);
}

    @Override
    public void onCellClick(CellRef cellRef, View view) {

    }

    @Override
    protected boolean shouldRemoveDeleted() {
        return false;
    }

    @Override
    public CategoryItem getCurrentCategory() {
        // Built lazily once, with the fixed id __favor__ and the favorite title string.
        if (mCategoryItem == null)  {
            mCategoryItem = new CategoryItem("__favor__", getString(com.ss.android.ad.R.string.title_favorite));
        }

        return mCategoryItem;
    }

    @Override
    protected int getListType() {
        return 2;
    }

    @Override
    public ObservableEvent getEventHelper() {
        if (mCurrentEvent == null) {
            LogPbEvent event = new LogPbEvent();
            event.combineEvent(getVideoContainer(), getStatisticEvent(true));
            mCurrentEvent = event;
        }
        return mCurrentEvent;
    }

    public ObservableEvent getVideoContainer() {
        // Built once from the detail_source argument and cached for all later events.
        if (mCommonEvent == null) {
            VideoOverEventEmpty commonEvent = new VideoOverEventEmpty();
            commonEvent .combineJsonObject(mDetailSource);
            mCommonEvent = commonEvent;
        }
        return mCommonEvent;
    }

    /**
     * Keeps two cached events: true gives the one with view "Favorite" used in stay and event
     * reports, false gives the one with source "Favorite" that openDetail waits on.
     */
    public ObservableEvent getStatisticEvent(boolean isViewPlay) {
        if (isViewPlay) {
            if (mFavoriteViewParams == null) {
                VideoPlayEventEmpty event = new VideoPlayEventEmpty();
                event.mView = "Favorite";
                mFavoriteViewParams = event;
            }
            return mFavoriteViewParams;
        } else {
            if (mFavoriteSourceParams == null) {
                VideoOverEventEmpty event = new VideoOverEventEmpty();
                event.mSource = "Favorite";
                mFavoriteSourceParams = event;
            }
            return mFavoriteSourceParams;
        }
    }
}
