/*
 * Shows one video topic as a three-column grid of cells under a header with the topic's avatar,
 * hashtag name, view count, description and banner background. The header starts from the fragment
 * arguments, and a background forum-info request then rebinds only the fields that changed. Paging
 * goes through loadMore, which builds a FeedRequest from the stored cursor state and starts an
 * ArticleQueryThread. The result comes back in onResult, which merges cells into mItems and
 * updates hasMore, hasMoreLocal and minCursorValue for the next call. Scrolling near the end loads
 * more, and scrolling past the header shows a compact title bar.
 */
package com.ss.android.application.article.detail.newdetail.livevideo.topic;

import com.ss.android.application.app.core.AppCore;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.gson.reflect.TypeToken;
import com.ss.android.application.ugc.CameraChecker;
import com.ss.android.application.app.api.ApiResponse;
import com.ss.android.application.app.core.ExtendedApiPaths;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.glide.ImageLoader;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.ArticleListUtils;
import com.ss.android.application.article.article.ArticleUtils;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.detail.newdetail.livevideo.DoubleListVideoActivity;
import com.ss.android.application.article.detail.newdetail.livevideo.LiveVideoDetailActivity;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.ArticleListFragment;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.application.article.feed.FeedHandler;
import com.ss.android.application.article.feed.FeedRequest;
import com.ss.android.application.article.feed.FeedResultListener;
import com.ss.android.application.article.feed.RecyclerViewUtils;
import com.ss.android.application.article.feed.card.TopicEntranceHolder;
import com.ss.android.application.fantasy.widget.CircularImageView;
import com.ss.android.article.pagenewark.R;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.base.SSTextView;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.RequestParams;
import com.ss.android.utils.kit.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class ShortVideoTopicFragment extends ArticleListFragment
        implements ArticleListAdapter.CellActionListener, FeedResultListener {
    /**
     * Inflated in onActivityReady and added as the adapter header. Its background becomes the
     * banner bitmap, or color c1 if the banner fails to load.
     */
    private View headerView;
    private CircularImageView avatarView;
    private SSTextView topicNameView;
    private SSTextView viewCountView;
    private SSTextView descView;

    /**
     * Last banner bitmap loaded. updateTitleBar crops its top strip into the title bar background
     * once, then sets bannerApplied so the crop is not repeated.
     */
    private Bitmap bannerBitmap;
    private boolean bannerApplied;

    /**
     * The topic fields below are first read from the arguments in onCreateView. Each is then
     * replaced by the forum-info response when that value differs, so the lazily built title bar
     * binds the newest values.
     */
    private long forumId;
    private String forumName;
    private String forumDesc;
    private String bannerUrl;
    private int viewCount;
    private String avatarUrl;

    /**
     * Incremented by every request loadMore sends and passed to FeedRequest. onResult discards any
     * result whose groupId does not equal the current value.
     */
    protected int page;

    /**
     * True means the next request is a refresh: onResult clears mItems and minCursorValue before
     * merging. It starts true and is set false once a refresh result arrives.
     */
    protected boolean isRefreshing = true;

    /**
     * Values from the last successful result (request.style and request.position), sent with the
     * next request. Both start at 0 and stay unchanged after a failure.
     */
    private int apiCursor;
    private int apiOffset;
    private boolean hasMore = true;
    private CategoryItem categoryItem;

    /**
     * Created with this fragment as its FeedResultListener and handed to each ArticleQueryThread
     * that loadMore starts.
     */
    protected final FeedHandler feedPresenter = new FeedHandler(this);

    /**
     * Looked up only the first time updateTitleBar shows the bar. Until then they are null, which
     * is why the forum-info callback checks them before binding.
     */
    private View titleBarView;
    private CircularImageView titleAvatarView;
    private SSTextView titleTextView;

    /**
     * Starts at -1 so the first real scroll state always reaches the adapter's edit mode.
     */
    private int lastScrollState = -1;
    /**
     * -1 means not yet computed. onScrolledExternal fills it in on the first scroll, when the
     * header has a laid-out height.
     */
    private int titleBarThreshold = -1;

    /**
     * Set by the delayed first load so onResume starts the initial load only once.
     */
    private boolean isPreloaded;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Pull-to-refresh is turned off for this page. Refreshes only start from onResume,
        // loadMore or autoLoading.
        mRefreshLayout.setEnabled(false);
        mFeedView = view;
        // The back button closes the whole host activity, not just this fragment.
        mFeedView.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        // The join button reports a UGC entrance click tagged with this page, then opens the
        // camera with this topic's name and id as the topic_tag_name and topic_tag_id arguments.
        mFeedView.findViewById(R.id.join_video_topic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArticleEvents.UgcEntranceClick event = new ArticleEvents.UgcEntranceClick();
                eventParamHelper.putString("click_by", "ugc_event_detail_page");
                EventReporter.report(getContext(), event.toV3(eventParamHelper));
                Bundle cameraArgs = new Bundle();
                cameraArgs.putString("topic_tag_name", forumName);
                cameraArgs.putLong("topic_tag_id", forumId);
                CameraChecker.getInstance().openCamera(getActivity(), eventParamHelper, cameraArgs);
            }
        });
        // Missing keys leave the defaults: 0 for forumId and viewCount, null for the strings.
        Bundle args = getArguments();
        if(args != null) {
            forumId = args.getLong("forum_id");
            forumName = args.getString("forum_name");
            forumDesc = args.getString("desc");
            viewCount = args.getInt("view_count");
            avatarUrl = args.getString("avatar_url");
            bannerUrl = args.getString("banner_url");
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cleared so the !mLoading check in onResume lets the first load start.
        mLoading = false;

        // Fetches the topic header on the IO scheduler. A value is emitted only when the message
        // is "success" and the data is non-null. Any exception is printed and the stream still
        // completes, so on failure the argument values stay on screen.
        subscriptions.add(Observable.create(new Observable.OnSubscribe<ForumInfo>() {
            @Override
            public void call(Subscriber<? super ForumInfo> subscriber) {
                try {
                    RequestParams requestParams = new RequestParams(ExtendedApiPaths.FORUM_HOME_HEAD);
                    requestParams.put("forum_id", forumId);
                    String resp = RetrofitApiClient.getInstance().resolveStaticDns(requestParams.build());
                    ApiResponse<ForumInfo> response = GsonProvider.getGson().fromJson(
                            resp, new TypeToken<ApiResponse<ForumInfo>>(){}.getType());
                    if(response != null && "success".equals(response.message)) {
                        ForumInfo info = response.getData();
                        if(info != null) {
                            subscriber.onNext(info);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(ThreadPools.getIoScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1() {
                    @Override
                    public void call(Object o) {
                        ForumInfo result = (ForumInfo) o;
                        // A string field is rebound only when the response value is non-null and
                        // differs from the stored one. viewCount is an int and is rebound whenever
                        // it differs. Title views are bound only if the title bar was already
                        // created.
                        if(result != null) {
                            if(result.forumName != null && !result.forumName.equals(forumName)) {
                                forumName = result.forumName;
                                bindTopicName(result.forumName, topicNameView);
                                if(titleTextView != null) {
                                    bindTopicName(result.forumName, titleTextView);
                                }
                            }
                            if(result.viewCount != viewCount) {
                                viewCount = result.viewCount;
                                bindViewCount(result.viewCount);
                            }
                            if(result.desc != null && !result.desc.equals(forumDesc)) {
                                forumDesc = result.desc;
                                descView.setText(result.desc);
                            }
                            if(result.avatarUrl != null && !result.avatarUrl.equals(avatarUrl)) {
                                avatarUrl = result.avatarUrl;
                                loadAvatar(result.avatarUrl, avatarView);
                                if(titleAvatarView != null) {
                                    loadAvatar(result.avatarUrl, titleAvatarView);
                                }
                            }
                            if(result.bannerUrl != null && !result.bannerUrl.equals(bannerUrl)) {
                                bannerUrl = result.bannerUrl;
                                loadBanner(result.bannerUrl);
                            }
                        }
                    }
                }));
        // The forum-info callback is posted to the main thread, so it cannot run before this line.
        // The event therefore carries forumName from the arguments.
        reportPageShow();
        setEnterFrom("click_ugc_event_detail_page", false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.short_video_topic_fragment;
    }

    @Override
    protected void onActivityReady() {
        // The header is bound from the argument values that onCreateView read, before any
        // forum-info update arrives.
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.feed_item_short_video_topic_header, null, false);
        avatarView  = (CircularImageView)headerView.findViewById(R.id.topic_avatar);
        topicNameView = (SSTextView)headerView.findViewById(R.id.topic_name);
        viewCountView = (SSTextView)headerView.findViewById(R.id.topic_view_count);
        descView = (SSTextView)headerView.findViewById(R.id.topic_desc);
        bindTopicName(forumName, topicNameView);
        bindViewCount(viewCount);
        descView.setText(forumDesc);
        loadAvatar(avatarUrl, avatarView);
        loadBanner(bannerUrl);
        mAdapter.addHeaderView(headerView, 105, true);
        // Span lookup is set up after the header is added, so the grid's lookup is configured with
        // the header already in the adapter.
        mAdapter.setupSpanLookup(mRecyclerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the first load as a refresh 50 ms later. isPreloaded is set when the runnable
        // runs, so later resumes do not reload.
        if(!mLoading && !isPreloaded) {
            isRefreshing = true;
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadMore();
                    isPreloaded = true;
                }
            }, 50);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Gives the adapter's edit mode the dragging state while paused, the same state the scroll
        // handler passes when a drag begins.
        mAdapter.adjustEditMode(RecyclerView.SCROLL_STATE_DRAGGING);
    }

    @Override
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Three columns. The span lookup set in onActivityReady decides how wide the header is.
        return new GridLayoutManager(getContext(), 3);
    }

    /**
     * Tags the detail-source data with this page as its source. showArticleDetail waits for its
     * observable before launching the detail screen.
     */
    @Override
    protected ObservableEvent createStatHelper() {
        ArticleEvents.VideoOverEventEmpty statHelper = new ArticleEvents.VideoOverEventEmpty();
        statHelper.mSource = "click_ugc_event_detail_page";
        return statHelper;
    }

    /**
     * Marks video play events from this list with this page as the view.
     */
    @Override
    public ObservableEvent getEventHelper() {
        ArticleEvents.VideoPlayEventEmpty statHelper = new ArticleEvents.VideoPlayEventEmpty();
        statHelper.mView = "click_ugc_event_detail_page";
        return statHelper;
    }

    @Override
    protected void showArticleDetail(int position, final com.ss.android.application.article.article.CellRef cellRef, View view, boolean enterComment) {
        android.support.v4.app.FragmentActivity activity = getActivity();
        // Without an activity or cell nothing is stored or launched.
        if(activity == null) return;
        if(cellRef == null) return;
        final Article article = cellRef.article;

        mDataHolder.position = position;
        mDataHolder.articles = mItems;
        // 13 is the same list type as getListType() and the list_type extra. The detail screen
        // relies on the selected position and the shared cell list stored in mDataHolder.
        AppCore.getInstance().putFeedState(mDataHolder, 13, forumId + "");
        // The detail screen is DoubleListVideoActivity when the app reports double list enabled,
        // otherwise LiveVideoDetailActivity. The forum id is sent as both category and
        // loadmore_category.
        final Intent intent = new Intent(activity, AppCore.getInstance().isDoubleListEnabled()
                ? DoubleListVideoActivity.class : LiveVideoDetailActivity.class);
        intent.putExtra("list_type", 13);
        intent.putExtra("log_extra", cellRef.logExtra);
        intent.putExtra("category", forumId + "");
        intent.putExtra("view_comments", enterComment);
        intent.putExtra("is_jump_comment", enterComment);
        intent.putExtra("channel_comment_position", mPositionSection);
        if(enterComment) {
            intent.putExtra("section", "comment");
        }
        intent.putExtra("loadmore_category", forumId + "");

        // The intent starts only when the stat observable emits its JSON. On error or an empty
        // completion no screen opens.
        createStatHelper()
                .getObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        JSONObject detailSource = (JSONObject) o;
                        intent.putExtra("detail_source", detailSource.toString());
                        if (article != null) {
                            // The log_pb of the tapped article is added to the intent together
                            // with the shared event parameters.
                            EventParams params = new EventParams(eventParamHelper, CellRef.class);
                            params.putObject("log_pb", article.mLogPb);
                            intent.putExtras(params.attachToBundle((Bundle) null));
                        }
                        startActivityForResult(intent, 110);
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void loadMore() {
        // An empty list always turns the call into a refresh, whatever the caller set.
        if (mItems.isEmpty()) {
            isRefreshing = true;
            if (hasMore) {
                hasMore = false;
            }
        }

        boolean networkNotAvailable = !NetworkUtils.isNetworkAvailable(mContext);
        boolean notRefreshing = !isRefreshing && !mDataHolder.hasMoreLocal;
        // With no network or an invalid cursor, only a load-more with hasMore false stops
        // here. A refresh is still sent.
        if (networkNotAvailable || notRefreshing) {
            if (!isRefreshing
                    && !mDataHolder.hasMore) {
                return;
            }
        }

        long cursor = 0;
        // A load-more needs a positive minCursorValue. If it is 0, further paging is disabled and no
        // request is made.
        if (!isRefreshing) {
            cursor = !mItems.isEmpty() ? mDataHolder.minCursorValue : 0;
            if (cursor <= 0) {
                mDataHolder.hasMoreLocal = false;
                mDataHolder.hasMore = false;
                return;
            }
        }

        // mLoading stays true until onResult, which blocks loads from onResume and from scrolling
        // in the meantime.
        page++;
        mLoading = true;

        // The footer spinner shows only for a load-more on a non-empty list. A refresh hides the
        // footer.
        if (!mItems.isEmpty() && !isRefreshing) {
            mFooterHolder.showLoading();
        } else {
            mFooterHolder.hideAll();
        }

        // Sends list type 13, the page counter, the forum id as a string, the cursor (0 on
        // refresh) and the stored apiOffset and apiCursor.
        FeedRequest request = new FeedRequest(getListType(), page,
                "" + forumId, cursor, apiOffset, 20, apiCursor);
        new ArticleQueryThread(mContext, feedPresenter, request).start();
    }

    @Override
    public void onResult(boolean success, FeedRequest request) {
        // A result that arrives after the view is gone is dropped and mLoading is left unchanged.
        if (!isViewCreated()) {
            return;
        }

        // A null request or a groupId that differs from page is ignored. The matching request's
        // result clears the loading state.
        if (request == null || request.groupId != page) {
            return;
        }

        // Footer and loading flag are reset for both success and failure.
        mFooterHolder.hideAll();
        mLoading = false;

        // On failure the error text is shown and any refresh ends. Cursor values are not touched,
        // so the next attempt repeats the same paging position.
        if (!success) {
            showNotifyText(getString(NetworkServiceHelper.getErrorMessageResId(request.pageSize)));
            if (isRefreshing) {
                stopRefreshAnimation();
                isRefreshing = false;
            }

            refreshFromTop();
        } else {
            // Stored for the next loadMore request. They are only updated on success.
            apiCursor = request.style;
            apiOffset = request.position;

            List<CellRef> data = request.articleList;
            List<CellRef> newItems = null;

            boolean autoLoading = false;
            // A refresh discards the old list and minCursorValue before merging, so the new data
            // replaces the old instead of appending.
            if (isRefreshing) {
                mDataHolder.minCursorValue = 0;
                mItems.clear();

                // Merging into the just-cleared list makes newItems the whole new page.
                newItems = ArticleListUtils.merge(mItems, data);

                isRefreshing = false;
                if (!request.isTop) {
                    mDataHolder.hasMoreLocal = request.isSticky;
                }
                // An empty refresh sets hasMore false. A load-more with that flag false then
                // returns early in loadMore.
                if (newItems.isEmpty()) {
                    mDataHolder.hasMore = false;
                }

                // When these flags allow it, the refresh is followed at once by a load-more of the
                // next page.
                autoLoading = !request.isTop && request.enabled && request.isFinished;

                mFeedPresenter = request.adInfo;
                stopRefreshAnimation();
            } else if (!request.isTop) {
                mDataHolder.hasMoreLocal = request.isSticky;

                newItems = ArticleListUtils.merge(mItems, data);

                // Inside this branch isTop is false, so an empty merge never clears hasMore
                // here.
                if (newItems.isEmpty()) {
                    if (request.isTop) {
                        mDataHolder.hasMore = false;
                    }
                } else {
                    mDataHolder.hasMore = true;
                }
            } else {
                newItems = ArticleListUtils.merge(mItems, data);

                if (newItems.isEmpty()) {
                    if (request.isTop) {
                        mDataHolder.hasMore = false;
                    }
                } else {
                    mDataHolder.hasMore = true;
                }
            }
            // merge returns only the cells to append; mItems grows here, after the branches have
            // set the paging flags.
            if (!newItems.isEmpty()) {
                mItems.addAll(newItems);
            }

            // minCursorValue keeps the smallest positive endTime seen. For example, minCursorValue 500
            // with endTime 400 gives 400. endTime 600 or 0 gives 499 instead. Once it drops to 0,
            // loadMore stops paging.
            if (request.endTime > 0 && (mDataHolder.minCursorValue <= 0 || mDataHolder.minCursorValue > request.endTime)) {
                mDataHolder.minCursorValue = request.endTime;
            } else {
                mDataHolder.minCursorValue = Math.max(0, mDataHolder.minCursorValue - 1);
            }

            // Runs after mItems and minCursorValue are updated, so the redraw sees the final
            // state.
            refreshFromTop();

            // The follow-up runs only with network. Because isRefreshing is false it is a
            // load-more and needs a positive minCursorValue.
            if (autoLoading && NetworkUtils.isNetworkAvailable(mContext)) {
                isRefreshing = false;
                loadMore();
            }
        }
    }

    @Override
    public void onCellClick(com.ss.android.application.article.article.CellRef cellRef, View v) {

    }

    @Override
    public ArrayList<com.ss.android.application.article.article.CellRef> getCellList() {
        return null;
    }

    @Override
    protected void onBeforeUpdateCells() {
    }

    @Override
    protected void refreshAdapterState() {
    }

    @Override
    public void onScrollStateChangedExternal(RecyclerView recyclerView, int newState) {
        super.onScrollStateChangedExternal(recyclerView, newState);
        // The adapter hears only about state changes, not about repeats of the same state.
        if(lastScrollState != newState) {
            lastScrollState = newState;
            mAdapter.adjustEditMode(newState);
        }
        // Loads the next page when the scroll stops near the end. Example: itemCount 30, first
        // visible 21, last visible 26 gives visibleCount 6, and 21 + 6 + 4 = 31 is at least 30, so
        // loadMore runs. itemCount includes the header.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (!mLoading && !mItems.isEmpty()) {
                int itemCount = mLayoutManager.getItemCount();
                int firstPos = RecyclerViewUtils.getFirstVisiblePosition(mLayoutManager);
                int visibleCount = (RecyclerViewUtils.getLastVisiblePosition(mLayoutManager) - firstPos + 1);
                // load the next page when close to the end of the list
                if (mDataHolder.hasMoreLocal && itemCount > 1
                        && itemCount <= firstPos + visibleCount + 4) {
                    loadMore();
                }
            }
        }
    }

    @Override
    public void onScrolledExternal(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolledExternal(recyclerView, dx, dy);
        int firstPos = RecyclerViewUtils.getFirstVisiblePosition(mLayoutManager);
        int offset = recyclerView.computeVerticalScrollOffset();
        Logger.d("ShortVideoTopicDetailFragment", "onScrolledExternal first " + firstPos + " dy " + dy + " verticalScrollOffset " + offset);
        // Computed once: header height minus the title bar height. For a 600 px header and a 150
        // px bar the threshold is 450, so the bar appears at a scroll offset of 450, or once the
        // first visible position is past the header.
        if(titleBarThreshold < 0) {
            titleBarThreshold = headerView.getHeight() -
                    getContext().getResources().getDimensionPixelOffset(com.ss.android.media.R.dimen.title_bar_height);
        }
        updateTitleBar(firstPos > 0 || offset >= titleBarThreshold);
    }

    private void updateTitleBar(boolean visible) {
        if(visible) {
            // The title bar views are found and bound from the current fields the first time the
            // bar is shown. Later changes come from the forum-info callback.
            if(titleBarView == null) {
                titleBarView = mFeedView.findViewById(R.id.topic_info_title_bar);
                titleAvatarView = (CircularImageView)mFeedView.findViewById(R.id.topic_img);
                titleTextView = (SSTextView)mFeedView.findViewById(R.id.topic_title);
                loadAvatar(avatarUrl, titleAvatarView);
                bindTopicName(forumName, titleTextView);
            }
            try {
                // Crops the top of the banner, as tall as the title bar, as the bar's background.
                // If the banner has not loaded yet this is tried again on later scrolls until it
                // succeeds.
                if (!bannerApplied && bannerBitmap != null) {
                    Matrix matrix = new Matrix();
                    Bitmap cutBitmap = Bitmap.createBitmap(bannerBitmap, 0, 0, bannerBitmap.getWidth(),
                            getResources().getDimensionPixelOffset(com.ss.android.media.R.dimen.title_bar_height), matrix, true);
                    ViewUtils.setBackgroundCompat(titleBarView, new BitmapDrawable(getResources(), cutBitmap));
                    bannerApplied = true;
                }
            } catch (Resources.NotFoundException e) {
                Crashlytics.logException(e);
            }

            if(!ViewUtils.isVisible(titleBarView)) {
                ViewUtils.setVisibility(titleBarView, View.VISIBLE);
            }
        } else {
            // Hidden whenever the header top is back in view.
            ViewUtils.setVisibility(titleBarView, View.GONE);
        }
    }

    /**
     * Renders the name as a hashtag in color c6 through TopicEntranceHolder. The header and the
     * title bar use the same helper.
     */
    private void bindTopicName(String forumName, TextView view) {
        int color = mContext.getResources().getColor(com.ss.android.media.R.color.c6);
        TopicEntranceHolder.setHashtagText(color, forumName, view);
    }

    /**
     * The count is formatted by ArticleUtils.formatCount, put into the view_count string and
     * wrapped as "- ... -".
     */
    private void bindViewCount(int count) {
        String text = ArticleUtils.formatCount(mContext, count);
        viewCountView.setText("- " + String.format(mContext.getResources().getString(com.ss.android.ad.R.string.view_count), text) + " -");
    }

    /**
     * Loads the image off the UI path and sets it on the main thread. On error the default user
     * avatar is shown instead.
     */
    private void loadAvatar(String url, final CircularImageView view) {
        ImageLoader
                .loadBitmap(mContext, url, false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        view.setImageResource(R.drawable.ic_user_avatar_default);
                    }

                    @Override
                    public void onNext(Bitmap bitmap) {
                        view.setImageBitmap(bitmap);
                    }
                });
    }

    private void loadBanner(String url) {
        ImageLoader
                .loadBitmap(mContext, url, false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Bitmap>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            headerView.setBackgroundColor(getResources().getColor(R.color.c1));
                        }
                    }

                    // The bitmap is stored even when the fragment is detached, so the title bar
                    // can use it later. The isAdded check guards getResources, which throws on a
                    // detached fragment.
                    @Override
                    public void onNext(Bitmap bitmap) {
                        bannerBitmap = bitmap;
                        if (isAdded()) {
                            ViewUtils.setBackgroundCompat(headerView, new BitmapDrawable(getResources(), bitmap));
                        }
                    }
                });
    }

    private void reportPageShow() {
        StatEventLabels.UgcActivityPageShowEvent event = new StatEventLabels.UgcActivityPageShowEvent();
        event.activityName = forumName;
        // clickBy is always "video_stream", whatever screen opened the topic.
        event.clickBy = "video_stream";
        EventReporter.report(mContext, event);
    }

    @Override
    protected boolean shouldRemoveDeleted() {
        return false;
    }


    @Override
    public CategoryItem getCurrentCategory() {
        // Created once and reused.
        if(categoryItem == null) {
            categoryItem = new CategoryItem("350", getString(com.ss.android.ad.R.string.bottom_tab_stories_title));
        }
        return categoryItem;
    }

    @Override
    protected int getListType() {
        // Must match the 13 used for putFeedState and for the list_type extra in
        // showArticleDetail.
        return 13;
    }
}
