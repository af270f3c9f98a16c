/*
 * Shows the reading history as a paged list, of list type 8, built on the shared article-list
 * fragment. loadMore builds a FeedRequest with cursor bounds and runs it on an ArticleQueryThread,
 * and the reply comes back through feedHandler into onResult. onResult merges the items, moves the
 * cursor and paging flags, and may chain one more load. needRefresh, mLoading, pageIndex and the
 * data holder's hasMore, canRefresh and maxCursorValue carry state between these steps. In edit
 * mode, taps collect items into selectedItems and deleteSelected removes them, while
 * updateActivityEditState keeps HistoryActivity's edit button in step.
 */
package com.ss.android.application.article.history;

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
import com.ss.android.application.app.event.ArticleEvents;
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
import com.ss.android.framework.statistic.event.CombinableEvent;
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

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class HistoryListFragment extends ArticleListFragment implements ArticleListAdapter.CellActionListener, FeedResultListener {
    /**
     * Set to true, and to the opened article's group id, when a detail page is opened; onResume
     * resets the id to 0.
     */
    public static boolean sPageActive;
    public static long sLastGroupId;
    public CellRef currentItem;
    /**
     * Every request started in loadMore reports back through this handler.
     */
    protected final FeedHandler feedHandler = new FeedHandler(this);
    protected View emptyView;
    protected TextView goHomeButton;
    /**
     * Incremented for each request and passed to its FeedRequest; onResult applies a reply only
     * when the request's groupId equals the current value.
     */
    protected int pageIndex;
    /**
     * History time last seen from appCore. onResume reloads when appCore's value differs, and
     * setEditMode and onHiddenChanged stamp appCore with the current time to force that.
     */
    protected long lastPageTime = -1;
    /**
     * True means the next load replaces the list from the start; false means it appends older
     * items.
     */
    protected boolean needRefresh = true;
    protected String tag;
    private boolean firstLoad = true;
    /**
     * Cursor taken from the detail page's feed state and used by scrollToTargetPosition after the
     * next reply; -1 means no target.
     */
    private long targetRepinTime = -1;
    private boolean lastDayNightMode = false;
    /**
     * Carries the deleted item ids back to the caller as the activity result.
     */
    private Intent resultIntent = new Intent();
    /**
     * Starts at -1, so the first scroll state always reaches adjustEditMode.
     */
    private int lastScrollState = -1;
    /**
     * Null outside a selection; created on the first tap in edit mode and set back to null by
     * clearSelection.
     */
    private ArrayList<CellRef> selectedItems;
    private boolean isEditMode;
    private TextView deleteButton;
    private ObservableEvent feedEvent;
    private ArticleEvents.VideoOverEventEmpty pageEvent;
    private ArticleEvents.VideoPlayEventEmpty listEvent;
    private ArticleEvents.VideoOverEventEmpty sourceEvent;
    private String detailSource;
    private long pageStartTime;
    private ArticleEvents.StreamEnter feedShowEvent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = super.onCreateView(inflater, container, savedInstanceState);
        // Pull-to-refresh is disabled. Loads start only through loadMore.
        mRefreshLayout.setEnabled(false);
        emptyView = root.findViewById(R.id.empty_text_view);
        goHomeButton = root.findViewById(R.id.history_start_go_home);
        deleteButton = root.findViewById(R.id.bottom_delete);
        bottomShadowView = root.findViewById(R.id.bottom_delete_shadow);

        // The Snackbar in deleteSelected is anchored to this view.
        mFeedView = root;
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            tag = args.getString("tag");
            detailSource = args.getString("detail_source");
            args.getString("enterby");
        }
        // Without a tag argument the tag falls back to news, and openDetail passes it on to the
        // detail page.
        if (StringUtils.isEmpty(tag)) {
            tag = "news";
        }

        mAdapter.setSelectionEnabled(true);
        mLoading = false;
        // Remembered so that onResume can reload when the day/night setting changed while the page
        // was away.
        lastDayNightMode = mAppConfig.isNightMode();
        setEnterFrom("click_history_page_list",false);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });
        goHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getVideoContainer();
                reportGoHomeClick();
            }
        });
    }

    @Override
    public void onResume() {

        super.onResume();
        refreshList(-1, false);

        // The reload runs only if no load is in progress, the page was not just left for a detail
        // page, and the history time or night mode changed. Example: lastPageTime 1000 and appCore
        // 2000 set lastPageTime to 2000, needRefresh to true and refresh type 2, which
        // reportRefresh labels Auto.
        long lastTime = appCore.getLastHistoryTime();
        if (!mLoading
                && (lastTime != lastPageTime || lastDayNightMode != mAppConfig.isNightMode()) && itemClickState != 1) {
            lastPageTime = lastTime;
            needRefresh = true;
            lastDayNightMode = mAppConfig.isNightMode();
            setRefreshType(2);
            mRecyclerView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadMore();
                }
            }, 50);
        }
        // Starts the stay timer that recordStayTime reads in onPause.
        pageStartTime = System.currentTimeMillis();
        // Cleared only after the reload check above, so a return from a detail page skips exactly
        // one reload.
        itemClickState = 0;
        currentItem = null;
        sLastGroupId = 0;
        sPageActive = true;
        removePendingItemsDelayed();
    }

    @Override
    public void onPause() {

        super.onPause();
        recordStayTime();
        mAdapter.adjustEditMode(1);
    }

    /**
     * 1 after an item was opened from the list, 0 otherwise.
     */
    private int itemClickState;

    /**
     * Reports the seconds spent since onResume, in both the old and the v3 event form. A negative
     * span is clamped to 0, and pageStartTime 0 blocks a second report until onResume runs again.
     * Example: 4500 ms gives mStayTime 4.5.
     */
    private void recordStayTime() {
        if (pageStartTime > 0) {
            long stayTime = System.currentTimeMillis() - pageStartTime;
            if (stayTime < 0) {
                stayTime = 0;
            }
            ArticleEvents.StreamStay ev = new ArticleEvents.StreamStay();
            ev.combineEvent(canScrollUp(), getEvent(true));
            ev.mStayTime = ((double) stayTime) / 1000;
            EventReporter.report(this.getContext().getApplicationContext(), ev);
            EventReporter.report(this.getContext().getApplicationContext(), ev.toV3(eventParamHelper));

        }
        pageStartTime = 0;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.history_article_fragment;
    }

    /**
     * Edit mode and auto-scroll are switched together. Stamping appCore's history time with now
     * makes it differ from lastPageTime, so the next onResume reloads, and leaving edit mode drops
     * any selection.
     */
    public void setEditMode(final boolean isEdit) {
        isEditMode = isEdit;
        mAdapter.setEditMode(isEdit);
        mAdapter.setAutoScroll(isEdit);
        appCore.setLastHistoryTime(System.currentTimeMillis());
        if (!isEdit && selectedItems != null) {
            clearSelection();
        }
    }

    private View bottomShadowView;

    /**
     * HistoryActivity calls this 200 ms after a mode switch; the delete button and its shadow
     * always share the same visibility.
     */
    public void showBottomBar(final boolean edit) {
        ViewUtils.setVisibility(deleteButton, edit ? View.VISIBLE : View.GONE);
        ViewUtils.setVisibility(bottomShadowView, edit ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            mAdapter.setEditMode(false);
            appCore.setLastHistoryTime(System.currentTimeMillis());

        }
    }

    @Override
    protected void showArticleDetail(int itemPosition, CellRef cellRef, View v, boolean comment) {
        // In edit mode a tap only toggles the item's selection, matched by cellId, and its
        // checkbox; nothing is opened.
        if (isEditMode) {
            if (selectedItems == null) {
                selectedItems = new ArrayList<CellRef>();
            }
            boolean selected = false;
            for (CellRef item : selectedItems) {
                if (item.cellId.equals(cellRef.cellId)) {
                    selected = true;
                    break;
                }
            }
            if (selected) {
                selectedItems.remove(cellRef);

            } else {
                selectedItems.add(cellRef);
            }
            final CheckBox checkBox = v.findViewById(R.id.delete_check);
            // !selected is the item's state after the toggle.
            checkBox.setChecked(!selected);
            return;
        }
        if (!mItems.isEmpty()) {
            FragmentActivity activity = getActivity();
            if (activity == null)
                return;
            if (cellRef != null) {
                // The list and the tapped position are saved in appCore's feed state for list type
                // 8, and the detail page's result is read back from there in onActivityResult.
                mDataHolder.pageCount = itemPosition;
                mDataHolder.articles = mItems;
                appCore.putFeedState(mDataHolder, 8, null);
                itemClickState = 1;
                // An out-of-range position leaves currentItem null, and sLastGroupId then falls
                // back to 0.
                currentItem = (itemPosition >= 0 && itemPosition < mItems.size()) ? mItems.get(itemPosition) : null;
                Article article = currentItem == null ? null : currentItem.article;
                sLastGroupId = article == null ? 0 : article.mGroupId;
                sPageActive = true;
                // Group source 10 and 9 open through the Q&A schema helpers; every other item goes
                // to openDetail.
                if (cellRef.article != null && cellRef.article.mGroupSource == 10) {
                    WendaUtils.openBuzzQaSchema(cellRef, activity);
                } else if (cellRef.article != null && cellRef.article.mGroupSource == 9) {
                    WendaUtils.openBuzzQaSchemaLegacy(cellRef, activity);
                } else {
                    openDetail(cellRef, activity, comment);
                }
            }
        }
    }

    /**
     * Chooses the video or the regular detail intent by detail type and fills in the list context.
     * The intent is started only once the observable from getEvent(false) emits on the main
     * thread, using request code 110, which onActivityResult handles.
     */
    private void openDetail(CellRef cellRef, Context context, boolean openComment) {
        if (cellRef == null || context == null) {
            return;
        }
        final Intent detailIntent;
        if (cellRef.article != null && ArticleListUtils.isVideoType(cellRef.article.mDetailType)) {
            detailIntent = DetailNavigator.getInstance().newVideoDetailIntent(context);
        } else {
            detailIntent = DetailNavigator.getInstance().newDetailIntent(context);
        }
        detailIntent.putExtra("tag", tag);
        detailIntent.putExtra("detail_source", detailSource);
        detailIntent.putExtra("list_type", 8);
        detailIntent.putExtra("view_comments", openComment);
        detailIntent.putExtra("log_extra", cellRef.logExtra);
        getEvent(false).getObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Object>() {

            @Override
            public void onNext(Object detailSourceObject) {
                openDetailWithExtras((JSONObject) detailSourceObject);
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
            }

            public void openDetailWithExtras(JSONObject obj) {

                // A non-null emitted JSON object replaces the detail_source extra set above with
                // its string form.
                if (obj != null) {
                    detailIntent.putExtra("detail_source", obj.toString());
                }
                if (cellRef.article != null) {
                    EventParams ep = new EventParams(eventParamHelper, HistoryListFragment.class);
                    ep.putObject("log_pb", cellRef.article.mLogPb);
                    detailIntent.putExtras(ep.attachToBundle((Bundle) null));
                }
                startActivityForResult(detailIntent, 110);

            }
        });
    }

    /**
     * For code 110 with RESULT_OK, keeps the saved feed state's lastCursor as the scroll target,
     * but only when the history time has moved since this page last loaded. Other request codes go
     * to the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 110) {
            if (resultCode == Activity.RESULT_OK) {
                FeedState state = appCore.getFeedState(8, (String) null);
                if (state != null && appCore.getLastHistoryTime() != lastPageTime) {
                    targetRepinTime = state.lastCursor;
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void loadMore() {

        boolean isInit = false;
        // An empty list always forces a full refresh, and only the first such load is marked as
        // the initial one in the request.
        if (mItems.isEmpty()) {
            needRefresh = true;
            if (firstLoad) {
                isInit = true;
                firstLoad = false;
            }
        }

        // isUp is true when offline, or when appending and the holder reports nothing more to
        // load.
        boolean isUp = !NetworkUtils.isNetworkAvailable(mContext) || (!needRefresh && !mDataHolder.hasMore);
        final boolean isTop = isUp;

        // A request is sent if a refresh is wanted, isUp is false, or the holder still allows
        // refresh; otherwise only the spinner stops. Example: offline, with needRefresh false and
        // canRefresh false, sends nothing.
        if (needRefresh || !isTop || mDataHolder.canRefresh) {
            long maxCursor = 0;
            long minCursor = 0;

            // Appending asks for items below the holder's max cursor and the last item's repin
            // time. A max cursor of 0 or less means nothing older exists, so paging is switched
            // off and no request goes out; a refresh sends both bounds as 0.
            if (!needRefresh) {
                if (!mItems.isEmpty()) {
                    maxCursor = mDataHolder.maxCursorValue;

                    CellRef lastItem = mItems.get(mItems.size() - 1);
                    minCursor = (lastItem == null) ? 0 : lastItem.getUserRepinTime();
                }
                if (maxCursor <= 0) {
                    mDataHolder.hasMore = false;
                    mDataHolder.canRefresh = false;
                    return;
                }
            }

            // Bumped before the request is built, so replies to earlier requests no longer match
            // in onResult.
            pageIndex++;
            mLoading = true;
            emptyView.setVisibility(View.GONE);
            goHomeButton.setVisibility(View.GONE);
            if (mItems.isEmpty() || needRefresh) {
                mFooterHolder.showLoading();
            } else {
                mFooterHolder.showLoading();
            }
            if (needRefresh) {
                mRefreshLayout.setRefreshing(true);
            }
            reportRefresh();

            FeedRequest request = new FeedRequest(getListType(), pageIndex, isUp,
                    0L,
                    maxCursor,
                    8, isInit, false, minCursor);
            // The query runs on its own thread, and its reply returns through feedHandler to
            // onResult.
            new ArticleQueryThread(mContext, feedHandler, request).start();
        } else {
            mRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Refresh types 2, 5 and 6 map to a label, and any other type reports nothing and is left
     * unchanged. Type 6 sends a load-more event and the others a refresh event with the label;
     * each also goes out in v3 form, plus an extra event when the v3 type is loadmore. The type is
     * then reset to 0.
     */
    private void reportRefresh() {
        String streamRefreshBy = null;
        if (getRefreshType() == 2) {
            streamRefreshBy = "Auto";
        } else if (getRefreshType() == 5) {
            streamRefreshBy = "Pull Down";
        } else if (getRefreshType() == 6) {
            streamRefreshBy = "Load More";
        }
        if (!StringUtils.isEmpty(streamRefreshBy)) {
            BaseEvent ev;
            if (getRefreshType() == 6) {
                ev = new ArticleEvents.StreamLoadmore();
                ev.combineEvent(getEventHelper());
            } else {
                ArticleEvents.StreamRefresh reportEvent = new ArticleEvents.StreamRefresh();
                reportEvent.combineEvent(getEventHelper());
                reportEvent.mStreamRefreshBy = streamRefreshBy;
                ev = reportEvent;

            }
            EventReporter.report(this.getActivity(), ev);
            StatEventLabels.CategoryRefreshEvent newEv = (StatEventLabels.CategoryRefreshEvent) ev.toV3(eventParamHelper);
            EventReporter.report(this.getActivity(), newEv);
            if ("loadmore".equals(newEv.mRefreshType)) {
                EventReporter.report(this.getActivity(), new StatEventLabels.StreamLoadmoreV1Event());
            }
            setRefreshType(0);
        }
    }

    @Override
    public void onResult(boolean success, final FeedRequest request) {

        if (!isViewCreated()) {
            return;
        }
        // A reply is applied only while the view exists and only when it belongs to the latest
        // request.
        if (request != null && request.groupId == pageIndex) {
            mFooterHolder.hideAll();
            mLoading = false;
            // On failure the request's pageSize is read as the error code for the message.
            int errorCode = request.pageSize;
            if (success) {
                List<CellRef> newList = request.articleList;
                List<CellRef> mergedList;
                boolean firstRefresh = false;
                boolean hasQueryMore = false;

                // A refresh clears the items and the max cursor before merging, so the reply
                // replaces the list; it is also the only place hasQueryMore can become true.
                if (needRefresh) {
                    mDataHolder.maxCursorValue = 0;
                    mItems.clear();
                    mergedList = ArticleListUtils.merge(mItems, newList);
                    firstRefresh = true;
                    needRefresh = false;
                    // hasMore follows isSticky only when the request's isTop is false.
                    if (!request.isTop) {
                        mDataHolder.hasMore = request.isSticky;
                    }
                    if (mergedList.isEmpty()) {
                        mDataHolder.canRefresh = false;
                    }
                    hasQueryMore = !request.isTop && request.enabled && request.isFinished;
                    mFeedPresenter = request.adInfo;
                    stopRefreshAnimation();
                } else {
                    if (!request.isTop) {
                        mDataHolder.hasMore = request.isSticky;
                    }

                    mergedList = ArticleListUtils.merge(mItems, newList);
                    // On an append, an empty merge for an isTop request disables refresh, and any
                    // new items enable it again.
                    if (mergedList.isEmpty() && request.isTop) {
                        mDataHolder.canRefresh = false;
                    } else if (!mergedList.isEmpty()) {
                        mDataHolder.canRefresh = true;
                    }
                }
                if (!mergedList.isEmpty()) {
                    mItems.addAll(mergedList);
                }

                // The cursor moves to endTime when that is positive and older than the current
                // cursor, or when no cursor exists; otherwise it steps down by 1, floored at 0.
                // Example: 500 with endTime 300 gives 300, 300 with endTime 400 gives 299, and 0
                // with endTime 0 stays 0, so the next append stops paging.
                if (request.endTime > 0 && (mDataHolder.maxCursorValue <= 0 || mDataHolder.maxCursorValue > request.endTime)) {
                    mDataHolder.maxCursorValue = request.endTime;
                } else {
                    mDataHolder.maxCursorValue = Math.max(0, mDataHolder.maxCursorValue - 1);
                }

                refreshFromTop();
                final boolean isEmpty = mItems.isEmpty();
                if (!isEmpty) {
                    // A pending scroll target takes priority; without one, only a refresh jumps
                    // back to the top.
                    if (!scrollToTargetPosition()) {
                        if (firstRefresh) {
                            mRecyclerView.scrollToPosition(0);
                        }
                    }
                    // The stream-enter event is reported once per fragment instance, on the first
                    // non-empty reply.
                    if (feedShowEvent == null) {
                        feedShowEvent = new ArticleEvents.StreamEnter();
                        feedShowEvent.combineEvent(getEventHelper());
                        EventReporter.report(getActivity(), feedShowEvent);
                        EventReporter.report(this.getContext().getApplicationContext(), feedShowEvent.toV3(eventParamHelper));
                    }
                }
                targetRepinTime = -1;
                // A refresh whose reply asks for more starts another full refresh right away, but
                // only while the network is up.
                if (hasQueryMore && NetworkUtils.isNetworkAvailable(mContext)) {
                    needRefresh = true;
                    loadMore();
                }
            } else {
                // On failure the list is kept; only the refresh state is reset, and the view
                // scrolls to any pending target.
                showNotifyText(getString(NetworkServiceHelper.getErrorMessageResId(errorCode)));
                if (needRefresh) {
                    stopRefreshAnimation();
                    needRefresh = false;
                }
                refreshFromTop();

                if (!mItems.isEmpty()) {
                    scrollToTargetPosition();
                }

                targetRepinTime = -1;
            }
        }
    }

    // Scrolls to the item whose repin time is closest to the one returned from the detail page.
    private boolean scrollToTargetPosition() {

        // Picks the first item with the smallest absolute gap between its repin time and the
        // target, and adds the adapter's header count to get the RecyclerView position. Example:
        // target 1000 with repin times 1200, 950 and 900 gives gaps 200, 50 and 100, so index 1 is
        // chosen. It returns true whenever a target was set.
        boolean ret = false;
        if (targetRepinTime > 0) {
            int targetPosition = -1;
            long timeDelta = Long.MAX_VALUE;
            for (int i = 0; i < mItems.size(); i++) {
                CellRef st = mItems.get(i);
                if (st != null && st.article != null) {
                    long delta = Math.abs(targetRepinTime - st.article.mUserRepinTime);
                    if (timeDelta > delta) {
                        timeDelta = delta;
                        targetPosition = i;
                    }
                }
            }
            targetPosition += mAdapter.getHeaderCount();
            mRecyclerView.scrollToPosition(targetPosition);
            ret = true;
        }
        return ret;
    }

    @Override
    public ObservableEvent getEventHelper() {
        // Built once from the page event and the list event and cached for the fragment's
        // lifetime.
        if (feedEvent == null) {
            ArticleEvents.LogPbEvent p = new ArticleEvents.LogPbEvent();
            p.combineEvent(canScrollUp(), getEvent(true));
            feedEvent = p;
        }
        return feedEvent;
    }

    @Override
    public void onCellClick(CellRef cellRef, View view) {
    }

    @Override
    public ArrayList<CellRef> getCellList() {
        // Null when nothing is selected.
        return selectedItems;
    }

    public ObservableEvent canScrollUp() {
        // Built once from the detailSource string, so later changes to detailSource are not
        // reflected.
        if (pageEvent == null) {
            ArticleEvents.VideoOverEventEmpty p = new ArticleEvents.VideoOverEventEmpty();
            p.combineJsonObject(detailSource);
            pageEvent = p;
        }
        return pageEvent;
    }

    public ObservableEvent getEvent(boolean fromList) {
        CombinableEvent cc;
        // fromList true returns a cached event with its view set to click_history_page_list, and
        // false returns one with its source set to the same value; each is created on first use.
        if (fromList) {
            if (listEvent == null) {
                ArticleEvents.VideoPlayEventEmpty p = new ArticleEvents.VideoPlayEventEmpty();
                p.mView = "click_history_page_list";
                listEvent = p;
            }
            cc = listEvent;
        } else {
            if (sourceEvent == null) {
                ArticleEvents.VideoOverEventEmpty p = new ArticleEvents.VideoOverEventEmpty();
                p.mSource = "click_history_page_list";
                sourceEvent = p;
            }
            cc = sourceEvent;
        }
        return cc;
    }

    @Override
    protected void onBeforeUpdateCells() {

    }

    @Override
    protected void refreshAdapterState() {
        // With no items, the empty view and go-home button are shown and the blank-page guide
        // event is reported; reloadItems only reports. In both cases the activity is then told the
        // item state without forcing an exit.
        if (mItems.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
            goHomeButton.setVisibility(View.VISIBLE);
            reloadItems();
        } else {
            emptyView.setVisibility(View.GONE);
            goHomeButton.setVisibility(View.GONE);
        }
        updateActivityEditState(false);
    }

    public void updateActivityEditState(boolean forceExit) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Nothing happens outside HistoryActivity, or while hidden unless forceExit is set;
        // forceExit makes the activity leave edit mode even when items remain.
        if (!(activity instanceof HistoryActivity) || (isHidden() && !forceExit)) {
            return;
        }
        final HistoryActivity historyActivity = (HistoryActivity) (activity);
        historyActivity.updateEditState(!mItems.isEmpty(), forceExit);
    }

    /**
     * Removes the selected items, sends batch action 31 with their articles, and returns their
     * item ids as ext_unfavor_id_list with RESULT_OK. size is read before clearSelection empties
     * the list, so the Snackbar and the report show the deleted count. Example: three selected
     * items give size 3.
     */
    private void deleteSelected() {
        if (selectedItems != null && selectedItems.size() > 0) {
            mItems.removeAll(selectedItems);
            refreshFromTop();
            int size = selectedItems.size();
            long[] datas = new long[size];
            final ArrayList<SpipeItem> selectedItemList = new ArrayList<>();
            for (int i = 0; i < selectedItems.size(); i++) {
                Article article = selectedItems.get(i).article;
                selectedItemList.add(article);
                datas[i] = article.mItemId;
            }
            if (selectedItemList.size() > 0) {
                mBatchActionHelper.sendBatchAction(31, selectedItemList);
            }
            resultIntent.putExtra("ext_unfavor_id_list", datas);
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
            clearSelection();
            // The activity's setEditMode(false) also hides the delete bar; by then selectedItems
            // is already null.
            if (getActivity() instanceof HistoryActivity) {
                ((HistoryActivity) getActivity()).setEditMode(false);
            }
            // A missing plural resource only skips the Snackbar; the rest of the deletion still
            // runs.
            try {
                final String des = mContext.getResources().getQuantityString(com.ss.android.ad.R.plurals.favor_deleted, size,
                        size);
                Snackbar.make(mFeedView, des, Snackbar.LENGTH_SHORT).show();
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
            reportDeleteCount(size);
            // When more pages exist, loading resumes so the list refills after the removal.
            if (mDataHolder.hasMore) {
                mAdapter.adjustEditMode(RecyclerView.SCROLL_STATE_SETTLING);
                loadMore();
            }
        }
    }

    /**
     * Posts an IntHolder with value 0 on the default EventBus and then finishes the host activity.
     */
    public void getVideoContainer() {
        final IntHolder holder = new IntHolder();
        holder.value = 0;
        org.greenrobot.eventbus.EventBus.getDefault().post(holder);
        getActivity().finish();
    }

    /**
     * Callers check for null first, and the null lets showArticleDetail start a fresh list on the
     * next tap in edit mode.
     */
    private void clearSelection() {
        selectedItems.clear();
        selectedItems = null;
    }

    @Override
    protected boolean removeDislikedItems(boolean hasDislikedItems) {

        return false;
    }

    @Override
    public void onScrollStateChangedExternal(RecyclerView recyclerView, int newState) {

        super.onScrollStateChangedExternal(recyclerView, newState);
        // The adapter is told of each scroll state change once.
        if (lastScrollState != newState) {
            lastScrollState = newState;
            mAdapter.adjustEditMode(newState);
        }
        // When scrolling stops with nothing loading, it loads more if hasMore is set and the last
        // visible row is within one of the end. Example: itemCount 20 with rows 10 to 18 visible
        // gives visibleCount 9, and 20 is at most 10 + 9 + 1, so it loads.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && !mLoading && !mItems.isEmpty()) {
            boolean needLoadMore = false;
            final int itemCount = mLayoutManager.getItemCount();
            final int firstPos = RecyclerViewUtils.getFirstVisiblePosition(mLayoutManager);
            final int lastPos = RecyclerViewUtils.getLastVisiblePosition(mLayoutManager);
            final int visibleCount = lastPos - firstPos + 1;

            // load more once the list end is reached
            if (mDataHolder.hasMore &&
                    (itemCount > 1 && itemCount <= firstPos + visibleCount + 1)
                    ) {
                needLoadMore = true;
            }
            if (needLoadMore) {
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
    protected boolean shouldRemoveDeleted() {

        return false;
    }

    private CategoryItem categoryItem;

    @Override
    public CategoryItem getCurrentCategory() {
        // Built once, under the fixed key __favor__, with the favorite title.
        if (categoryItem == null) {
            categoryItem = new CategoryItem("__favor__", getString(com.ss.android.ad.R.string.title_favorite));
        }
        return categoryItem;
    }

    @Override
    protected int getListType() {
        // The same type 8 is used for the saved feed state and in the detail intent.
        return 8;
    }

    public void reportDeleteCount(int count) {
        StatEventLabels.DeleteHistoryEvent event = new StatEventLabels.DeleteHistoryEvent();
        event.count = count;
        event.position = "history_page_list";
        EventReporter.report(getContext(), event);
    }

    /**
     * Only reports that the blank-page guide was shown; the list itself is not reloaded.
     */
    public void reloadItems() {
        StatEventLabels.BlankPageGuideLinkShowEvent event = new StatEventLabels.BlankPageGuideLinkShowEvent();
        event.position = "history_page_list";
        EventReporter.report(getContext(), event);
    }

    public void reportGoHomeClick() {
        StatEventLabels.BlankPageGuideLinkClickEvent event = new StatEventLabels.BlankPageGuideLinkClickEvent();
        event.position = "history_page_list";
        EventReporter.report(getContext(), event);
    }

}
