/*
 * Base fragment for feed lists: it builds a RecyclerView with pull-to-refresh, a load-more footer
 * and a notify tip, keeps the feed cells in mItems, and turns the adapter's taps, long presses and
 * menu actions into article opening, sharing, digg/bury, dislike and report flows. Most actions
 * first record the touched cell in mCurrentItem, which later callbacks, stat events and removals
 * read back. Cells are removed by adding them to mPendingItems, after which removePendingItems and
 * removeDislikedCells flag them, tell the adapter, filter mItems through reloadItems and delete
 * their database rows. Video autoplay is driven by ItemSlideTracker callbacks that find a visible
 * playable cell and store the play call in mPendingTask, which releasePendingTask runs only when
 * the scroll state allows it. onCreateView builds the views and onActivityCreated then creates the
 * adapter over them; subclasses supply the layout, the category, detail opening, loading and
 * adapter-state hooks.
 */
package com.ss.android.application.article.feed;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.ss.android.ad.model.Ad2;
import com.ss.android.ad.model.AdClickEvent;
import com.ss.android.application.app.api.ApiResponse;
import com.ss.android.application.app.batchaction.ActionSender;
import com.ss.android.application.app.browser.BrowserActivity;
import com.ss.android.application.app.bus.DebugChannelEvent;
import com.ss.android.application.app.bus.HideArticleEvent;
import com.ss.android.application.app.core.AppCore;
import com.ss.android.application.app.core.AppState;
import com.ss.android.application.app.core.ArticleDbHelper;
import com.ss.android.application.app.core.ArticleEventReporter;
import com.ss.android.application.app.core.BaseApplication;
import com.ss.android.application.app.core.DoubleTapHelper;
import com.ss.android.application.app.core.SocialAccountManager;
import com.ss.android.application.app.event.ArticleEvents;
import com.ss.android.application.app.guide.GuideScheduler;
import com.ss.android.application.app.guide.GuideTip;
import com.ss.android.application.app.mainpage.NotifyTipHost;
import com.ss.android.application.app.mainpage.VideoContainerHost;
import com.ss.android.application.app.mine.font.FontSizeEvent;
import com.ss.android.application.app.schema.AdsAppBaseActivity;
import com.ss.android.application.article.ad.AdController;
import com.ss.android.application.article.ad.inhouse.BaseAd;
import com.ss.android.application.article.ad.inhouse.InhouseAd;
import com.ss.android.application.article.ad.manager.AdManager;
import com.ss.android.application.article.ad.view.AdViewHelper;
import com.ss.android.application.article.ad.view.VideoAdDetailActivity;
import com.ss.android.application.article.article.Article;
import com.ss.android.application.article.article.CellRef;
import com.ss.android.application.article.article.DiggBuryController;
import com.ss.android.application.article.article.ItemIdInfo;
import com.ss.android.application.article.article.SpipeItem;
import com.ss.android.application.article.category.CategoryItem;
import com.ss.android.application.article.detail.EventStartParamStore;
import com.ss.android.application.article.detail.StatisticsSource;
import com.ss.android.application.article.dislike.DislikeDialogManager;
import com.ss.android.application.article.dislike.DislikeItem;
import com.ss.android.application.article.dislike.SplashDislikeManager;
import com.ss.android.application.article.dislike.negfeedback.FeedbackListener;
import com.ss.android.application.article.dislike.negfeedback.FeedbackManager;
import com.ss.android.application.article.feed.card.AdFeedCard;
import com.ss.android.application.article.feed.card.BaseFeedCard;
import com.ss.android.application.article.feed.view.ArticleRecycleView;
import com.ss.android.application.article.report.ReportDataManager;
import com.ss.android.application.article.report.ReportDialog;
import com.ss.android.application.article.report.ReportDialogManager;
import com.ss.android.application.article.share.ArticleShareHelper;
import com.ss.android.application.article.share.BaseDetailActionDialog;
import com.ss.android.application.article.share.ShareCommentHandler;
import com.ss.android.application.article.share.ShareItem;
import com.ss.android.application.article.state.ArticleStateHelper;
import com.ss.android.application.article.video.ItemSlideTracker;
import com.ss.android.application.article.video.ListExposureTracker;
import com.ss.android.application.article.video.ListViewVideoHelper;
import com.ss.android.application.article.video.VideoLayoutParams;
import com.ss.android.application.article.video.VideoPlayerController;
import com.ss.android.application.article.video.VideoPlayerController2;
import com.ss.android.application.article.video.VideoPlayerManager;
import com.ss.android.application.article.video.VideoPlayerView;
import com.ss.android.application.article.video.view.CompleteLayoutIds;
import com.ss.android.framework.json.GsonProvider;
import com.ss.android.framework.handler.WeakHandler;
import com.ss.android.framework.impression.ArticleImpressionTracker;
import com.ss.android.framework.page.AbsActivity;
import com.ss.android.framework.page.PageFragment;
import com.ss.android.framework.statistic.event.BaseEvent;
import com.ss.android.framework.statistic.event.EventReporter;
import com.ss.android.framework.statistic.event.ObservableEvent;
import com.ss.android.framework.statistic.event.StatEventLabels.DoubleClickEvent;
import com.ss.android.framework.statistic.params.EventParams;
import com.ss.android.framework.statistic.params.EventParams2;
import com.ss.android.network.threadpool.ThreadPools;
import com.ss.android.network.utils.ConnectivityMonitor;
import com.ss.android.network.utils.NetworkUtils;
import com.ss.android.uilib.toast.ToastUtils;
import com.ss.android.uilib.util.ViewUtils;
import com.ss.android.utils.kit.Logger;
import com.ss.android.utils.kit.string.StringUtils;
import com.ss.android.wenda.list.stat.AnswerEventReporter;
import com.ss.android.wenda.utils.WendaUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Base class of article list fragments: handles article cells and the operations on them.
 */

public abstract class ArticleListFragment extends PageFragment implements AppCore.ArticleListener,
        AppCore.CommandListener, ArticleEventReporter,
        ArticleListAdapter.CellActionListener, ItemSlideTracker.SlideListener, WeakHandler.IHandler {

    /**
     * Footer state object created in initFooter around the footer content view; its retry action
     * calls loadMore.
     */
    protected FooterHolder mFooterHolder;
    protected View mFeedView;
    /**
     * Cleared by resetFeedPresenter when the notify tag is 1; no other code here assigns it.
     */
    protected FeedAdInfo mFeedPresenter;
    protected TextView mFooterText;
    protected TextView mFooterMore;
    protected DiggBuryController mDiggHelper;
    protected ShareCommentHandler mShareHelper;
    protected ArticleShareHelper mShareDialog;
    protected SocialAccountManager mAppConfig;
    protected ActionSender mBatchActionHelper;
    protected FeedbackManager mNegFeedbackHelper;
    protected ReportDialogManager mDetailHelper;
    protected SplashDislikeManager mDislikeManager;
    /**
     * Created lazily by getEventHelper as an ArticleEvents.LogPbEvent and reused for every stat
     * event afterwards.
     */
    private ObservableEvent mStatHelper;
    protected ConnectivityMonitor mNetworkHelper;
    /**
     * Receives scroll events from onScrolledExternal, and only while the adapter has at least one
     * cell.
     */
    protected ListExposureTracker mVideoController;
    /**
     * Written through setRefreshType, which also copies a matching refresh_type label into
     * eventParamHelper.
     */
    private int mRefreshType;//刷新方式
    /**
     * Set at the end of onActivityCreated: 1 when the adapter's feed header sits at index 0 and
     * the layout manager is linear, otherwise 0.
     */
    private int mPageOffset;
    protected ArticleImpressionTracker mImpressionHelper;
    protected ArticleListAdapter mAdapter;
    protected WindowManager mWindowManager;
    protected View mNotifyView;
    protected TextView mNotifyText;
    protected View mNotifyCancelLayout;
    protected View mNotifyCancel;
    /**
     * Many flows set this before opening a dialog or a player and read it back later for log
     * extras, dislike, report and removal; removeDislikedCells and refreshAfterDislike reset it to
     * null.
     */
    protected CellRef mCurrentItem = null;//当前列表Item,用于临时保存的点击数据
    /**
     * Created lazily by whichever flow queues a cell first and set back to null by
     * removeDislikedCells once the queued cells are removed.
     */
    protected List<CellRef> mPendingItems;//待处理的Item,如不感兴趣等
    protected boolean mIsAutoRefreshAllowed;
    protected long mLastReportTime;
    protected long mLastRefreshTime;
    protected long mLastLoadTime;
    protected long mRefreshStartTime = 0L;//开始刷新时间
    /**
     * The adapter gets this list through updateCells or setCellList; removeDislikedItems filters
     * it in place, so the same list object is shared for the fragment's whole life.
     */
    protected final List<CellRef> mItems = new ArrayList<CellRef>();//数据列表
    /**
     * Reset in onActivityCreated; its position is handed to refreshList as the index to keep track
     * of when cells are removed.
     */
    protected final FeedState mDataHolder = new FeedState();
    protected boolean mLoading = false;
    protected boolean mNeedRefresh = false;//需要刷新的标志
    protected boolean mInitialized;
    protected boolean mIsCreated = false;//是否创建过
    protected AppCore appCore;
    protected Context mContext;
    /**
     * Bound to the main looper with this fragment as callback; it schedules mHideTipRunnable, and
     * onDestroy removes every pending message and callback.
     */
    protected WeakHandler mHandler = new WeakHandler(Looper.getMainLooper(), this);
    protected SwipeRefreshLayoutCustom mRefreshLayout;//下拉刷新控件
    protected ArticleRecycleView mRecyclerView;
    protected String mPositionSection;
    protected int mSectionHeight = 0;
    protected NotifyViewController mNotifyAnimator;
    protected RecyclerView.LayoutManager mLayoutManager;
    protected boolean mFlag = false;
    /**
     * Set by the fullscreen listeners of the video and ad players; while true, the slide callbacks
     * start no autoplay.
     */
    protected boolean mIsAdPlaying = false;
    /**
     * Adapter index of the cell last passed to onCellSwipe; used to find its holder again when
     * fullscreen ends and to bound the search in the half-slide-out callbacks.
     */
    protected int mVideoPosition = -1;
    /**
     * Cleared when an autoplay is queued and set true again when a slide-out finds no playable
     * cell to move to.
     */
    protected boolean mCanAutoPlay = true;//是否可以自动播放
    /**
     * Deferred play call built by tryPlayVideo, tryPlayLiveVideo or tryPlayAdVideo;
     * releasePendingTask subscribes to it once and then clears it.
     */
    private Observable mPendingTask;
    /**
     * Read by refreshList to choose updateCells over notifyDataSetChanged, and reset to false
     * after every refreshList that has an adapter.
     */
    protected boolean mNeedRebind = false;//需要刷新绑定
    /**
     * Recomputed on every showNotify; the animator gets its negation as its third argument.
     */
    protected boolean mIsShowingTip;
    /**
     * Last state given to onScrollStateChangedExternal; releasePendingTask uses it to decide
     * whether a queued play may run now.
     */
    private int mScrollState = RecyclerView.SCROLL_STATE_IDLE;

    /**
     * Callbacks from the report dialog opened by showReportDialog; both act on mCurrentItem, so
     * that field must still hold the reported cell when they fire.
     */
    private ReportDialog.ReportListener mReportListener = new ReportDialog.ReportListener() {
        private String tag = "ArticleListFragment";

        @Override
        public void onResult(int resultCode, Intent data) {
            // Result code 113 reopens the dislike dialog for mCurrentItem with needReload set to
            // true.
            if (resultCode == 113) {
                showDislikeDialog(mContext, mCurrentItem, true, null);
            }
        }

        @Override
        public void onReportSubmitted(Intent data) {
            if (data != null) {
                // The intent's group id, or -1 when the extra is missing, must equal the current
                // article's group id; every cell in mItems with the same item key is then queued,
                // so duplicates of one article are removed together.
                if (mCurrentItem != null && mCurrentItem.article != null
                        && mCurrentItem.article.mGroupId == data.getLongExtra("group_id", -1L)) {
                    if (mPendingItems == null) {
                        mPendingItems = new ArrayList<>();
                    }
                    for (CellRef cell : mItems) {
                        if (cell.article != null && cell.article.getItemKey().equals(mCurrentItem.article.getItemKey())) {
                            mPendingItems.add(cell);
                        }
                    }
                    // Removal runs 800 ms later with report set to false.
                    removePendingItemsDelayed();
                }
                // A Q&A cell is queued on its own and its answer log extra is reported together
                // with the submitted data.
                if (mCurrentItem != null && mCurrentItem.isBuzzQa() && mCurrentItem.feedBuzzQa != null) {
                    if (mPendingItems == null) {
                        mPendingItems = new ArrayList<>();
                    }
                    mPendingItems.add(mCurrentItem);
                    removePendingItemsDelayed();
                    AnswerEventReporter.reportSubmit(mCurrentItem.feedBuzzQa.wenda_log_extra, data);
                }
            }
        }
    };

    /**
     * 子类可覆盖该方法替代布局ID, 返回null表示使用layout ID创建
     *
     * @return 返回一个新的Fragment View
     */
    protected View createRootView() {
        // A null return makes onCreateView inflate getLayoutId instead.
        return null;
    }

    @Override
    public boolean isPageActive() {
        return true;
    }

    protected abstract int getListType();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = createRootView();
        // A supplied view that already has a parent can't be added again, so it is dropped and the
        // layout is inflated.
        if (rootView == null || rootView.getParent() != null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        mRefreshLayout = (SwipeRefreshLayoutCustom) rootView.findViewById(com.ss.android.article.pagenewark.R.id.article_list_refresh_layout);
        mRefreshLayout.setColorSchemeColors(getResources().getColor(com.ss.android.article.pagenewark.R.color.text_color_on_background));
        // Pull distance of 300 pixels is needed before a refresh starts.
        mRefreshLayout.setDistanceToTriggerSync(300);
        mRefreshLayout.setProgressBackgroundColorSchemeColor(getResources().getColor(com.ss.android.media.R.color.c6));
        mRefreshLayout.setSize(1);
        mRecyclerView = (ArticleRecycleView) rootView.findViewById(com.ss.android.article.pagenewark.R.id.article_list);

        mRecyclerView.setHasFixedSize(true);
        if (isInterceptEnabled()) {
            mRecyclerView.setInterceptEnabled(true);
        }

        mLayoutManager = createLayoutManager();
        mRecyclerView.setLayoutManager(mLayoutManager);

        // A spacing of 1 dp in pixels, used for the staggered or grid decoration; a linear layout
        // gets no decoration.
        int itemDecoration = (int) ViewUtils.dp2px(getContext(), 1.0F);
        if (mLayoutManager instanceof StaggeredGridLayoutManager) {
            mRecyclerView.addItemDecoration(new StaggeredItemDecoration(itemDecoration));
        } else if (mLayoutManager instanceof GridLayoutManager) {
            mRecyclerView.addItemDecoration(new GridSpacingItemDecoration(itemDecoration));
        }

        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Both scroll callbacks are forwarded to public hooks, so subclasses can override the
        // scroll behaviour without adding another listener.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                onScrollStateChangedExternal(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                onScrolledExternal(recyclerView, dx, dy);
            }
        });
        // With a cache size of 0, views that leave the screen go straight to the recycled pool, so
        // the recycler listener is called for them at once.
        mRecyclerView.setItemViewCacheSize(0);
        // On first creation mAdapter is still null here; onActivityCreated installs the listener
        // again once the adapter exists.
        mRecyclerView.setRecyclerListener(mAdapter);
        mRecyclerView.setOnTouchListener(new ScrollDirectionListener(ViewConfiguration.get(getContext()).getScaledTouchSlop()));

        if (mRefreshLayout != null) {
            // The refresh layout asks whether the list is at its top; canScrollUp answers true
            // only when item 0 is laid out with its top at 0.
            mRefreshLayout.setListContentCallback(new SwipeRefreshLayoutCustom.ListContentCallback() {
                @Override
                public boolean isListAtTop() {
                    return canScrollUp();
                }
            });
        }

        mNotifyAnimator = new NotifyViewController(rootView.getContext());
        if (appCore == null) {
            appCore = AppCore.getInstance();
        }
        // The tracker is given this fragment, which implements ItemSlideTracker.SlideListener, so
        // the half-slide callbacks below receive its results.
        mVideoController = new ListExposureTracker(this);
        mFeedView = rootView;

        // Default label for double-click events from this list; video_position and action_position
        // are set in onCreate.
        eventParamHelper.putString("double_click_position", "channel");
        // Passed to the adapter in onActivityCreated, refreshed in onResume and unregistered in
        // onDestroy.
        mNetworkHelper = new ConnectivityMonitor(getActivity());
        return rootView;
    }

    /**
     * Nothing in this class calls it; until a subclass does, mNotifyView stays null and showNotify
     * and hideNotify return early.
     */
    protected void initNotifyView(View view) {
        mNotifyView = view.findViewById(com.ss.android.article.pagenewark.R.id.notify_view);
        mNotifyText = (TextView) mNotifyView.findViewById(com.ss.android.article.pagenewark.R.id.notify_view_text);
        mNotifyCancelLayout = mNotifyView.findViewById(com.ss.android.article.pagenewark.R.id.notify_view_cancel_layout);
        mNotifyCancel = mNotifyView.findViewById(com.ss.android.article.pagenewark.R.id.notify_view_cancel);
        // The cancel area only hides the tip, while tapping the text also calls resetFeedPresenter
        // with the tip's tag.
        mNotifyCancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNotifyView != null) {
                    int tag = getNotifyTag();
                    hideNotify(tag);
                }
            }
        });
        mNotifyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mNotifyView != null) {
                    int tag = getNotifyTag();
                    hideNotify(tag);
                    resetFeedPresenter(tag);
                }
            }
        });
    }

    /**
     * Example: when the first visible position is 0 and that view's top is 0 the result is true;
     * if the view is scrolled up by even 1 pixel, or the first position is 1, it is false.
     */
    private boolean canScrollUp() {
        int firstPosition = RecyclerViewUtils.getFirstVisiblePosition(mLayoutManager);
        return firstPosition == 0 && mLayoutManager != null && mLayoutManager.findViewByPosition(firstPosition) != null
                && mLayoutManager.findViewByPosition(firstPosition).getTop() == 0;
    }

    /**
     * 获取用于视图的布局管理器，默认为线性布局
     *
     * @return 返回一个新的布局管理器
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        // Subclasses can return a grid or staggered manager; onCreateView then adds the matching
        // spacing decoration.
        return new LinearLayoutManager(getContext());
    }

    /**
     * Runs after onCreateView, whose mRecyclerView, mFeedView and mNetworkHelper are passed to the
     * adapter built here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mIsCreated = false;
        mInitialized = false;
        mNeedRefresh = false;
        mFlag = false;
        mContext = getActivity();
        mSectionHeight = mContext.getResources().getDimensionPixelSize(com.ss.android.article.pagenewark.R.dimen.section_height);
        if (appCore == null) {
            appCore = AppCore.getInstance();
        }
        // Items and feed state are cleared so a re-created activity starts from an empty list.
        mItems.clear();
        mDataHolder.reset();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mBatchActionHelper = new ActionSender(mContext, appCore);
        mNegFeedbackHelper = new FeedbackManager(mContext, mBatchActionHelper);
        mShareHelper = new ShareCommentHandler(mContext, this, appCore, false);
        mAppConfig = SocialAccountManager.getInstance();
        // Registration brings onArticleUpdated, onArticleDeleted and the promotion callbacks here;
        // onDestroy removes both listeners.
        appCore.addArticleListener(this);
        appCore.addCommandListener(this);
        mDetailHelper = ReportDialogManager.getInstance();
        mDislikeManager = SplashDislikeManager.getInstance();
        mDislikeManager.setMode(SplashDislikeManager.MODE_SECONDARY);
        mImpressionHelper = new ArticleImpressionTracker();
        // The fragment is passed twice, as context holder and as cell action listener, along with
        // the shared event params and impression tracker.
        mAdapter = new ArticleListAdapter(getActivity(), this, mNetworkHelper, mFeedView,
                this, getListType(), eventParamHelper, mImpressionHelper);
        mAdapter.setCategory(getCurrentCategory());
        addLifecycleListener(mAdapter);
        mAdapter.setRecyclerView(mRecyclerView);
        mRecyclerView.setRecyclerListener(mAdapter);
        mRecyclerView.setAdapter(mAdapter);

        // Hook for subclasses, called once the adapter is attached and before the footer is added.
        onActivityReady();

        initFooter();
        // Example: with the feed header at adapter index 0 in a LinearLayoutManager the offset is
        // 1; with a grid layout, or with the header elsewhere, it is 0.
        mPageOffset = (mAdapter.findFeedHeaderIndex() == 0 && mLayoutManager instanceof LinearLayoutManager) ? 1 : 0;
    }

    protected void onActivityReady() {

    }

    /**
     * Inflates the footer against the list without attaching it, wraps its content in FooterHolder
     * and adds it as the adapter footer, hidden at first.
     */
    protected void initFooter() {
        View footerSpaceView = LayoutInflater.from(mContext).inflate(com.ss.android.article.pagenewark.R.layout.list_footer, mRecyclerView, false);
        mFooterText = (TextView) footerSpaceView.findViewById(com.ss.android.article.pagenewark.R.id.ss_text);
        mFooterMore = (TextView) footerSpaceView.findViewById(com.ss.android.article.pagenewark.R.id.ss_more);
        mFooterMore.setText(com.ss.android.ad.R.string.label_load_more_article);
        View footerContentView = footerSpaceView.findViewById(com.ss.android.article.pagenewark.R.id.ss_footer_content);
        mFooterHolder = new FooterHolder(footerContentView);
        mAdapter.addFooterView(footerSpaceView);
        mFooterHolder.hideAll();
    }

    @Override
    public void onResume() {
        // The connectivity state is refreshed before super.onResume, so the resume code sees the
        // current network.
        if (mNetworkHelper != null) {
            mNetworkHelper.refresh();
        }
        super.onResume();
        if (mDislikeManager != null) {
            mDislikeManager.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    protected boolean isInterceptEnabled() {
        return false;
    }

    protected void stopRefreshAnimation() {
        this.mRefreshLayout.setRefreshing(false);
    }

    /**
     * Does nothing when no cells are queued; otherwise removal runs 800 ms later on the list
     * view's queue with report set to false.
     */
    protected void removePendingItemsDelayed() {
        if (mPendingItems != null && !mPendingItems.isEmpty()) {
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removePendingItems(null, false);
                }
            }, 800L);
        }
    }

    @Override
    public void onDestroy() {
        if (mNetworkHelper != null) {
            mNetworkHelper.unregister();
        }
        // After this, onActivityResult must not reach mShareHelper; it guards with isViewCreated.
        mShareHelper = null;
        if (appCore != null) {
            appCore.removeArticleListener(this);
            appCore.removeCommandListener(this);
        }
        if (mDislikeManager != null) {
            mDislikeManager.release();
        }
        // Drops any scheduled tip hiding so it can't run after destruction.
        mHandler.removeCallbacksAndMessages(null);
        if (mNotifyAnimator != null) {
            mNotifyAnimator.cancelAnimations();
        }

        if (mRecyclerView != null) {
            // Every visible holder that implements Resumable gets resume() before the fragment is
            // destroyed.
            int count = mRecyclerView.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = mRecyclerView.getChildAt(i);
                RecyclerView.ViewHolder vh = mRecyclerView.getChildViewHolder(v);
                if (vh instanceof ArticleListAdapter.Resumable) {
                    ((ArticleListAdapter.Resumable) vh).resume();
                }
            }
        }

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The share helper consumes the request codes it handles; only codes it rejects reach
        // super, and nothing is forwarded while the view isn't created.
        if (isViewCreated() && !mShareHelper.handleActionItem(requestCode)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected ObservableEvent createStatHelper() {
        return new ObservableEvent();
    }

    @Override
    public void onCellMenuClick(CellRef cell, View view) {
        // A menu click is treated like a plain cell click and opens the article without the
        // comment flag.
        onCellClick(cell, view, false);
    }

    @Override
    public void onCellClick(CellRef cell, View view) {
        onCellClick(cell, view, false);
    }

    /**
     * Subclasses can override this to change what a tap does; the default opens the article and
     * records a click event.
     */
    protected void onCellClick(CellRef cell, View view, boolean showComment) {
        openArticle(cell, view, showComment, true);
    }

    /**
     * Picks the article (for a feed-list cell, the sub-cell at lastPosition), optionally logs a
     * click, then tries in order the in-app browser for external articles, the open URL, and
     * finally showArticleDetail.
     */
    protected void openArticle(CellRef cell, View view, boolean showComment, boolean trackEvent) {
        if (mAdapter == null) return;
        Article article;
        if (cell.cellType != CellRef.TYPE_FEED_LIST) {
            article = cell.article;
        } else {
            article = cell.subCells.get(cell.lastPosition).article;
        }
        if (article == null) {
            return;
        }
        if (trackEvent) {
            // No click event is sent while the adapter reports auto scroll.
            if (!mAdapter.isAutoScroll()) {
                sendArticleEvent(cell, article);
            }
        }
        // External articles open BrowserActivity with request code 110; if this throws, the
        // failure is logged and the open URL or the detail page is tried next.
        if (article.isExternalArticle()) {
            try {
                Intent intent = new Intent(mContext, BrowserActivity.class);
                intent.putExtra("show_toolbar", true);
                intent.setData(Uri.parse(article.mArticleUrl));
                if (!StringUtils.isEmpty(article.mSource)) {
                    intent.putExtra("title", article.mSource);
                }
                startActivityForResult(intent, 110);
                return;
            } catch (Exception e) {
                Logger.d("ArticleListFragment", "open article for natant_level=4 exception: " + e);
                Logger.d("ArticleListFragment", "open article for natant_level=4 exception: " + e);
            }
        }
        // The open URL is normalized before opening; a failure is logged and falls through to the
        // detail page.
        if (!StringUtils.isEmpty(article.mOpenUrl)) {
            String open_url = AdsAppBaseActivity.normalizeScheme(article.mOpenUrl);
            try {
                AdsAppBaseActivity.openUrl(getActivity(), open_url);
                return;
            } catch (Exception e) {
                Logger.d("ArticleListFragment", "open article with open_url " + article.mOpenUrl + " " + e);
            }

        }
        // Only transcoded articles pass showComment on. Example: onCellTagChanged calls with
        // showComment true, which reaches showArticleDetail as true for a transcoded article and
        // as false for any other type.
        boolean forbidComment = false;
        if (article.mArticleType == Article.TYPE_TRANSCODE) {
            forbidComment = showComment;
        }

        // The cell is stored before the detail opens so later callbacks can refer back to it.
        this.mCurrentItem = cell;
        showArticleDetail(mAdapter.indexOfCell(cell), cell, view, forbidComment);
    }


    /**
     * Builds an ArticleClick event from the shared event helper and the article's stat item, adds
     * the cell's log extra (the sub-cell's for feed lists) and reports it twice, as the plain
     * event and as its v3 form.
     */
    protected void sendArticleEvent(final CellRef cell, Article article) {
        ObservableEvent statHelper = getEventHelper();
        if (statHelper != null) {
            // A start-param entry keyed by the article's group id is registered before the event
            // is sent.
            EventStartParamStore.register(new EventStartParamStore.EventStartParam(article.mGroupId));
            ArticleEvents.ArticleClick mArticleEvent = new ArticleEvents.ArticleClick();
            mArticleEvent.combineEvent(statHelper, article.toStatItem());
            String extJson;
            if (cell.cellType == CellRef.TYPE_FEED_LIST) {
                extJson = cell.subCells.get(cell.lastPosition).logExtra;
            } else {
                extJson = cell.logExtra;
            }
            if (!StringUtils.isEmpty(extJson)) {
                mArticleEvent.combineJsonObject(extJson);
            }
            EventReporter.report(mContext, mArticleEvent);
            EventParams eventParams = new EventParams(eventParamHelper, this.getClass());
            EventParams2.setItemInfo(eventParams, article);
            EventReporter.report(mContext, mArticleEvent.toV3(eventParams));
        }
    }

    /**
     * mCurrentItem is set before any check, so even an ignored article still becomes the current
     * item.
     */
    @Override
    public void onCellStatClick(CellRef cell, View view, int type, EventParams goDetailMap) {
        if (mAdapter == null || mDislikeManager == null) {
            return;
        }
        this.mCurrentItem = cell;
        switch (type) {
            case CellRef.TYPE_ARTICLE:
                SpipeItem item = cell.article;
                // Article cells without an article or with a group id of 0 or below show no
                // dialog.
                if (item == null || item.mGroupId <= 0) {
                    return;
                }
                break;
            case CellRef.TYPE_AD_CELL:
                // Ad cells use the ad dislike flow and return without the general dislike dialog;
                // an ad cell without ad data does nothing.
                if (cell.adData != null) {
                    DislikeDialogManager.getInstance().reportClick(cell.adData, mContext, goDetailMap);
                    showAdDislikeDialog(cell.adData, goDetailMap);
                }
                return;
            default:
                break;
        }
        // Dislike and report state are cleared so the new dialog starts without earlier
        // selections.
        mNegFeedbackHelper.resetDislikeState();
        ReportDataManager.getInstance().reset();
        showDislikeDialog(getActivity(), this.mCurrentItem, false, goDetailMap);
    }

    /**
     * Choosing reasons in the ad dialog goes straight to submitDislikeResult with the same params
     * map.
     */
    private void showAdDislikeDialog(BaseAd ad, final EventParams map) {
        DislikeDialogManager.getInstance().showDialog(getActivity(), new FeedbackListener() {
            @Override
            public void onItemsChanged(List<DislikeItem> items) {
                submitDislikeResult(items, map);
            }

            @Override
            public void onItemChanged(DislikeItem item) {

            }
        });
    }

    /**
     * The statistics source is this fragment if it implements StatisticsSource, otherwise the
     * activity if it does, otherwise null.
     */
    private void showDislikeDialog(Context context, CellRef cellRef, boolean needReload, EventParams map) {
        StatisticsSource source = this instanceof StatisticsSource ? (StatisticsSource) this
                : (getActivity() instanceof StatisticsSource ? (StatisticsSource) getActivity() : null);
        if (map != null) {
            // A non-null map replaces the fragment's eventParamHelper, so later events from this
            // fragment carry its values too.
            eventParamHelper = map;
        }
        mDislikeManager.setMode(SplashDislikeManager.MODE_SECONDARY);
        mDislikeManager.setNeedReload(Boolean.valueOf(needReload));
        mDislikeManager.showSplashDialog(getActivity(), cellRef, mNegFeedbackListener, source,
                getEventHelper(), new EventParams(eventParamHelper, ArticleListFragment.class));
    }

    /**
     * A new ArticleShareHelper is built for each call with action code 201 and kept in
     * mShareDialog so a fullscreen change can dismiss it.
     */
    @Override
    public void showActionDialog(CellRef cell, View view, BaseDetailActionDialog.PagePosition position) {
        if (mAdapter != null) {
            this.mCurrentItem = cell;
            EventParams params = new EventParams(eventParamHelper, this.getClass());
            EventParams2.setItemInfo(params, cell.article);
            ArticleShareHelper shareDialog = new ArticleShareHelper((AbsActivity) this.mContext, params, mBatchActionHelper, 201);
            shareDialog.setArticle(cell.article);
            shareDialog.setShareExtraJson(cell.logExtra);
            shareDialog.bindPage(this);
            shareDialog.showShareDialog(cell.article, position, BaseDetailActionDialog.DisplayMode.SHARE_AND_ACTIONS_ARTICLE);

            // The menu-click event records where the dialog was opened and which menu type it
            // showed.
            ArticleEvents.ArticleMenuClick articleMenuClick = new ArticleEvents.ArticleMenuClick();
            articleMenuClick.mViewSection = position.paraName;
            articleMenuClick.resolveShareMenuType(shareDialog.getDisplayMode(position));
            sendStatEvent(articleMenuClick, (Map<String, Object>) null);
            this.mShareDialog = shareDialog;
        }
    }

    /**
     * Same share flow as showActionDialog, but always at the video-list more-menu position and
     * with a MoreMenuClick event.
     */
    @Override
    public void onCellSelected(CellRef cell, View view, boolean isClick) {
        if (mAdapter != null) {
            this.mCurrentItem = cell;
            BaseDetailActionDialog.PagePosition position = BaseDetailActionDialog.PagePosition.VIDEO_LIST_PAGE_MORE_MENU;
            EventParams params = new EventParams(eventParamHelper, this.getClass());
            EventParams2.setItemInfo(params, cell.article);
            ArticleShareHelper shareDialog = new ArticleShareHelper((AbsActivity) this.mContext, params,
                    mBatchActionHelper, 201);
            shareDialog.setArticle(cell.article);
            shareDialog.setShareExtraJson(cell.logExtra);
            shareDialog.bindPage(this);
            shareDialog.showShareDialog(cell.article, position, BaseDetailActionDialog.DisplayMode.SHARE_AND_ACTIONS_ARTICLE);
            this.mShareDialog = shareDialog;

            ArticleEvents.MoreMenuClick moreMenuClick = new ArticleEvents.MoreMenuClick();
            moreMenuClick.mViewSection = position.paraName;
            sendStatEvent(moreMenuClick, (Map<String, Object>) null);
        }
    }

    /**
     * Opens the article with showComment true and logs a comment-icon click carrying the section
     * as its position.
     */
    @Override
    public void onCellTagChanged(CellRef cell, View view, boolean isClick, String section) {
        if (null != mAdapter && null != cell && null != cell.article) {
            this.mPositionSection = section;
            this.onCellClick(cell, view, true);
            ArticleEvents.ArticleCommentIconClick logPbEvent = new ArticleEvents.ArticleCommentIconClick();
            eventParamHelper.putString("position", section);
            logPbEvent.view_Section = section;

            // The v3 event is sent here, before the comment count is filled in; only the
            // reportArticleEvent copy below carries the count.
            EventReporter.report(mContext, logPbEvent.toV3(eventParamHelper));
            if (cell.article.mCommentCount >= 0) {
                logPbEvent.mArticleCommentCount = cell.article.mCommentCount;
            }
            reportArticleEvent(logPbEvent, cell.article, null);
        }
    }

    /**
     * Returns true only when the digg or bury controller accepts the change. Example: with isDigg
     * true and a successful digg, mUserDigg true sends digg events and false sends cancel-digg
     * events; with isDigg false the same pattern applies to bury.
     */
    @Override
    public boolean handleCellSwipe(ArticleItemViewHolder holder, CellRef cell, View digView, View buryView, boolean isDigg, boolean byClickLike) {
        if (mAdapter != null && holder != null && cell != null && cell.article != null) {
            Article article = cell.article;

            EventParams params = new EventParams(eventParamHelper, ArticleListFragment.class);

            // The like_by value is stored in the shared params and read back below for the v3 digg
            // event.
            eventParamHelper.putString("like_by", byClickLike ? "double_click" : "click_button");
            EventParams2.setItemInfo(params, article);

            // The controller is created once and then re-pointed at each new article and its
            // views.
            if (mDiggHelper == null) {
                mDiggHelper = new DiggBuryController(getContext());
            }
            mDiggHelper.setBatchActionHandler(mBatchActionHelper);
            mDiggHelper.setArticle(article);
            mDiggHelper.setViews(digView, null, buryView, null, holder.largeImageContainer);

            if (isDigg && mDiggHelper.digg(true, byClickLike)) {
                // The double-tap tip is shown only after a button like (not a double tap), in a
                // category with double-tap digg, when DoubleTapHelper allows it and the holder has
                // a large image container.
                if (article.mUserDigg && !byClickLike && getCurrentCategory().isDoubleTapToDiggEnabled()
                        && DoubleTapHelper.getInstance().shouldShowTip(true) && holder.largeImageContainer != null) {
                    showDoubleTapTip(holder);
                }

                if (article.mUserDigg) {
                    ArticleEvents.ArticleDiggV3 diggV3 = new ArticleEvents.ArticleDiggV3();
                    String likeBy = eventParamHelper.getTypedParam(String.class, "like_by", 2);
                    diggV3.likeBy = likeBy;
                    sendStatEvent(diggV3, cell);
                    EventReporter.report(BaseApplication.getInstance(), diggV3.toV3(params));
                } else {
                    ArticleEvents.ArticleCancelDiggV3 cancelDigg = new ArticleEvents.ArticleCancelDiggV3();
                    sendStatEvent(cancelDigg, cell);
                    EventReporter.report(BaseApplication.getInstance(), cancelDigg.toV3(params));
                }
                return true;
            }
            if (!isDigg && mDiggHelper.bury(false)) {
                if (article.mUserBury) {
                    ArticleEvents.ArticleBuryV3 article_bury_v3 = new ArticleEvents.ArticleBuryV3();
                    sendStatEvent(article_bury_v3, cell);
                    EventReporter.report(BaseApplication.getInstance(), article_bury_v3.toV3(params));

                } else {
                    ArticleEvents.ArticleCancelBuryV3 cancelBury = new ArticleEvents.ArticleCancelBuryV3();
                    sendStatEvent(cancelBury, cell);
                    EventReporter.report(BaseApplication.getInstance(), cancelBury.toV3(params));

                }
                return true;
            }
        }
        return false;
    }

    /**
     * The tip action is queued on GuideScheduler for the helper's delay; when it runs it does
     * nothing if the player's controls are showing in this container or a tip view is already
     * there.
     */
    private void showDoubleTapTip(final ArticleItemViewHolder holder) {
        Runnable action = new Runnable() {
            @Override
            public void run() {
                VideoPlayerView player = VideoPlayerController2.getInstance().getPlayerView();
                if (player != null && player.isChildOf(holder.largeImageContainer) && player.isControllerShowing()
                        || holder.largeImageContainer.findViewById(com.ss.android.article.pagenewark.R.id.double_tap_to_like_tip) != null) {
                    return;
                }
                // The cover footer is hidden while the tip shows and put back to its earlier
                // visibility when the tip is removed after the same delay.
                int showLikeCountLayout = View.GONE;
                if (holder.videoCoverFooterView != null) {
                    showLikeCountLayout = holder.videoCoverFooterView.getVisibility();
                    holder.videoCoverFooterView.setVisibility(View.GONE);
                }
                final View tockunQuanDiggTipLayout = LayoutInflater.from(getContext()).inflate(com.ss.android.article.pagenewark.R.layout.double_tap_to_like_tip, holder.largeImageContainer, false);
                holder.largeImageContainer.addView(tockunQuanDiggTipLayout);
                final int restoreVisibility = showLikeCountLayout;
                holder.largeImageContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        holder.largeImageContainer.removeView(tockunQuanDiggTipLayout);
                        if (holder.videoCoverFooterView != null) {
                            holder.videoCoverFooterView.setVisibility(restoreVisibility);
                        }
                    }
                }, DoubleTapHelper.getInstance().getDelayMillis());
            }
        };
        GuideTip tip = new GuideTip();
        tip.setDuration(DoubleTapHelper.getInstance().getDelayMillis());
        tip.setAction(action);
        GuideScheduler.getInstance().enqueue(tip);

    }

    /**
     * Plays an ad video inside adView on player 5 and routes clicks by view id to the three
     * listeners; mCurrentItem is cleared before loading.
     */
    @Override
    public void bindAdView(final View adView, final BaseAd ad, final boolean positionIsAd, final boolean autoPlay,
                           VideoPlayerController.CompleteListener completeListener,
                           final View.OnClickListener rootClickListener,
                           final View.OnClickListener completeLayoutClickListener,
                           final View.OnClickListener completeIdClickListener) {
        VideoPlayerController2 videoPlayerController = VideoPlayerController2.getInstance();
        videoPlayerController.switchToPlayer5();

        VideoLayoutParams.Builder builder = new VideoLayoutParams.Builder();
        VideoPlayerController.SeekBarListenerAdapter controlsListener = new VideoPlayerController.SeekBarListenerAdapter() {
            @Override
            public void onViewClick(View v) {
                if (com.ss.android.article.pagenewark.R.id.root_view == v.getId()) {
                    // The root click listener fires only when the video isn't autoplaying.
                    if (rootClickListener != null && !autoPlay) {
                        rootClickListener.onClick(v);
                    }
                } else if (CompleteLayoutIds.containsId(v.getId())) {
                    if (completeIdClickListener != null) {
                        completeIdClickListener.onClick(v);
                    }
                } else if (CompleteLayoutIds.isVideoCompleteLayout(v.getId())) {
                    if (completeLayoutClickListener != null) {
                        completeLayoutClickListener.onClick(v);
                    }
                }
            }

            @Override
            public boolean onViewLongClick(View view) {
                return false;
            }
        };
        VideoLayoutParams params = builder.setContainer((ViewGroup) adView).
                setFullscreenContainer(getVideoContainer()).
                setType(1).setStatParams("AD", null, "video").
                setSeekBarListener(controlsListener).
                setFragment(this).setFullscreenListener(new VideoPlayerController.FullscreenListener() {
            @Override
            public void onFullscreenChange(boolean fullscreen) {
                // Fullscreen start or end updates mIsAdPlaying and closes any open share, dislike
                // or report dialog.
                mIsAdPlaying = fullscreen;
                if (mShareDialog != null) {
                    mShareDialog.dismissShareDialog();
                }
                if (mDislikeManager != null) {
                    Dialog dialog = mDislikeManager.getDialog();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                if (mDetailHelper != null) {
                    ReportDialog dialog = mDetailHelper.getDialog();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            }
        }).build();
        videoPlayerController.init(getActivity(), params);
        videoPlayerController.setAutoPlay(autoPlay);
        videoPlayerController.attachToFragment(this, null);
        videoPlayerController.setCompleteListener(completeListener);
        mCurrentItem = null;
        // The ad view's current size is used, so it has to be laid out before this is called.
        videoPlayerController.loadAdVideo(ad, positionIsAd, adView.getWidth(), adView.getHeight());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventParamHelper.putString("video_position", "channel");
        eventParamHelper.putString("action_position", "channel");
    }

    /**
     * Picks a player by video type: YouTube on player 0, YouTube PS on player 4, Facebook, leech
     * and native kinds on player 2 with a custom listener and fallback, GIFs on player 3; other
     * types only set mCurrentItem.
     */
    @Override
    public void onCellSwipe(final FeedItemCard card, final CellRef cell, final View cover, final View containerView, final boolean animate, boolean autoPlay) {
        if (mAdapter == null || cell == null || cell.article == null || cover == null) {
            return;
        }
        final Article article = cell.article;
        // The player asks this controller for the article's post-video ad.
        AdController adController = new AdController() {
            @Override
            public BaseAd getAd() {
                return article.mPostVideoCommonAd;
            }
        };

        // Saved so the fullscreen listener can find the holder again at this index plus the header
        // count.
        mVideoPosition = mAdapter.indexOfCell(cell);
        VideoLayoutParams.Builder builder = new VideoLayoutParams.Builder();
        builder.setContainer((ViewGroup) cover).setParentView((ViewGroup) containerView)
                .setFullscreenContainer(getVideoContainer()).setType(1)
                .setStatParams(article.mVideo.type, article.mVideo.site, "video").setFragment(this).setFullscreenListener(new VideoPlayerController.FullscreenListener() {
            @Override
            public void onFullscreenChange(boolean fullscreen) {
                mIsAdPlaying = fullscreen;

                if (mShareDialog != null) {
                    mShareDialog.dismissShareDialog();
                }
                if (mDislikeManager != null) {
                    Dialog dialog = mDislikeManager.getDialog();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                if (mDetailHelper != null) {
                    ReportDialog dialog = mDetailHelper.getDialog();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
                Article a = VideoPlayerController2.getInstance().getArticle();
                // Entering fullscreen while a video is current sets the controller's own article
                // on it again.
                if (fullscreen && VideoPlayerController2.getInstance().hasCurrent()) {
                    VideoPlayerController2.getInstance().setArticle(a);
                } else if (!fullscreen && mRecyclerView != null && mAdapter != null) {
                    RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForLayoutPosition(mVideoPosition
                            + mAdapter.getHeaderCount());
                    if (holder instanceof FeedItemCard.FeedItemViewHolder) {
                        ((ArticleItemViewHolder) ((FeedItemCard.FeedItemViewHolder) holder).getOwner()).bindFunctionDirect();
                    }
                    if (mPendingItems != null && !mPendingItems.isEmpty()) {
                        VideoPlayerController2.getInstance().release(true);
                        removePendingItems(null, false);
                        mCurrentItem = null;
                    }
                }
            }
        }).setAdController(adController).setPreloadListener(new VideoPlayerController.PreloadListener() {
            @Override
            public void onPreload() {
                // Example with one header and children at adapter positions 0 to 4: position 0 is
                // skipped and positions 1 to 4 map to mItems indices 0 to 3, whose videos (or
                // feed-list sub-cell videos) are preloaded.
                if (mRecyclerView != null && mAdapter != null) {
                    for (int i = 0; i < mRecyclerView.getChildCount(); i++) {
                        View child = mRecyclerView.getChildAt(i);
                        int p = mRecyclerView.getChildAdapterPosition(child);
                        if (p >= mAdapter.getHeaderCount() && p < mAdapter.getHeaderCount() + mItems.size()) {
                            CellRef cell = mItems.get(p - mAdapter.getHeaderCount());
                            if (cell.cellType == CellRef.TYPE_ARTICLE
                                    && cell.article != null
                                    && cell.article.mVideo != null) {
                                VideoPlayerManager.prepareVideoPreload(mContext, cell.article);
                            } else if (cell.cellType == CellRef.TYPE_FEED_LIST
                                    && cell.subCells != null
                                    && !cell.subCells.isEmpty()) {
                                for (CellRef cellRef : cell.subCells) {
                                    if (cellRef != null && cellRef.article != null
                                            && cellRef.article.mVideo != null) {
                                        VideoPlayerManager.prepareVideoPreload(mContext, cellRef.article);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }).setObservableEvent(getEventHelper())
                .setLandscapeEnabled(article.mVideo.landscapeEnable);
        Map<String, Object> extra = new HashMap<String, Object>();
        if (article.mVideo.isYoutube()) {
            VideoPlayerController2 videoPlayerController = VideoPlayerController2.getInstance();
            videoPlayerController.switchToPlayer0();
            videoPlayerController.init(getActivity(), builder.build());
            videoPlayerController.attachToFragment(this, article);
            mCurrentItem = cell;
            videoPlayerController.loadVideo(article, cover.getWidth(), cover.getHeight(), animate, null);

        } else if (article.mVideo.isYoutubePs()) {
            VideoPlayerController2 videoPlayerController = VideoPlayerController2.getInstance();
            videoPlayerController.switchToPlayer4();
            videoPlayerController.init(getActivity(), builder.build());
            videoPlayerController.attachToFragment(this, article);
            mCurrentItem = cell;
            videoPlayerController.loadVideo(article, cover.getWidth(), cover.getHeight(), animate, null);

        } else if (article.mVideo.isFacebook() || article.mVideo.isYoutubeLeech() || article.mVideo.isNativeEncrypt()
                || article.mVideo.isNative() || article.mVideo.isLeech()) {
            final VideoPlayerController2 videoPlayerController = VideoPlayerController2.getInstance();
            videoPlayerController.switchToPlayer2();
            builder.setSeekBarListener(new VideoPlayerController.SeekBarListenerAdapter() {
                @Override
                public void onViewClick(View v) {
                    // Share opens the action dialog at the video-end view, replay logs a replay, a
                    // root or retry tap on an idle player opens the cell, and a view tagged with a
                    // ShareItem shares directly.
                    if (v.getId() == com.ss.android.article.pagenewark.R.id.share_btn) {
                        showActionDialog(cell, cover, BaseDetailActionDialog.PagePosition.VIDEO_END_VIEW);
                    } else if (v.getId() == com.ss.android.article.pagenewark.R.id.replay_btn
                            || v.getId() == com.ss.android.article.pagenewark.R.id.share_layout_replay) {
                        reportArticleEvent(new ArticleEvents.VideoReplay(), null, null);
                    } else if ((v.getId() == com.ss.android.article.pagenewark.R.id.root_view
                            || v.getId() == com.ss.android.article.pagenewark.R.id.error_retry)
                            && animate && !VideoPlayerController2.getInstance().isActive()) {
                        onCellMenuClick(cell, cover);
                    } else if (v.getTag() instanceof ShareItem) {
                        EventParams params = new EventParams(eventParamHelper, this.getClass());
                        EventParams2.setItemInfo(params, article);
                        ArticleShareHelper shareDialog = new ArticleShareHelper((AbsActivity) ArticleListFragment.this.mContext, params, mBatchActionHelper, 201);
                        shareDialog.setArticle(article);
                        shareDialog.setShareExtraJson(cell.logExtra);
                        shareDialog.bindPage(ArticleListFragment.this);
                        ShareItem item = (ShareItem) v.getTag();
                        if (item != null) {
                            shareDialog.shareFromAction(article, item.getType(),
                                    BaseDetailActionDialog.PagePosition.LIST_PAGE_VIDEO_END_BUTTON_VIEW);
                        }
                    }
                }

                @Override
                public boolean onViewLongClick(View view) {
                    boolean swipe = false;
                    if (getCurrentCategory().isDoubleTapToDiggEnabled() && card instanceof ArticleItemViewHolder) {
                        ArticleItemViewHolder articleHolder = (ArticleItemViewHolder) card;
                        // Only view type 5 holders handle the double-tap like, and the cover digg
                        // view is passed as both the digg and the bury view.
                        if (5 == articleHolder.viewType) {
                            swipe = handleCellSwipe(articleHolder, cell, articleHolder.videoCoverDigAction, articleHolder.videoCoverDigAction, true, true);
                            if (swipe) {
                                DoubleTapHelper.getInstance().markTipTriggered();
                            }
                        }
                    }

                    // A double-click event is always reported, with result like or others
                    // depending on whether the like was applied.
                    EventParams params = new EventParams(eventParamHelper, CellRef.class);
                    params.putString("double_click_result", swipe ? "like" : "others");
                    EventParams2.setItemInfo(params, cell.article);
                    DoubleClickEvent doubleClickEvent = new DoubleClickEvent();
                    doubleClickEvent.combineMapV3(EventParams2.fillDoubleClickParams(params, null));
                    EventReporter.report(getContext(), doubleClickEvent);

                    return swipe;
                }
            });
            videoPlayerController.init(getActivity(), builder.build());
            videoPlayerController.attachToFragment(this, article);
            mCurrentItem = cell;
            videoPlayerController.loadVideo(article, cover.getWidth(), cover.getHeight(), animate, new VideoPlayerController.InterceptCallback() {
                @Override
                public boolean shouldIntercept() {
                    // A detached fragment returns false, so the controller goes on with its normal
                    // load.
                    if (!isAdded()) {
                        return false;
                    }
                    // Degraded videos hand over to playDegradedVideo, which stops the native load
                    // when it plays a fallback.
                    if (article.mVideo.isLeech()) {
                        return playDegradedVideo(article, cover, animate);
                    }
                    // YouTube leech videos are replayed on a copy of the article as youtube on
                    // player 0 when supported, or youtube_ps on player 4; the copy keeps the
                    // original unchanged.
                    if (article.mVideo.isYoutubeLeech()) {
                        Article a = new Article(article.mGroupId, article.mItemId, article.mAggrType);
                        a.copyFrom(article);
                        String extraType;
                        if (VideoPlayerController2.isPlayerSupported(mContext)) {
                            videoPlayerController.switchToPlayer0();
                            extraType = article.mVideo.type + "_degrade_youtubeSDK";
                            a.mVideo.setType("youtube");
                        } else {
                            videoPlayerController.switchToPlayer4();
                            extraType = article.mVideo.type + "_degrade_youtubePS";
                            a.mVideo.setType("youtube_ps");
                        }
                        VideoLayoutParams.Builder builder = new VideoLayoutParams.Builder();
                        builder.setContainer((ViewGroup) cover).setFullscreenContainer(getVideoContainer()).
                                setType(1).setFragment(ArticleListFragment.this).
                                setStatParams(extraType, a.mVideo.site, "video");
                        videoPlayerController.init(getActivity(), builder.build());
                        videoPlayerController.attachToFragment(ArticleListFragment.this, a);
                        videoPlayerController.loadVideo(a, cover.getWidth(), cover.getHeight(), animate,
                                null);
                        return true;
                    }
                    return false;
                }
            });
            // Autoplay is only switched on, never off, so an earlier setting stays when autoPlay
            // is false.
            if (autoPlay) {
                videoPlayerController.setAutoPlay(true);
            }
        } else if (article.mVideo.isGif() || article.mVideo.isGifEncrypt()) {
            VideoPlayerController2 videoPlayerController = VideoPlayerController2.getInstance();
            videoPlayerController.switchToPlayer3();
            builder.setSeekBarListener(new VideoPlayerController.SeekBarListenerAdapter() {
                @Override
                public void onViewClick(View v) {
                    // When GIF click-to-detail is enabled, any tap other than retry opens the
                    // cell.
                    if (AppCore.getInstance().isGifClickToDetail() && v.getId() != com.ss.android.article.pagenewark.R.id.error_retry) {
                        onCellMenuClick(cell, cover);
                    }
                }

                @Override
                public boolean onViewLongClick(View view) {
                    boolean swipe = false;
                    if (getCurrentCategory().isDoubleTapToDiggEnabled() && card instanceof ArticleItemViewHolder) {
                        ArticleItemViewHolder articleHolder = (ArticleItemViewHolder) card;
                        // Only view type 6 holders handle the double-tap like, using the video
                        // digg view and the GIF bury view.
                        if (articleHolder.viewType == 6) {
                            swipe = handleCellSwipe(articleHolder, cell, articleHolder.videoDigAction, articleHolder.gifBuryAction, true, true);
                            if (swipe) {
                                DoubleTapHelper.getInstance().markTipTriggered();
                            }
                        }
                    }

                    EventParams params = new EventParams(eventParamHelper, CellRef.class);
                    params.putString("double_click_result", swipe ? "like" : "others");
                    EventParams2.setItemInfo(params, cell.article);
                    DoubleClickEvent doubleClickEvent = new DoubleClickEvent();
                    doubleClickEvent.combineMapV3(EventParams2.fillDoubleClickParams(params, null));
                    EventReporter.report(getContext(), doubleClickEvent);
                    return swipe;


                }
            });
            videoPlayerController.init(getActivity(), builder.build());
            videoPlayerController.attachToFragment(this, article);
            mCurrentItem = cell;
            videoPlayerController.loadVideo(article, cover.getWidth(), cover.getHeight(), animate, null);
            extra.put("GIF ID", article.mVideo.id);
            int height = ViewUtils.getScreenHeight(mContext);
            int width = ViewUtils.getScreenWidth(mContext);
            // Example: on a 1080 by 1920 screen a 480 by 270 GIF gives 1080 times 270 divided by
            // 480 divided by 1920, about 0.316; the ratio is skipped when the GIF width is 0.
            if (article.mVideo.width > 0 && height > 0) {
                extra.put("GIF Cell Ratio", (double) width * article.mVideo.height / cell.article.mVideo.width / height);
            }
        } else {
            mCurrentItem = cell;
        }
        // Autoplay calls pass animate as true, so the click event is logged only for other calls.
        if (!animate) {
            ArticleEvents.ArticleClick articleClick = new ArticleEvents.ArticleClick();
            reportArticleEvent(articleClick, null, extra);
            EventParams params = new EventParams(eventParamHelper, this.getClass());
            EventParams2.setItemInfo(params, cell.article);
            EventReporter.report(BaseApplication.getInstance(), articleClick.toV3(params));
        }
    }

    /**
     * Plays a fallback version of the article and returns true if it does. Example: degrade type 1
     * with a vid plays the vid as native_encrypt on player 2 with stat type
     * "<type>_degrade_encrypt"; type 2 plays it as youtube.
     */
    protected boolean playDegradedVideo(Article article, View cover, boolean animate) {
        if (article.mVideo.degrade != null) {
            int degradeType = article.mVideo.degrade.mDegradeType;
            Article degradeArticle = new Article(article.mGroupId, article.mItemId, article.mAggrType);
            degradeArticle.copyFrom(article);
            String extraType = null;
            VideoPlayerController2 videoPlayerController = VideoPlayerController2.getInstance();
            // Types 1 and 2 need a non-empty degrade vid. Without one, extraType stays null,
            // nothing is played and false is returned.
            switch (degradeType) {
                case 1:
                    if (!StringUtils.isEmpty(article.mVideo.degrade.mVid)) {
                        extraType = article.mVideo.type + "_degrade_encrypt";
                        degradeArticle.mVideo.setType("native_encrypt");
                        degradeArticle.mVideo.id = article.mVideo.degrade.mVid;
                        videoPlayerController.switchToPlayer2();
                    }
                    break;
                case 2:
                    if (!StringUtils.isEmpty(article.mVideo.degrade.mVid)) {
                        extraType = article.mVideo.type + "_degrade_youtubeSDK";
                        degradeArticle.mVideo.setType("youtube");
                        degradeArticle.mVideo.id = article.mVideo.degrade.mVid;
                        if (VideoPlayerController2.isPlayerSupported(mContext)) {
                            videoPlayerController.switchToPlayer0();
                        } else {
                            videoPlayerController.switchToPlayer4();
                        }
                    }
                    break;
                case 3:
                    // Type 3 returns false at once, leaving the caller's normal load in place.
                    return false;
                default:
                    break;
            }
            // An empty extraType means no fallback was chosen, so the method returns false.
            if (!StringUtils.isEmpty(extraType)) {
                VideoLayoutParams.Builder builder = new VideoLayoutParams.Builder();
                builder.setContainer((ViewGroup) cover).setFullscreenContainer(getVideoContainer()).
                        setType(1).setFragment(this).
                        setStatParams(extraType, degradeArticle.mVideo.site, "video");

                videoPlayerController.init(getActivity(), builder.build());
                videoPlayerController.attachToFragment(this, degradeArticle);
                videoPlayerController.loadVideo(degradeArticle, cover.getWidth(), cover.getHeight(), animate, null);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when the activity isn't a VideoContainerHost, so players are built without a
     * fullscreen container.
     */
    private ViewGroup getVideoContainer() {
        return getActivity() instanceof VideoContainerHost ? ((VideoContainerHost) getActivity()).getContainerView() : null;
    }

    @Override
    public void reportArticleEvent(BaseEvent event, Article article, Map<String, Object> extra) {
        // With no article, stat fields come from mCurrentItem's article; otherwise from the given
        // one.
        if (article == null) {
            sendStatEvent(event, extra);
        } else {
            sendStatEvent(event, article, extra);
        }
    }

    @Override
    public ObservableEvent getEventHelper() {
        if (mStatHelper == null) {
            mStatHelper = new ArticleEvents.LogPbEvent();
        }
        return mStatHelper;
    }

    public void notifyDataChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 获取当前Fragment绑定的Notify Tag
     *
     * @return
     */
    protected int getNotifyTag() {
        if (mNotifyView != null) {
            Object tag = mNotifyView.getTag();
            if (tag instanceof Integer) {
                return (Integer) tag;
            }
        }
        return 0;
    }

    protected void clearNotifyTip() {
        hideNotify(0);
    }

    /**
     * Cancels any pending auto-hide before animating the tip out; does nothing before the view
     * exists.
     */
    protected void hideNotify(int tag) {
        if (!isViewCreated() || mNotifyView == null) {
            return;
        }
        mHandler.removeCallbacks(mHideTipRunnable);
        this.mNotifyAnimator.hide(mNotifyView);
    }

    /**
     * Shows the tip and hides it after 2000 ms.
     */
    protected void showNotifyTip(final int resId) {
        showNotifyTipTimed(resId, true);
    }

    private void showNotifyTipTimed(final int resId, final boolean timed) {
        showNotify(0, null, resId, timed, 2000L, false, 0);
    }

    protected void showNotifyText(final String text) {
        showNotifyTextTimed(text, true);
    }

    private void showNotifyTextTimed(final String text, final boolean timed) {
        showNotify(0, text, 0, timed, 2000L, false, 0);
    }

    /**
     * Returns without showing anything when the host activity refuses notifications, the view
     * isn't ready, or neither text nor a positive resource id is given. Text wins over resId when
     * both are set.
     */
    protected void showNotify(final int tag, final String text, final int resId,
                              final boolean timed, final long delayMs, final boolean showCancel, final int imgResId) {
        if ((mContext instanceof NotifyTipHost) && !((NotifyTipHost) mContext).canShowNotify()) {
            return;
        }
        if (!isViewCreated() || mNotifyView == null) {
            return;
        }
        if (text == null && resId <= 0) {
            return;
        }
        mNotifyView.setTag(Integer.valueOf(tag));
        // An earlier auto-hide is cancelled so a new tip isn't hidden by the old timer.
        mHandler.removeCallbacks(mHideTipRunnable);
        if (text != null) {
            mNotifyText.setText(text);
        } else {
            mNotifyText.setText(resId);
        }
        ViewUtils.setVisibility(mNotifyCancelLayout, showCancel ? View.VISIBLE : View.GONE);

        // True only when the feed header is present and the category is "0" or "13".
        mIsShowingTip = mAdapter != null && mAdapter.findFeedHeaderIndex() >= 0
                && ("0".equals(getCurrentCategory().category) || "13".equals(getCurrentCategory().category));
        this.mNotifyAnimator.showWithAnimation(mNotifyView, mNotifyText, !mIsShowingTip);

        // Untimed tips stay until hideNotify or a scroll hides them.
        if (timed) {
            mHandler.postDelayed(mHideTipRunnable, delayMs);
        }
    }

    /**
     * Marks the current cell as handled, which makes removeDislikedItems drop ad cells, then
     * reports the reasons and refreshes the list.
     */
    private void submitDislikeResult(List<DislikeItem> items, EventParams map) {
        if (this.mCurrentItem != null) {
            this.mCurrentItem.handled = true;
            ToastUtils.show(getResources().getString(com.ss.android.ad.R.string.ad_dislike_success), Toast.LENGTH_SHORT);
            DislikeDialogManager.getInstance().reportSubmit(mCurrentItem.adData, mContext, items, map);
            refreshAfterDislike();
        }
    }

    /**
     * Dislike results from the dislike dialog queue mCurrentItem and remove it with report set to
     * true; selecting a single item opens the report dialog instead.
     */
    protected FeedbackListener mNegFeedbackListener = new FeedbackListener() {
        @Override
        public void onItemsChanged(List<DislikeItem> items) {
            if (null == mPendingItems) {
                mPendingItems = new ArrayList<>();
            }
            mPendingItems.add(mCurrentItem);
            if (mCurrentItem != null && mCurrentItem.isBuzzQa() && mCurrentItem.feedBuzzQa != null) {
                AnswerEventReporter.reportDislike(mCurrentItem.feedBuzzQa.wenda_log_extra, items);
            }
            removePendingItems(items, true);
            ToastUtils.show(SplashDislikeManager.replaceTokens(mContext.getString(com.ss.android.ad.R.string.dislike_dlg_desc_hide)), Toast.LENGTH_SHORT);
        }

        @Override
        public void onItemChanged(DislikeItem item) {
            showReportDialog();
        }
    };

    /**
     * Tag 1 clears mFeedPresenter; other tags change nothing.
     */
    protected void resetFeedPresenter(int tag) {
        if (!isViewCreated()) {
            return;
        }
        switch (tag) {
            case 1:
                mFeedPresenter = null;
                break;
            default:
                break;
        }
    }

    /**
     * Passed to removeDislikedItems as forList; subclasses returning false keep disliked and
     * dismissed cells and drop only deleted ones.
     */
    protected boolean shouldRemoveDeleted() {
        return true;
    }

    @Override
    public void handleMsg(Message msg) {
    }

    /**
     * An index of -1 tracks no cell, so the refresh simply re-renders.
     */
    protected final int refreshFromTop() {
        return refreshList(-1, true);
    }

    protected final int refreshListAt(int startRemoveFrom) {
        return refreshList(startRemoveFrom, true);
    }

    /**
     * Tags every visible child with item_reuse_tag before the data changes.
     */
    public void markChildrenReused() {
        if (mRecyclerView != null) {
            int count = mRecyclerView.getChildCount();
            for (int i = 0; i < count; i++) {
                View v = mRecyclerView.getChildAt(i);
                v.setTag(com.ss.android.article.pagenewark.R.id.item_reuse_tag, Boolean.TRUE);
            }
        }
    }

    /**
     * 重新渲染列表，删除要删除的item
     * @param startRemoveFrom 需要跟踪的位置
     * @param force 是否强行刷新列表
     * @return 删除后该位置对应的新下标
     */
    protected final int refreshList(int startRemoveFrom, boolean force) {
        boolean needRefresh = force;
        markChildrenReused();
        CellRef removed = null;
        if (startRemoveFrom >= 0 && startRemoveFrom < mItems.size()) {
            removed = mItems.get(startRemoveFrom);
        }
        if (removeDislikedItems(shouldRemoveDeleted())) {
            needRefresh = true;
            if (removed != null) {
                int index = mItems.indexOf(removed);
                startRemoveFrom = index >= 0 ? index : startRemoveFrom;
            }
        }
        if (mAdapter != null) {
            // A forced or changed refresh runs the subclass hooks and updates cells; otherwise a
            // pending rebind updates cells, and if neither applies only notifyDataSetChanged is
            // called.
            if (needRefresh) {
                onItemsPrepared(mItems);
                onBeforeUpdateCells();
                mAdapter.updateCells(mItems, mNeedRebind);
                refreshAdapterState();
            } else if (mNeedRebind) {
                mAdapter.updateCells(mItems, mNeedRebind);
            } else {
                mAdapter.notifyDataSetChanged();
            }
            mNeedRebind = false;
        }
        return startRemoveFrom;
    }

    /* removes deleted, disliked and handled cells from the list */
    protected boolean removeDislikedItems(boolean forList) {
        Iterator<CellRef> it = mItems.iterator();
        boolean removed = false;
        while (it.hasNext()) {
            CellRef cellRef = it.next();
            if (cellRef == null) {
                continue;
            }
            if (cellRef.cellType == CellRef.TYPE_ARTICLE) {
                if (cellRef.isArticleCell() && cellRef.article != null && (cellRef.article.mDeleted
                        || (forList && cellRef.article.mUserDislike))) {
                    it.remove();
                    removed = true;
                }
            } else if (cellRef.cellType == CellRef.TYPE_VIDEO_CELL) {
                if (cellRef.handled || (cellRef.isVideo() && cellRef.videoData.dismissed)) {
                    it.remove();
                    removed = true;
                }
            } else if (cellRef.cellType == CellRef.TYPE_REPOST) {
                if (cellRef.repostData.dismissed && forList) {
                    it.remove();
                    removed = true;
                }
            } else if (cellRef.cellType == CellRef.TYPE_GROUP) {
                if (cellRef.groupData.dismissed && forList) {
                    it.remove();
                    removed = true;
                }
            } else if (cellRef.cellType == CellRef.TYPE_BUZZQA) {
                if (cellRef.handled && forList) {
                    it.remove();
                    removed = true;
                }
            } else if (cellRef.cellType == CellRef.TYPE_AD_CELL
                    || cellRef.cellType == CellRef.TYPE_FANTASY) {
                if (cellRef.handled && forList) {
                    it.remove();
                    removed = true;
                }
            }
        }
        return removed;
    }

    /**
     * 重新加载
     */
    private void reloadItems() {
        markChildrenReused();
        boolean showTip = removeDislikedItems(shouldRemoveDeleted());

        if (mAdapter != null && showTip) {
            onItemsPrepared(mItems);
            onBeforeUpdateCells();
            mAdapter.setCellList(mItems);

            if (mItems.isEmpty()) {
                onEmptyChanged(true);
            }
        }
        // Adapter state isn't refreshed while a video is active.
        if (!VideoPlayerController2.getInstance().isActive()) {
            refreshAdapterState();
        }
    }

    protected void onItemsPrepared(List<CellRef> items) {
        // hook for subclasses
    }

    /**
     * Finds the first article cell with the same item id and copies the new values into it when it
     * is a different object. Deleted cells seen before that match force a full refresh.
     */
    @Override
    public void onArticleUpdated(SpipeItem item) {
        if (item != null && item instanceof Article) {
            Article article = (Article) item;
            long itemId = article.mItemId;
            if (itemId > 0L && !mItems.isEmpty()) {
                boolean found = false;
                boolean hasDeleted = false;
                for (int i = 0; i < mItems.size(); i++) {
                    CellRef cell = mItems.get(i);
                    if (cell != null && cell.cellType == CellRef.TYPE_ARTICLE) {
                        Article cellArticle = cell.article;
                        if (cellArticle != null) {
                            if (cellArticle.mItemId == itemId) {
                                if (cellArticle != article) {
                                    cellArticle.copyFrom(article);
                                }
                                found = true;
                                break;
                            }
                            if (cellArticle.mDeleted) {
                                hasDeleted = true;
                            }
                        }
                    }
                }
                // A found match refreshes without force; a deleted cell earlier in the list forces
                // it.
                if ((found || hasDeleted) && isViewCreated()) {
                    refreshList(mDataHolder.position, hasDeleted);
                }
            }
        }
    }

    /**
     * Marks every not-yet-deleted article cell with the item's id as deleted, then forces a
     * refresh that removes them.
     */
    @Override
    public void onArticleDeleted(SpipeItem item) {
        if (item != null && !mItems.isEmpty()) {
            boolean changed = false;
            for (CellRef cell : mItems) {
                if (cell != null && cell.cellType == CellRef.TYPE_ARTICLE) {
                    Article cellArticle = cell.article;
                    if (cellArticle != null && !cellArticle.mDeleted && cellArticle.mItemId == item.mItemId) {
                        cellArticle.mDeleted = true;
                        changed = true;
                    }
                }
            }
            if (mAdapter != null && changed && isViewCreated()) {
                refreshList(mDataHolder.position, true);
            }
        }
    }

    /**
     * Stores the current time when starting and 0 when stopping.
     */
    protected void markRefreshStart(boolean start) {
        mRefreshStartTime = start ? System.currentTimeMillis() : 0L;
    }

    protected boolean shouldAutoRefresh() {
        // Both the fragment's flag and the app-wide setting must allow it.
        return mIsAutoRefreshAllowed && appCore.isAutoRefreshEnabled();
    }

    /**
     * Combines the shared event helper, the current article's stat item, the extra map and
     * mCurrentItem's log extra; any exception is swallowed, so a failed report is silent.
     */
    protected void sendStatEvent(BaseEvent event, Map<String, Object> extra) {
        try {
            event.combineEvent(getEventHelper());
            if (mCurrentItem != null && mCurrentItem.article != null) {
                event.combineEvent(mCurrentItem.article.toStatItem());
            }
            event.combineMap(extra);
            String logExtra;
            if (mCurrentItem != null) {
                logExtra = mCurrentItem.logExtra;
            } else {
                logExtra = null;
            }
            if (!StringUtils.isEmpty(logExtra)) {
                event.combineJsonObject(logExtra);
            }
            EventReporter.report(mContext, event);
        } catch (Exception e) {
        }
    }

    /**
     * Stat fields come from the given article, but the log extra still comes from mCurrentItem.
     */
    protected void sendStatEvent(BaseEvent event, Article article, Map<String, Object> extra) {
        try {
            event.combineEvent(getEventHelper());
            if (article != null) {
                event.combineEvent(article.toStatItem());
            }
            event.combineMap(extra);
            String logExtra;
            if (mCurrentItem != null) {
                logExtra = mCurrentItem.logExtra;
            } else {
                logExtra = null;
            }
            if (!StringUtils.isEmpty(logExtra)) {
                event.combineJsonObject(logExtra);
            }
            EventReporter.report(mContext, event);
        } catch (Exception e) {
        }
    }

    /**
     * Both the stat item and the log extra come from the given cell; no extra map is added.
     */
    protected void sendStatEvent(BaseEvent event, CellRef cell) {
        try {
            event.combineEvent(getEventHelper());
            if (cell != null && cell.article != null) {
                event.combineEvent(cell.article.toStatItem());
            }
            String logExtra;
            if (cell != null) {
                logExtra = cell.logExtra;
            } else {
                logExtra = null;
            }
            if (!StringUtils.isEmpty(logExtra)) {
                event.combineJsonObject(logExtra);
            }
            EventReporter.report(mContext, event);
        } catch (Exception e) {
        }
    }

    /**
     * Toggles the dislike flag, sends batch action 27 and a promote-close event, then removes
     * queued cells only if the toggle left the article disliked.
     */
    public void onPromoteClose(CellRef cell) {
        if (mAdapter != null) {
            this.mCurrentItem = cell;
            if (mPendingItems == null) {
                mPendingItems = new ArrayList<>();
            }
            mPendingItems.add(cell);
            if (this.mCurrentItem != null) {
                int cellType = this.mCurrentItem.cellType;
                SpipeItem item = this.mCurrentItem.article;
                if (item != null) {
                    item.mUserDislike = !item.mUserDislike;
                    boolean userDislike = item.mUserDislike;
                    mBatchActionHelper.sendAction(27, this.mCurrentItem.article);
                    try {
                        if (this.mCurrentItem.article != null) {
                            ArticleEvents.PromoteEvent promoteEvent = new ArticleEvents.PromoteEvent("Subscribe Promote Close");
                            promoteEvent.combineEvent(getEventHelper());
                            promoteEvent.promoteType = "Subscribe Feature";
                            EventReporter.report(mContext, promoteEvent);
                        }
                    } catch (Exception e) {
                    }
                    removeDislikedCells(cellType, userDislike);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void removePendingItems(List<DislikeItem> items, boolean report) {
        if (mPendingItems != null && !mPendingItems.isEmpty()) {
            int cellType = 0;
            boolean changed = false;
            for (CellRef cell : mPendingItems) {
                if (cell != null) {
                    cellType = cell.cellType;
                    if (cellType == CellRef.TYPE_ARTICLE) {
                        SpipeItem item = cell.article;
                        if (item == null) {
                            return;
                        }
                        // The dislike flag is toggled, so an article already marked disliked ends
                        // up not disliked and changed becomes false.
                        item.mUserDislike = !item.mUserDislike;
                        changed = item.mUserDislike;
                    } else if (cellType == CellRef.TYPE_VIDEO_CELL) {
                        cell.handled = true;
                        changed = true;
                    } else if (cellType == CellRef.TYPE_BUZZQA) {
                        // Q&A and fantasy entries mark mCurrentItem as handled, not the queued
                        // cell itself.
                        mCurrentItem.handled = true;
                        changed = true;
                    } else if (cellType == CellRef.TYPE_FANTASY) {
                        mCurrentItem.handled = true;
                        changed = true;
                    }
                    if (report) {
                        // With report set, the current item's feedback is submitted once for each
                        // queued cell; a Q&A cell is turned into an article from its group id
                        // first, and failures are ignored.
                        try {
                            Article article = mCurrentItem.isBuzzQa()
                                    ? WendaUtils.articleFromFeedQa(WendaUtils.parseLongOrZero(mCurrentItem.feedBuzzQa.group_id)
                                    .longValue(), mCurrentItem.feedBuzzQa) : mCurrentItem.article;
                            mNegFeedbackHelper.submitDislikeWithFollowUp(article, items, Boolean.valueOf(true));
                        } catch (Exception e) {
                        }
                    }
                }
            }
            // In category "223" the current article is also removed from the debug channel.
            if ("223".equals(getCurrentCategory().category)) {
                postDebugChannelOperation(false);
            }
            removeDislikedCells(cellType, changed);
        }
    }

    /**
     * Sends {"items":[{"group_id":...,"category":...}]} built from the current article to the add
     * or delete call on the IO pool and toasts Success or Fail on the main thread.
     */
    protected void postDebugChannelOperation(final boolean add) {
        if (mCurrentItem != null && mCurrentItem.cellType == CellRef.TYPE_ARTICLE) {
            Article article = mCurrentItem.article;
            if (article != null) {
                String groupId = String.valueOf(article.mGroupId);
                String category = getCurrentCategory().category;
                // Without a category no request is made and a toast asks for a channel.
                if (StringUtils.isEmpty(category)) {
                    ToastUtils.show("Must operate at Channel", Toast.LENGTH_SHORT);
                } else {
                    ChannelOperationRequest.Item item = new ChannelOperationRequest.Item(groupId, category);
                    ChannelOperationRequest request = new ChannelOperationRequest();
                    request.mList = new ArrayList<>();
                    request.mList.add(item);
                    final String json = GsonProvider.getGson().toJson(request);
                    Observable.create(new Observable.OnSubscribe<Boolean>() {
                        @Override
                        public void call(Subscriber<? super Boolean> subscriber) {
                            try {
                                String response = add ? ArticleApiClient.getInstance().addToDebug(json)
                                        : ArticleApiClient.getInstance().deleteFromDebug(json);
                                ApiResponse<Object> result = GsonProvider.getGson().fromJson(response,
                                        new TypeToken<ApiResponse<Object>>() {}.getType());
                                subscriber.onNext(result != null && result.isSuccess());
                                subscriber.onCompleted();
                            } catch (Exception e) {
                                subscriber.onError(e);
                                subscriber.onCompleted();
                            }
                        }
                    }).subscribeOn(ThreadPools.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onNext(Boolean success) {
                            ToastUtils.show(success.booleanValue() ? "Success" : "Fail", Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (Logger.isDebug()) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The position falls back to 0 when the adapter can't find the cell. The last cell before the
     * footer triggers a full reload, others an item-removed animation followed by the reload.
     */
    protected void refreshAfterDislike() {
        if (mAdapter != null && mCurrentItem != null) {
            int position = 0;
            if (mAdapter.findPositionById(mCurrentItem) >= 0) {
                position = mAdapter.findPositionById(mCurrentItem);
            }
            if (isLastBeforeFooter(position)) {
                reloadItems();
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter.notifyItemRemoved(position);
                reloadItems();
            }
            ArticleDbHelper dbHelper = ArticleDbHelper.getInstance(mContext);
            // The cell's row is deleted only for types CellRef knows.
            if (dbHelper != null && mCurrentItem != null && CellRef.isKnownType(mCurrentItem.cellType)) {
                dbHelper.removeCell(mCurrentItem.cellType, mCurrentItem.cellId, mCurrentItem.category, mCurrentItem.behotTime);
            }
            mCurrentItem = null;
        }
    }

    protected void removeDislikedCells(int cellType, boolean changed) {
        if (mAdapter != null) {
            if (changed) {
                List<Integer> positions = new ArrayList<>();
                for (CellRef cell : mPendingItems) {
                    // a related repost/group pair is dropped once exactly three cells share the group id
                    long count = 0L;
                    CellRef repostCell = null;
                    CellRef groupCell = null;
                    if (cell.groupId > 0L) {
                        int size = mItems.size();
                        for (int i = 0; i < size; i++) {
                            CellRef item = mItems.get(i);
                            if (item.groupId == cell.groupId) {
                                if (item.isRepost()) {
                                    repostCell = item;
                                } else if (item.isGroup()) {
                                    groupCell = item;
                                }
                                count += 1L;
                                if (count > 3L) {
                                    break;
                                }
                            }
                        }
                    }
                    boolean removePair = false;
                    if (count == 3L && repostCell != null && groupCell != null) {
                        repostCell.repostData.dismissed = true;
                        groupCell.groupData.dismissed = true;
                        removePair = true;
                    }
                    if (removePair) {
                        mItems.remove(repostCell);
                        mItems.remove(groupCell);
                        ArticleDbHelper dbHelper = ArticleDbHelper.getInstance(mContext);
                        dbHelper.removeCell(repostCell.cellType, repostCell.cellId, repostCell.category, repostCell.behotTime);
                        dbHelper.removeCell(groupCell.cellType, groupCell.cellId, groupCell.category, groupCell.behotTime);
                    }
                    if (mAdapter.findPositionById(cell) >= 0) {
                        positions.add(Integer.valueOf(mAdapter.findPositionById(cell)));
                    }
                }
                if (!positions.isEmpty()) {
                    // Removals are notified from the last position to the first so earlier indices
                    // stay valid; a single-item list or a first position just before the footer
                    // gets a full refresh instead.
                    if (mItems.size() != 1 && !isLastBeforeFooter(positions.get(0).intValue())) {
                        for (int i = positions.size() - 1; i >= 0; i--) {
                            mAdapter.notifyItemRemoved(positions.get(i));
                        }
                        reloadItems();
                    } else {
                        reloadItems();
                        mAdapter.notifyDataSetChanged();
                    }
                }
            }
            // Database rows of all queued cells are deleted even when changed is false, then the
            // queue and current item are cleared.
            ArticleDbHelper dbHelper = ArticleDbHelper.getInstance(mContext);
            for (CellRef cell : mPendingItems) {
                if (dbHelper != null && cell != null && CellRef.isKnownType(cell.cellType)) {
                    dbHelper.removeCell(cell.cellType, cell.cellId, cell.category, cell.behotTime);
                }
            }
            mPendingItems = null;
            mCurrentItem = null;
        }
    }

    // true when the position is the last cell and the cell before it is a placeholder (type -1)
    private boolean isLastBeforeFooter(int position) {
        // Example: with one header and position 5, index is 3; the result is true only if
        // mItems[3] has type -1 and 5 equals the adapter's cell count.
        int index = position - mAdapter.getHeaderCount() - 1;
        boolean result;
        if (index >= 0 && index < mItems.size()) {
            CellRef cell = mItems.get(index);
            result = cell != null && cell.cellType == -1 && position == mAdapter.getCellCount();
        } else {
            result = false;
        }
        return result;
    }

    protected void onEmptyChanged(boolean empty) {
    }

    /**
     * Queues each cell whose article has the event's item key once; removal is scheduled only when
     * no video is active and either the event is immediate or the fragment is resumed, otherwise
     * the cells wait for a later removal call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHideArticle(HideArticleEvent event) {
        if (event != null && event.item != null && isViewCreated()) {
            if (mPendingItems == null) {
                mPendingItems = new ArrayList<>();
            }
            for (CellRef cell : mItems) {
                if (cell.article != null && cell.article.getItemKey().equals(event.item.getItemKey())
                        && !mPendingItems.contains(cell)) {
                    mPendingItems.add(cell);
                }
            }
            if (!VideoPlayerController2.getInstance().isActive() && (event.immediately || isResumed())) {
                removePendingItemsDelayed();
            }
        }
    }

    /**
     * Runs the debug-channel add or delete only when the event's item key equals the current
     * article's non-empty key.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddorDeleteDebug(DebugChannelEvent event) {
        String currentKey;
        if (mCurrentItem != null && mCurrentItem.article != null) {
            currentKey = mCurrentItem.article.getItemKey();
        } else {
            currentKey = null;
        }
        String eventKey = event != null && event.item != null ? event.item.getItemKey() : null;
        if (!StringUtils.isEmpty(currentKey) && StringUtils.equal(currentKey, eventKey)) {
            postDebugChannelOperation(event.add);
        }
    }

    /**
     * Event types 0 to 3 rebind the holder at mCurrentItem's position, but only if that holder
     * still shows the article with the event's key.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateArticleViewHolder(ArticleItemViewHolder.UpdateEvent event) {
        if (event != null) {
            switch (event.type) {
                case 0:
                case 1:
                case 2:
                case 3:
                    if (mAdapter != null && mRecyclerView != null) {
                        int index = mAdapter.indexOfCell(mCurrentItem);
                        RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(index + mAdapter.getHeaderCount());
                        if (holder instanceof FeedItemCard.FeedItemViewHolder) {
                            ArticleItemViewHolder itemHolder = (ArticleItemViewHolder) ((FeedItemCard.FeedItemViewHolder) holder).getOwner();
                            if (itemHolder.feedArticle != null && StringUtils.equal(itemHolder.feedArticle.getItemKey(), event.itemKey)) {
                                itemHolder.bindFunctionDirect();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Passes the font event to each article holder currently bound to a cell position.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFontSizeChange(FontSizeEvent event) {
        if (mAdapter != null && mRecyclerView != null) {
            for (int i = 0; i < mAdapter.getCellCount(); i++) {
                RecyclerView.ViewHolder holder = mRecyclerView.findViewHolderForAdapterPosition(mAdapter.getHeaderCount() + i);
                if (holder instanceof FeedItemCard.FeedItemViewHolder) {
                    ((ArticleItemViewHolder) ((FeedItemCard.FeedItemViewHolder) holder).getOwner()).onFontSizeChanged(event);
                }
            }
        }
    }

    /**
     * Sends batch action 29, logs a report click, then waits for the event helper's JSON on the
     * main thread before opening the report dialog with every reason preselected.
     */
    protected void showReportDialog() {
        if (mCurrentItem != null) {
            try {
                final boolean isAnswer = mCurrentItem.isBuzzQa();
                Article article;
                // Answers use an article built from the question id; when that data is missing the
                // cell's own article is used.
                if (isAnswer && mCurrentItem.feedBuzzQa != null && mCurrentItem.feedBuzzQa.question != null) {
                    article = WendaUtils.articleFromFeedQa(WendaUtils.parseLongOrZero(mCurrentItem.feedBuzzQa.question.qid)
                            .longValue(), mCurrentItem.feedBuzzQa);
                } else {
                    article = mCurrentItem.article;
                }
                mBatchActionHelper.sendAction(29, article);
                if (article != null) {
                    ArticleEvents.ArticleReport reportClick = new ArticleEvents.ArticleReport();
                    reportClick.combineEvent(getEventHelper());
                    reportClick.mGroupId = String.valueOf(article.mGroupId);
                    reportClick.mItemId = String.valueOf(article.mItemId);
                    reportClick.mAggreType = article.mAggrType;
                    reportClick.mViewSection = "Article Menu";
                    EventReporter.report(mContext, reportClick);
                }
                final Article reportArticle = article;
                getEventHelper().getObservable().observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONObject>() {
                    @Override
                    public void onNext(JSONObject object) {
                        EventParams params = new EventParams(eventParamHelper, getClass());
                        EventParams2.setItemInfo(params, reportArticle);
                        if (mDetailHelper != null) {
                            mDetailHelper.setReasonChecked(true);
                            mDetailHelper.setNotInterestedChecked(true);
                            mDetailHelper.setBlockChecked(true);
                            mDetailHelper.setOtherReasonChecked(true);
                            if (isAnswer) {
                                // Answers open the typed dialog with type 4; both dialogs report
                                // back through mReportListener.
                                mDetailHelper.showArticleDialogWithType(getActivity(), 4, reportArticle, object.toString(), mReportListener, null, params);
                            } else {
                                mDetailHelper.showArticleDialog(getActivity(), reportArticle, object.toString(), mReportListener, null, params);
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Only the first undismissed, unhandled video cell with this id is dismissed, queued and
     * removed with report set to true.
     */
    @Override
    public void onPromotionDismissed(long id) {
        if (isViewCreated() && id > 0L && !mItems.isEmpty()) {
            mCurrentItem = null;
            boolean found = false;
            for (CellRef cell : mItems) {
                if (cell == null || !cell.isVideo() || cell.handled) {
                    continue;
                }
                ArticleStateHelper videoData = cell.videoData;
                if (videoData == null || videoData.dismissed || videoData.id != id) {
                    continue;
                }
                videoData.dismissed = true;
                cell.handled = true;
                mCurrentItem = cell;
                if (mPendingItems == null) {
                    mPendingItems = new ArrayList<>();
                }
                mPendingItems.add(cell);
                found = true;
                break;
            }
            if (mAdapter != null && found) {
                removePendingItems(null, true);
            }
        }
    }

    /**
     * Every matching video cell gets an expire time of 0, then the list is refreshed with force.
     */
    @Override
    public void onPromotionExpired(long id) {
        if (isViewCreated() && id > 0L && !mItems.isEmpty()) {
            boolean changed = false;
            for (CellRef cell : mItems) {
                if (cell != null && cell.isVideo() && !cell.handled) {
                    ArticleStateHelper videoData = cell.videoData;
                    if (videoData != null && !videoData.dismissed && videoData.id == id) {
                        videoData.expireTime = 0L;
                        changed = true;
                    }
                }
            }
            if (mAdapter != null && changed && isViewCreated()) {
                refreshList(mDataHolder.position, true);
            }
        }
    }

    /**
     * Hides whatever tip is showing; posted by showNotify for timed tips and run directly when
     * scrolling starts.
     */
    protected Runnable mHideTipRunnable = new Runnable() {
        @Override
        public void run() {
            int tag = getNotifyTag();
            hideNotify(tag);
        }
    };

    /**
     * Also gives a queued play a chance to run under the new scroll state.
     */
    public void onScrollStateChangedExternal(RecyclerView recyclerView, int scrollState) {
        mScrollState = scrollState;
        releasePendingTask();
        // Once scrolling starts, a visible tip is hidden unless its cancel button is showing.
        if (scrollState != RecyclerView.SCROLL_STATE_IDLE
                && mNotifyView != null
                && mNotifyCancelLayout != null
                && mNotifyView.getVisibility() == View.VISIBLE
                && mNotifyCancelLayout.getVisibility() != View.VISIBLE) {
            mHideTipRunnable.run();
        }
    }

    public void onScrolledExternal(RecyclerView recyclerView, int dx, int dy) {
        if (!isPageActive()) {
            return;
        }
        if (mVideoController != null && mAdapter != null && mAdapter.getCellCount() != 0) {
            mVideoController.handleScroll(mRecyclerView);
        }
    }

    @Override
    public void onBottomItemSlideIn(int itemViewType, int type) {

    }

    @Override
    public void onTopItemSlideIn(int itemViewType, int type) {

    }

    /**
     * Starts playback at the item that just half entered at the top, unless an ad is fullscreen,
     * autoplay is paused or the list is empty.
     */
    @Override
    public void onTopItemHalfSlideIn(int position, int indexInListView, int listSize) {
        if (!mIsAdPlaying && mCanAutoPlay && mAdapter != null && mAdapter.getCellCount() != 0) {
            playVideoAt(position, indexInListView);
        }
    }

    /**
     * When the playing item leaves at the top, looks further down for the first playable cell
     * whose view is visible and plays it; otherwise releases the player.
     */
    @Override
    public void onTopItemHalfSlideOut(int position, int indexInListView, int listSize) {
        if (mIsAdPlaying || mAdapter == null) {
            return;
        }
        int actualPos = position - mAdapter.getHeaderCount();
        boolean isHeaderIndex = false;
        if (actualPos < 0) {
            isHeaderIndex = true;
            actualPos = 0;
        }
        // Items above the last played position are ignored.
        if (actualPos < mVideoPosition || mAdapter == null) {
            return;
        }
        int videoIndex = -1;
        int videoIndexInListView = -1;
        boolean playableFound = false;
        // The search starts at offset 0 when the position was inside the header and at 1
        // otherwise, so the outgoing cell is skipped.
        for (int i = isHeaderIndex ? 0 : 1; i < listSize; i++) {
            Object c = mAdapter.getCell(actualPos + i);
            CellRef ref = c instanceof CellRef ? (CellRef) c : null;
            if (ref == null || !isPlayableCell(ref)) {
                continue;
            }
            for (int j = 0; j < mRecyclerView.getChildCount(); j++) {
                View child = mRecyclerView.getChildAt(j);
                if (child == null) {
                    continue;
                }
                RecyclerView.ViewHolder vh = mRecyclerView.findContainingViewHolder(child);
                if (vh instanceof FeedItemCard.FeedItemViewHolder) {
                    ArticleItemViewHolder itemVH = (ArticleItemViewHolder) ((FeedItemCard.FeedItemViewHolder) vh).getOwner();
                    if (ref.article == itemVH.feedArticle && ListViewVideoHelper.isVisible(child)) {
                        videoIndex = i;
                        videoIndexInListView = j;
                        playableFound = true;
                        break;
                    }
                } else if (vh instanceof BaseFeedCard.CardViewHolder
                        && ((BaseFeedCard.CardViewHolder) vh).getCard() instanceof AdFeedCard) {
                    AdFeedCard adCard = (AdFeedCard) ((BaseFeedCard.CardViewHolder) vh).getCard();
                    if (ref.adData == adCard.ad && ListViewVideoHelper.isVisible(child)) {
                        videoIndex = i;
                        videoIndexInListView = j;
                        playableFound = true;
                        break;
                    }
                }
            }
            if (playableFound) {
                break;
            }
        }
        // Example without header: position 4 and a find at offset 2 plays index 6. With two
        // headers and position 1, actualPos 0 and offset 1 give 1 plus 2 plus 0, so index 3.
        if (videoIndex >= 0) {
            if (isHeaderIndex) {
                videoIndex += mAdapter.getHeaderCount();
                videoIndex += actualPos;
            } else {
                videoIndex += position;
            }

            Logger.i("ArticleListFragment", "isHeaderIndex = " + isHeaderIndex + " itemIndex = " + videoIndex + " indexInListView = " + videoIndexInListView);

            playVideoAt(videoIndex, videoIndexInListView);
        } else {
            // With nothing to move to, the player is released only if the cell at the leaving
            // position is playable.
            if (mAdapter.getCell(actualPos) instanceof CellRef && isPlayableCell((CellRef) mAdapter.getCell(actualPos))) {
                VideoPlayerController2.getInstance().release(false);
            }
            mCanAutoPlay = true;
            mPendingTask = null;
        }
    }

    /**
     * Plays automatically when it is an auto-play in-house type-9 ad with detail, or an article
     * cell with sub-style 6, 7, 10 or 11 whose video is one of the listed kinds.
     */
    private boolean isPlayableCell(CellRef ref) {
        final Article article = ref.article;
        final boolean isArticleLive = ref.article != null && (ref.subStyle == 6
                || ref.subStyle == 7
                || ref.subStyle == 11
                || ref.subStyle == 10);
        final boolean isLiveVideo = article != null && (article.mVideo.isYoutubePs() || article.mVideo.isNative()
                || article.mVideo.isFacebook() || article.mVideo.isYoutubeLeech()
                || article.mVideo.isNativeEncrypt() || article.mVideo.isLeech());
        final boolean isAd = ref.adData != null && AdViewHelper.isType9WithDetail(ref.adData) &&
                AdViewHelper.isInhouseAd((AdClickEvent) ref.adData) && ref.adData.autoPlay;
        return (isAd || (isArticleLive && isLiveVideo));
    }

    /**
     * Same checks as the top case, applied to the item entering at the bottom.
     */
    @Override
    public void onBottomItemHalfSlideIn(int position, int indexInListView, int listSize) {
        if (mIsAdPlaying || !mCanAutoPlay || mAdapter == null || mAdapter.getCellCount() == 0) {
            return;
        }
        playVideoAt(position, indexInListView);
    }

    /**
     * When the playing item leaves at the bottom, searches upward for a visible playable cell,
     * otherwise releases the player and re-enables autoplay.
     */
    @Override
    public void onBottomItemHalfSlideOut(int position, int indexInListView, int listSize) {
        if (mIsAdPlaying || mAdapter == null) {
            return;
        }
        int actualPos = position - mAdapter.getHeaderCount();
        if (actualPos < 0) {
            actualPos = 0;
        }
        if (actualPos > mVideoPosition || mAdapter == null) {
            return;
        }
        int shift = 1;
        for (; shift < listSize; shift++) {
            Object c = mAdapter.getCell(actualPos - shift);
            CellRef ref = c instanceof CellRef ? (CellRef) c : null;
            if (ref == null || !isPlayableCell(ref)) {
                continue;
            }
            View bottomItem = mRecyclerView.getChildAt(indexInListView - shift);
            if (ListViewVideoHelper.isVisible(bottomItem)) {
                break;
            }
        }
        // Example: with listSize 4 and no visible match, shift runs to 4 and becomes -1, so the
        // player is released.
        if (shift >= listSize) {
            shift = -1;
        }
        if (shift > 0) {
            playVideoAt(position - shift, indexInListView - shift);
        } else {
            VideoPlayerController2.getInstance().release(false);
            mCanAutoPlay = true;
            mPendingTask = null;
        }
    }

    /**
     * Tries GIF, ad and live video playback for the same index in that order; each attempt returns
     * early unless the cell fits its kind.
     */
    private void playVideoAt(final int index, final int indexInListView) {
        tryPlayVideoAt(index, indexInListView, 0);
        tryPlayVideoAt(index, indexInListView, 1);
        tryPlayVideoAt(index, indexInListView, 2);
    }

    private void tryPlayVideoAt(final int index, final int indexInListView, int type) {
        VideoPlayerController2 controller = VideoPlayerController2.getInstance();
        // Index 0 is skipped when something is already playing.
        if (index == 0 && controller.hasCurrent()) {
            return;
        }
        if (mAdapter == null) {
            return;
        }
        int actualPos = index - mAdapter.getHeaderCount();
        int actualIndexInListView = indexInListView;
        // Example: with two headers, index 1 gives actualPos -1, so the list index moves down by 1
        // and actualPos becomes 0.
        if (actualPos < 0) {
            actualIndexInListView += -actualPos;
            actualPos = 0;
        }
        Object cell = mAdapter.getCell(actualPos);
        CellRef cellRef = cell instanceof CellRef ? (CellRef) cell : null;
        // Indices outside the visible children are ignored.
        if (cellRef == null || actualIndexInListView < 0 || actualIndexInListView > mRecyclerView.getChildCount() - 1) {
            return;
        }
        switch (type) {
            case 0: {
                tryPlayVideo(cellRef, actualPos, actualIndexInListView);
                break;
            }
            case 1: {
                tryPlayAdVideo(cellRef, actualPos, actualIndexInListView);
                break;
            }
            case 2: {
                tryPlayLiveVideo(cellRef, actualPos, actualIndexInListView);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Runs only for in-house type-9 ads with detail whose video isn't already loaded and whose
     * view is visible; the player is released and the bind is queued.
     */
    private void tryPlayAdVideo(CellRef cellRef, int actualPos, int actualIndexInListView) {
        final BaseAd ad = cellRef.adData;
        if (ad == null || !AdViewHelper.isInhouseAd((AdClickEvent) ad) || !AdViewHelper.isType9WithDetail(ad)) {
            return;
        }
        VideoPlayerController2 controller = VideoPlayerController2.getInstance();
        if (TextUtils.equals(controller.getVideoUrl(), ad.getVideoInfo().url)) {
            return;
        }
        View itemView = mRecyclerView.getChildAt(actualIndexInListView);
        RecyclerView.ViewHolder vh = mRecyclerView.findViewHolderForAdapterPosition(mAdapter.getHeaderCount() + actualPos);
        if (itemView == null || !(vh instanceof BaseFeedCard.CardViewHolder) || !ListViewVideoHelper.isVisible(itemView)) {
            return;
        }
        final View adView = ((BaseFeedCard.CardViewHolder) vh).getCard().getPinView();
        if (adView == null) {
            return;
        }
        controller.release(false);
        mPendingTask = Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                // Autoplay is on only for ads without a detail page, and all three clicks go to
                // handleInhouseClick.
                bindAdView(adView, ad, true, !ad.hasDetailPage(), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleInhouseClick(ad);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleInhouseClick(ad);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleInhouseClick(ad);
                    }
                });
                return null;
            }
        });
        releasePendingTask();
    }

    /**
     * Ads with a detail page open it; others perform the loader's click. Both record the ad click.
     */
    private void handleInhouseClick(BaseAd ad) {
        Ad2 adModel = ad.getLoader();
        if (adModel instanceof InhouseAd) {
            InhouseAd inhouseAd = (InhouseAd) adModel;
            if (ad.hasDetailPage()) {
                openAdDetail(ad);
            } else {
                inhouseAd.performClick();
            }
            inhouseAd.handleAdClick();
        }
    }

    /**
     * The ad is stored in AdManager under its numeric id for the detail activity; playback
     * continues there when the same URL is already playing past position 0.
     */
    private void openAdDetail(BaseAd ad) {
        if (AdViewHelper.isInhouseAd((AdClickEvent) ad)) {
            String key = String.valueOf(ad.getNumericId());
            AdManager.getInstance(mContext).putAd(key, ad);
            Intent intent = new Intent();
            intent.setClass(mContext, VideoAdDetailActivity.class);
            intent.putExtra("extra_ad_key", key);
            if (VideoPlayerController2.getInstance().getCurrentPosition() > 0L
                    && ad.getVideoInfo() != null && ad.getVideoInfo().isAvailable()
                    && StringUtils.equal(VideoPlayerController2.getInstance().getVideoUrl(), ad.getVideoInfo().url)) {
                intent.putExtra("extra_continue_video_play", true);
            }
            mContext.startActivity(intent);
        }
    }

    private void tryPlayVideo(final CellRef cellRef, int actualPos, int actualIndexInListView) {
        boolean isMainCategory = "0".equals(getCurrentCategory().category);
        AppCore appCore = AppCore.getInstance();
        // Auto-play mode 2 disables autoplay, and mode 1 allows it only on Wi-Fi; the main
        // category "0" uses its own setting.
        if ((isMainCategory ? appCore.getAutoPlayModeMain() : appCore.getAutoPlayModeOther()) == 2
                || ((isMainCategory ? appCore.getAutoPlayModeMain() : appCore.getAutoPlayModeOther()) == 1
                && NetworkUtils.getNetworkType(mContext) != NetworkUtils.NetworkType.WIFI)) {
            return;
        }
        if (cellRef.article == null) {
            return;
        }
        VideoPlayerController2 controller = VideoPlayerController2.getInstance();
        // Only GIFs are handled here, and not when the same article is already loaded.
        if (cellRef.article.mVideo.isGif() || cellRef.article.mVideo.isGifEncrypt()) {
            if (controller.getArticle() == cellRef.article) {
                return;
            }
        } else {
            return;
        }
        View itemView = mRecyclerView.getChildAt(actualIndexInListView);
        RecyclerView.ViewHolder vh = mRecyclerView.findViewHolderForAdapterPosition(mAdapter.getHeaderCount() + actualPos);

        if (!(vh instanceof FeedItemCard.FeedItemViewHolder)) {
            return;
        }

        if (itemView == null || !ListViewVideoHelper.isVisible(itemView)) {
            return;
        }
        final FeedItemCard card = ((FeedItemCard.FeedItemViewHolder) vh).getOwner();
        if (card.largeImageContainer == null) {
            return;
        }
        VideoPlayerController2.getInstance().release(false);
        mPendingTask = Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                onCellSwipe(card, cellRef, card.largeImageContainer, card.largeImageFragmentContainer, true, true);
                return null;
            }
        });
        // Further autoplay is blocked until a slide-out finds nothing to play.
        mCanAutoPlay = false;
        releasePendingTask();
    }

    private void tryPlayLiveVideo(final CellRef cellRef, int actualPos, int actualIndexInListView) {
        // Category "72" never autoplays these videos.
        if (StringUtils.equal("72", getCurrentCategory().category)) {
            return;
        }
        AppCore appCore = AppCore.getInstance();
        if (appCore.getVideoAutoPlayMode() == 2 || (appCore.getVideoAutoPlayMode() == 1
                && NetworkUtils.getNetworkType(mContext) != NetworkUtils.NetworkType.WIFI)) {
            return;
        }
        if (cellRef.article == null) {
            return;
        }
        VideoPlayerController2 controller = VideoPlayerController2.getInstance();
        // Covers leech, Facebook and native kinds; YouTube and YouTube PS are left out here.
        if (cellRef.article.mVideo.isYoutubeLeech() || cellRef.article.mVideo.isFacebook() || cellRef.article.mVideo.isNativeEncrypt() ||
                cellRef.article.mVideo.isNative() || cellRef.article.mVideo.isLeech()) {
            if (controller.getArticle() == cellRef.article) {
                return;
            }
        } else {
            return;
        }
        View itemView = mRecyclerView.getChildAt(actualIndexInListView);
        RecyclerView.ViewHolder vh = mRecyclerView.findViewHolderForAdapterPosition(mAdapter.getHeaderCount() + actualPos);
        if (itemView == null || !(vh instanceof FeedItemCard.FeedItemViewHolder) || !ListViewVideoHelper.isVisible(itemView)) {
            return;
        }
        final FeedItemCard card = ((FeedItemCard.FeedItemViewHolder) vh).getOwner();
        if (card.largeImageContainer == null) {
            return;
        }
        controller.release(false);
        mPendingTask = Observable.fromCallable(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                onCellSwipe(card, cellRef, card.largeImageContainer, card.largeImageFragmentContainer, true, true);
                return null;
            }
        });
        mCanAutoPlay = false;
        releasePendingTask();
    }

    /**
     * A queued play runs when scrolling is idle, or while dragging outside the main category "0";
     * fromCallable runs its callable on the subscribing thread, here the UI thread.
     */
    private void releasePendingTask() {
        if (mPendingTask != null) {
            boolean isMainCategory = TextUtils.equals(getCurrentCategory().category, "0");
            if (mScrollState == RecyclerView.SCROLL_STATE_IDLE || (!isMainCategory && mScrollState == RecyclerView.SCROLL_STATE_DRAGGING)) {
                mPendingTask.subscribe();
                mPendingTask = null;
            }
        }
    }

    protected int getRefreshType() {
        return mRefreshType;
    }

    protected void setRefreshType(int refreshType) {
        setRefreshType(refreshType, false);
    }

    /**
     * Maps the type to a refresh_type label: 1 and 4 give last_read, 8 gives tab_tip or tab, other
     * numbers leave the old label.
     */
    protected void setRefreshType(int refreshType, boolean fromTip) {
        mRefreshType = refreshType;
        if (eventParamHelper != null) {
            switch (mRefreshType) {
                case 1:
                    eventParamHelper.putString("refresh_type", "last_read");
                    break;
                case 2:
                    eventParamHelper.putString("refresh_type", "auto");
                    break;
                case 3:
                    eventParamHelper.putString("refresh_type", "floating_tip");
                    break;
                case 4:
                    eventParamHelper.putString("refresh_type", "last_read");
                    break;
                case 5:
                    eventParamHelper.putString("refresh_type", "pull");
                    break;
                case 6:
                    eventParamHelper.putString("refresh_type", "loadmore");
                    break;
                case 7:
                    eventParamHelper.putString("refresh_type", "click");
                    break;
                case 8:
                    eventParamHelper.putString("refresh_type", fromTip ? "tab_tip" : "tab");
                    break;
                case 10:
                    eventParamHelper.putString("refresh_type", "back_key_pressed");
                    break;
                case 11:
                    eventParamHelper.putString("refresh_type", "blank_page_guide");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Subclass opens the detail page for a cell at its adapter index.
     */
    protected abstract void showArticleDetail(int position, CellRef cell, View view, boolean showComment);

    /**
     * Layout resource used when createRootView returns null; it must contain the refresh layout
     * and list ids.
     */
    protected abstract int getLayoutId();

    /**
     * Called by the footer retry action to load the next page.
     */
    protected abstract void loadMore();

    /**
     * Runs before the adapter receives an updated cell list.
     */
    protected abstract void onBeforeUpdateCells();

    /**
     * Runs after a cell update, and after reloads when no video is active.
     */
    protected abstract void refreshAdapterState();

    /**
     * Category used for event labels, autoplay rules and debug operations.
     */
    protected abstract CategoryItem getCurrentCategory();

    /**
     * Gson body for the debug channel requests, serialized as items, group_id and category.
     */
    public static class ChannelOperationRequest {
        @SerializedName("items")
        List<Item> mList;

        public static class Item {
            @SerializedName("group_id")
            String mGid;
            @SerializedName("category")
            String mCategory;

            public Item(String mGid, String mCategory) {
                this.mGid = mGid;
                this.mCategory = mCategory;
            }
        }
    }

    /**
     * Footer state whose retry loads the next page; the write-comment action does nothing here.
     */
    public class FooterHolder extends AppState {
        @Override
        protected void onWriteCommentClick() {

        }

        public FooterHolder(View inflate) {
            super(inflate);
        }

        @Override
        protected void onRetry() {
            loadMore();
        }
    }
}
