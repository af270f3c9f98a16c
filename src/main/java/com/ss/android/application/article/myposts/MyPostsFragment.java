/*
 * Shows the signed-in user's own posts as a paged list, under a dashboard header with earnings,
 * invite-friends and banner entries. loadMore builds a FeedRequest and starts an
 * ArticleQueryThread with postLoader, the FeedHandler created with this fragment as its listener.
 * onResult merges each finished request into mItems. reloadItems separately fetches the dashboard
 * JSON on the IO scheduler and updates the header on the main thread. The flags reloadFromStart
 * and mLoading, the pageNumber counter and mDataHolder's cursor fields are shared between loadMore
 * and onResult. EventBus subscriptions are registered in onViewCreated and unregistered in
 * onDestroyView, and they trigger refreshes, deletions and article status updates.
 */
package com.ss.android.application.article.myposts;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.reflect.TypeToken;
import com.ss.android.application.app.api.ApiResponse;
import com.ss.android.application.app.browser.BrowserActivity;
import com.ss.android.application.app.config.DisplaySettings;
import com.ss.android.application.app.core.ApiPaths;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.cycleviewpager.CycleBanner;
import com.ss.android.application.app.cycleviewpager.CycleViewPager;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.icon.IconDrawables;
import com.ss.android.application.app.schema.SchemeRouter;
import com.ss.android.application.ugc.CameraChecker;
import com.ss.android.application.ugc.guide.UgcGuideModel;
import com.ss.android.application.article.article.ArticleListUtils;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.detail.DetailNavigator;
import com.ss.android.application.article.feed.ArticleListAdapter;
import com.ss.android.application.article.feed.ArticleListFragment;
import com.ss.android.application.article.feed.ArticleQueryThread;
import com.ss.android.application.article.feed.FeedHandler;
import com.ss.android.application.article.feed.FeedRequest;
import com.ss.android.application.article.feed.FeedResultListener;
import com.ss.android.application.article.feed.FeedState;
import com.ss.android.application.article.feed.listener.FeedListener;
import com.ss.android.application.article.myposts.model.MyEarningsInfo;
import com.ss.android.application.article.myposts.event.ArticleStatusEvent;
import com.ss.android.application.article.myposts.event.MyPostsEvent;
import com.ss.android.application.article.myposts.event.MyPostsRefreshEvent;
import com.ss.android.application.article.myposts.upload.PendingUploadInjector;
import com.ss.android.application.social.LoginDialog;
import com.ss.android.article.ugc.upload.UgcUploadTask;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.retrofit.RetrofitApiClient;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.event.StatEventLabels;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.network.utils.NetworkServiceHelper;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.ugc.facade.UgcFacade;
import com.ss.android.uilib.base.SSTextView;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.app.AppUtils;
import com.ss.android.utils.kit.string.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 我的发布列表
 */
public class MyPostsFragment extends ArticleListFragment implements View.OnClickListener, ArticleEventReporter,
    ArticleListAdapter.CellActionListener, FeedResultListener {

    /**
     * Static, so every instance shares it; set to true in onResume and when a detail page is
     * opened, and onActivityResult removes selectedItem only while it is false.
     */
    public static boolean isFromDetail = false;
    /**
     * Cell whose detail page was last opened; bounds-checked when set, and cleared on each resume.
     */
    public CellRef selectedItem;
    protected String tag;
    /**
     * Repin time recorded by reloadAuto; onResume reloads the list only when the app core reports
     * a different value, so -1 forces the first check to differ.
     */
    protected long lastRefreshTime = -1;
    /**
     * Incremented by every loadMore and passed into the FeedRequest; onResult ignores any request
     * whose groupId is not the current value.
     */
    protected int pageNumber;
    /**
     * True means the next load clears the list and queries with cursor 0; false means it pages on
     * from mDataHolder.minCursorValue.
     */
    protected boolean reloadFromStart = true;
    /**
     * Lets only the first load that starts with an empty list mark its request as first.
     */
    private boolean firstLoad = true;
    // 1 while a detail page opened from this list is showing, reset in onResume
    private int detailOpenState;
    protected final FeedHandler postLoader = new FeedHandler(this);
    protected TextView emptyView;
    private FloatingActionButton cameraButton;
    private ProgressDialog progressDialog;
    /**
     * Repin time to scroll back to after a load; -1 or 0 means no restore, and onResult resets it
     * to -1 after each result.
     */
    private long userRepinTime = -1;
    private ArticleEvents.ViewEvent viewEventParams;
    private ArticleEvents.SourceEvent sourceEventParams;
    private ArticleEvents.SourceEvent postsEventParams;
    private ObservableEvent eventParam;
    private LoginDialog loginDialog;
    private View earningsButton;
    private TextView earningsText;
    private TextView earningsTitleView;
    private CycleViewPager bannerPager;
    private MyEarningsInfo myPostsInfo;
    private String detailSource;
    private View inviteButton;

    /**
     * Latest refresh event received while paused; onResume replays it once.
     */
    private MyPostsRefreshEvent pendingRefreshEvent;
    private boolean isPaused;
    /**
     * Set after a failed load and cleared after a successful one; while set, onRefreshEvent
     * reloads only when the network is available.
     */
    private boolean hasLoadedResult;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        emptyView = (TextView) v.findViewById(com.ss.android.article.pagenewark.R.id.empty_text_view);
        cameraButton = (FloatingActionButton) v.findViewById(com.ss.android.article.pagenewark.R.id.my_post_camera);

        // The camera button is shown and wired only when both checks pass; otherwise it keeps the
        // layout's visibility and has no click handler.
        if (UgcFacade.getInstance().hasPendingUploads()
            && DisplaySettings.getInstance().shouldShowRecordVideoEntry()) {
            Drawable cameraIcon = IconDrawables
                .buildIcon(getActivity(), com.ss.android.media.R.string.if_camera,
                    com.ss.android.media.R.color.black, 24);
            cameraButton.setImageDrawable(cameraIcon);
            cameraButton.setVisibility(View.VISIBLE);
            cameraButton.setOnClickListener(this);
        }

        // Paired with stopService in onDestroy.
        UgcFacade.getInstance().startService(getContext());

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The guard keeps a recreated view from registering twice; onDestroyView unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            tag = arguments.getString("tag");
            detailSource = arguments.getString("detail_source");
        }
        super.onActivityCreated(savedInstanceState);

        // A missing or empty tag argument falls back to "news", which is put on every detail
        // intent.
        if (StringUtils.isEmpty(tag)) {
            tag = "news";
        }
        mAdapter.setEditable(true);
        // Pull-to-refresh is usable only when logged in; the sign-in dialog's dismiss listener
        // enables it after a successful login.
        mRefreshLayout.setEnabled(mAppConfig.isLoggedIn());
        // A pull refreshes both the dashboard header and the post list.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadItems();
                getVideoContainer();
            }
        });

        mLoading = false;
        setEnterFrom("click_my_posts", true);
    }

    /**
     * Starts a full reload reported as "Pull Down" (type 5), unless a load is already running.
     */
    private void getVideoContainer() {
        if (!mLoading) {
            reloadFromStart = true;
            setRefreshType(5);
            loadMore();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;

        // The show event is reported twice, once as built and once converted by toV3 with the
        // shared event params.
        ArticleEvents.MyPostsShowEvent event = new ArticleEvents.MyPostsShowEvent();
        event.combineEvent(getEventHelper());
        EventReporter.report(getActivity(), event);
        EventReporter.report(getContext().getApplicationContext(),
            event.toV3(getEventParamHelper()));

        // The dashboard header is refetched on every resume, logged in or not.
        reloadItems();

        long lastUpdateTime = appCore.getLastRepinTime();
        if (mAppConfig.isLoggedIn()) {
            // A list reload is skipped when a load is running, when the detail page opened from
            // this list is just closing, or when the last update time equals the one recorded by
            // reloadAuto.
            if (!mLoading && lastUpdateTime != lastRefreshTime && detailOpenState != 1) {
                reloadAuto();
            }
        } else {
            // Posted with a 50 ms delay, which gives the list a chance to lay out the header whose
            // height showDashboardHeader reads.
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showDashboardHeader();
                }
            }, 50);
        }

        // Cleared only after the check above, so returning from a detail page blocks the reload
        // for this one resume.
        detailOpenState = 0;
        selectedItem = null;
        isFromDetail = true;
        // The field is cleared before replaying, so onRefreshEvent can store a new pending event
        // if it needs to.
        if (pendingRefreshEvent != null) {
            MyPostsRefreshEvent event1 = pendingRefreshEvent;
            pendingRefreshEvent = null;
            onRefreshEvent(event1);
        }
    }

    /**
     * Emits true only when the dashboard parses with message "success" and holds data that differs
     * from the cached myPostsInfo. It emits false when the network is down, the response is empty
     * or the message is not "success", and the false value hides the banner pager. Equal or null
     * data emits nothing, and exceptions reach an empty onError, so in those cases the header is
     * left as it was.
     */
    private void reloadItems() {
        Observable.create(new Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                fetchDashboard((Subscriber) o);
            }

            public void fetchDashboard(final Subscriber<? super Boolean> subscriber) {
                try {
                    if (!NetworkUtils.isNetworkAvailable(getContext())) {
                        subscriber.onNext(false);
                        return;
                    }
                    // The string returned by resolveStaticDns for the dashboard path is parsed as
                    // an ApiResponse wrapping MyEarningsInfo.
                    String json = RetrofitApiClient.getInstance().resolveStaticDns(ApiPaths.PGC_DASHBOARD);
                    if (TextUtils.isEmpty(json)) {
                        subscriber.onNext(false);
                        return;
                    }
                    Type type = new TypeToken<ApiResponse<MyEarningsInfo>>() {
                    }.getType();
                    ApiResponse<MyEarningsInfo> info = GsonProvider.getGson().fromJson(json, type);
                    if (info != null && "success".equals(info.message)) {
                        MyEarningsInfo data = info.getData();
                        if (data != null && !data.equals(myPostsInfo)) {
                            // myPostsInfo is assigned on the IO thread before onNext is delivered
                            // on the main thread, where the header reads it.
                            myPostsInfo = data;
                            subscriber.onNext(true);
                        }
                    } else {
                        subscriber.onNext(false);
                    }
                    subscriber.onCompleted();
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(ThreadPools.ioScheduler()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable throwable) {
            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean && myPostsInfo != null) {
                    bannerPager.setBanners(myPostsInfo.banners, 0);
                    final String money = myPostsInfo.myEarning;
                    showEarnings(money);
                    // The earning value and the invite flag are cached in UgcGuideModel, and
                    // onActivityReady restores them into a newly built header before this request
                    // returns.
                    UgcGuideModel.getInstance().myDashboardEarning.set(money);
                    // An empty earnings URL hides the button; nothing here makes it visible again.
                    if (TextUtils.isEmpty(myPostsInfo.getMyEarningsUrl)) {
                        ViewUtils.setVisibility(earningsButton, View.GONE);
                    }
                    if (TextUtils.isEmpty(myPostsInfo.inviteFriendsUrl)) {
                        ViewUtils.setVisibility(inviteButton, View.GONE);
                        UgcGuideModel.getInstance().myDashboardHasInviteFriends.set(false);
                    } else {
                        ViewUtils.setVisibility(inviteButton, View.VISIBLE);
                        UgcGuideModel.getInstance().myDashboardHasInviteFriends.set(true);
                    }
                } else {
                    ViewUtils.setVisibility(bannerPager, View.GONE);
                }
            }
        });
    }

    /**
     * A non-empty amount shows the activated amount with the earnings title; null or empty shows
     * the deactivated prompt texts instead.
     */
    private void showEarnings(final String money) {
        if (!TextUtils.isEmpty(money)) {
            earningsText.setActivated(true);
            earningsText.setText(money);
            earningsTitleView.setText(com.ss.android.ad.R.string.my_dashboard_earnings);
        } else {
            earningsText.setActivated(false);
            earningsText.setText(com.ss.android.ad.R.string.my_dashboard_get_earnings_empty);
            earningsTitleView.setText(com.ss.android.ad.R.string.my_dashboard_get_earnings);
        }
    }

    /**
     * Records the current repin time so onResume will not repeat the reload until it changes, then
     * posts a full "Auto" (type 2) load after 50 ms.
     */
    private void reloadAuto() {
        lastRefreshTime = appCore.getLastRepinTime();
        reloadFromStart = true;
        setRefreshType(2);
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                MyPostsFragment.this.loadMore();

            }
        }, 50);
    }

    @Override
    public void onPause() {
        isPaused = true;
        super.onPause();
    }


    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        UgcFacade.getInstance().stopService(getActivity());
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return com.ss.android.article.pagenewark.R.layout.my_posts_fragment;
    }

    /**
     * There are three outcomes. A local upload resubmits when its task status is 3 and shows the
     * review snackbar when it is 5, and other statuses do nothing. A PGC post that cannot play
     * shows its status text. Any other post saves the list into the feed state and opens a detail
     * page.
     */
    @Override
    protected void showArticleDetail(int position, final CellRef article, View cell, boolean viewComments) {
        if (mItems.isEmpty()) {
            return;
        }
        final FragmentActivity context = getActivity();
        if (context == null || article == null) {
            return;
        }

        if (article.article.isLocalPgc && article.article.ugcUploadTask != null) {
            UgcUploadTask task = article.article.ugcUploadTask;

            if (task.getStatus() == 3) {
                reportFailRetry();
                try {
                    // Resubmission goes through the UGC service binder, so its RemoteException is
                    // logged to Crashlytics rather than thrown.
                    UgcFacade.getInstance().submitItem(task.getItemInfo(), "fail_retry");
                } catch (RemoteException e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            } else if (task.getStatus() == 5) {
                Snackbar.make(getView(), com.ss.android.ad.R.string.video_review, Snackbar.LENGTH_SHORT).show();
            }

        } else if (article.article.isPgc && !article.article.isPgcCanPlay) {
            Snackbar.make(getView(), article.article.articleStatusText, Snackbar.LENGTH_SHORT).show();
        } else {
            sendArticleEvent(article, article.article);

            // The whole list and the tapped position are stored in the app core's feed state under
            // this list type, where the detail page can read them.
            mDataHolder.position = position;
            mDataHolder.pageCount = position;
            mDataHolder.articles = mItems;
            appCore.putFeedState(mDataHolder, getListType(), null);
            // Marks a detail page as open, so the next onResume skips its automatic reload and
            // onActivityResult knows which cell was opened.
            detailOpenState = 1;
            selectedItem = position >= 0 && position < mItems.size() ? mItems.get(position) : null;
            isFromDetail = true;
            Intent intent;
            // Video detail types get the video detail intent; all others get the regular detail
            // intent.
            if (article.article != null && ArticleListUtils.isVideoType(article.article.mDetailType)) {
                intent = DetailNavigator.getInstance().newVideoDetailIntent(context);
            } else {
                intent = DetailNavigator.getInstance().newDetailIntent(context);
            }
            intent.putExtra("tag", tag);
            intent.putExtra("list_type", getListType());
            intent.putExtra("view_comments", viewComments);
            intent.putExtra("log_extra", article.logExtra);
            final Intent detailIntent = intent;

            // The activity starts only from onNext, once the source event's observable emits; a
            // non-null JSON result is attached as detail_source.
            getViewEventParams(false).getObservable()
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(JSONObject object) {
                        if (object != null) {
                            detailIntent.putExtra("detail_source", object.toString());
                        }
                        startActivityForResult(detailIntent, 110);
                    }
                });
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 110 is the one used when opening a detail page; every other code is passed
        // to the base class.
        if (requestCode == 110) {
            if (detailOpenState == 1 && !isFromDetail) {
                mItems.remove(selectedItem);
                mAdapter.updateCells(mItems);
            }

            if (resultCode == Activity.RESULT_OK) {
                FeedState feedState = appCore.getFeedState(getListType(), (String) null);
                // When the detail page returns RESULT_OK and the repin time changed since
                // reloadAuto, the feed state's lastCursor becomes the scroll target for the next
                // result.
                if (feedState != null && appCore.getLastRepinTime() != lastRefreshTime) {
                    userRepinTime = feedState.lastCursor;
                }
            }
        } else {

            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Decides between network and local database, picks a cursor, then starts a background query
     * for either a full reload or the next page.
     */
    @Override
    protected void loadMore() {
        boolean first = false;
        // An empty list always forces a full reload; only the first such load is flagged first.
        if (mItems.isEmpty()) {
            reloadFromStart = true;
            if (firstLoad) {
                firstLoad = false;
                first = true;
            }
        }
        // The network is used only when it is available and the load is a full reload or the
        // server reported more pages; every other case reads from the database.
        boolean fromDb = !NetworkUtils.isNetworkAvailable(mContext);
        if ((reloadFromStart || mDataHolder.hasMore) && !fromDb) {
            fromDb = false;
        } else {
            fromDb = true;
        }
        // A paging load that must use the database stops here when hasMoreLocal is false. For
        // example, paging offline with no local rows left only stops the spinner.
        if (!(reloadFromStart || !fromDb || mDataHolder.hasMoreLocal)) {
            mRefreshLayout.setRefreshing(false);
            return;
        }

        long maxCursor, lastRepinTime;
        // Paging continues from minCursorValue and from the repin time of the last cell. A cursor
        // of 0 or less ends paging by clearing both more-flags, and the spinner is left untouched.
        if (!reloadFromStart) {
            if (mItems.isEmpty()) {
                maxCursor = 0;
                lastRepinTime = 0;
            } else {
                maxCursor = mDataHolder.minCursorValue;
                CellRef lastArticle = mItems.get(mItems.size() - 1);
                lastRepinTime = lastArticle != null ? lastArticle.getUserRepinTime() : 0;
            }

            if (maxCursor <= 0) {
                mDataHolder.hasMore = false;
                mDataHolder.hasMoreLocal = false;
                return;
            }
        } else {
            maxCursor = 0;
            lastRepinTime = 0;
        }

        pageNumber += 1;
        mLoading = true;
        emptyView.setVisibility(View.GONE);
        // Paging shows the footer spinner; a full reload hides the footer and shows the
        // pull-to-refresh spinner instead.
        if (!mItems.isEmpty() && !reloadFromStart) {
            mFooterHolder.showLoading();
        } else {
            mFooterHolder.hideAll();
        }
        if (reloadFromStart) {
            mRefreshLayout.setRefreshing(true);
        }

        reportRefreshType();

        FeedRequest request = new FeedRequest(getListType(), pageNumber, getCurrentCategory().category, fromDb, 0,
            maxCursor, 20, first, false, lastRepinTime);
        // Only full reloads carry a PendingUploadInjector; on failure onResult calls its
        // onFeedChanged before copying request.articleList into the list.
        if (reloadFromStart) {
            request.setAttachment(new PendingUploadInjector());
        } else {
            request.setAttachment((FeedListener) null);
        }
        new ArticleQueryThread(mContext, postLoader, request).start();

    }

    /**
     * Returns false; paging is triggered by onScrollStateChangedExternal instead.
     */
    protected boolean isAutoLoadMoreEnabled() {
        return false;
    }

    /**
     * Maps refresh type 2 to "Auto", 5 to "Pull Down" and 6 to "Load More". Any other type reports
     * nothing and keeps its value. Otherwise it reports the legacy event and its toV3 label, plus
     * a v1 load-more event when the label's refresh type is "loadmore", then resets the type to 0
     * so each refresh is reported once.
     */
    private void reportRefreshType() {
        String refreshBy = null;
        if (getRefreshType() == 2) {
            refreshBy = "Auto";
        } else if (getRefreshType() == 5) {
            refreshBy = "Pull Down";
        } else if (getRefreshType() == 6) {
            refreshBy = "Load More";
        }
        if (!StringUtils.isEmpty(refreshBy)) {
            ArticleEvents.StreamRefreshBase event;
            if (getRefreshType() == 6) {
                event = new ArticleEvents.StreamLoadmore();
                event.combineEvent(getEventHelper());
                EventReporter.report(getActivity(), event);
            } else {
                event = new ArticleEvents.StreamRefresh();
                event.combineEvent(getEventHelper());
                ((ArticleEvents.StreamRefresh) event).mStreamRefreshBy = refreshBy;
                EventReporter.report(getActivity(), event);
            }

            ArticleEvents.StreamRefreshBase refreshEvent = event;
            StatEventLabels.CategoryRefreshEvent eventLabel =
                (StatEventLabels.CategoryRefreshEvent) refreshEvent.toV3(getEventParamHelper());
            EventReporter.report(getActivity(), eventLabel);
            if ("loadmore".equals(eventLabel.mRefreshType)) {
                EventReporter.report(getActivity(), new StatEventLabels.StreamLoadmoreV1Event());
            }

            setRefreshType(0);
        }
    }

    @Override
    public void onResult(boolean success, FeedRequest request) {
        // Results from an older pageNumber, or that arrive after the view is gone, are dropped and
        // mLoading is left as it is.
        if (!isViewCreated() || request == null || request.groupId != pageNumber) {
            return;
        }

        mFooterHolder.hideAll();
        mLoading = false;
        if (!success) {
            if (request != null && request.getAttachment() != null) {

                request.getAttachment().onFeedChanged(request);
                mItems.clear();
                mItems.addAll(request.articleList);
            }

            hasLoadedResult = true;

            // The error message resource is chosen by NetworkServiceHelper from request.pageSize.
            ToastUtils.show(getString(NetworkServiceHelper.getErrorMessageResId(request.pageSize)), Toast.LENGTH_SHORT);
            if (reloadFromStart) {
                stopRefreshAnimation();
                reloadFromStart = false;
            }

            refreshFromTop();
            if (!mItems.isEmpty()) {
                scrollToRepinPosition();
            }
            userRepinTime = -1;
        } else {
            hasLoadedResult = false;
            final List<CellRef> articleList = request.articleList;
            final boolean needScrollToTop;
            List<CellRef> insertedArticles;
            boolean isDataFromServer = false;
            // A full reload clears the list and cursor, then keeps the cells that merge returns.
            // hasMore follows request.isSticky unless the request isTop. An empty result clears
            // hasMoreLocal.
            if (reloadFromStart) {
                mDataHolder.minCursorValue = 0;
                mItems.clear();
                insertedArticles = ArticleListUtils.merge(mItems, articleList);
                needScrollToTop = true;
                reloadFromStart = false;
                if (!request.isTop) {
                    mDataHolder.hasMore = request.isSticky;
                }
                if (insertedArticles.isEmpty()) {
                    mDataHolder.hasMoreLocal = false;
                }
                // Reload once more from the network when this result qualifies
                isDataFromServer = !request.isTop && request.enabled && request.isFinished;

                mFeedPresenter = request.adInfo;

                stopRefreshAnimation();
            } else {
                needScrollToTop = false;
                if (!request.isTop) {
                    mDataHolder.hasMore = request.isSticky;
                }
                insertedArticles = ArticleListUtils.merge(mItems, articleList);
                if (insertedArticles.isEmpty()) {
                    if (request.isTop) {
                        mDataHolder.hasMoreLocal = false;
                    }
                } else {
                    mDataHolder.hasMoreLocal = true;
                }
            }

            if (!insertedArticles.isEmpty()) {
                mItems.addAll(insertedArticles);
            }

            // The paging cursor moves to request.endTime unless endTime is 0 or less, or the
            // current cursor is already positive and at or below it; in those cases it steps down
            // by 1, floored at 0. For example, cursor 0 with endTime 700 gives 700, and cursor 500
            // with endTime 700 gives 499. Cursor 1 with endTime 0 gives 0, so the next page
            // request stops in loadMore.
            if (request.endTime <= 0 || (mDataHolder.minCursorValue > 0 && mDataHolder.minCursorValue <= request.endTime)) {
                mDataHolder.minCursorValue = Math.max(0, mDataHolder.minCursorValue - 1);
            } else {
                mDataHolder.minCursorValue = request.endTime;
            }

            refreshFromTop();
            if (!mItems.isEmpty()) {
                // Restoring the repin position takes priority; only when there is none does a full
                // reload jump back to the top.
                if (!scrollToRepinPosition() && needScrollToTop) {
                    mRecyclerView.scrollToPosition(0);
                }
            }
            userRepinTime = -1;

            if (isDataFromServer && NetworkUtils.isNetworkAvailable(mContext)) {
                reloadFromStart = true;
                loadMore();
            }
        }

    }

    /**
     * Ignored while a load runs. While paused only the latest event is kept for onResume. After a
     * failed load it reloads only with network, and it shows the spinner itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshEvent(MyPostsRefreshEvent event) {
        if (!mLoading) {
            if (isPaused) {
                pendingRefreshEvent = event;
            } else if (!hasLoadedResult || NetworkUtils.isNetworkAvailable(getActivity())) {
                getVideoContainer();
                mRefreshLayout.setRefreshing(true);
            }
        }
    }

    /**
     * Shows a progress dialog while a delete runs. When the delete ends it dismisses the dialog,
     * shows the server message or a network error on failure, and removes the first matching cell.
     * Local posts match by article identity and server posts by the string form of mItemId. Events
     * are ignored while paused.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteActionEvent(MyPostsEvent event) {
        if (!isPaused) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(getActivity());
            }
            if (event.isStart) {
                progressDialog.setMessage(getContext().getString(com.ss.android.ad.R.string.delete));
                progressDialog.show();
            } else {
                progressDialog.dismiss();
                if (!event.success) {
                    if (!TextUtils.isEmpty(event.message)) {
                        ToastUtils.show(event.message, Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.show(com.ss.android.ad.R.string.network_error, Toast.LENGTH_SHORT);
                    }
                }
                int index = -1;
                if (event.isLocal) {
                    for (int i = 0; i < mItems.size(); i++) {
                        CellRef cell = mItems.get(i);
                        if (cell.article == event.article) {
                            index = i;
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < mItems.size(); i++) {
                        CellRef cell = mItems.get(i);
                        if (String.valueOf(cell.article.mItemId).equals(event.itemId)) {
                            index = i;
                            break;
                        }
                    }
                }
                if (index >= 0) {
                    mItems.remove(index);
                    refreshFromTop();
                }
            }
        }
    }

    /**
     * Maps item id to cell; onArticleStatusEvent swaps in the updated article of each cell found
     * here.
     */
    private Map<Long, CellRef> articlesById = new HashMap<>();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onArticleStatusEvent(ArticleStatusEvent event) {
        if (event.success) {
            for (Map.Entry<Long, Article> entry : event.articles.entrySet()) {
                Long id = entry.getKey();
                CellRef articleRef = articlesById.get(id);
                if (articleRef != null) {
                    articleRef.article = entry.getValue();
                }
            }


            // Positions from the first visible up to, but not including, the last visible are
            // checked; subtracting the header count turns a list position into an adapter cell
            // index.
            LinearLayoutManager layoutManager = (LinearLayoutManager) mLayoutManager;
            int headerCount = mAdapter.getHeaderCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            for (int i = firstVisibleItemPosition; i < lastVisibleItemPosition; i++) {
                Object object = mAdapter.getCell(i - headerCount);
                if (object instanceof CellRef) {
                    CellRef cellRef = (CellRef) object;
                    if (event.articles.containsKey(cellRef.article.mItemId)) {
                        mRecyclerView.findViewHolderForAdapterPosition(i);
                    }
                }
            }
        }
    }


    /**
     * Built once from the posts source params and the page view params, then reused for every
     * later report.
     */
    @Override
    public ObservableEvent getEventHelper() {
        if (eventParam == null) {
            ArticleEvents.MyPostsPageEvent event = new ArticleEvents.MyPostsPageEvent();
            event.combineEvent(getPostsEventParams(), getViewEventParams(true));
            eventParam = event;
        }
        return eventParam;
    }

    @Override
    public void onCellClick(CellRef cell, View ignored) {
    }

    @Override
    public ArrayList<CellRef> getCellList() {
        return null;
    }

    /**
     * Built once from the detail_source argument read in onActivityCreated; a call before then
     * caches an event without it.
     */
    public ObservableEvent getPostsEventParams() {
        if (postsEventParams == null) {
            ArticleEvents.SourceEvent event = new ArticleEvents.SourceEvent();
            event.combineJsonObject(detailSource);
            postsEventParams = event;
        }
        return postsEventParams;
    }

    /**
     * Page views use a ViewEvent and clicks use a SourceEvent, both labelled "My Posts" and each
     * cached after first use.
     */
    public ObservableEvent getViewEventParams(boolean isPageView) {
        if (isPageView) {
            if (viewEventParams == null) {
                ArticleEvents.ViewEvent event1 = new ArticleEvents.ViewEvent();
                event1.mView = "My Posts";
                viewEventParams = event1;
                return viewEventParams;
            } else {
                return viewEventParams;
            }
        } else {
            if (sourceEventParams == null) {
                ArticleEvents.SourceEvent event1 = new ArticleEvents.SourceEvent();
                event1.mSource = "My Posts";
                sourceEventParams = event1;
                return sourceEventParams;
            } else {
                return sourceEventParams;
            }
        }
    }

    @Override
    protected int getListType() {
        return 5;
    }

    @Override
    protected void onBeforeUpdateCells() {
        // Overriding
    }

    /**
     * An empty list shows the empty text below the dashboard header; otherwise the empty text is
     * hidden.
     */
    @Override
    protected void refreshAdapterState() {
        if (mItems.isEmpty()) {
            showDashboardHeader();
        } else {
            ViewUtils.setVisibility(emptyView, View.GONE);
        }
    }

    /**
     * Top margin is 60 dp plus the header height; for example, density 2 and a 400 px header give
     * 120 + 400 = 520 px. Nothing happens when the header is not found in the list.
     */
    private void showDashboardHeader() {
        // Place the empty view below the dashboard header
        View headerView = mRecyclerView.findViewById(com.ss.android.article.pagenewark.R.id.dashboard_header_view);
        if (headerView != null) {
            ViewUtils.setVisibility(emptyView, View.VISIBLE);
            int emptyViewMargin = (int) ViewUtils.dp2px(getContext(), 60.0F);
            int dashboardHeaderHeight = headerView.getHeight();
            emptyViewMargin += dashboardHeaderHeight;
            ViewUtils.setMargins(emptyView, -3, emptyViewMargin, -3, -3);
        }
    }

    @Override
    public void onScrollStateChangedExternal(RecyclerView recyclerView, int newState) {

        super.onScrollStateChangedExternal(recyclerView, newState);
        // Paging starts only when the last visible position plus 2 equals the item count. For
        // example, with 22 items, last visible 20 loads the next page, and 19 or 21 does not.
        if (!mLoading && !mItems.isEmpty()) {
            int itemCount = mLayoutManager.getItemCount();
            int lastVisible = com.ss.android.application.article.feed.RecyclerViewUtils.getLastVisiblePosition(mLayoutManager);
            if (mDataHolder.hasMore && itemCount > 1) {
                lastVisible += 2;
                if (itemCount == lastVisible) {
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
    public CategoryItem getCurrentCategory() {
        return CategoryItem.EMPTY;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.ss.android.article.pagenewark.R.id.my_post_camera:
                reportCameraClick();
                CameraChecker.getInstance().openCamera(getActivity(), getEventParamHelper());
                break;
            case com.ss.android.article.pagenewark.R.id.get_my_earnings:
                if (mAppConfig.isLoggedIn()) {
                    StatEventLabels.GetEarningsEntranceClickEvent label = new StatEventLabels.GetEarningsEntranceClickEvent();

                    // "unsetting_page" is used only when the dashboard has loaded with an empty
                    // earning; an unloaded dashboard also reports "earning_page".
                    label.mPageType = (myPostsInfo != null && TextUtils.isEmpty(myPostsInfo.myEarning))
                        ? "unsetting_page" : "earning_page";
                    EventReporter.report(mContext, label);

                    if (myPostsInfo != null && myPostsInfo.getMyEarningsUrl != null) {
                        // Nothing opens when the dashboard has not loaded or the earnings URL is
                        // null.
                        handleUrl(myPostsInfo.getMyEarningsUrl,
                            getString(com.ss.android.ad.R.string.my_dashboard_earnings));
                        break;
                    }
                } else {
                    showSignInDialog(true);
                }
                break;
            case com.ss.android.article.pagenewark.R.id.invite_friends:
                if (mAppConfig.isLoggedIn()) {
                    StatEventLabels.InviteFriendsClickEvent label = new StatEventLabels.InviteFriendsClickEvent();
                    EventReporter.report(mContext, label);
                    if (myPostsInfo != null && myPostsInfo.inviteFriendsUrl != null) {
                        handleUrl(myPostsInfo.inviteFriendsUrl,
                            getString(com.ss.android.ad.R.string.my_dashboard_invite_friends));
                        break;
                    }
                } else {
                    showSignInDialog(false);
                }
                break;
            default:
                break;
        }
    }

    /**
     * HTTP addresses open in the in-app browser. A non-HTTP URL whose host is "webview" and whose
     * url parameter is an HTTP address opens that inner address in the browser. Every other URL
     * goes to the SchemeRouter. An empty or null URL does nothing.
     */
    private void handleUrl(String url, String title) {
        if (!TextUtils.isEmpty(url)) {
            if (AppUtils.isHttpUrl(url)) {
                openBrowser(url, title);
            } else {
                Uri uri = Uri.parse(url);
                String innerUrl = uri.getQueryParameter("url");
                if ("webview".equals(uri.getHost()) && !StringUtils.isEmpty(innerUrl) && AppUtils.isHttpUrl(innerUrl)) {
                    openBrowser(innerUrl, title);
                } else {
                    SchemeRouter.getInstance().openUriWithOptions(mContext, url, null, false, getEventParamHelper());
                }
            }
        }
    }

    /**
     * bundle_user_webview_title is true only for a null title, as banner clicks pass, so the
     * page's own title can be used.
     */
    private void openBrowser(String url, String title) {
        Intent intent = new Intent(mContext, BrowserActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("bundle_user_webview_title", title == null);
        intent.putExtra("hide_more_button", true);
        intent.putExtra("override_accrpt_language", true);
        Uri uri = Uri.parse(url);
        boolean isLineAppInstalled = AppUtils.isAppInstalled(getContext(),
            "jp.naver.line.android");
        StringBuilder sb = new StringBuilder(url);
        // The flags are joined with "?" when the URL has no query and with "&" otherwise; for
        // example, a query-less URL gains "?line_installed=1&ugc_supported=0".
        sb.append(uri.getQuery() == null ? "?" : "&")
            .append("line_installed=").append(isLineAppInstalled ? "1" : "0")
            .append("&ugc_supported=").append((UgcFacade.getInstance().hasPendingUploads() && DisplaySettings.getInstance().shouldShowRecordVideoEntry()) ? "1" : "0");
        intent.setData(Uri.parse(sb.toString()));
        mContext.startActivity(intent);
    }

    /**
     * Picks the cell whose repin time is nearest to userRepinTime, keeping the first cell on a
     * tie, and offsets it by the header count. For example, target 1000 against cells 1200, 950
     * and 700 gives differences 200, 50 and 300, so index 1 plus one header scrolls to 2. Returns
     * true whenever a target is set.
     */
    private boolean scrollToRepinPosition() {
        boolean result = false;
        if (userRepinTime > 0) {
            long timeDiff = Long.MAX_VALUE;
            int pos = -1;
            for (int i = 0; i < mItems.size(); i++) {
                CellRef cell = mItems.get(i);
                if (cell == null || cell.article == null) {
                    continue;
                }
                long newDiff = Math.abs(userRepinTime - cell.article.mUserRepinTime);
                if (timeDiff > newDiff) {
                    timeDiff = newDiff;
                    pos = i;
                }
            }
            pos += mAdapter.getHeaderCount();
            mRecyclerView.scrollToPosition(pos);
            result = true;
        }
        return result;
    }

    /**
     * The retry is reported twice, once with the legacy "Fail Retry" value and once with the v3
     * "fail_retry" value.
     */
    private void reportFailRetry() {
        ArticleEvents.UploadRetryEvent oldEvent = new ArticleEvents.UploadRetryEvent();
        oldEvent.value = "Fail Retry";
        EventReporter.report(getContext(), oldEvent);

        StatEventLabels.UploadRetryEventV3 v2Event = new StatEventLabels.UploadRetryEventV3();
        v2Event.value = "fail_retry";
        EventReporter.report(getContext(), v2Event);
    }

    private void reportCameraClick() {
        ArticleEvents.UgcEntranceClick oldEvent = new ArticleEvents.UgcEntranceClick();
        oldEvent.viewSection = "MyPosts";
        oldEvent.combineEvent(getPostsEventParams(), getViewEventParams(true));
        EventReporter.report(getContext(), oldEvent);

        EventParams eventParams = getEventParamHelper();
        // click_by is put on the fragment's shared eventParamHelper, not on a copy made here.
        eventParams.putObject("click_by", "my_post");

        EventReporter.report(getContext(), oldEvent.toV3(eventParams));
    }

    /**
     * Builds the dashboard header. It restores the cached earning and invite visibility from
     * UgcGuideModel so they show before reloadItems returns. It sizes and wires the banner pager,
     * then adds the header to the adapter.
     */
    @Override
    protected void onActivityReady() {
        // Header View
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View myDashboard = inflater.inflate(com.ss.android.article.pagenewark.R.layout.my_dashboard_info, null, false);
        earningsButton = myDashboard.findViewById(com.ss.android.article.pagenewark.R.id.get_my_earnings);
        earningsButton.setOnClickListener(this);

        earningsText = (SSTextView) myDashboard.findViewById(com.ss.android.article.pagenewark.R.id.my_earnings);
        earningsTitleView = (TextView) myDashboard.findViewById(com.ss.android.article.pagenewark.R.id.get_my_earnings_title);
        showEarnings(UgcGuideModel.getInstance().myDashboardEarning.get());


        inviteButton = myDashboard.findViewById(com.ss.android.article.pagenewark.R.id.invite_friends);
        inviteButton.setOnClickListener(this);
        ViewUtils.setVisibility(inviteButton,
            UgcGuideModel.getInstance().myDashboardHasInviteFriends.get() ? View.VISIBLE : View.GONE);

        bannerPager = (CycleViewPager) myDashboard.findViewById(com.ss.android.article.pagenewark.R.id.cycle_view);
        // Banner height is scaled from screen width at 150/360; for example, a 1080 px wide screen
        // gives 450 px.
        int height = ViewUtils.getScreenWidth(getContext()) * 150 / 360;
        ViewUtils.setLayoutSize(bannerPager, -3, height);
        bannerPager.setIndicators(com.ss.android.article.pagenewark.R.mipmap.banner_selected,
            com.ss.android.article.pagenewark.R.mipmap.banner_unselected);
        bannerPager.setDelay(3000);
        bannerPager.setItemOnClickListener(new CycleViewPager.ItemOnClickListener() {
            @Override
            public void onItemClick(CycleBanner currentBanner, int whichOne, View view) {
                StatEventLabels.DashboardBannerClickEvent label2 = new StatEventLabels.DashboardBannerClickEvent();
                // In cycle mode the reported position is whichOne and the banner index is one
                // less, so whichOne 1 reports "1" and opens banner 0. Otherwise "1" is reported
                // and whichOne is used unchanged.
                if (bannerPager.isCycle()) {
                    label2.mPosition = "" + (whichOne);
                    whichOne--;
                } else {
                    label2.mPosition = "" + (1);
                }
                EventReporter.report(mContext, label2);

                if (myPostsInfo != null && myPostsInfo.banners != null && myPostsInfo.banners.size() > 0) {
                    CycleBanner banner = myPostsInfo.banners.get(whichOne);
                    handleUrl(banner.directUrl, null);
                }
            }
        });
        mAdapter.addHeaderView(myDashboard, 104, true);
    }

    /**
     * Merges the article's stat item when there is one, then the page params and the extra map,
     * into the event before reporting it.
     */
    @Override
    public void reportArticleEvent(BaseEvent event, Article article, Map<String, Object> map) {
        if (article != null) {
            event.combineEvent(article.toStatItem());
        }
        event.combineEvent(getPostsEventParams(), getViewEventParams(true));
        event.combineMap(map);

        EventReporter.report(getContext(), event);
    }

    @Override
    public EventParams getEventParamHelper() {
        return eventParamHelper;
    }

    /**
     * The dialog is built once and reused. A new dismiss listener is set before each show; it
     * enables pull-to-refresh and runs reloadAuto only when the user is then logged in and the
     * dashboard has loaded.
     */
    private void showSignInDialog(final boolean enableRefresh) {
        if (loginDialog == null) {
            loginDialog = new LoginDialog.Builder(getActivity())
                .setStatsParams(getEventParamHelper())
                .setLoginFrom("dashboard")
                .setTitle(mContext.getString(com.ss.android.ad.R.string.sign_in_with))
                .setThemeRes(com.ss.android.article.pagenewark.R.style.detail_more_dlg)
                .build();
            loginDialog.setActionHandler(this);
        }
        if (!loginDialog.isShowing()) {
            loginDialog.setDismissListener(new LoginDialog.DismissListener() {
                @Override
                public void onDismissed(DialogInterface dialog) {
                    if (mAppConfig.isLoggedIn() && myPostsInfo != null) {
                        mRefreshLayout.setEnabled(true);
                        reloadAuto();
                    }
                }
            });
            loginDialog.show();
        }
    }


}
